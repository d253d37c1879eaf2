/*
 * Tracks how often and how soon each ad placement may be shown. Each placement holds a list of
 * per-view delays, a daily view count and first and last watch times in seconds. GetTimeToNext
 * computes the wait from these, Shown records a view, and CanShow combines that wait with the user
 * rules checked by Qualify. A placement may name a timer group, another placement whose wait, cap
 * and rules also apply and which counts every view of its members. Counters are saved as JSON to a
 * cache file after a view and read back by PlacementsRegistered, which restores only ids that are
 * already registered.
 */
package com.elravo.giads.timers;

import android.content.Context;

import com.elravo.giads.GIAds;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsTimer {

    /**
     * Delays in seconds used by GAMEPLAY_SMALL, one per view of the day; its 15 entries cap such a
     * placement at 15 views per day.
     */
    private final int gameplaySmallSteps[] = {0, 0, 60, 0, 60 * 7, 0, 60 * 7 * 4, 0, 5100, 0, 13560, 0,
            33540, 0, 32040};

    /**
     * Delays used by GI_INHOUSE: the first view has no wait, each later view waits the listed
     * seconds after the previous one, and there are four views per day.
     */
    private final int inhouseSteps[] = {0, 3600, 3600 * 2, 3600 * 3};

    /**
     * Length of the counting window in seconds; counters reset once this much time has passed
     * since the window's first view.
     */
    private long dayLength;
    private GIAds ads;
    private Map<String, PlacementData> placements;
    /**
     * Configuration set through SetTimerSettings; while it is null, GetTimerSettings reads the
     * "timers" entry from the service settings.
     */
    private JSONObject timerSettings;

    public AdsTimer(GIAds ads){
        this.ads = ads;
        placements = new HashMap<>();
        dayLength = 86400;
        timerSettings = null;
    }

    private void loadFromCache(Context ctx)
    {
        try {
            File listFile = new File(ctx.getCacheDir().getAbsolutePath(), "giads_timers.txt");
            BufferedReader reader = new BufferedReader(new FileReader(listFile));

            String data = "";
            String line;
            // Lines are joined without separators, which works because saveToCache writes the JSON
            // on a single line.
            while ((line = reader.readLine()) != null) {
                data+=line;
            }

            GILogger.d("Readed placements data: "+data);

            reader.close();

            JSONObject obj = new JSONObject(data);

            JSONArray arr = obj.getJSONArray("placements");
            for (int i=0;i<arr.length();i++)
            {
                JSONObject pobj = arr.getJSONObject(i);

                // Only registered placements are restored and stored entries for other ids are
                // dropped, so placements must be registered before this runs.
                PlacementData pdata = GetPlacement(pobj.getString("id"));
                if (pdata!=null){
                    pdata.viewCount = pobj.getInt("vc");
                    pdata.firstWatchTime = pobj.getLong("fw");
                    pdata.lastWatchTime = pobj.getLong("lw");
                }
            }

        }catch (Exception ex)
        {
            GILogger.d("Failed to read cache list: "+ex.getMessage());
        }
    }

    private void saveToCache(Context ctx)
    {
        //here final save placements - just write them to file
        try {

            JSONObject obj = new JSONObject();
            JSONArray arr = new JSONArray();

            for (Map.Entry<String, PlacementData> entry : placements.entrySet()) {
                JSONObject entryObj = new JSONObject();
                entryObj.put("id", entry.getValue().id);
                entryObj.put("vc", entry.getValue().viewCount);
                entryObj.put("fw", entry.getValue().firstWatchTime);
                entryObj.put("lw", entry.getValue().lastWatchTime);
                arr.put(entryObj);
            }

            obj.put("placements", arr);

            GILogger.d("Saving placements: "+obj.toString());

            File listFile = new File(ctx.getCacheDir().getAbsolutePath(), "giads_timers.txt");
            // Opening with append set to false truncates the file, so each save replaces the
            // stored list with the current state of all placements.
            PrintWriter csvFile = new PrintWriter(new FileOutputStream(listFile,false));
            csvFile.println(obj.toString());
            csvFile.close();

        }catch (Exception ex)
        {
            GILogger.d("Failed to save adstimers: "+ex.getMessage());
        }
    }


    public boolean CanShow(String placementName){
        if(Qualify(placementName)==false){
            return false;
        }

        // A wait of zero or less means the delay before the next view has already passed.
        return GetTimeToNext(placementName) <= 0;
    }

    public void EnsurePlacement(String placement)
    {
        PlacementData placementData = GetPlacement(placement);
        if (placementData != null) {
            GILogger.d("Placement already registered: " + placement);
            return;
        }

        // A placement created only because it is named as a timer group starts with the
        // GAMEPLAY_SMALL delays; its own settings may replace them.
        RegisterPlacement(placement, AdPlacementStrategy.GAMEPLAY_SMALL, null);
    }

    public PlacementData GetPlacement(String placement){
        if(placements.containsKey(placement)){
            return placements.get(placement);
        }else{
            return null;
        }
    }

    public LinkedList<AdPlacementRule> GetPlacementRules(String placement){
        LinkedList<AdPlacementRule> rules = new LinkedList<>();

        PlacementData placementData = GetPlacement(placement);
        if(placementData!=null){
            // Returns a copy, so callers can change the list without touching the placement's
            // rules.
            rules.addAll(placementData.rules);
        }

        return rules;
    }

    public long GetTime(){
        Calendar calendar = Calendar.getInstance();
        // Whole seconds, the same unit as the watch times stored on placements.
        return calendar.getTimeInMillis()/1000;
    }


    /**
     * Seconds left before the next view, taking the larger of this placement's wait and its
     * group's. For example, a next-view delay of 420 with the last view 100 seconds ago gives 320,
     * and a group that still needs 500 raises the result to 500.
     */
    public long GetTimeToNext(String placementId) {
        PlacementData placement = GetPlacement(placementId);
        if (placement!=null) {
            long groupTime = 0;
            if (placement.timerGroup!=null && !placement.timerGroup.isEmpty())
                groupTime = GetTimeToNext(placement.timerGroup);

            long timeSinceFirstAd = GetTime() - placement.firstWatchTime;

            //check if we need to reset counters
            if (timeSinceFirstAd >= dayLength) {
                // A firstWatchTime of 0, meaning no view yet, also passes this check, so a
                // placement that has never been watched starts from view 0.
                placement.viewCount = 0;
                placement.lastWatchTime = 0;
                placement.firstWatchTime = 0;
            }

            //check if we finished watching ads for today
            if (placement.viewCount >= placement.timing.size()) {
                // The daily cap is reached, so the wait lasts until the window that began at the
                // first view ends; a first view 80000 seconds ago leaves 6400.
                return Math.max(dayLength - timeSinceFirstAd, groupTime);
            }

            long timeSinceLastAd = GetTime() - placement.lastWatchTime;

            // The view count is the index, so entry n holds the delay before view n+1.
            PlacementTiming pt = placement.timing.get(placement.viewCount);
            if (pt!=null) {
                if (timeSinceLastAd >= pt.delay) {
                    return groupTime;
                }
                return Math.max(pt.delay - timeSinceLastAd, groupTime);
            }else{
                return 0;
            }
        }
        return 0;
    }


    /**
     * Like GetTimeToNext, but it reports the whole length of the current step rather than the part
     * still remaining. It returns a full dayLength once the cap is reached, and otherwise the next
     * view's full delay while that delay is still running. A delay of 420 with the last view 100
     * seconds ago gives 420, not 320.
     */
    public long GetTimeToNextFull(String placementId) {
        PlacementData placement = GetPlacement(placementId);
        if (placement!=null) {
            long groupTime = 0;
            if (placement.timerGroup!=null && !placement.timerGroup.isEmpty())
                groupTime = GetTimeToNextFull(placement.timerGroup);


            long timeSinceFirstAd = GetTime() - placement.firstWatchTime;

            //check if we need to reset counters
            if (timeSinceFirstAd >= dayLength) {
                placement.viewCount = 0;
                placement.lastWatchTime = 0;
                placement.firstWatchTime = 0;
            }

            //check if we finished watching ads for today
            if (placement.viewCount >= placement.timing.size()) {
                return dayLength;
            }

            long timeSinceLastAd = GetTime() - placement.lastWatchTime;

            PlacementTiming pt = placement.timing.get(placement.viewCount);
            if (timeSinceLastAd >= pt.delay) {
                return groupTime;
            }

            return Math.max(pt.delay, groupTime);
        }
        return 0;
    }

    public JSONObject GetTimerSettings(GISettings settings){
        // Settings set on this timer take priority unless the service setting block_timer_settings
        // is nonzero.
        if(timerSettings!=null && settings.GetSettingInt("block_timer_settings", 0) == 0){
            return timerSettings;
        }else{
            return settings.GetSettingJSON("timers");
        }
    }

    public int GetTodayAmount(String placementId){
        PlacementData placement = GetPlacement(placementId);
        if(placement!=null){
            return placement.viewCount;
        }else{
            return 0;
        }
    }

    public int GetTotalAmount(String placementId){
        PlacementData placement = GetPlacement(placementId);
        if(placement!=null){
            // Without a group, the cap is the length of this placement's own timing list; with a
            // group, the smaller of the two caps applies.
            int max = 9999;
            if(placement.timerGroup!=null && !placement.timerGroup.isEmpty()){
                max = GetTotalAmount(placement.timerGroup);
            }
            return Math.min(max, placement.timing.size());
        }else{
            return 0;
        }
    }

    public void OnCheat(){
        for (Map.Entry<String, PlacementData> entry : placements.entrySet()) {
            long timeToNext = GetTimeToNext(entry.getValue().id);
            // Only placements with more than 10 seconds to wait are changed. Their timestamps are
            // moved back so that about 10 seconds remain: the daily window when the cap is
            // reached, the last view otherwise.
            if (timeToNext>10) {
                if (entry.getValue().viewCount >= entry.getValue().timing.size()) {
                    entry.getValue().firstWatchTime = GetTime() - dayLength + 10;
                }else {
                    entry.getValue().lastWatchTime = GetTime() - entry.getValue().timing.get(entry.getValue().viewCount).delay + 10;
                }
            }
        }
    }

    public void OnSettingsUpdated(){
        // Works on a copy because loadSettings can call EnsurePlacement, which adds entries to the
        // map during the loop.
        List<PlacementData> list = new ArrayList<>(placements.values());
        for (int i=0;i<list.size();i++) {
            list.get(i).loadSettings(this, ads.GetServices().GetSettings());
        }
    }

    public void PlacementsRegistered(){
        loadFromCache(ads.GetContext());
    }

    public boolean Qualify(String placementId){
        PlacementData placement = GetPlacement(placementId);
        if (placement!=null) {

            if (placement.timerGroup!=null && !placement.timerGroup.isEmpty()) {
                // A placement qualifies only when every group up its chain qualifies and its own
                // rules pass; an unknown id never qualifies.
                if (!Qualify(placement.timerGroup))
                    return false;
            }

            return placement.qualify(ads.GetUser());
        }
        return false;
    }

    public void RegisterPlacement(String placement, AdPlacementStrategy strategy, int delays[] )
    {
        PlacementData placementData = GetPlacement(placement);
        if (placementData != null) {
            GILogger.d("Placement already registered: " + placement);
            return;
        }

        // The named strategies replace the delays argument; any other strategy uses the passed
        // array as given.
        if (strategy == AdPlacementStrategy.GAMEPLAY_SMALL)
        {
            delays = gameplaySmallSteps;
        }

        if (strategy == AdPlacementStrategy.GI_INHOUSE)
        {
            delays = inhouseSteps;
        }

        GILogger.d("Registering placement: "+placement + " with strategy: "+strategy);

        PlacementData data = new PlacementData();
        data.id = placement;
        data.viewCount = 0;
        data.firstWatchTime = 0;
        data.lastWatchTime = 0;
        data.timing = new LinkedList<>();

        for (int i=0;i<delays.length;i++)
        {
            PlacementTiming timing = new PlacementTiming();
            timing.delay = delays[i];
            data.timing.add(timing);
        }

        placements.put(placement, data);

        // Settings loaded here may replace these delays, add rules and attach a timer group, which
        // is registered if it is missing.
        data.loadSettings(this, ads.GetServices().GetSettings());
    }

    public void SetTimerSettings(JSONObject timerSettings){
        this.timerSettings = timerSettings;
        OnSettingsUpdated();
    }

    public void Shown(String placement)
    {
        PlacementData placementData = GetPlacement(placement);

        if (placementData != null) {
            // Opens a new daily window when the last one has run out, so firstWatchTime always
            // marks the first view of the current window.
            if ((GetTime() - placementData.firstWatchTime) >= dayLength) {
                placementData.firstWatchTime = GetTime();
                placementData.viewCount = 0;
            }

            placementData.lastWatchTime = GetTime();
            placementData.viewCount++;

            //Shown for the group - plus one
            if(placementData.timerGroup!=null && !placementData.timerGroup.isEmpty()){
                // The view is recorded on the group as well, so the group's count and timing
                // include every view of its members.
                Shown(placementData.timerGroup);
            }else{
                //Save only at the top of the timer group chain
                //Calling save here writes all placements
                GILogger.d("Saving placements");
                // saveToCache writes every placement, so a single save at the end of the chain
                // covers all the placements updated along it.
                saveToCache(ads.GetContext());
            }
        }else{
            GILogger.d("Unknown placement: "+placement);
        }
    }
}
