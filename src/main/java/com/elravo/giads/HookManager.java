/*
 * Triggers incentive ads from analytics events. loadHooks reads hook rules from the settings array
 * into a map keyed by event name. onEvent then looks up the list for the event's name and hands
 * the first hook that passes its readiness, show-limit and attribute/metric checks to the
 * InsentiveListener. Rewarded hooks use an in-house displayer and need the mediator's cache to be
 * ready, while web view hooks pass their data string to a web displayer. Nothing is shown until
 * setListener and setMediator have both supplied non-null values, and the mediator also holds the
 * show counts used for the limits.
 */
package com.elravo.giads;

import com.elravo.giads.mediators.gi.InhouseAdDisplayer;
import com.elravo.giads.mediators.gi.InhouseAdsIntegration;
import com.elravo.giads.mediators.gi.InhouseWebDisplayer;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GILogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HookManager
{
    private GIAds ads;
    /**
     * Maps an event name to its hooks in settings-array order, so the earliest loaded hook that
     * passes all checks is the one shown for an event.
     */
    public Map<String, LinkedList<Hook>> hooks;
    /**
     * While this is null, onEvent returns before checking any hook.
     */
    private InsentiveListener listener;
    /**
     * Null until setMediator is called; it supplies per-id show counts, records rewarded shows and
     * reports cache readiness.
     */
    private InhouseAdsIntegration mediator;

    /**
     * Wraps the mediator and a hook id in an in-house displayer; onEvent uses this for every
     * non-web-view hook.
     */
    public AdsDisplayer createDisplayer(String id)
    {
        return new InhouseAdDisplayer(mediator, id);
    }

    /**
     * loadHooks picks the value by ordinal from the JSON type integer, where 0 is rewarded and 1
     * is web view, so reordering these constants changes how settings are read.
     */
    public enum HookType
    {
        HT_REWARDED,
        HT_WEBVIEW
    }

    public class Hook
    {
        public String eventName;
        public HookType type;
        public List<AdsEvent.Attribute> attributes;
        public List<AdsEvent.Metric> metrics;
        /**
         * Parallel to metrics by index: 0 needs a value within 0.1, 1 a strictly greater event
         * value, and -1 a strictly smaller one.
         */
        public List<Integer> metricModes;
        /**
         * Passed to the web displayer for web view hooks; loadHooks sets it to an empty string for
         * hooks without a type.
         */
        public String data;

        public String id;
        /**
         * dailyLimit and totalLimit are read only when the hook has an id; without one they stay
         * 0, and onEvent never checks them.
         */
        public int dailyLimit;
        public int totalLimit;

        // Only the first event attribute/metric with a matching name is compared
        public boolean matches(AdsEvent event)
        {
            // Every listed attribute and metric must hold, so the conditions are combined with
            // AND. A null list adds no condition, which means a hook with neither list matches
            // every event of its name. A name the event lacks makes the match fail.
            if (attributes != null)
                for (int i=0; i<attributes.size(); i++)
                {
                    boolean found = false;
                    for (int j=0; j<event.mAttributes.size(); j++)
                        if (event.mAttributes.get(j).mName.equals(attributes.get(i).mName))
                        {
                            if (event.mAttributes.get(j).mValue.equals(attributes.get(i).mValue))
                            {
                                found = true;
                            }
                            break;
                        }
                    if (!found)
                        return false;
                }

            if (metrics != null)
                for (int i=0; i<metrics.size(); i++)
                {
                    boolean found = false;
                    for (int j=0; j<event.mMetrics.size(); j++)
                        if (event.mMetrics.get(j).mName.equals(metrics.get(i).mName))
                        {
                            // Example: a hook metric named level with value 5 and mode 1 matches
                            // an event level of 7 but not 5, because the comparison is strict.
                            int match = metricModes.get(i);
                            if (match == 0) {
                                // Example: with mode 0, an event value of 5.05 matches a hook
                                // value of 5, because the difference is under 0.1.
                                if (Math.abs(event.mMetrics.get(j).mValue - metrics.get(i).mValue) < 0.1) {
                                    found = true;
                                    break;
                                }
                            }
                            if (match == 1) {
                                if (event.mMetrics.get(j).mValue > metrics.get(i).mValue) {
                                    found = true;
                                    break;
                                }
                            }
                            if (match == -1) {
                                if (event.mMetrics.get(j).mValue < metrics.get(i).mValue) {
                                    found = true;
                                    break;
                                }
                            }
                            break;
                        }
                    if (!found)
                        return false;
                }

            return true;
        }
    }

    /**
     * Starts with no hooks and no mediator; loadHooks, setListener and setMediator must all run
     * before onEvent can show anything.
     */
    public HookManager(GIAds ads)
    {
        this.ads = ads;
        hooks = new HashMap<String, LinkedList<Hook>>();
        mediator = null;
    }

    public void onEvent(AdsEvent event)
    {
        // Readiness is evaluated once per event and reused for every rewarded hook in the list.
        boolean mediator_ready = isReady();
        if (listener == null)
        {
            return;
        }

        if (mediator == null)
        {
            return;
        }

        if (hooks.containsKey(event.mEventName))
        {
            List<Hook> list = hooks.get(event.mEventName);
            for (int i=0; i<list.size(); i++)
            {
                Hook h = list.get(i);
                // Rewarded hooks wait for the mediator cache to be ready; web view hooks are not
                // held back by this check.
                if ((h.type == HookType.HT_REWARDED) && (!mediator_ready))
                    continue;

                if ((h.id != null) && (!h.id.isEmpty()))
                {
                    int daily_number = mediator.getInhouseShows(h.id);
                    int total_number = mediator.getGlobalShows(h.id);
                    // With dailyLimit 3 the hook is skipped once the recorded count reaches 3.
                    if ((daily_number >= h.dailyLimit) || (total_number >= h.totalLimit))
                        continue;
                }

                if (h.matches(event))
                {
                    GILogger.d("!!!! Hook triggered, starting to show insentive");
                    // Web view shows are not recorded with the mediator here. Rewarded shows with
                    // an id are recorded before the displayer is handed to the listener, so they
                    // count toward that id's limits.
                    if (h.type == HookType.HT_WEBVIEW)
                    {
                        listener.ShowInsentive(new InhouseWebDisplayer(mediator, h.data, null, null, h.id));
                        return;
                    } else
                    {
                        if (h.id != null && !h.id.isEmpty()) {
                            mediator.recordShow(h.id);
                        }
                        listener.ShowInsentive(createDisplayer(h.id));
                    }
                    // At most one hook fires per event: the first in list order that passes every
                    // check.
                    return;
                }
            }
        }
    }

    public void setListener(InsentiveListener l)
    {
        listener = l;
    }

    /**
     * Each call replaces the hooks loaded before. Any exception stops the loop, and hooks added
     * before it stay registered.
     */
    public void loadHooks(JSONObject params)
    {
        GILogger.d("Loading hooks");
        hooks.clear();
        try
        {
            // Hooks come from the services setting named hooks. Each element needs an event string
            // and may carry type with data, id with daily and total, an attribute array a and a
            // metric array m.
            JSONArray array = ads.GetServices().GetSettings().GetSettingJSONArray("hooks");
            for (int i=0; i<array.length(); i++)
            {
                JSONObject h = array.getJSONObject(i);
                Hook hook = new Hook();
                hook.eventName = h.getString("event");

                if (h.has("type"))
                {
                    // An out-of-range type index throws, as does a type without data; either one
                    // ends loading through the catch below.
                    hook.type = HookType.values()[h.getInt("type")];
                    hook.data = h.getString("data");
                } else
                {
                    hook.type = HookType.HT_REWARDED;
                    hook.data = "";
                }

                if (h.has("id"))
                {
                    hook.id = h.getString("id");
                    hook.dailyLimit = h.getInt("daily");
                    hook.totalLimit = h.getInt("total");
                }

                if (h.has("a"))
                {
                    JSONArray a = h.getJSONArray("a");
                    hook.attributes = new LinkedList<AdsEvent.Attribute>();
                    for (int j=0; j<a.length(); j++) {
                        // Each attribute entry supplies a name n and a string value v.
                        AdsEvent.Attribute attr = new AdsEvent.Attribute(a.getJSONObject(j).getString("n"), a.getJSONObject(j).getString("v"));
                        hook.attributes.add(attr);
                    }
                }
                if (h.has("m"))
                {
                    JSONArray a = h.getJSONArray("m");
                    hook.metrics = new LinkedList<AdsEvent.Metric>();
                    hook.metricModes = new LinkedList<Integer>();
                    for (int j=0; j<a.length(); j++) {
                        // The metric value v is read as an int. The optional rule e maps h to 1
                        // and l to -1, and any other value, or no rule, gives 0.
                        AdsEvent.Metric metric = new AdsEvent.Metric(a.getJSONObject(j).getString("n"), a.getJSONObject(j).getInt("v"));
                        hook.metrics.add(metric);
                        if (a.getJSONObject(j).has("e")) {
                            String rule = a.getJSONObject(j).getString("e");
                            if (rule.equals("h"))
                                hook.metricModes.add(1);
                            else if (rule.equals("l"))
                                hook.metricModes.add(-1);
                            else
                                hook.metricModes.add(0);
                        } else {
                            hook.metricModes.add(0);
                        }
                    }
                }

                if (hooks.containsKey(hook.eventName))
                {
                    hooks.get(hook.eventName).add(hook);
                } else
                {
                    LinkedList<Hook> lst = new LinkedList<Hook>();
                    lst.add(hook);
                    hooks.put(hook.eventName, lst);
                }

                GILogger.d("Hook at " + hook.eventName);
            }
        } catch (Exception ex)
        {
            GILogger.d("Failed to load hooks: " + ex.getMessage());
        }
    }

    public void setMediator(InhouseAdsIntegration inhouseAdsIntegration) {
        mediator = inhouseAdsIntegration;
    }

    /**
     * True only when a mediator is set and its cache reports both isReady and isLocallyReady.
     */
    public boolean isReady()
    {
        if ((mediator != null) && (mediator.getCache().isReady() && mediator.getCache().isLocallyReady()))
            return true;
        else
            return false;
    }
}
