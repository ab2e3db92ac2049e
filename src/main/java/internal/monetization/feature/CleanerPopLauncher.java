package internal.monetization.feature;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import internal.monetization.diversion.DiversionModule;
import internal.monetization.diversion.DiversionPicker;
import mobi.melvono.CleanItem;
import mobi.melvono.CleanPopConfig;
import mobi.melvono.DiversionData;
import mobi.melvono.PopupItemConfig;
import mobi.melvono.ui.CleanerDiversionView;
import mobi.melvono.ui.CleanerPopView;
import mobi.melvono.ui.CleanerPopView2;
import mobi.melvono.ui.CleanerPopView3;

/**
 * Builds the cleaner pop-up's view: with target display 2 and diversion entries configured, the
 * weighted pick among them; otherwise the pop style's view (2, 3, or the first).
 */
public class CleanerPopLauncher {
    public static View createPopView(Activity activity, CleanPopConfig config, CleanerPopView.CleanerPopViewListener listener) {
        if (CleanPopConfig.CleanPopConfigAccessor.getTargetAppDisplay(config) == 2) {
            DiversionData data = DiversionPicker.getInstance().pickWeighted(diversions());
            if (data != null) {
                return new CleanerDiversionView(activity, config, data, listener);
            }
        }
        int style = CleanPopConfig.CleanPopConfigAccessor.getPopStyle(config);
        if (style == 2) {
            return new CleanerPopView2(activity, config, listener);
        } else if (style == 3) {
            return new CleanerPopView3(activity, config, listener);
        }
        return new CleanerPopView(activity, config, listener);
    }

    @SuppressWarnings("unchecked")
    private static List<DiversionData> diversions() {
        List<DiversionData> list = new ArrayList<>();
        PopupItemConfig target = DiversionModule.getTargetConfig();
        if (target == null || target.getCleanList() == null) {
            return list;
        }
        for (CleanItem item : target.getCleanList()) {
            try {
                list.add(DiversionData.builder().scene("fn_cleaner").title(item.getUrl()).url(item.getData())
                        .weight(item.getWeight()).activity((Class) Class.forName(item.getActivity())).build());
            } catch (Exception e) {
                // an entry whose activity is not in the app is skipped
            }
        }
        return list;
    }
}
