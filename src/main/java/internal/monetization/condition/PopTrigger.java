package internal.monetization.condition;

import android.content.Context;

import internal.monetization.action.listener.TimerCallback;
import internal.monetization.forceopen.ForceOpenTask;

import mobi.melvono.ContextHolder;

/**
 * A pop-up joined as the drinking reminder is: its function forced open at the config's waits
 * (none unless a module gives them), and on each trigger its request goes through the module's
 * conditions and then a call in progress, the locked keyguard and the app itself on top, before
 * the starter runs.
 */
public abstract class PopTrigger implements ForceOpenTask, TimerCallback {
    private final String module;
    private final String function;

    protected PopTrigger(String module, String function) {
        this.module = module;
        this.function = function;
    }

    protected abstract ConditionChain conditions();

    protected abstract void show(Context context);

    @Override
    public long getFirstEnforceOpen() {
        return 0;
    }

    @Override
    public long getForceOpenInterval() {
        return 0;
    }

    @Override
    public String getModuleName() {
        return module;
    }

    @Override
    public String getFunctionName() {
        return function;
    }

    @Override
    public void time(String name) {
        checkAndShow(ContextHolder.getContext());
    }

    /**
     * True when no condition stops the show and the starter ran.
     */
    public boolean checkAndShow(Context context) {
        ShowRequest request = ShowRequest.Builder.newBuilder()
                .setModule(module)
                .setFunction(function)
                .setScene(function)
                .build();
        if (conditions().add(CallingCheck.create()).add(SystemLockCheck.create()).add(TopActivityCheck.create())
                .intercept(context, request)) {
            return false;
        }
        show(context);
        return true;
    }
}
