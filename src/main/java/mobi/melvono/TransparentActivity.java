package mobi.melvono;

import android.app.Activity;
import android.os.Bundle;

/**
 * An invisible activity a pop-up opens so that its launch callback (an ad, a result page) runs
 * in an activity of the app; it finishes at once.
 */
public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
