/*
 * Builds a register, unregister or RPC request and delivers it to MonService as an Intent. Callers
 * get an instance from a static factory, chain setters and subclass adders, then call start. start
 * validates through prepare, lets the subclass add its payload in fillExtras, and packs action,
 * listener hash, flags, origin and params into the Intent. The listener object is not put in the
 * Intent; it is cached in ListenerRegistry under its hash. flagBits records which kinds of content
 * were added and is merged into flags in prepare, before fillExtras builds commands from those
 * flags.
 */
package internal.monetization.action;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import internal.monetization.action.listener.ActionListener;
import internal.monetization.action.listener.CommandHelper;
import internal.monetization.common.utils.MapUtils;
import mobi.melvono.AlarmRecord;
import mobi.melvono.MonService;
import mobi.melvono.TimedRecord;

/**
 * The constructor is private, so the three nested classes are the only possible subclasses.
 */
public abstract class ServiceAction {
    protected String action;
    protected String origin;
    protected int flags;
    /**
     * Stays null until the first accepted putParam; start leaves the extra out when it is empty.
     */
    protected HashMap<String, Object> params;
    protected ActionListener listener;

    // 已添加内容对应的位：0x1000 定时器，0x2000 RPC方法名，0x4000 RPC调用
    protected int flagBits;

    /**
     * Runs from start only after prepare succeeded, so flags already hold their merged value;
     * implementations add their payload through putParam.
     */
    public abstract void fillExtras();

    /**
     * The action string becomes the Intent action and also decides in prepare whether a listener
     * is required.
     */
    private ServiceAction(String action) {
        this.action = action;
    }

    public static RegisterAction registerAction() {
        return new RegisterAction("register_action");
    }

    public static UnregisterAction unregisterAction() {
        return new UnregisterAction("unregister_action");
    }

    public static RpcAction rpcAction() {
        return new RpcAction("rpc_action");
    }

