package mobi.melvono.nad;

/**
 * Options of an interstitial native ad request; none are read yet.
 */
public class AdRequestOptions {
}
