package internal.monetization.action.listener;

/**
 * Base of the listeners a module registers with MonService; the sub-interface says which events
 * it gets.
 */
public interface ActionListener {
}
