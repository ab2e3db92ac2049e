package mobi.melvono;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;

import java.util.Locale;

/**
 * The application context for code that has none at hand, and the user's country.
 */
public class ContextHolder {

    public static Context getContext() {
        return CameraApp.getApplication();
    }

    /** The SIM's country (ISO code, upper case), else the locale's. */
    public static String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }
}
