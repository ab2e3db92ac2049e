/*
 * Takes ServiceAction intents whose "extra_param" map carries lists of ActionCommand and
 * dispatches on the intent action. Register schedules timers and, depending on each command's
 * flag, enables a config listener, adds a checker, or maps RPC method names to a listener key.
 * Unregister cancels timers and undoes the enable and checker parts, and rpc looks up the method's
 * listener key and forwards the call. Listeners are looked up by key in ListenerRegistry at the
 * moment of use. A main-thread Handler runs a check round one minute after creation and then every
 * minute until onDestroy: ForceOpenHelper.checkAll first, then each registered checker.
 */
package mobi.melvono;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import internal.monetization.action.ActionCommand;
import internal.monetization.action.ListenerRegistry;
import internal.monetization.action.listener.ActionListener;
import internal.monetization.action.listener.ConfigChangeAction;
import internal.monetization.action.listener.DrinkingShowListener;
import internal.monetization.action.listener.DrinkingStartListener;
import internal.monetization.action.timer.TimerManager;
import internal.monetization.forceopen.ForceOpenHelper;

/**
 * Runs the module's registrations sent by ServiceAction: timers, enable/disable, RPC methods and a
 * check round every minute (forced openings, then each registered checker).
 */
@LocalLogTag("MonService")
public class MonService extends Service {
    private static final long CHECK_INTERVAL = 60 * 1000;

    private final TimerManager timerManager = new TimerManager();
    /**
     * Keeps insertion order, so checkers run in the order they were registered, and registering
     * the same key again adds no duplicate.
     */
    private final Set<String> checkers = new LinkedHashSet<>();
    /**
     * Maps an RPC method name to the key of the listener that registered it; registering the same
     * name later replaces the earlier key.
     */
    private final Map<String, String> methods = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkRound = new Runnable() {
        @Override
        public void run() {
            ForceOpenHelper.getInstance().checkAll(MonService.this);
            // Walks a snapshot array, so the set can change during the round without a
            // ConcurrentModificationException.
            for (String hash : checkers.toArray(new String[0])) {
                ActionListener listener = ListenerRegistry.getInstance().get(hash);
                // Keys whose listener is not a DrinkingShowListener are skipped.
                if (listener instanceof DrinkingShowListener) {
                    ((DrinkingShowListener) listener).onCheck(MonService.this);
                }
            }
            // Posting again only at the end makes rounds a full minute apart plus the time the
            // round itself takes.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /**
     * Failures to start the service are logged only.
     */
    public static void startSafeService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            LocalLog.w("start MonService failed", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first round comes one minute after creation, not at once.
        handler.postDelayed(checkRound, CHECK_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; it is ignored, and only the check round started
        // in onCreate runs.
        if (intent != null && intent.getAction() != null) {
            handle(intent);
        }
        // After the process is killed the service is restarted, but checkers and methods live only
        // in memory and stay empty until registrations are sent again.
        return START_STICKY;
    }

    @SuppressWarnings("unchecked")
    private void handle(Intent intent) {
        // These are unchecked casts: an extra of another type throws ClassCastException when it is
        // used.
        HashMap<String, Object> params = (HashMap<String, Object>) intent.getSerializableExtra("extra_param");
        if (params == null) {
            return;
        }
        List<ActionCommand> commands = (List<ActionCommand>) params.get("extra_reg_commands");
        switch (intent.getAction()) {
            case "register_action":
                timerManager.schedule(this, commands);
                // A missing command list is treated as empty; timerManager still receives the
                // null.
                for (ActionCommand command : commands == null ? Collections.<ActionCommand>emptyList() : commands) {
                    ActionListener listener = ListenerRegistry.getInstance().get(command.getAction());
                    // Flags are compared for equality (1 enable, 2 checker, 0x2000 RPC methods),
                    // so a command with a combined value such as 3 matches no branch.
                    if (command.getFlag() == 1 && listener instanceof ConfigChangeAction) {
                        ((ConfigChangeAction) listener).onEnable(this);
                    } else if (command.getFlag() == 2) {
                        checkers.add(command.getAction());
                    } else if (command.getFlag() == 0x2000 && command.getParams() != null) {
                        for (String method : (List<String>) command.getParams().get("extra_reg_methods")) {
                            methods.put(method, command.getAction());
                        }
                    }
                }
                break;
            case "unregister_action":
                // Only timers, enable listeners and checkers are undone; RPC method names stay
                // mapped to their key.
                timerManager.cancel(this, commands);
                for (ActionCommand command : commands == null ? Collections.<ActionCommand>emptyList() : commands) {
                    ActionListener listener = ListenerRegistry.getInstance().get(command.getAction());
                    if (command.getFlag() == 1 && listener instanceof ConfigChangeAction) {
                        ((ConfigChangeAction) listener).onDisable(this);
                    } else if (command.getFlag() == 2) {
                        checkers.remove(command.getAction());
                    }
                }
                break;
            case "rpc_action":
                String method = (String) params.get("extra_rpc_methodname");
                // Only a DrinkingStartListener receives the call; for a method with no mapping, or
                // a listener of another type, nothing happens.
                ActionListener listener = ListenerRegistry.getInstance().get(methods.get(method));
                if (listener instanceof DrinkingStartListener) {
                    ((DrinkingStartListener) listener).onEvent(this, method, (Map<String, Object>) params.get("extra_rpc_params"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending round, so no check runs after the service is destroyed.
        handler.removeCallbacks(checkRound);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }
}
