/*
 * Funnels every analytics call of the module through one reporter that turns its arguments into a
 * fixed row of five optional strings. Each public static method only names the event after itself
 * and hands its varargs on, so callers pick the event by the method they call and the values by
 * their position. The row goes to LocalLog and, once MonetizationSdk.init has stored the app's
 * listener here, to that listener as well. Before then, or with a null listener, events go only to
 * the log.
 */
package internal.monetization;

import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import mobi.melvono.SdkBridge;

/**
 * The module's event log: every event goes to LocalLog and to the SdkEventListener the app handed
 * to SdkBridge.initialize, as its name followed by up to five values.
 */
@LocalLogTag("AnalyticsTracker")
public class AnalyticsTracker {
    /**
     * Static and shared by all callers; it is null until setListener runs, and while it is null
     * report only logs.
     */
    private static SdkBridge.SdkEventListener listener;

    /**
     * Package-private, so only code of this package, such as MonetizationSdk.init, can set it; a
     * later call replaces the earlier listener.
     */
    static void setListener(SdkBridge.SdkEventListener eventListener) {
        listener = eventListener;
    }

    /**
     * The page session, the error text and an extra value joined into one event value.
     */
    public static String buildParams(Object session, String error, String extra) {
        // A null session prints as "null", while a null error or extra becomes empty, so the value
        // always has two bars: buildParams("s1", null, "x") gives "s1||x" and buildParams(null,
        // "e", null) gives "null|e|".
        return session + "|" + (error == null ? "" : error) + "|" + (extra == null ? "" : extra);
    }

    /**
     * Values map by position onto five slots. Missing positions stay null and anything past the
     * fifth is dropped, so logEvent("a", 1, 2, 3, 4, 5, 6) reports "a", "1", "2", "3", "4" and
     * loses 5 and 6.
     */
    private static void report(String event, Object... values) {
        String[] v = new String[5];
        // a single null argument (e.g. reportResultPage(null)) comes as a null array
        for (int i = 0; values != null && i < v.length && i < values.length; i++) {
            // A null element stays null instead of becoming the text "null", so the listener can
            // tell an absent value from a real one; other objects go through String.valueOf, so
            // Integer 7 becomes "7".
            v[i] = values[i] == null ? null : String.valueOf(values[i]);
        }
        // Six placeholders, one for the event name and one for each of the five slots, filled
        // whatever number of values the caller gave.
        LocalLog.d("%s %s %s %s %s %s", event, v[0], v[1], v[2], v[3], v[4]);
        if (listener != null) {
            // The listener always gets exactly five value arguments, with nulls where the caller
            // gave fewer.
            listener.onEventReported(event, v[0], v[1], v[2], v[3], v[4]);
        }
    }

