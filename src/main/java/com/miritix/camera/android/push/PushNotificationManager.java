/*
 * Turns push message data into navigation, and subscribes the app to push topics. One shared
 * instance is created lazily by getInstance, and on creation it subscribes to four topics: the
 * version name, the version code, a fixed literal and a topic from CameraSizeUtil. handleBundle
 * reads an action and a parameter from the payload bundle and passes control to one opener: a view
 * URI, the store page, a social page, or an in-app activity. In-app launches, whether from a push
 * or from openTargetForResult, go through buildIntent, which parses the parameter into an explicit
 * Intent with typed extras.
 */
package com.miritix.camera.android.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritix.camera.android.version.AppVersion;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.CameraSizeUtil;
import com.miritix.camera.android.util.MarketLauncher;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * 推送通知管理器
 */
public class PushNotificationManager {

    private static PushNotificationManager instance;

    private PushNotificationManager() {
        // 订阅推送Topic
        FirebaseMessaging.getInstance().subscribeToTopic(AppVersion.getVersionName());
        FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AppVersion.getVersionCode()));
        FirebaseMessaging.getInstance().subscribeToTopic("xiaomi");
        FirebaseMessaging.getInstance().subscribeToTopic(CameraSizeUtil.getTopic());
    }

    /**
     * Synchronized so two threads calling at the same moment cannot build two instances and repeat
     * the topic subscriptions.
     */
    public synchronized static PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    /**
     * 处理推送消息
     */
    public boolean handleBundle(Context context, Bundle payload) {
        if (payload != null) {
            String actionStr = payload.getString(PushExtraKey.ACTION.getKey());
            // A missing or unknown action string gives null here, so the method falls through to
            // false.
            ActionType actionType = ActionType.fromString(actionStr);
            if (actionType != null) {
                String param = payload.getString(PushExtraKey.PARAM.getKey());
                if (actionType == ActionType.URI) {
                    // 指定uri跳转
                    return openUri(context, param);
                } else if (actionType == ActionType.GP) {
                    // 指定跳转到商店
                    return openGooglePlay(context, param);
                } else if (actionType == ActionType.FB) {
                    // 指定跳转Facebook
                    return openFacebook(context, param);
                } else if (actionType == ActionType.ACTIVITY) {
                    // 指定Activity跳转
                    return openActivity(context, param);
                }
            }
        }
        // Reached for a null payload, an unknown action, or an action type that none of the four
        // branches handles; false means nothing was opened.
        return false;
    }

    /**
     * Uses the same Class?params format as a push ACTIVITY action, but the result is delivered
     * back to the given activity under requestCode.
     */
    public boolean openTargetForResult(Activity activity, String param, int requestCode) {
        //指定Activity跳转
        return launchActivityForResult(activity, param, requestCode);
    }

    /**
     * 跳转到指定uri
     *
     * @return 是否成功
     */
    private boolean openUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        try {
            Uri myWeb = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, myWeb);
            // Starting an activity from a context that is not an activity needs the new-task flag.
            // Any launch failure, such as no app handling the URI, is logged and reported as
            // false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            Logger.error("PushNotificationManager", "", t);
            return false;
        }
        return true;
    }

    /**
     * 打开外部Google Play应用商店
     */
    private boolean openGooglePlay(Context context, String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        // Returns true as soon as the parameter is present; this method does not check whether the
        // store actually opened.
        MarketLauncher.openMarket(context, param, false);
        return true;
    }

    /**
     * 打开Facebook主页
     */
    private boolean openFacebook(Context context, String param) {
        if (TextUtils.isEmpty(param)) {
            // An empty parameter opens the default page. In both branches this action reports
            // success.
            CameraSizeUtil.openFacebook(context);
        } else {
            CameraSizeUtil.openFacebook(context, param);
        }
        return true;
    }

    /**
     * 应用内打开并指定Activity跳转
     *
     * @param param   Activity类名+Extra Data
     *                格式: 类名?参数名=值@类型(B/I/D/F/L/S)&...，参数名为_action时设置Intent的action
     */
    private boolean openActivity(Context context, String param) {
        Intent intent = buildIntent(context, param);
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable t) {
                Logger.error("PushNotificationManager", "", t);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * No new-task flag is added here, because an activity launched into a new task would not
     * return a result to this activity.
     */
    private boolean launchActivityForResult(Activity activity, String param, int requestCode) {
        Intent intent = buildIntent(activity, param);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Throwable t) {
                Logger.error("PushNotificationManager", "", t);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Parses "Class?key=value@T&...". For example,
     * "com.a.FooActivity?n=3@I&_action=VIEW&ok=true@B" gives an Intent for com.a.FooActivity in
     * this app's package, with action VIEW and the extras n=3 (int) and ok=true (boolean). Returns
     * null when the parameter or the class name is empty. With no '?', the Intent has no extras.
     */
    private Intent buildIntent(Context context, String param) {
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        String[] array = param.split("\\?");
        String className = array[0];
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        if (array.length < 2) {
            return intent;
        }
        String[] params = array[1].split("&");
        for (String p : params) {
            // A pair with no '=' is skipped. So is a pair whose value itself contains '=', because
            // it splits into more than two parts.
            String[] kv = p.split("=");
            if (kv.length == 2) {
                if ("_action".equals(kv[0])) {
                    intent.setAction(kv[1]);
                } else {
                    try {
                        putTypedExtra(intent, kv[0], kv[1]);
                    } catch (Throwable t) {
                        Logger.warn("PushNotificationManager", "", t);
                    }
                }
            }
        }
        return intent;
    }

    private void putTypedExtra(Intent intent, String key, String value) {
        // lastIndexOf lets the value itself contain '@', so "a@b@S" stores the string "a@b". Both
        // the value and the tag must be non-empty, so "@I" and "5@" are ignored. Any tag other
        // than B, I, D, F, L or S is also ignored.
        int dataTypeSplitIndex = value.lastIndexOf("@");
        if (dataTypeSplitIndex > 0 && dataTypeSplitIndex < value.length() - 1) {
            String dataType = value.substring(dataTypeSplitIndex + 1);
            String realValue = value.substring(0, dataTypeSplitIndex);
            if ("B".equals(dataType)) {
                // Any text other than "true", ignoring case, stores false instead of failing.
                intent.putExtra(key, Boolean.valueOf(realValue));
            } else if ("I".equals(dataType)) {
                intent.putExtra(key, Integer.valueOf(realValue));
            } else if ("D".equals(dataType)) {
                intent.putExtra(key, Double.valueOf(realValue));
            } else if ("F".equals(dataType)) {
                intent.putExtra(key, Float.valueOf(realValue));
            } else if ("L".equals(dataType)) {
                intent.putExtra(key, Long.valueOf(realValue));
            } else if ("S".equals(dataType)) {
                intent.putExtra(key, realValue);
            }
        }
    }
}
