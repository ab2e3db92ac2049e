package internal.monetization;

import android.content.Context;

/**
 * One feature of the module: its name, its start and its part of the remote config.
 */
public interface Module {
    String getName();

    void init(Context context);

    ConfigKey getConfigKey();
}
