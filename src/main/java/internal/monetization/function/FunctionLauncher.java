package internal.monetization.function;

import android.content.Context;

import java.util.HashMap;

import internal.monetization.action.ServiceAction;

/**
 * Starts a module's function through the service: an RPC named after the function.
 */
public class FunctionLauncher {
    public static void launch(Context context, String module, String function) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("module", module);
        ServiceAction.rpcAction().withRpc(function, data).setOrigin(module).start(context);
    }
}
