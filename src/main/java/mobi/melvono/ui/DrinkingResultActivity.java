package mobi.melvono.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import internal.monetization.drinking.DrinkingModule;

/**
 * The drinking page opened by the "start_drinking" call: shown only, the drink tap counts the
 * glass; its ad comes from the given slot.
 */
public class DrinkingResultActivity extends Activity {
    public static void startDrinkingResultActivity(Context context, String slotId) {
        Intent intent = new Intent(context, DrinkingResultActivity.class);
        intent.putExtra("extra_slot_id", slotId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrinkingResultPage page = new DrinkingResultPage(this, DrinkingModule.getDrinkingConfig(),
                new DrinkingResultPage.DrinkingResultPageListener() {
                    @Override
                    public void closeViewCallback() {
                        finish();
                    }
                }, getIntent().getStringExtra("extra_slot_id"), true);
        page.initView();
        setContentView(page);
    }
}
