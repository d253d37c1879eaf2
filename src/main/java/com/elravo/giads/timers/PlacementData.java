/*
 * Holds one placement's daily counters, delay list, timer group and user rules, and refreshes the
 * last three from the timer settings entry keyed by the placement id. AdsTimer reads and updates
 * the counters, and qualify requires every rule to pass.
 */
package com.elravo.giads.timers;

import com.elravo.giservices.User;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is "runtime" placement data
 */
public class PlacementData {
    public String id;

    /**
     * Views so far in the current window; it is also the index into timing for the next view's
     * delay.
     */
    public int viewCount;

    public long firstWatchTime;//in seconds
    public long lastWatchTime; //in seconds

    /**
     * Id of another placement whose timer, cap and rules this one also obeys; an empty string
     * means none.
     */
    public String timerGroup = "";

    public List<PlacementTiming> timing;
    public List<AdPlacementRule> rules = new LinkedList<>();

    //if player is qualified for ad dsiplay
    //checks all the rules
    public boolean qualify(User u) {
        // Any failing rule rejects the user, and an empty list lets every user qualify.
        for (AdPlacementRule rule : rules) {
            if (!rule.Qualify(u))
                return false;
        }

        return true;
    }

    public void loadSettings(AdsTimer timer, GISettings settings){
        JSONObject tSettings = timer.GetTimerSettings(settings);
        if(tSettings!=null){
            try {
                GILogger.d("Loading "+id+" placement rules");

                // Throws when the settings have no entry for this id; the empty catch then leaves
                // all fields unchanged.
                JSONObject pSettings = tSettings.getJSONObject(id);

                //check the "show with parent" field
                if(pSettings.has("timergroup")){
                    timerGroup = pSettings.getString("timergroup");

                    //Here we should ensure that this placement will be created
                    timer.EnsurePlacement(timerGroup);
                }

                //check the rules
                rules = new LinkedList<>();
                // rules was emptied just before this lookup, so a missing "rules" array leaves the
                // placement with no rules and with its previous timing.
                JSONArray arr = pSettings.getJSONArray("rules");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject rule = arr.getJSONObject(i);
                    AdPlacementRule r = new AdPlacementRule(rule.getString("p"), rule.get("v"), rule.getInt("e"));
                    rules.add(r);

                    GILogger.d("- " + r.mProperty + " / " + r.mValue + " / " + r.mStrategy);
                }

                //here check the timings
                timing = new LinkedList<>();
                // timing was emptied just before this lookup, so a missing "timing" array leaves
                // an empty list, and the daily cap is then reached at zero views.
                JSONArray t_arr = pSettings.getJSONArray("timing");
                for(int i = 0; i < t_arr.length(); i++){
                    int delay = t_arr.getInt(i);
                    PlacementTiming pt = new PlacementTiming();
                    pt.delay = delay;
                    timing.add(pt);
                }
            }catch (Exception ex){

            }
        }
    }

}
