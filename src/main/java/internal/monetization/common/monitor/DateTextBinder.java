/*
 * Puts a millisecond time on a TextView as text in a SimpleDateFormat pattern the caller chooses.
 */
package internal.monetization.common.monitor;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTextBinder {
    /**
     * Shows the time in the given format.
     */
    public static class FormatBinder<V extends TextView> implements ViewBinder.Binder<V, Long> {
        private final SimpleDateFormat format;

        public FormatBinder(SimpleDateFormat format) {
            this.format = format;
        }

        @Override
        public void bind(V view, Long time) {
            // The Long is unboxed, so a null time throws NullPointerException; 0 shows the epoch
            // in the format's time zone.
            view.setText(format.format(new Date(time)));
        }
    }
}
