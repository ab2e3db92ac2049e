/*
 * Keeps one shared, synchronized list of activities in the order they were added, without
 * duplicates, for lookup and finishing by class. Classes must match exactly because getClass() is
 * compared with ==, so a subclass does not match its parent class.
 */
package com.miritix.camera.android.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that exist now, oldest first.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The newest activity of that class, or null. */
    public synchronized Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Finishes every activity of that class. */
    public synchronized void finishActivity(Class<?> cls) {
        // Iterating over a copy lets matches be removed from the list inside the loop; each match
        // is removed before finish is called.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
