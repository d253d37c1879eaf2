/*
 * Gives the host app one API over an FzView. Most setters build a JavaScript call with
 * MessageFormat and pass it to the hidden web view controller's runOrQueueScript. Values that must
 * persist go to PrefsStore under the public key constants. Each instance holds one non-null FzView
 * and reaches every sub-controller through its getters, so the view must have created those
 * controllers before these methods run. The package-private methods serve FzView: closeTopView
 * decides how the back key is handled, and the observer methods pass events on to registered
 * EventObservers.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.exceptions.FzException;
import com.elravo.fzmobile.fzudid.FzudidStorage;
import com.elravo.fzmobile.fzview.observer.EventObserver;
import com.elravo.fzmobile.fzview.observer.ObserverList;
import com.elravo.fzmobile.util.PrefsStore;

import java.text.MessageFormat;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FzController {

    /**
     * Preference keys under which setSupportExtra, setSupportId and setIsCheater store their
     * values.
     */
    public static final String SUPPORT_EXTRA_KEY = "supportExtra";

    public static final String SUPPORT_ID_KEY = "inGamePlayerId";

    public static final String IS_CHEATER_KEY = "inPlayerCheater";

    private final Logger logger = Logger.getLogger("FzController");

    private final FzView fzView;

    private ObserverList observers = new ObserverList();

    /**
     * Volatile so that a change made on one thread is seen by getPushesAllowed on another. It
     * starts false, so the first setPushesAllowed(true) pops a pause on the event controller.
     */
    private volatile boolean pushesAllowed = false;

    public FzController(FzView fzView) {
        if (fzView == null) {
            throw new NullPointerException("fzView must not be null");
        }
        this.fzView = fzView;
    }

    /**
     * The answer comes from the notification controller's tryTakePermit, not from a stored flag.
     * setNotificationsAllowed sets the gate on that same controller.
     */
    public boolean getNotificationsAllowed() {
        return fzView.getControllerNotification().tryTakePermit();
    }

    public int getNumberOfEvents() {
        // Counts are stored as strings. A missing key gives 0, and a stored value that is not a
        // decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(PrefsStore.getString(fzView.getContext(), "events_number", "0"));
    }

    public int getNumberOfNews() {
        return Integer.parseInt(PrefsStore.getString(fzView.getContext(), "news_number", "0"));
    }

    public boolean getPushesAllowed() {
        return pushesAllowed;
    }

    public String getUDID() throws FzException {
        return FzudidStorage.getFzudid();
    }

    public void getUserData() {
        fzView.getControllerHidden().runOrQueueScript("jsBridge.getUserData();");
    }

    public void launchEvent(String eventIdentifier, String launchAction) {
        // Both arguments are escaped for single-quoted JS strings, and a doubled quote is
        // MessageFormat's literal quote. So launchEvent("a'b", "go") gives fireE(document, 'a\'b',
        // ['go']);. The same script goes to both the hidden and the single-event controllers.
        String script = MessageFormat.format("fireE(document, ''{0}'', [''{1}'']);", escapeJs(eventIdentifier), escapeJs(launchAction));
        fzView.getControllerHidden().runOrQueueScript(script);
        fzView.getControllerSingle().runOrQueue(script);
    }

    public void savePayment(String sku, String orderTypeNumber, Double totalPrice, String orderId, Double commission) {
        if (sku == null) {
            throw new NullPointerException("productId must not be null");
        }
        // A nullable text argument becomes either a quoted literal or, because MessageFormat
        // prints a null argument as null, a bare JS null. Doubles go through String.valueOf, so
        // they print as plain Java numbers without locale grouping, and a null Double also prints
        // null. Example: sku p1, order type 2, price 9.99, no order id and commission 0.5 give
        // jsBridge.savePayment('p1','2',9.99,null,0.5);.
        String script = MessageFormat.format("jsBridge.savePayment(''{0}'',{1},{2},{3},{4});",
                sku,
                orderTypeNumber == null ? null : MessageFormat.format("''{0}''", orderTypeNumber),
                String.valueOf(totalPrice),
                orderId == null ? null : MessageFormat.format("''{0}''", orderId),
                String.valueOf(commission));
        fzView.getControllerHidden().runOrQueueScript(script);
    }

    /**
     * Marks current player as cheater
     * @param isCheater set true to mark current player as cheater
     */
    public void setIsCheater(boolean isCheater) {
        // The flag reaches the script as 1 or 0 and is also saved as the text true or false under
        // IS_CHEATER_KEY.
        String script = MessageFormat.format("jsBridge.setIsCheater({0});", isCheater ? 1 : 0);
        fzView.getControllerHidden().runOrQueueScript(script);
        PrefsStore.putString(fzView.getContext(), IS_CHEATER_KEY, isCheater ? "true" : "false");
    }

    public void setNotificationsAllowed(boolean allowed) {
        fzView.getControllerNotification().setGateOpen(allowed);
    }

    public void setPlayerLevel(int level) {
        // Passing a String stops MessageFormat from grouping digits, so 1234 is sent as 1234, not
        // 1,234.
        String script = MessageFormat.format("jsBridge.setPlayerLevel({0});", Integer.toString(level));
        fzView.getControllerHidden().runOrQueueScript(script);
    }

    public void setPushesAllowed(boolean allowed) {
        // Acts only when the value changes. Repeated calls with the same value do nothing, and
        // each pushPause on the event controller is matched by at most one popPause.
        if (allowed && !pushesAllowed) {
            fzView.getControllerEvent().popPause();
            pushesAllowed = true;
        } else if (!allowed && pushesAllowed) {
            fzView.getControllerEvent().pushPause();
            pushesAllowed = false;
        }
    }

    public void setSupportExtra(String extra) {
        PrefsStore.putString(fzView.getContext(), SUPPORT_EXTRA_KEY, extra);
    }

    public void setSupportId(String supportId) {
        PrefsStore.putString(fzView.getContext(), SUPPORT_ID_KEY, supportId);
        logger.log(Level.FINE, "Set support id to " + supportId);
    }

    public void showFunzay() {
        fzView.showFunzay();
    }

    public void showFunzay(Constants.Location location) {
        fzView.showFunzayAt(location);
    }

    public void showFunzay(Constants.Location location, String alternativeMessage) {
        fzView.showFunzayWithMessage(location, alternativeMessage);
    }

    public void showNews() {
        fzView.showNews();
    }

    public void updatePushToken(String token) {
        if (token == null) {
            throw new NullPointerException("token must not be null");
        }
        String script = MessageFormat.format("jsBridge.updatePushToken(''{0}'');", token);
        fzView.getControllerHidden().runOrQueueScript(script);
    }

    void addObserver(EventObserver observer) {
        observers.addObserver(observer);
    }

    boolean closeTopView() {
        // Layers are checked in a fixed order: loading, event, main, single, then the NativeHelper
        // fallback. The first visible one handles the back key. The return value tells onKeyDown
        // whether the key was consumed, and only the loading and fallback branches can report
        // false.
        if (fzView.getControllerLoading().getLoadingView().getVisibility() == View.VISIBLE) {
            return fzView.getControllerLoading().consumeBackKey();
        } else if (fzView.getWebViewEvent().getVisibility() == View.VISIBLE) {
            fzView.getControllerEvent().closeEvent();
            return true;
        } else if (fzView.getWebViewMain().getVisibility() == View.VISIBLE) {
            fzView.getControllerMain().consumeBackKey();
            return true;
        } else if (fzView.getWebViewSingle().getVisibility() == View.VISIBLE) {
            fzView.getControllerSingle().consumeBackKey();
            return true;
        } else {
            return NativeHelper.closeEvent();
        }
    }

    void notifyObservers(String event, String param) {
        // The observer list's collection is cast to Set, and every observer receives the same
        // event and param.
        for (EventObserver observer : (Set<EventObserver>) observers.getObservers()) {
            observer.onEvent(event, param);
        }
    }

    void removeObserver(EventObserver observer) {
        observers.removeObserver(observer);
    }

    /**
     * Backslashes are doubled first, so the backslashes added by the later replacements are not
     * doubled again. Quotes, CR, LF and the two Unicode line separators would each end a JS string
     * literal. A null value comes back as null.
     */
    static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // escape for a single-quoted script string
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

}
