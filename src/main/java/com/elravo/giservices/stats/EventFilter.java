/*
 * Decides, for one analytics sender, which events reach it and when it should flush, based on a
 * JSON configuration. applyFilter fills sets of allowed, forbidden and flush-triggering event
 * names, a fresh-install threshold with its exclusions, and a list of conversions. dispatch then
 * checks each incoming event against those fields. A conversion pairs a target event name with
 * constraints on event type, attributes or metrics; when all of them hold, the sender also
 * receives a new event carrying only that name. The constraint classes share one interface so a
 * conversion can test them uniformly.
 */
package com.elravo.giservices.stats;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.utils.GILogger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFilter {


    /**
     * Matches when any one attribute of the event has both this name and this value; an event with
     * no attributes never matches.
     */
    public class AttributeConstraint implements EventFilter.Constraint {
        protected String attributeName;
        protected String attributeValue;

        public AttributeConstraint(String attributeName, String attributeValue) {
            this.attributeName = attributeName;
            this.attributeValue = attributeValue;
        }

        @Override
        public boolean matches(AdsEvent event) {
            // Stops at the first name-and-value hit, so later attributes are not checked or
            // logged.
            for(AdsEvent.Attribute attr : event.mAttributes) {

                boolean result = (attr.mName.equals(attributeName) && attr.mValue.equals(attributeValue));
                GILogger.d("IsOK attribute: event's '" + attr.mName + "' and '" + this.attributeName + "' = " + result);
                GILogger.d("IsOK attribute: event's '" + attr.mValue + "' and '" + this.attributeValue + "' = " + result);
                if(result)
                    return true;
            }
            return false;
        }
    }

    public class EventTypeConstraint implements EventFilter.Constraint {
        protected String eventType;

        public EventTypeConstraint(String eventType) {
            this.eventType = eventType;
        }

        @Override
        public boolean matches(AdsEvent event) {
            // Calls equals on the configured type, so a null event name gives false rather than an
            // exception.
            boolean result = eventType.equals(event.mEventName);
            GILogger.d("IsOK event type: event's '" + event.mEventName + "' and '" + this.eventType  + "' = " + result);
            return result;
        }
    }

    /**
     * Matches when any metric has this name and a value within 0.1 of the configured integer: for
     * a constraint value of 3, a metric of 3.05 matches and 3.2 does not.
     */
    public class MetricConstraint implements EventFilter.Constraint {
        protected String metricName;
        protected int metricValue;

        public MetricConstraint(String metricName, int metricValue) {
            this.metricName = metricName;
            this.metricValue = metricValue;
        }

        @Override
        public boolean matches(AdsEvent event) {
            for(AdsEvent.Metric metric : event.mMetrics) {

                boolean result =   metric.mName.equals(metricName) && (Math.abs(metric.mValue - metricValue) < 0.1);
                GILogger.d("IsOK metric: event's '" + metric.mName + "' and '" + this.metricName  + "' = " + result);
                GILogger.d("IsOK metric: event's '" + metric.mValue + "' and '" + this.metricValue + "' = " + result);

                if(result)
                    return true;
            }
            return false;
        }
    }
    /**
     * The single test that EventTypeConstraint, AttributeConstraint and MetricConstraint each
     * implement.
     */
    public interface Constraint {
        boolean matches(AdsEvent event);
    }



    /**
     * A conversion is built from one JSON object holding an "event" name and a "constraints"
     * array.
     */
    public class Conversion {
        public String eventName;
        public List<Constraint> constraints;
        public Conversion(JSONObject root) {
            this.constraints = new LinkedList<>();
            try {
                eventName = root.getString("event");
                JSONArray cargs = root.getJSONArray("constraints");
                for(int i=0;i<cargs.length();++i) {
                    JSONObject c = cargs.getJSONObject(i);

                    // The three checks are independent, so one constraint object with several keys
                    // adds several constraints, and an object with none of them adds nothing.
                    if(c.has("event_type")) {
                        constraints.add(new EventTypeConstraint(c.getString("event_type")));
                    }
                    if(c.has("attribute")) {
                        // A missing "value" key throws here, which makes the whole conversion fail
                        // to load rather than skipping this one constraint.
                        constraints.add(new AttributeConstraint(c.getString("attribute"), c.getString("value")));
                    }
                    if(c.has("metric")) {
                        constraints.add(new MetricConstraint(c.getString("metric"), c.getInt("value")));
                    }
                }
            }
            catch (Exception exc) {
                // On a parse error eventName is left null, and applyFilter skips the conversion.
                eventName = null;
                GILogger.d("Failed to load conversion: " +  exc.getMessage());
            }
        }

        /**
         * All constraints must hold, so a conversion with an empty constraint list matches every
         * event.
         */
        public boolean matches(AdsEvent event) {
            for(Constraint ctr : constraints) {
                if(!ctr.matches(event))
                    return false;
            }
            return true;
        }
    }

    /**
     * Every message that passes the filter is handed to this sender, which is also the one
     * flushed.
     */
    protected StatsSender sender;

    // Filter contents
    protected Set<String> allowedEvents;
    protected Set<String> forbiddenEvents;
    protected Set<String> flushEvents;
    /**
     * Passed to GIServices.IsFreshInstall; it stays 0 unless a "fresh_install" section supplies
     * it.
     */
    protected long freshInstallThreshold;
    protected Set<String> freshInstallExcludes;

    public List<Conversion> conversions;

    public String senderName;

    /**
     * The collections are created before applyFilter runs because applyFilter adds to them rather
     * than replacing them.
     */
    public EventFilter(StatsSender sender, String senderName, JSONObject params)
    {
        this.sender = sender;
        this.senderName = senderName;
        this.allowedEvents = new HashSet<String>();
        this.forbiddenEvents = new HashSet<String>();
        this.flushEvents = new HashSet<>();
        this.conversions = new LinkedList<>();
        this.freshInstallThreshold = 0;
        this.freshInstallExcludes = new HashSet<>();
        this.applyFilter(params);
    }

    private boolean isFreshInstall() {
        GIServices instance = GIServices.GetInstance();
        // With no GIServices instance the install is never treated as fresh, so no fresh-install
        // flushing happens.
        return instance != null && instance.IsFreshInstall(this.freshInstallThreshold);
    }

    /**
     * Swaps in fresh empty collections and a zero threshold, so a following applyFilter starts
     * from nothing instead of merging with the earlier config.
     */
    public void reset() {
        this.allowedEvents = new HashSet<String>();
        this.forbiddenEvents = new HashSet<String>();
        this.flushEvents = new HashSet<>();
        this.conversions = new LinkedList<>();
        this.freshInstallThreshold = 0;
        this.freshInstallExcludes = new HashSet<>();
    }

    /**
     * Each section has its own try block, so a missing or malformed key only skips that section
     * and the rest still load. Names are added to the existing sets, so calling this twice merges
     * both configs. A null params throws inside each block and is logged like a missing key.
     */
    public void applyFilter(JSONObject params) {
        GILogger.d("ApplyFilter: " + this.senderName + ": " + (params != null ? params.toString() : "null"));

        // Extract allowed events
        try {
            // A single "*" entry allows every event name; see dispatch.
            JSONArray allowedEvents = params.getJSONArray("allowed_events");

            for(int i=0;i<allowedEvents.length();++i) {
                String evt = allowedEvents.getString(i);
                this.allowedEvents.add(evt);
            }
        }
        catch(Exception exc) {
            // No allowed events present
            GILogger.d("Can't find allowed events: " + exc.getMessage());
        }


        // Extract forbidden array
        try {
            JSONArray forbiddenEvents = params.getJSONArray("forbidden_events");
            for(int i=0;i<forbiddenEvents.length();++i) {
                String evt = forbiddenEvents.getString(i);
                this.forbiddenEvents.add(evt);
            }
        }
        catch(Exception exc) {
            // No forbidden events present
            GILogger.d("Can't find forbidden events: " + exc.getMessage());
        }


        // Extract flush array
        try {
            JSONArray flushEvents = params.getJSONArray("flush_after");
            for(int i=0;i<flushEvents.length();++i) {
                String evt = flushEvents.getString(i);
                this.flushEvents.add(evt);
            }
        }
        catch(Exception exc) {
            // No flush events present
            GILogger.d("Can't find flush events: " + exc.getMessage());
        }

        // Extract conversion events
        try {
            JSONArray conversions = params.getJSONArray("conversion");
            for(int i=0;i<conversions.length();++i) {
                JSONObject conv = conversions.getJSONObject(i);
                // A conversion that failed to parse has a null eventName and is dropped here
                // instead of being added.
                Conversion cv = new Conversion(conv);
                if(cv.eventName != null) {
                    GILogger.d("ApplyFilter: conversion added: " + cv.eventName);
                    this.conversions.add(cv);
                }
            }
        }
        catch (Exception exc) {
            GILogger.d("Can't find conversion events: " + exc.getMessage());
        }

        try {
            JSONObject freshInstallObject = params.getJSONObject("fresh_install");
            // The threshold is stored before the excludes array is read, so a config with a
            // threshold but no "flush_all_excludes" still enables fresh-install flushing with no
            // exclusions.
            freshInstallThreshold = freshInstallObject.getLong("seconds_threshold");
            JSONArray flushExcludeEvents = freshInstallObject.getJSONArray("flush_all_excludes");
            for(int i = 0; i < flushExcludeEvents.length(); ++i) {
                String evt = flushExcludeEvents.getString(i);
                freshInstallExcludes.add(evt);
            }
            GILogger.d("For sender '" + this.senderName + "' fresh install threshold is: " + freshInstallThreshold);
            if(freshInstallThreshold != 0) {
                GILogger.d("For sender '" + this.senderName + "' fresh install excludes are: " + freshInstallExcludes.toString());
            }
        }
        catch(Exception exc) {
            GILogger.d("Can't find fresh install flush all excludes: " + exc.getMessage());
        }
    }

    /**
     * Returns true when anything was sent to the sender, either the event itself or a remapped
     * conversion event.
     */
    public boolean dispatch(String user, AdsEvent event) {

        // Check event validity based on allowed / forbidden events
        boolean isEventForSend = false;

        // An empty allowed set blocks every event; only a "*" or an exact name lets one through.
        if(this.allowedEvents.size() > 0 && (this.allowedEvents.contains("*") || this.allowedEvents.contains(event.mEventName))) {
            isEventForSend = true;
        }

        // Forbidden entries override allowed ones: with allowed {"*"} and forbidden {"purchase"},
        // a "purchase" event is blocked while others pass.
        if(isEventForSend && forbiddenEvents.size() > 0 && (this.forbiddenEvents.contains("*") || this.forbiddenEvents.contains(event.mEventName)))
        {
            isEventForSend = false;
        }

        if(isEventForSend) {
            this.sender.SendEvent(user, event);
        }
        else {
            GILogger.d("Event wouldn't be send to '" + this.senderName + "' because it's not allowed: " +  event.mEventName);
        }

        // dispatch event by conversion
        for (Conversion conversion : conversions) {
            GILogger.d("Check conversion '" + conversion.eventName +"' for event '" + event.mEventName + "'");
            if(conversion.matches(event)) {
                this.sender.SendEvent(user, new AdsEvent(conversion.eventName));
                GILogger.d("Sent remapped event to '" + this.senderName + "': " + conversion.eventName);
                // A conversion send also counts as a send, which enables the flush check below.
                isEventForSend = true;
            }
        }

        if(isEventForSend) {
            // Lets decide if we must flush after that
            boolean flushSender = false;
            // event has been sent, check whether it is flushable
            if(this.flushEvents.size() > 0 && (this.flushEvents.contains("*") || this.flushEvents.contains(event.mEventName))) {
                flushSender = true;
            }
            // During a fresh install every sent event flushes unless its name is listed in the
            // fresh-install excludes.
            if(!flushSender && this.isFreshInstall() && !this.freshInstallExcludes.contains(event.mEventName)) {
                flushSender = true;
            }
            if(flushSender) {
                this.sender.Flush();
            }
        }
        return isEventForSend;
    }
}