    /**
     * Every method from here down is the same one-line forwarder. The string literal is the event
     * name that the log and the listener see, so renaming a method leaves its event name unchanged
     * unless the literal is changed too.
     */
    public static void logAdEvent(Object... v) { report("logAdEvent", v); }
    public static void logAdSessionEvent(Object... v) { report("logAdSessionEvent", v); }
    public static void logAttach(Object... v) { report("logAttach", v); }
    public static void logConfigResult(Object... v) { report("logConfigResult", v); }
    public static void logDrinkingAction(Object... v) { report("logDrinkingAction", v); }
    public static void logDrinkingEvent(Object... v) { report("logDrinkingEvent", v); }
    public static void logEvent(Object... v) { report("logEvent", v); }
    public static void logEventWithExtra(Object... v) { report("logEventWithExtra", v); }
    public static void logFailure(Object... v) { report("logFailure", v); }
    public static void logJumpNoResult(Object... v) { report("logJumpNoResult", v); }
    public static void logJumpTransparent(Object... v) { report("logJumpTransparent", v); }
    public static void logJumpWithResult(Object... v) { report("logJumpWithResult", v); }
    public static void logPageView(Object... v) { report("logPageView", v); }
    public static void logPlacementEvent(Object... v) { report("logPlacementEvent", v); }
    public static void logShowMethod(Object... v) { report("logShowMethod", v); }
    public static void logShowResult(Object... v) { report("logShowResult", v); }
    public static void logSign(Object... v) { report("logSign", v); }
    public static void logTransparentSign(Object... v) { report("logTransparentSign", v); }
    public static void logViewShown(Object... v) { report("logViewShown", v); }
    public static void markShowing(Object... v) { report("markShowing", v); }
    public static void markTransparentJump(Object... v) { report("markTransparentJump", v); }
    public static void markWithResultPage(Object... v) { report("markWithResultPage", v); }
    public static void markWithoutResultPage(Object... v) { report("markWithoutResultPage", v); }
    public static void reportAdEvent(Object... v) { report("reportAdEvent", v); }
    public static void reportClose(Object... v) { report("reportClose", v); }
    public static void reportForceOpen(Object... v) { report("reportForceOpen", v); }
    public static void reportPageShow(Object... v) { report("reportPageShow", v); }
    /**
     * Because of the null-array rule in report, reportResultPage(null) reports its event with all
     * five values null instead of failing.
     */
    public static void reportResultPage(Object... v) { report("reportResultPage", v); }
    public static void reportTransitionEnd(Object... v) { report("reportTransitionEnd", v); }
    public static void reportViewAttached(Object... v) { report("reportViewAttached", v); }
    public static void reportViewDetached(Object... v) { report("reportViewDetached", v); }
    public static void setAppJump(Object... v) { report("setAppJump", v); }
    public static void setExitActivityJump(Object... v) { report("setExitActivityJump", v); }
    public static void setExitActivityWithoutResultJump(Object... v) { report("setExitActivityWithoutResultJump", v); }
    public static void setJumpToTransparent(Object... v) { report("setJumpToTransparent", v); }
    public static void setJumpWithResultPage(Object... v) { report("setJumpWithResultPage", v); }
    public static void setJumpWithoutResultPage(Object... v) { report("setJumpWithoutResultPage", v); }
    public static void setPageName(Object... v) { report("setPageName", v); }
    public static void setTransparentActivityJump(Object... v) { report("setTransparentActivityJump", v); }
    public static void setTransparentJump(Object... v) { report("setTransparentJump", v); }
    /**
     * Like the other forwarders, track adds no values of its own, so track() with no arguments
     * reports an event with five nulls.
     */
    public static void track(Object... v) { report("track", v); }
    public static void trackAction(Object... v) { report("trackAction", v); }
    public static void trackAd(Object... v) { report("trackAd", v); }
    public static void trackAdEvent(Object... v) { report("trackAdEvent", v); }
    public static void trackAdPage(Object... v) { report("trackAdPage", v); }
    public static void trackAggregate(Object... v) { report("trackAggregate", v); }
    public static void trackAttach(Object... v) { report("trackAttach", v); }
    public static void trackClick(Object... v) { report("trackClick", v); }
    public static void trackClose(Object... v) { report("trackClose", v); }
    public static void trackDetach(Object... v) { report("trackDetach", v); }
    public static void trackDiversionJump(Object... v) { report("trackDiversionJump", v); }
    public static void trackEvent(Object... v) { report("trackEvent", v); }
    public static void trackJump(Object... v) { report("trackJump", v); }
    public static void trackLaunch(Object... v) { report("trackLaunch", v); }
    public static void trackPageAdSlot(Object... v) { report("trackPageAdSlot", v); }
    public static void trackPreloadAd(Object... v) { report("trackPreloadAd", v); }
    public static void trackResult(Object... v) { report("trackResult", v); }
    public static void trackResultPage(Object... v) { report("trackResultPage", v); }
    public static void trackResultShown(Object... v) { report("trackResultShown", v); }
    public static void trackRewardAd(Object... v) { report("trackRewardAd", v); }
    public static void trackShow(Object... v) { report("trackShow", v); }
    public static void trackShowResult(Object... v) { report("trackShowResult", v); }
    public static void trackStep(Object... v) { report("trackStep", v); }
    public static void trackTurnOnClick(Object... v) { report("trackTurnOnClick", v); }
    public static void trackViewAttach(Object... v) { report("trackViewAttach", v); }
    public static void trackViewAttached(Object... v) { report("trackViewAttached", v); }
    public static void trackViewDetached(Object... v) { report("trackViewDetached", v); }
    public static void trackViewShow(Object... v) { report("trackViewShow", v); }
    public static void trackViewShowWithSession(Object... v) { report("trackViewShowWithSession", v); }
    public static void trackViewShown(Object... v) { report("trackViewShown", v); }
}
