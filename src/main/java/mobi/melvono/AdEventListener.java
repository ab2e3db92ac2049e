package mobi.melvono;

/**
 * Callback pair for the moments an ad is shown and then closed.
 */
public interface AdEventListener {
    void onAdShown();

    void onAdClosed();
}
