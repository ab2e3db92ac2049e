package com.miritix.camera.android.application;

import com.miritix.camera.android.util.PrefsUtil;

/**
 * The user's A/B group for the subscription offers: "1" the default plan (the default), "2" the
 * default plan's other price, "3" the option-off plan. The hidden test dialog sets it.
 */
public class ABTestManager {
    private static final String KEY_USER_TYPE = "ab_test_user_type";
    private static final ABTestManager INSTANCE = new ABTestManager();

    public static ABTestManager getInstance() {
        return INSTANCE;
    }

    public void setUserType(String userType) {
        PrefsUtil.putString(KEY_USER_TYPE, userType);
    }

    private String getUserType() {
        return PrefsUtil.getString(KEY_USER_TYPE, "1");
    }

    public boolean isDefaultEnabled() {
        return "1".equals(getUserType());
    }

    public boolean isDefaultDisabled() {
        return "2".equals(getUserType());
    }

    public boolean isOptionOff() {
        return "3".equals(getUserType());
    }
}
