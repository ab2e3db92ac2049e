/*
 * One shared instance wraps private SharedPreferences files, by name, for integer values. put goes
 * through the same Editor that edit returns, so one call writes one key. edit lets callers chain
 * several puts and write them with a single apply, and nothing is stored until apply runs.
 */
package internal.monetization.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
    private static final SharedPrefHelper INSTANCE = new SharedPrefHelper();

    public static SharedPrefHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The int is boxed into an Integer, which is never null because the default stands in for a
     * missing key.
     */
    public Integer get(Context context, String name, String key, int defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public void put(Context context, String name, String key, int value) {
        edit(context, name).put(key, value).apply();
    }

    public Editor edit(Context context, String name) {
        return new Editor(context.getSharedPreferences(name, Context.MODE_PRIVATE).edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor put(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
