/*
 * Base for classes that keep named ad engines as (name, engine) pairs in a list. register keeps at
 * most one pair per name, and subclasses look engines up with findEngine and report readiness
 * through isReady.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public abstract class AdEngineRegistry {

    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lookups scan this list in order and stop at the first pair whose name matches.
     */
    protected List<Pair<String, AdEngine2>> engines = new ArrayList<>();

    private Context context = ActivityProvider.getContext();

    public void register(String name, AdEngine2 adEngine2) {
        // An existing pair with the same name is removed first, so the replacement is appended at
        // the end of the list.
        if (findEngine(name) != null) {
            unregister(name);
        }
        engines.add(Pair.create(name, adEngine2));
    }

    public boolean unregister(String name) {
        // Removing inside the for-each works here only because the method returns right away;
        // letting the loop continue would throw ConcurrentModificationException.
        for (Pair<String, AdEngine2> pair : engines) {
            if (pair.first.equals(name)) {
                engines.remove(pair);
                return true;
            }
        }
        return false;
    }

    protected AdEngine2 findEngine(String name) {
        for (Pair<String, AdEngine2> pair : engines) {
            if (pair.first.equals(name)) {
                return pair.second;
            }
        }
        return null;
    }

    protected abstract boolean isReady();
}
