package internal.monetization.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the module's pages: the hosting activity and a view lookup.
 */
public class BaseFragment extends Fragment {
    public Activity getHostActivity() {
        return getActivity();
    }

    protected View find(View parent, int id) {
        return parent.findViewById(id);
    }
}
