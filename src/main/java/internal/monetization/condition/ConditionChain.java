package internal.monetization.condition;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules checked in the order added; the first one that stops the show ends the check.
 */
public class ConditionChain {
    private final List<ShowCondition> conditions = new ArrayList<>();

    public static ConditionChain create() {
        return new ConditionChain();
    }

    public ConditionChain add(ShowCondition condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * True when some rule stops the show.
     */
    public boolean intercept(Context context, ShowRequest request) {
        for (ShowCondition condition : conditions) {
            if (condition.isAllowed(context, request)) {
                return true;
            }
        }
        return false;
    }
}
