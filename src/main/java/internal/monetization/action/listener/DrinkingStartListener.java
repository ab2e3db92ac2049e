package internal.monetization.action.listener;

import android.content.Context;

import java.util.Map;

/**
 * Called when an RPC action names one of the methods it registered.
 */
public interface DrinkingStartListener extends ActionListener {
    void onEvent(Context context, String method, Map<String, Object> params);
}
