package internal.monetization.action.listener;

import java.util.ArrayList;
import java.util.List;

import internal.monetization.action.ActionCommand;

/**
 * Flag bits of a registration: 1 enable/disable, 2 check rounds, 4 alarms, 0x1000 timers, 0x2000
 * RPC methods, 0x4000 an RPC call.
 */
public class CommandHelper {
    private static final int[] BITS = {1, 2, 4, 0x1000, 0x2000, 0x4000};

    /**
     * The given flags, the bits recorded by the builder and the bits the listener's kinds ask for.
     */
    public static int mergeFlags(int flags, ActionListener listener, int flagBits) {
        flags |= flagBits;
        if (listener instanceof ConfigChangeAction) {
            flags |= 1;
        }
        if (listener instanceof DrinkingShowListener) {
            flags |= 2;
        }
        if (listener instanceof TimerCallback) {
            flags |= 0x1000;
        }
        if (listener instanceof DrinkingStartListener) {
            flags |= 0x2000;
        }
        return flags;
    }

    /**
     * One command per flag bit, added to the given list, which is returned.
     */
    public static List<ActionCommand> buildCommands(int flags, String hash, ArrayList<ActionCommand> commands) {
        for (int bit : BITS) {
            if ((flags & bit) == bit) {
                commands.add(new ActionCommand(bit, hash));
            }
        }
        return commands;
    }

    public static ActionCommand findCommand(List<ActionCommand> commands, int flag) {
        for (ActionCommand command : commands) {
            if (command.getFlag() == flag) {
                return command;
            }
        }
        return null;
    }
}
