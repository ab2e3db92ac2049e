package mobi.melvono;

/**
 * Process-wide gate that asks an optional checker whether an action may go ahead.
 */
public class ActionGate {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile ActionGate instance;

    private ActionGate() {

    }

    public static ActionGate getInstance() {
        if (instance == null) {
            synchronized (ActionGate.class) {
                if (instance == null) {
                    instance = new ActionGate();
                }
            }
        }
        return instance;
    }

    private ActionChecker listener = null;

    public void setListener(ActionChecker listener) {
        this.listener = listener;
    }

    /**
     * An empty or null action is a caller error and throws. With no checker set, every action is
     * allowed.
     */
    public boolean checkAction(String action, String extra) {
        if (action == null || action.isEmpty()) {
            throw new RuntimeException("action can not be null!");
        }

        if (listener == null) {
            return true;
        }

        return listener.check(action, extra);
    }

    public interface ActionChecker {
        boolean check(String action, String extra);
    }
}