    public ServiceAction setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public ServiceAction setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * An empty key or a null value is ignored without error and the chain continues; putting an
     * existing key again replaces its value.
     */
    public ServiceAction putParam(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return this;
        }
        if (params == null) {
            params = MapUtils.newHashMap();
        }
        params.put(key, value);
        return this;
    }

    /**
     * The order matters: fillExtras must run after prepare, which sets flags, and before the
     * params check below, because it may add extra_reg_commands to params.
     */
    public void start(Context context) {

        if (!prepare()) {
            return;
        }
        fillExtras();
        Intent intent = new Intent(context, MonService.class);
        intent.setAction(action);
        // The hash is the key under which the listener is cached; when it is empty, nothing is
        // cached and the extra is left out.
        String hash = ListenerRegistry.hashOf(listener);
        if (!TextUtils.isEmpty(hash)) {
            // 缓存ActionListener对象
            ListenerRegistry.getInstance().put(hash, listener);
            intent.putExtra("extra_reg_action_hashcode", hash);
        }
        // Zero flags are left out instead of being sent as an explicit 0.
        if (flags != 0) {
            intent.putExtra("extra_reg_flag", flags);
        }
        if (!TextUtils.isEmpty(origin)) {
            intent.putExtra("extra_origin", origin);
        }

        if (!MapUtils.isEmpty(params)) {
            intent.putExtra("extra_param", params);
        }
        MonService.startSafeService(context, intent);
    }

    /**
     * 参数校验，生成默认flags
     */
    protected boolean prepare() {
        // A false result makes start return without sending anything.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // Only an unregister request may go without a listener.
        if (listener == null && !"unregister_action".equals(action)) {
            return false;
        }
        // The merged value replaces flags, so the flags that fillExtras passes to buildCommands
        // include what was derived from the listener and from flagBits.
        int flags = CommandHelper.mergeFlags(this.flags, listener, flagBits);
        this.flags = flags;
        return true;
    }

    /**
     * commands starts empty and is passed to CommandHelper.buildCommands along with the merged
     * flags.
     */
    public static class RegisterAction extends ServiceAction {
        private ArrayList<ActionCommand> commands = MapUtils.newArrayList();
        private ArrayList<TimedRecord> timers;
        private ArrayList<AlarmRecord> alarms;
        private ArrayList<String> methods;

        private RegisterAction(String action) {
            super(action);
        }

        /**
         * 添加定时响应器
         */
        public RegisterAction addTimer(@NonNull TimedRecord record) {
            if (timers == null) {
                timers = MapUtils.newArrayList();
            }
            timers.add(record);
            // Setting this bit lets the merged flags produce the command that fillExtras later
            // finds by 0x1000.
            flagBits |= 0x1000;

            return this;
        }

        /**
         * 添加需要响应的service的RPC方法名称，用于注册响应器
         */
        public RegisterAction addMethod(@NonNull String methodName) {
            if (methods == null) {
                methods = MapUtils.newArrayList();
            }
            methods.add(methodName);
            flagBits |= 0x2000;

            return this;
        }

        @Override
        public void fillExtras() {
            // Each non-empty content list is attached to the command that findCommand returns for
            // its flag. When no command matches, that list is dropped without notice.
            List<ActionCommand> cmds = CommandHelper.buildCommands(flags, ListenerRegistry.hashOf(listener), commands);
            if (!MapUtils.isEmpty(timers)) {
                ActionCommand command = CommandHelper.findCommand(cmds, 0x1000);
                if (command != null) {
                    // A new map is passed to setParams for each content type, so the command
                    // carries only this one list under its key.
                    HashMap<String, Object> params = MapUtils.newHashMap();
                    params.put("extra_reg_timer", timers);
                    command.setParams(params);
                }
            }
            if (!MapUtils.isEmpty(alarms)) {
                ActionCommand command = CommandHelper.findCommand(cmds, 4);
                if (command != null) {
                    HashMap<String, Object> params = MapUtils.newHashMap();
                    params.put("extra_reg_alarm", alarms);
                    command.setParams(params);
                }
            }
            if (!MapUtils.isEmpty(methods)) {
                ActionCommand command = CommandHelper.findCommand(cmds, 0x2000);
                if (command != null) {
                    HashMap<String, Object> params = MapUtils.newHashMap();
                    params.put("extra_reg_methods", methods);
                    command.setParams(params);
                }
            }
            // The finished command list is sent as a single param under extra_reg_commands, and
            // only when it is non-empty.
            if (!MapUtils.isEmpty(cmds)) {
                putParam("extra_reg_commands", cmds);
            }
        }
    }

    /**
     * Timers here are names rather than TimedRecord objects; they are matched against the keys of
     * TimerManager's timer map.
     */
    public static class UnregisterAction extends ServiceAction {
        private ArrayList<ActionCommand> commands = MapUtils.newArrayList();
        private ArrayList<String> timers;
        private ArrayList<Integer> alarms;
        private ArrayList<String> methods;

        private UnregisterAction(String action) {
            super(action);
        }

        /**
         * Timer的name
         * 调用RegisterAction的addTimer注册的TimedRecord对象的name
         */
        public UnregisterAction addTimer(@NonNull String name) {
            if (timers == null) {
                timers = new ArrayList<>();
            }
            timers.add(name);
            // Sets the same timer bit as registration, so the command is found under 0x1000 and
            // TimerManager.cancel handles it.
            flagBits |= 0x1000;

            return this;
        }

        @Override
        public void fillExtras() {
            List<ActionCommand> cmds = CommandHelper.buildCommands(flags, ListenerRegistry.hashOf(listener), commands);
            if (!MapUtils.isEmpty(timers)) {
                ActionCommand command = CommandHelper.findCommand(cmds, 0x1000);
                if (command != null) {
                    HashMap<String, Object> params = MapUtils.newHashMap();
                    params.put("extra_reg_timer", timers);
                    command.setParams(params);
                }
            }
            if (!MapUtils.isEmpty(alarms)) {
                ActionCommand command = CommandHelper.findCommand(cmds, 4);
                if (command != null) {
                    HashMap<String, Object> params = MapUtils.newHashMap();
                    params.put("extra_reg_alarm", alarms);
                    command.setParams(params);
                }
            }
            if (!MapUtils.isEmpty(methods)) {
                ActionCommand command = CommandHelper.findCommand(cmds, 0x2000);
                if (command != null) {
                    HashMap<String, Object> params = MapUtils.newHashMap();
                    params.put("extra_reg_methods", methods);
                    command.setParams(params);
                }
            }
            if (!MapUtils.isEmpty(cmds)) {
                putParam("extra_reg_commands", cmds);
            }
        }
    }

    /**
     * Needs no listener: its prepare override skips that check and the flag merge.
     */
    public static class RpcAction extends ServiceAction {
        private RpcAction(String action) {
            super(action);
        }

        /**
         * An empty method name makes the whole call do nothing. data is added only when non-empty,
         * and a second call replaces the earlier method name.
         */
        public RpcAction withRpc(String method, HashMap<String, Object> data) {
            if (TextUtils.isEmpty(method)) {
                return this;
            }
            putParam("extra_rpc_methodname", method);
            if (!MapUtils.isEmpty(data)) {
                putParam("extra_rpc_params", data);
            }
            flagBits |= 0x4000;
            return this;
        }

        /**
         * Left empty because withRpc already puts the whole payload into params.
         */
        @Override
        public void fillExtras() {

        }

        @Override
        protected boolean prepare() {
            if (TextUtils.isEmpty(action)) {
                return false;
            }
            // flags is overwritten with the RPC bit whatever was set before, and
            // CommandHelper.mergeFlags is never called for this type.
            flags = 0x4000;
            return true;
        }
    }

}
