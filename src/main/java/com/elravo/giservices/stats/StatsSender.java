/*
 * Abstract base for an analytics back end that owns an optional EventFilter and a debug-mirror
 * flag. CreateFilter must run before SendEventFiltered, because it is what sets mServices, which
 * the send path later uses to notify services and to look up the mirror target. The filter is
 * built from a bundled JSON file, with a server-side setting of the same name taking priority, and
 * OnSettingsUpdated rebuilds it in place. SendEventFiltered lets the filter decide, notifies every
 * service, and can copy the event to the AWS sender for debugging.
 */
package com.elravo.giservices.stats;

import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

public abstract class StatsSender
{
    /**
     * Null until CreateFilter runs.
     */
    protected GIServices mServices;

    /**
     * Null means SendEventFiltered sends every event unfiltered.
     */
    protected EventFilter mFilter;

    protected String mSenderID;

    private boolean mDebugMirror = false;

    /**
     * Recomputes the flag from settings; it overwrites any value set through SetDebugMirrorFlag.
     */
    private void UpdateDebugMirrorFlag()
    {
        try
        {
            if ((mServices == null) || (mServices.GetSettings() == null))
            {
                GILogger.d("StatsSender: UpdateDebugMirrorFlag: no service/settings, so setting flag to FALSE");
                mDebugMirror = false;
            }
            else
            {
                String senderIDs = mServices.GetSettings().GetSettingString("debug_mirror_senders", "");
                GILogger.d("StatsSender: UpdateDebugMirrorFlag: debug_mirror_senders: '" + senderIDs + "'");

                String checklistUsers = mServices.GetSettings().GetSettingString("checklist_users", "");
                GILogger.d("StatsSender: UpdateDebugMirrorFlag: checklist users (our user id - " + mServices.GetUser().GetUserID() + "): '" + checklistUsers + "'");

                boolean old = mDebugMirror;

                // Plain substring tests on the setting strings, not token matches: sender ID "fb"
                // matches a list containing "fbx". The user is checked only when the sender
                // matches.
                boolean isCorrectSender = senderIDs.contains(mSenderID);
                boolean isCorrectUser = isCorrectSender && checklistUsers.contains(mServices.GetUser().GetUserID());

                mDebugMirror = isCorrectSender && isCorrectUser;

                GILogger.d("StatsSender: UpdateDebugMirrorFlag: " + old + " -> " + mDebugMirror);
            }
        }
        catch(Exception ex)
        {
            // Any failure while reading settings or the user ID leaves mirroring off.
            GILogger.e("StatsSender: UpdateDebugMirrorFlag: something gone wrong (set flag to FALSE): " + ex.getMessage());
            mDebugMirror = false;
        }
    }

    public StatsSender(String senderID)
    {
        mSenderID = senderID;
    }

    public void CreateFilter(GIServices services, String senderName)
    {
        mServices = services;

        // Example: senderName "aws" loads gigs/aws.json.
        String path = "gigs/"+ senderName +".json";
        String data = services.LoadFile(path);
        try
        {
            // The bundled file is parsed before the server setting is consulted, so if it is
            // missing or invalid no filter is created, even when a server-side config exists.
            JSONObject json = new JSONObject(data);

            JSONObject json_dynamic = services.GetSettings().GetSettingJSON(senderName);
            if(json_dynamic != null)
            {
                GILogger.d("Using for filter "+senderName+" server-side config");
                json = json_dynamic;
            }
            else
            {
                GILogger.d("Using for filter "+senderName+" client-side config");
            }

            // The filter is given this sender and the sender name, which OnSettingsUpdated later
            // reads back as senderName.
            SetFilter(new EventFilter(this, senderName, json));
        }
        catch(Exception e)
        {
            GILogger.d("Failed to create filter: "+e.getMessage());

        }

        // Runs whether or not the filter was built.
        UpdateDebugMirrorFlag();
    }

    public EventFilter GetFilter()
    {
        return mFilter;
    }

    public String GetID()
    {
        return mSenderID;
    }

    /**
     * Only refreshes a filter that CreateFilter already created; a sender with no filter does not
     * get one from new settings.
     */
    public void OnSettingsUpdated()
    {
        try
        {
            // In case we've got dynamic filter for this sender
            if (mFilter != null)
            {
                // Retrieve dynamic filter
                JSONObject json = mServices.GetSettings().GetSettingJSON(mFilter.senderName);

                if (json != null)
                {
                    // Cleared first so rules from the previous config do not stay mixed with the
                    // new ones.
                    mFilter.reset();
                    mFilter.applyFilter(json);
                    GILogger.d("Updated filter from server-side settings");
                }
            }

            UpdateDebugMirrorFlag();
        }
        catch(Exception ex)
        {
            GILogger.e("OnSettingsUpdated: "+ex.getMessage());
        }
    }

