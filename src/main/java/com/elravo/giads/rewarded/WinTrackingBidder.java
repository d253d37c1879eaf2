/*
 * Keeps a per-bidder count of auction wins for the current day, stored in the shared preferences
 * file under keys built from the constructor's prefix. loadWins reads the count and zeroes it when
 * the stored day differs from currentDay. recordWin adds one, zeroing first on a new day, and
 * writes the result through saveWins. getWins returns the in-memory value, and subclasses decide
 * what a day is by implementing currentDay.
 */
package com.elravo.giads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

public abstract class WinTrackingBidder implements Bidder{

    /**
     * Put in front of both preference keys so that each bidder keeps its own count in the one
     * shared file.
     */
    private String prefix;
    private int wins;
    /**
     * The currentDay value that wins belongs to; it is compared on every load and on every
     * recorded win.
     */
    private int winsDay;

    public WinTrackingBidder(String prefix){
        this.prefix = prefix;
    }

    /**
     * Loads today's win count through the network's activity; the activity is not kept.
     */
    public void setActivity(Activity activity){
        loadWins(activity);
    }

    public synchronized void loadWins(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            wins = prefs.getInt(prefix+"gi_wins", 0);
            winsDay = prefs.getInt(prefix+"gi_wins_day", 0);

            int day = currentDay();
            if (winsDay != day)
            {
                wins = 0;
                winsDay = currentDay();
            }

        }catch (Exception ex)
        {
            GILogger.w("Failed to load wins: "+ex.getMessage());
        }
    }

    public void recordWin(Context context)
    {
        int day = currentDay();
        // Rolls over when the day changed since the last load or record, so the previous day's
        // count is never carried on.
        if (winsDay != day)
        {
            wins = 0;
            winsDay = day;
        }
        wins++;
        try {
            saveWins(context);
        }catch (Exception ex)
        {
            GILogger.w("Failed OnWon: "+ex.getMessage());
        }
    }

    public synchronized void saveWins(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefix+"gi_wins", wins);
            editor.putInt(prefix+"gi_wins_day", winsDay);
            // commit writes synchronously, so the count is on disk before recordWin returns.
            editor.commit();
        }catch (Exception ex)
        {
            GILogger.w("Failed to save wins: "+ex.getMessage());
        }
    }

    public int getWins(){
        return wins;
    }

    abstract public int currentDay();

    /**
     * The year and the day of the year combined, so each calendar day gives its own value. Cached
     * bids are kept by this day; the stored win count keeps currentDay's.
     */
    public static int cacheDay() {
        Calendar now = Calendar.getInstance();
        // The day of the year is at most 366, so multiplying the year by 1000 keeps different days
        // apart; day 45 of a year gives year*1000+45.
        return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
    }

}
