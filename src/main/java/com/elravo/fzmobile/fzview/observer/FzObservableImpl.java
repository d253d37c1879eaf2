/*
 * Broadcasts SDK callbacks to every FzObserver held in an ObserverList, walking the list that
 * getObservers returns. Each observer call sits in its own try block, so one that throws is logged
 * at SEVERE and the loop moves on to the next. Most methods call every observer and return
 * nothing, but three differ in their result. getPlayerInfo returns the first non-null answer,
 * dispatchGameCall reports whether any observer returned normally, and
 * dispatchFacebookTokenRequested stops after the first observer that returns normally.
 */
package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.facebook.FacebookConnector;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class FzObservableImpl {
    /**
     * Holds the registrations; add and remove delegate to it, and every dispatch iterates its
     * getObservers result.
     */
    private ObserverList observers = new ObserverList();
    private final Logger logger = Logger.getLogger("FzObservableImpl");

    public void addObserver(FzObserver obs) {
        observers.addObserver(obs);
    }
    
    public PlayerInfo getPlayerInfo() {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                // A result that is not a PlayerInfo throws ClassCastException here, which the
                // catch logs before asking the next observer.
                PlayerInfo pi = (PlayerInfo) ((FzObserver) iterator.next()).getPlayerInfo();
                if (pi != null) {
                    // The first non-null answer wins; later observers are not asked.
                    return pi;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method getPlayerInfo", e);
            }
        }
        // Null when there are no observers or when none gave a non-null PlayerInfo without
        // throwing.
        return null;
    }

    public void removeObserver(FzObserver obs) {
        observers.removeObserver(obs);
    }

    /**
     * Every observer receives the same level, array and callback, so one callback may be handed to
     * several observers.
     */
    public boolean dispatchGameCall(String level, JSONArray jsonArray, GameCallCallback callback) {
        boolean used = false;
        Iterator it = observers.getObservers().iterator();
        while (it.hasNext()) {
            try {
                ((FzObserver) it.next()).onGameCall(level, jsonArray, callback);
                // Set only after onGameCall returns normally. With two observers where the first
                // throws and the second returns, the result is true; with no observers it is
                // false.
                used = true;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onGameCall with name " + level, e);
            }
        }
        return used;
    }

    /**
     * Each observer gets the same currency name and count, and one failing does not stop the rest.
     */
    public void dispatchUserReward(String currencyName, int currencyCount) {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onUserReward(currencyName, currencyCount);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onUserReward", e);
            }
        }
    }

    public void dispatchShow() {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onShow();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onShow", e);
            }
        }
    }

    public void dispatchHide() {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onHide();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onHide", e);
            }
        }
    }

    public void dispatchOfferShow() {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onOfferShow();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onOfferShow", e);
            }
        }
    }

    public void dispatchOfferHide() {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onOfferHide();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onOfferHide", e);
            }
        }
    }

    /**
     * Deprecated, but it still delivers the count to every observer.
     */
    @Deprecated
    public void dispatchEventsCountChange(int count) {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onEventsCountChange(count);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onEventsCountChange", e);
            }
        }
    }

    public void dispatchUserData(String data) {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onUserData(data);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onUserData", e);
            }
        }
    }

    public void dispatchUnknownJsMessage(String message, String appName) {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).didReceiveUnknownJSMessage(message, appName);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method didReceiveUnknownJSMessage", e);
            }
        }
    }

    public void dispatchNewsUpdate(int count) {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onNewsUpdate(count);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on calling observer method onNewsUpdate", e);
            }
        }
    }

    public void dispatchFacebookTokenRequested(String token, List permissions, FacebookConnector connector) {
        Iterator iterator = observers.getObservers().iterator();
        while (iterator.hasNext()) {
            try {
                ((FzObserver) iterator.next()).onFacebookTokenRequested(token, permissions, connector);
                // Returning here delivers the token request to one observer only: the first that
                // does not throw. An observer that throws hands the request on to the next one in
                // the list.
                return;
            } catch (Exception e) {
                // If every observer throws, each failure is logged and the method returns without
                // any observer having handled the request.
                logger.log(Level.SEVERE, "Error on calling observer method onFacebookTokenRequested", e);
            }
        }
    }
}
