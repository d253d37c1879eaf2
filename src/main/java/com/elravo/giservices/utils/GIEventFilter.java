/*
 * Builds event filters from JSON and tests AdsEvent instances against them. Each filter names one
 * event and holds constraints on the event type, on a named attribute's string value, or on a
 * named metric's value. DoesMatch requires the event name to match and every constraint to pass.
 * The static factories turn a "filters" array into a list, keeping the filters built before any
 * entry that cannot be read. custom_data is stored unparsed as a string for callers.
 */
package com.elravo.giservices.utils;

import com.elravo.giservices.stats.AdsEvent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GIEventFilter {

    /**
     * A missing "event" key throws before any constraint is read, leaving mEvent null. Otherwise
     * parsing stops at the first unreadable constraint and keeps the earlier ones. One constraint
     * object can add several constraints if it carries several keys, and attribute and metric
     * entries both read their target from the same "value" key.
     */
    public GIEventFilter(JSONObject jsonObject) {
        try {
            mEvent = jsonObject.getString("event");
            if (jsonObject.has("constraints")) {
                JSONArray constraints = jsonObject.getJSONArray("constraints");
                for (int i = 0; i < constraints.length(); i++) {
                    JSONObject constraint = constraints.getJSONObject(i);
                    if (constraint.has("event_type")) {
                        mConstrains.add(new EventTypeConstraint(constraint.getString("event_type")));
                    }
                    if (constraint.has("attribute")) {
                        mConstrains.add(new AttributeConstraint(constraint.getString("attribute"), constraint.getString("value")));
                    }
                    if (constraint.has("metric")) {
                        mConstrains.add(new MetricConstraint(constraint.getString("metric"), constraint.getInt("value")));
                    }
                }
            }
            if (jsonObject.has("custom_data")) {
                mCustomData = jsonObject.getString("custom_data");
            }
        } catch (Exception e) {
            GILogger.e("GIEventFilter: failed to load filter, exception: " + e.getMessage());
        }
    }

    public boolean DoesMatch(AdsEvent event) {
        // If parsing failed and mEvent is null, this returns false for any event whose name is
        // non-null.
        if (!event.mEventName.equals(mEvent))
            return false;
        // Constraints are combined with AND; an empty list matches on the event name alone.
        for (Constraint constraint: mConstrains) {
            if (!constraint.matches(event))
                return false;
        }
        return true;
    }

    public static List<GIEventFilter> CreateFromJSONObject(JSONObject jo) {
        List<GIEventFilter> result = new LinkedList<GIEventFilter>();
        try {
            JSONArray filters = jo.getJSONArray("filters");
            // A missing or non-array "filters" key yields an empty list instead of an exception.
            result = CreateFromJSONArray(filters);
        } catch (Exception e) {
            GILogger.e("GIEventFilter: CreateFromJSONObject: exception: " + e.getMessage());
        }
        return result;
    }

    public static List<GIEventFilter> CreateFromJSONArray(JSONArray ja) {
        List<GIEventFilter> result = new LinkedList<GIEventFilter>();
        if (ja != null) {
            try {
                // An element that is not a JSON object aborts the loop, returning only the filters
                // built before it.
                for (int i = 0; i < ja.length(); i++) {
                    result.add(new GIEventFilter(ja.getJSONObject(i)));
                }
            } catch (Exception e) {
                GILogger.e("GIEventFilter: CreateFromJSONArray: exception: " + e.getMessage());
            }
        }

        return result;
    }

    public String mEvent;
    public List<Constraint> mConstrains = new LinkedList<>();
    public String mCustomData;

    public class EventTypeConstraint implements Constraint {
        public EventTypeConstraint(String eventName) {
            eventType = eventName;
        }
        @Override
        public  boolean matches(AdsEvent event) {
            return eventType.equals(event.mEventName);
        }
        protected String eventType;
    }

    public class AttributeConstraint implements Constraint {
        public AttributeConstraint(String attr, String value) {
            attributeName = attr;
            attributeValue = value;
        }
        @Override
        public  boolean matches(AdsEvent event) {
            // Satisfied if any attribute has both the exact name and the exact value; every
            // attribute with that name is checked.
            for (AdsEvent.Attribute attribute: event.mAttributes) {
                if (attribute.mName.equals(attributeName) && attribute.mValue.equals(attributeValue))
                    return true;
            }
            return false;
        }
        protected String attributeName;
        protected String attributeValue;
    }

    public class MetricConstraint implements Constraint {
        public MetricConstraint(String name, int value) {
            metricName = name;
            metricValue = value;
        }
        @Override
        public  boolean matches(AdsEvent event) {
            for (AdsEvent.Metric metric: event.mMetrics) {
                // Matches when the metric lies within 0.1 of the integer target; for an
                // integer-valued metric this means equality.
                if (metric.mName.equals(metricName) && Math.abs(metric.mValue - metricValue)<0.1)
                    return true;
            }
            return false;
        }
        protected String metricName;
        protected int metricValue;
    }

    public interface Constraint {
        public boolean matches(AdsEvent event);
    }

}
