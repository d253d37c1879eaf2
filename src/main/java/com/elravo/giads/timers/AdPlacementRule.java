/*
 * One targeting condition checked against a user's custom property: string values must match
 * exactly, and integer or long values are compared according to the sign of the strategy.
 */
package com.elravo.giads.timers;

import com.elravo.giservices.User;

public class AdPlacementRule {

    public String mProperty;
    public int mStrategy;
    public Object mValue;

    public AdPlacementRule(String property, Object value, int strategy )
    {
        this.mProperty = property;
        this.mValue = value;
        this.mStrategy = strategy;
    }

    public boolean Qualify(User u)
    {
        if (mValue instanceof String)
        {
            String val = (String)mValue;
            String uval = u.GetCustomPropertyString(mProperty);
            return val.equals(uval);

        }else if (mValue instanceof Integer || mValue instanceof  Long)
        {
            int val = ((Number)mValue).intValue();
            int uval = u.GetCustomPropertyInt(mProperty);

            // A positive strategy needs a larger user value, a negative one a smaller value, and
            // zero an equal one; value 5 with strategy 1 passes 6 but not 5.
            if (mStrategy>0)
                return uval>val;
            if (mStrategy<0)
                return uval<val;
            return uval == val;
        }else
        {
            return false;
        }
    }
}
