package internal.monetization.condition;

import android.content.Context;

import java.util.Calendar;

/**
 * Stops what falls outside a daily time range given as {startHour, startMinute, endHour, endMinute}.
 */
public class TriggerEvaluator {
    private final int[] range;

    private TriggerEvaluator(int[] range) {
        this.range = range;
    }

    public static TriggerEvaluator create(int[] range) {
        return new TriggerEvaluator(range);
    }

    public boolean intercept(Context context, ShowRequest request) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes < range[0] * 60 + range[1] || minutes > range[2] * 60 + range[3];
    }
}
