package internal.monetization.action.listener;

/**
 * Called each time a registered timer runs, with the timer's name.
 */
public interface TimerCallback extends ActionListener {
    void time(String name);
}
