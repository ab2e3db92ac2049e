package internal.monetization.exit;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import internal.monetization.diversion.DiversionModule;
import internal.monetization.diversion.DiversionPicker;
import mobi.melvono.DiversionData;
import mobi.melvono.ExitItem;
import mobi.melvono.PopupAdConfig;
import mobi.melvono.PopupItemConfig;
import mobi.melvono.ui.ExitDiversionView;
import mobi.melvono.ui.ExitPopView;
import mobi.melvono.ui.ExitPopView2;

/**
 * Builds the exit pop-up's view: with target display 2 and diversion entries configured, the
 * weighted pick among them; otherwise the pop style's view (2 or the first).
 */
public class ExitViewFactory {
    public static View createView(Activity activity, PopupAdConfig config, ExitPopView.ExitViewListener listener) {
        if (PopupAdConfig.PopupAdConfigAccessor.getTargetAppDisplay(config) == 2) {
            DiversionData data = DiversionPicker.getInstance().pickWeighted(diversions());
            if (data != null) {
                return new ExitDiversionView(activity, config, data, listener);
            }
        }
        if (PopupAdConfig.PopupAdConfigAccessor.getPopStyle(config) == 2) {
            return new ExitPopView2(activity, config, listener);
        }
        return new ExitPopView(activity, config, listener);
    }

    @SuppressWarnings("unchecked")
    private static List<DiversionData> diversions() {
        List<DiversionData> list = new ArrayList<>();
        PopupItemConfig target = DiversionModule.getTargetConfig();
        if (target == null || target.getExitList() == null) {
            return list;
        }
        for (ExitItem item : target.getExitList()) {
            try {
                list.add(DiversionData.builder().scene("fn_exit").title(item.getUrl()).mode(item.getWordButton())
                        .buttonText(item.getWord()).url(item.getData()).weight(item.getWeight())
                        .activity((Class) Class.forName(item.getActivity())).build());
            } catch (Exception e) {
                // an entry whose activity is not in the app is skipped
            }
        }
        return list;
    }
}
