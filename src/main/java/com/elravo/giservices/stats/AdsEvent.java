/*
 * Builds one analytics event: a name, a random UUID, a list of string attributes and a list of
 * numeric metrics, plus a prefix and three opt-in info flags. The constructor seeds each event
 * with an event_id attribute and, depending on static settings, debug_mode and orientation
 * metrics. The fluent With overloads append entries, and each one re-runs CheckIfFitsConstraints,
 * which only logs warnings when a parameter count, name length or value length limit is exceeded
 * and never rejects or trims anything. With(JSONObject) maps JSON values to metrics or attributes
 * by their runtime type.
 */
package com.elravo.giservices.stats;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AdsEvent
{
// public
    public static class Attribute
    {
        public Attribute(String name, String value)
        {
            mName = name;
            mValue = value;
        }

        public String mName;
        public String mValue;
    }

    /**
     * One numeric entry; int values passed to With are widened to double.
     */
    public static class Metric
    {
        public Metric(String name, double value)
        {
            mName = name;
            mValue = value;
        }

        public String mName;
        public double mValue;
    }

    /**
     * Public and mutable: adding to these lists directly skips the CheckIfFitsConstraints pass
     * that every With call runs.
     */
    public List<Attribute> mAttributes;
    public List<Metric> mMetrics;
    public String mPrefix;
    public boolean mAddNetworkInfo = false;
    public boolean mAddAdvertisingIDInfo = false;
    public boolean mAddDeviceIDInfo = false;
    public final String mEventName;
    /**
     * Fresh random value per instance, so a copy made with the copying constructors gets its own
     * UUID.
     */
    public final UUID mUUID;

    public AdsEvent(String name)
    {
        mEventName = name;
        mPrefix = "";
        // Both lists must exist before the With calls below, which append to them.
        mAttributes = new LinkedList<>();
        mMetrics = new LinkedList<>();
        mUUID = UUID.randomUUID();

        With("event_id", mUUID.toString());

        // The settings are read at construction, so changing them affects only events built
        // afterwards.
        if(AdsSettings.EVENTS_DEBUG_MODE == 1)
        {
            With("debug_mode", 1);
        }

        if(AdsSettings.EVENTS_ORIENTATION_MODE == 1)
        {
            // Falls back to orientation 0 when no services instance exists.
            int val = 0;

            if(GIServices.GetInstance() != null)
                val = GIServices.GetInstance().GetOrientation();

            With("orientation", val);
        }
    }

    public AdsEvent(AdsEvent event)
    {
        this(event, event.mEventName);
    }

    /**
     * this(eventName) runs first and adds a new event_id and any settings-driven metrics, then the
     * source entries are appended after them; names are not de-duplicated, so the source's
     * event_id appears as a second event_id attribute.
     */
    public AdsEvent(AdsEvent event, String eventName)
    {
        this(eventName);

        mPrefix = event.mPrefix;

        for(Attribute a : event.mAttributes)
        {
            With(a.mName, a.mValue);
        }

        for(Metric m : event.mMetrics)
        {
            With(m.mName, m.mValue);
        }
    }

    /**
     * Hard-coded, unlike the name and value limits, which come from static fields.
     */
    public static int GetConstraintParamsAmount()
    {
        return 40;
    }

    public static int GetConstraintNameLength()
    {
        return sConstraintNameLength;
    }

    public static int GetConstraintValueLength()
    {
        return sConstraintValueLength;
    }

    /**
     * A null value throws NullPointerException here.
     */
    private boolean isValueWithinLength(String value)
    {
        return value.length() <= sConstraintValueLength;
    }

    public AdsEvent AddAdvertisingIDInfo()
    {
        mAddAdvertisingIDInfo = true;
        return this;
    }

    public AdsEvent AddDeviceIDInfo()
    {
        mAddDeviceIDInfo = true;
        return this;
    }

    public AdsEvent AddNetworkInfo()
    {
        mAddNetworkInfo = true;
        return this;
    }

    /**
     * Runs after every With call, so warnings repeat as an event grows; entries are never removed.
     * All three checks run even after one fails, so each offending entry is logged.
     */
    public boolean CheckIfFitsConstraints()
    {
        boolean rv = true;

        try
        {
            int paramsCount = (mAttributes.size() + mMetrics.size());
            // Uses >=, so 39 entries pass and exactly 40 fail.
            if(paramsCount >= GetConstraintParamsAmount())
            {
                rv = false;
                GILogger.w("AdsEvent: CheckIfFitsConstraints: params amount (attributes + metrics) exceeds " + GetConstraintParamsAmount() + ", event may not be delivered to AWS!");
            }

            for (Metric m : mMetrics)
            {
                // Also >=: a 47-character name passes, a 48-character one fails.
                if (m.mName.length() >= sConstraintNameLength)
                {
                    rv = false;
                    GILogger.w("AdsEvent: CheckIfFitsConstraints: metric's name '" + m.mName + "' exceeds " + sConstraintNameLength + ", it would be truncated while sending to AWS!");
                }
            }

            for (Attribute a : mAttributes)
            {
                if (a.mName.length() >= sConstraintNameLength)
                {
                    rv = false;
                    GILogger.w("AdsEvent: CheckIfFitsConstraints: attribute's name '" + a.mName + "' exceeds " + sConstraintNameLength + ", it would be truncated while sending to AWS!");
                }

                // Uses <=, so a 200-character value passes and a 201-character one fails.
                if (!isValueWithinLength(a.mValue))
                {
                    rv = false;
                    GILogger.w("AdsEvent: CheckIfFitsConstraints: attribute's value '" + a.mValue + "' exceeds " + sConstraintValueLength + ", it would be truncated while sending to AWS!");
                }
            }
        }
        catch (Exception ex)
        {
            // A null name or value makes length() throw; checks after that point are skipped, and
            // the event still keeps the entry.
            rv = false;
            GILogger.e("AdsEvent: CheckIfFitsConstraints: exception: " + ex.getMessage());
        }

        if(rv)
        {
            GILogger.d("AdsEvent: CheckIfFitsConstraints: event '" + mEventName + "', result: true");
        }
        else
        {
            GILogger.d("AdsEvent: CheckIfFitsConstraints: event '" + mEventName + "', result: false");
        }

        return rv;
    }

    public void Dump()
    {
        GILogger.d("------------------------------------------------------------------");
        GILogger.d("AdsEvent: dump: name: '" + mEventName + "'");
        GILogger.d("AdsEvent: dump: prefix: '" + mPrefix + "'");
        GILogger.d("AdsEvent: dump: UUID: '" + mUUID.toString() + "'");

        if (mAttributes != null)
        {
            for(Attribute a : mAttributes)
            {
                GILogger.d("AdsEvent: dump: attribute: " + a.mName + " = " + a.mValue);
            }
        }
        else
        {
            GILogger.d("AdsEvent: dump: attributes: null");
        }

        if(mMetrics != null)
        {
            for (Metric m : mMetrics)
            {
                GILogger.d("AdsEvent: dump: metric: " + m.mName + " = " + m.mValue);
            }
        }
        else
        {
            GILogger.d("AdsEvent: dump: metrics: null");
        }

        // Dump ends by re-running the constraint check, so its warnings appear inside the dump
        // block.
        CheckIfFitsConstraints();
        GILogger.d("------------------------------------------------------------------");
    }

    /**
     * Returns the first metric with this name, or 0.0 when none matches, so a missing metric and a
     * stored zero look the same; attributes are not searched.
     */
    public double GetMetric(String name)
    {
        double rv = 0.0;
        for(Metric metric : mMetrics)
        {
            if(metric.mName.equals(name))
            {
                rv = metric.mValue;
                break;
            }
        }
        return rv;
    }

    public String GetPrefix()
    {
        return mPrefix;
    }

    public AdsEvent SetPrefix(String prefix)
    {
        mPrefix = prefix;
        return this;
    }

    public AdsEvent With(String name, int value)
    {
        mMetrics.add(new Metric(name, value));
        CheckIfFitsConstraints();
        return this;
    }

    public AdsEvent With(String name, double value)
    {
        mMetrics.add(new Metric(name, value));
        CheckIfFitsConstraints();
        return this;
    }

    /**
     * With splitEvent set, an oversized value becomes numbered chunks of at most 200 characters: a
     * 450-character value under name "x" yields x_0 (0–200), x_1 (200–400) and x_2 (400–450), and
     * the loop stops at i = 3 because 600 is not below 450. Each chunk counts toward the
     * 40-parameter limit.
     */
    public AdsEvent With(String name, String value, boolean splitEvent)
    {
        if(splitEvent && !isValueWithinLength(value))
        {
            for(int i = 0; (i * sConstraintValueLength) < value.length(); ++i)
            {
                String subName = name + "_" + i;
                String subValue = value.substring(i * sConstraintValueLength, Math.min(value.length(), (i + 1) * sConstraintValueLength));
                With(subName, subValue);
            }
        }
        else
        {
            With(name, value);
        }

        return this;
    }

    /**
     * Adds even when the name already exists; a null value is stored and makes the following check
     * log an exception.
     */
    public AdsEvent With(String name, String value)
    {
        mAttributes.add(new Attribute(name, value));
        CheckIfFitsConstraints();
        return this;
    }

    public AdsEvent With(String name, boolean value)
    {
        mAttributes.add(new Attribute(name, value ? "true" : "false"));
        CheckIfFitsConstraints();
        return this;
    }

    public AdsEvent With(JSONObject theJSONObject)
    {
        try
        {
            for (Iterator<String> iter = theJSONObject.keys(); iter.hasNext(); )
            {
                String key = iter.next();
                Object value = theJSONObject.get(key);
                // Integer and Long both become int metrics through intValue().
                if ((value instanceof Integer) || (value instanceof Long))
                {
                    With(key, ((Number) value).intValue());
                }
                else if (value instanceof Boolean)
                {
                    With(key, ((Boolean) value).booleanValue());
                }
                else if ((value instanceof Float) || (value instanceof Double))
                {
                    With(key, ((Number) value).doubleValue());
                }
                else if (JSONObject.NULL.equals(value))
                {
                    GILogger.w("AdsEvent: WithJSON(theJSONObject, theJSONObjectAsBase64): skipping null object for a key: " + key);
                }
                else if (value instanceof String)
                {
                    With(key, value.toString());
                }
                else if (value instanceof JSONObject)
                {
                    // A nested object is stored as its JSON text; a JSONArray is neither type and
                    // reaches the skip branch below.
                    With(key, value.toString());
                }
                else
                {
                    GILogger.w("AdsEvent: WithJSON(theJSONObject, theJSONObjectAsBase64): skipping object as type is unknown: " + key);
                }
            }
        }
        catch (Exception ex0)
        {
            // An exception ends the loop, but entries already added stay on the event.
            GILogger.e("AdsEvent: WithJSON(theJSONObject, theJSONObjectAsBase64): exception on parsing: " + ex0.getMessage());
        }

        return this;
    }

// internal
    private static int sConstraintNameLength = 48;
    /**
     * Non-final statics shared by all events; both lengths are compared against Java string
     * length().
     */
    private static int sConstraintValueLength = 200;
}
