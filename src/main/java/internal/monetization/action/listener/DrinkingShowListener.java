package internal.monetization.action.listener;

import android.content.Context;

/**
 * Asked on each check round of the service whether to show something.
 */
public interface DrinkingShowListener extends ActionListener {
    default boolean onCheck(Context context) {
        return false;
    }

    default boolean showIfPending(Context context) {
        return false;
    }
}
