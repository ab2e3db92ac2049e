package mobi.melvono;

import android.content.Context;

import internal.monetization.MonetizationSdk;

/**
 * Public entry point; every call passes straight through to MonetizationSdk or ActionGate.
 */
public class SdkBridge {

    /**
     * SDK初始化函数
     */
    public static boolean initialize(Context context, LocalConfig config, SdkEventListener listener) {
        // Returns whatever MonetizationSdk.init reports.
        return MonetizationSdk.init(context, config, listener);
    }

    public static void registerListener(ActionGate.ActionChecker actionChecker) {
        // Sets the checker on the shared ActionGate instance.
        ActionGate.getInstance().setListener(actionChecker);
    }

    public interface SdkEventListener {
        void onEventReported(String eventTag, String monkey, String phIn, String phStale, String actIn, String actOut);
        void onEventFailed(String eventTag, String monkey, String phIn, String phStale, String actIn, String actOut);
    }

}
