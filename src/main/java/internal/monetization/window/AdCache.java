package internal.monetization.window;

/**
 * State of the overlay interstitial shown now: whether the user clicked it.
 */
public class AdCache {
    private static final AdCache INSTANCE = new AdCache();
    public boolean clicked;

    public static AdCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        clicked = false;
    }
}
