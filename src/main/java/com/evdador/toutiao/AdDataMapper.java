/*
 * Collects a report map for one loaded AdMob native ad. create seeds the map with the ad's
 * headline, body and call to action, and each with call adds one key and returns the same builder,
 * so calls chain. toMap returns that same map, so a with call made later changes a map already
 * handed out. Device facts come from Build, the system services and the context's resources.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;

/**
 * Builds the report of a loaded ad: the ad's fields, then the session, slot and device facts
 * asked for.
 */
public class AdDataMapper {
    private final Context context;
    /**
     * Owned by this builder and filled in place. A key that is put again replaces its earlier
     * value.
     */
    private final Map<String, Object> map;

    private AdDataMapper(AdmobAdMapper ad) {
        this.context = ad.context;
        this.map = ad.toMap();
    }

    public static AdDataMapper create(AdmobAdMapper ad) {
        return new AdDataMapper(ad);
    }

    public AdDataMapper withSessionId(String sessionId) {
        map.put("sessionId", sessionId);
        return this;
    }

    public AdDataMapper withSlotId(String slotId) {
        map.put("slotId", slotId);
        return this;
    }

    public AdDataMapper withAdUnitId(String adUnitId) {
        map.put("adUnitId", adUnitId);
        return this;
    }

    public AdDataMapper withPlatform() {
        map.put("platform", "android");
        return this;
    }

    public AdDataMapper withVersion() {
        try {
            // versionName of this package. If the package manager cannot find it, the key is left
            // out and the chain goes on.
            map.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return this;
    }

    public AdDataMapper withSdk() {
        map.put("sdk", Build.VERSION.SDK_INT);
        return this;
    }

    public AdDataMapper withDevice() {
        map.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        return this;
    }

    public AdDataMapper withOs() {
        map.put("os", Build.VERSION.RELEASE);
        return this;
    }

    public AdDataMapper withNetwork() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the value is "none"; otherwise it is the type name, such as
        // "WIFI" or "MOBILE".
        map.put("network", info == null ? "none" : info.getTypeName());
        return this;
    }

    public AdDataMapper withCarrier() {
        map.put("carrier", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        return this;
    }

    public AdDataMapper withLocale() {
        map.put("locale", Locale.getDefault().toString());
        return this;
    }

    public AdDataMapper withScreen() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels, width first: a 1080 by 1920 display gives "1080x1920".
        map.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        return this;
    }

    public Map<String, Object> toMap() {
        return map;
    }
}