    /**
     * With a filter, dispatch alone decides whether and how the event goes out; without one, the
     * event is sent directly. Services are notified with the original event only when it went out.
     */
    public void SendEventFiltered(String name, AdsEvent event)
    {
        boolean shouldNotify = false;

        if(mFilter != null)
        {
            if(mFilter.dispatch(name, event))
            {
                shouldNotify = true;
            }
        }
        else
        {
            SendEvent(name, event);
            shouldNotify = true;
        }

        if(shouldNotify)
        {
            for (GIService service : mServices.GetServices())
            {
                service.OnEventSent(mSenderID, event);
            }

            // Mirroring applies when either this sender's flag or the global GISettings switch is
            // on.
            if(mDebugMirror || GISettings.mDebugMirrorEvents)
            {
                StatsSender s = mServices.GetStats().GetSender(Stats.SENDER_AWS);
                // The AWS sender never mirrors to itself, and nothing is mirrored when it is not
                // registered.
                if((s != null) && (s != StatsSender.this))
                {
                    // The copy is renamed "debug_mirror" and tagged with this sender's ID and the
                    // original event name, keeping the original's prefix, attributes and metrics.
                    AdsEvent debugMirrorEvent = new AdsEvent(event, "debug_mirror");
                    debugMirrorEvent.With("sender", mSenderID);
                    debugMirrorEvent.With("name_original", event.mEventName);

                    // Calls SendEvent directly, so the AWS sender's filter is bypassed and
                    // services are not notified of the mirror.
                    s.SendEvent(name, debugMirrorEvent);
                }
            }
        }
    }

    /**
     * Manual override; the next CreateFilter or OnSettingsUpdated call recomputes and replaces it.
     */
    public void SetDebugMirrorFlag(boolean flag)
    {
        GILogger.d("StatsSender: SetDebugMirrorFlag ("+mSenderID+"): " + mDebugMirror + " -> " + flag);
        mDebugMirror = flag;
    }

    public void SetFilter(EventFilter filter)
    {
        mFilter = filter;
    }

    /**
     * Called for unfiltered sends and, on the AWS sender, for debug mirrors from other senders.
     */
    public abstract void SendEvent(String name, AdsEvent e);

    public abstract void Flush();

    public abstract void OnUserIDSet                (String id, String accountID);

    public abstract void OnAFIDSet                  (String id, String accountID);

    public abstract void OnInitAds                  (int gravity, String orientation);

    public abstract void OnPause                    (int coins);
    public abstract void OnResume                   (int coins);

    public abstract void OnSlotOnScreen             (String adUnit, int coins, String sdkVersion, String networkName, String mediationAdapterVersion, boolean isIncent, boolean inFreeMinutes, boolean isPlaying);
    public abstract void OnInsentiveShown           (String adUnit, int coins, String matchedAdvertiser, String networkName);

    public abstract void OnInit                     (String adUnit, String networkName, int gravity, String orientation);

    public abstract void OnAuctionStarted           (String adUnit, int coins, String matchedAdvertiser,String networkName, String mediationAdapterVersion);
    public abstract void OnAuctionCompleted         (String adUnit, int coins, String matchedAdvertiser,String networkName, String mediationAdapterVersion, String seatName, float bid);
    public abstract void OnAuctionFailed            (String adUnit, int coins, String matchedAdvertiser,String networkName, String mediationAdapterVersion);
    public abstract void OnAuctionTimedout          (String adUnit, int coins, String matchedAdvertiser,String networkName, String mediationAdapterVersion);
    public abstract void OnBidderFailed             (String adUnit, int coins, String matchedAdvertiser,String networkName, String mediationAdapterVersion);

    public abstract void OnVideoStarted             (String adUnit, int coins, String videoUrl, String advertiserName, String creativeName, String seatName, String networkName, String mediationAdapterVersion);
    public abstract void OnVideoFinished            (String adUnit, int coins, String videoUrl, String advertiserName, String creativeName, boolean finished, boolean show, String networkName, String mediationAdapterVersion, String seatName, String bidID);

    public abstract void OnRequestVideo             (String adUnit, int coins, String matchedAdvertiser, String seatName, AdsRequestPersonalizedEnum personalization);
    public abstract void OnRequestVideoCompleted    (String adUnit, int bytesCount, String matchedAdvertiser, String exceededAdvertiser, String cappedAdvertiser, String seatName, AdsRequestPersonalizedEnum personalization);
    public abstract void OnRequestVideoFailed       (String adUnit, int coins, String matchedAdvertiser, String exceededAdvertiser, String cappedAdvertiser, String error, String seatName, AdsRequestPersonalizedEnum personalization);

    public abstract void OnImpressionConfirm        (String adUnit, int coins, String matchedAdvertiser, String exceededAdvertiser, String cappedAdvertiser, String seatName, int bytesCount);

    public abstract void OnLogGIResult              (int code, int coins, int success, int exceeding, int capping, int timeout, int total);

    public abstract void OnPrerollPlayed            (String adUnit, int coins, String matchedAdvertiser);

    public abstract void OnPurchase                 (String productID, String currency, String description, String paymentSystem, String productName, String categories, int cents, boolean isSubscription, String debugPayload);
    public abstract void OnItemUsed                 (String itemID, int coins, String paymentSystem);
}
