/*
 * Holds a process-wide registry of named on/off test items, kept in registration order and guarded
 * by one lock, together with a hidden developer menu. Seven rapid taps passed to onSecretTap open
 * a checkbox dialog that enables or disables items by name. That dialog also leads to a second
 * dialog, where a single character typed by the user is handed to ABTestManager as the user type.
 */
package com.miritix.camera.android.testmode;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.R;
import com.miritix.camera.android.application.ABTestManager;
import com.miritix.camera.android.testmode.items.AbTestItem;
import com.miritix.camera.android.util.KeyboardUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 测试模式管理类
 */

public class AbTestManager {

    /**
     * Created on first getInstance call, under the class lock.
     */
    private static AbTestManager instance;

    // Locks
    protected Object lock = new Object();

    /**
     * Keyed by each item's own name; the LinkedHashMap keeps registration order, which sets the
     * order of the dialog rows. Registering the same name again replaces the item.
     */
    private Map<String, TestItem> tests = new LinkedHashMap<String, TestItem>();

    private AbTestManager() {

        // Runs in the constructor, so the registry is filled before getInstance returns the
        // instance.
        registerTests();
    }

    public static synchronized AbTestManager getInstance() {
        if (instance == null) {
            instance = new AbTestManager();
        }
        return instance;
    }

    /**
     * Register/instantiate tests.
     */
    public void registerTests() {
        // Calling this again puts a new AbTestItem under the same name, replacing the existing
        // entry.
        synchronized (lock) {
            TestItem imTestItem = new AbTestItem();
            tests.put(imTestItem.getName(), imTestItem);

        }
    }

    /**
     * Check if a test is enabled.
     *
     * @param aKey the test identifier
     * @return <code>true</code> if enabled
     */
    public boolean isEnabled(String aKey) {
        synchronized (lock) {
            // Unknown keys read as disabled.
            TestItem t = tests.get(aKey);
            if (t != null) {
                return t.isEnabled();
            }
            return false;
        }
    }

    /**
     * Enable the given test.
     */
    public void enableTest(String aKey) {
        synchronized (lock) {
            // Unknown keys are ignored here and in disableTest.
            TestItem t = tests.get(aKey);
            if (t != null) {
                t.enable();
            }
        }
    }

    /**
     * Disable the given test.
     */
    public void disableTest(String aKey) {
        synchronized (lock) {
            TestItem t = tests.get(aKey);
            if (t != null) {
                t.disable();
            }
        }
    }

    /**
     * Get the test list.
     *
     * @return the tests collection
     */
    public Collection<TestItem> getTests() {
        synchronized (lock) {
            // Returns the map's live values view, not a copy; the lock covers only fetching it, so
            // callers iterate outside the lock.
            return tests.values();
        }
    }

    /**
     * 连续点击计数，超过5次后弹出测试模式窗口
     */
    private int clickCount;

    /**
     * Time of the previous secret tap, in milliseconds.
     */
    private long lastTapTime;

    /**
     * 弹出类型选择的dialog
     */
    private void showTestDialog(final Context context) {
        Collection<TestItem> values = getTests();
        // The arrays run in parallel in map iteration order, so the dialog's which index maps back
        // to names[which].
        final String[] names = new String[values.size()];
        final boolean[] checkStates = new boolean[values.size()];
        int i = 0;
        for (TestItem testItem : values) {
            names[i] = testItem.getName();
            checkStates[i] = testItem.isEnabled();
            i++;
        }
        // Not cancelable, so only the buttons close it; checkbox changes take effect immediately,
        // and the confirm button only dismisses.
        new AlertDialog.Builder(context)
                .setTitle("测试模式窗口")
                .setCancelable(false)
                .setMultiChoiceItems(names, checkStates,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                                String name = names[which];
                                if (isChecked) {
                                    enableTest(name);
                                } else {
                                    disableTest(name);
                                }
                            }
                        }
                )
                .setNeutralButton("ABTest", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The menu is dismissed before the user-type dialog opens.
                        showAbTestSettingDialog(context);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void onSecretTap(Context c) {

        // Trace: the first tap after a gap resets clickCount to 0, quick taps two to six raise it
        // to 5, and the seventh quick tap resets it and opens the dialog.
        long curTime = System.currentTimeMillis();
        long lastTime = lastTapTime;
        lastTapTime = curTime;

        // A tap counts only if it comes within 500 ms of the previous tap; a slower tap restarts
        // the sequence.
        if (curTime - lastTime < 500L) {
            if (clickCount < 5) {
                clickCount++;
            } else {
                // The count is reset before the dialog is shown, so the next sequence starts from
                // zero.
                clickCount = 0;

                showTestDialog(c);

            }
        } else {
            clickCount = 0;
        }

    }


    public void showAbTestSettingDialog(final Context context) {
        final AppCompatEditText input = new AppCompatEditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // The input is padded on the left and right by the same dimension resource.
        builder.setView(input, context.getResources().getDimensionPixelSize(R.dimen.test), 0,
                context.getResources().getDimensionPixelSize(R.dimen.test), 0);
        builder.setTitle("设置ABTest");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                String num = null;
                // Only input of exactly one character is applied; "" or "12" is ignored, and the
                // dialog closes either way.
                if (input.getText() != null) {
                    num = input.getText().toString();
                }
                if (!TextUtils.isEmpty(num)) {
                    if (num.length() == 1) {
                        ABTestManager.getInstance().setUserType(num);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // Clearing these flags lets the soft keyboard show for the EditText inside the AlertDialog
        // window, and the state below asks for it to open visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setCanceledOnTouchOutside(false);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        // The input takes focus and the keyboard is requested before the dialog is shown.
        input.requestFocus();
        KeyboardUtil.showSoftInput(context, input);
        dialog.show();
    }
}
