// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): the SDK's start-up helper, under
// the jar's own short names (q.a(Context).a() starts it; nothing to start here).
package com.baidu.mobads.g;

import android.content.Context;

public class q {
    private static final q INSTANCE = new q();

    public static q a(Context context) {
        return INSTANCE;
    }

    public void a() {
    }
}
