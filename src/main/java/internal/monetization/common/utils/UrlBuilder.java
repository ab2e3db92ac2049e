package internal.monetization.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import mobi.melvono.ContextHolder;

public class UrlBuilder {
    /**
     * The request URL of the config service: the path with the publisher, product, protocol and
     * SDK versions, the held config version (if any) and the device's basics as query values.
     */
    public static String buildAdUrl(Context context, String path, String pubId, String productId, int protocol,
                                    String sdkVersion, String configVersion) {
        Uri.Builder builder = Uri.parse(path).buildUpon()
                .appendQueryParameter("pub_id", pubId)
                .appendQueryParameter("product_id", productId)
                .appendQueryParameter("protocol", String.valueOf(protocol))
                .appendQueryParameter("sdk_version", sdkVersion)
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("os_version", String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter("country", ContextHolder.getCountryCode());
        if (configVersion != null) {
            builder.appendQueryParameter("config_version", configVersion);
        }
        return builder.build().toString();
    }
}
