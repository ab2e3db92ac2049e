package com.miritix.camera.android.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.util.MarketLauncher;

/**
 * The rating guide shown to users of the listed countries: "rate" opens the app's store page and
 * marks the user as guided; "no thanks" marks that, so it comes back only after a version change.
 */
public class CountryDialog extends Dialog implements View.OnClickListener {

    public CountryDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_country);
        findViewById(R.id.tv_country_rate).setOnClickListener(this);
        findViewById(R.id.tv_country_no_thanks).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_country_rate) {
            AppPrefs.setGuideUserMarked(true);
            MarketLauncher.openMarket(getContext(), getContext().getPackageName(), true);
        } else {
            AppPrefs.markNoThanks();
        }
        dismiss();
    }
}
