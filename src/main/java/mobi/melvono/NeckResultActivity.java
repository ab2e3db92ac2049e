/*
 * Starts in a new task so that callers can pass a context that is not an activity. It then builds
 * a NeckResultPage, calls initView before the page becomes the content view, and hands the screen
 * over to the page.
 */
package mobi.melvono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.melvono.ui.NeckResultPage;

/**
 * Hosts the neck-exercise result page (its animation and ad).
 */
public class NeckResultActivity extends Activity {
    public static void open(Context context) {
        Intent intent = new Intent(context, NeckResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NeckResultPage page = new NeckResultPage(this);
        // initView runs before setContentView, so the page is set up before it is attached to the
        // window.
        page.initView();
        setContentView(page);
    }
}
