package internal.monetization.action.listener;

import android.content.Context;

/**
 * Told when the service takes the registration (enable) and when it is dropped (disable).
 */
public interface ConfigChangeAction extends ActionListener {
    default boolean onEnable(Context context) {
        return false;
    }

    default boolean onDisable(Context context) {
        return false;
    }
}
