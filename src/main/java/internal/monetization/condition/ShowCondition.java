package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * One rule of a show: true means the rule stops the show.
 */
public interface ShowCondition {
    boolean isAllowed(Context context, @NonNull ShowRequest request);
}
