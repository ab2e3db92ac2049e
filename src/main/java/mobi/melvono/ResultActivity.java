/*
 * Shows a page with a message a subclass picks and a close button that finishes it, and reports
 * each opening to analytics with the page's simple class name and the source passed to start.
 */
package mobi.melvono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.R;

import internal.monetization.AnalyticsTracker;

/**
 * The plain result page the cleaner and exit pop-ups end on: a message and a close button.
 */
public abstract class ResultActivity extends Activity {
    /**
     * Returns the string resource id shown as the page's message.
     */
    protected abstract int messageRes();

    static void start(Context context, Class<? extends ResultActivity> page, String source) {
        Intent intent = new Intent(context, page);
        intent.putExtra("extra_source", source);
        // Lets the page start from a context that is not an activity, such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monsdk_result_activity);
        ((TextView) findViewById(R.id.monsdk_result_text)).setText(messageRes());
        findViewById(R.id.monsdk_result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AnalyticsTracker.trackResultPage(getClass().getSimpleName(), getIntent().getStringExtra("extra_source"));
    }
}
