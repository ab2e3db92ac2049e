/*
 * Failure kinds an AdError carries, such as CONFIG_ERROR for a slot with no engine.
 */
package mobi.melvono.nad;

public enum AdErrorType {
    INTERNAL_ERROR,
    NETWORK_ERROR,
    SERVER_ERROR,
    NO_FILL,
    CONFIG_ERROR,
    LOAD_TOO_FREQUENTLY,
    UNSPECIFIED_ERROR
}
