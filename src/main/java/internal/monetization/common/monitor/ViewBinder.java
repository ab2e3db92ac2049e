package internal.monetization.common.monitor;

import android.view.View;

/**
 * Keeps a view in step with a monitored value: the binder sets the view now and on every change.
 */
public class ViewBinder {
    public interface Binder<V extends View, T> {
        void bind(V view, T value);
    }

    public static <V extends View, T> void bind(V view, ManagerProvider.Monitor<T> monitor, Binder<? super V, ? super T> binder) {
        if (view != null) {
            monitor.attach(view, binder);
        }
    }
}
