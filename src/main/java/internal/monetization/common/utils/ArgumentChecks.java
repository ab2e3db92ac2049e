/*
 * Forwards to CheckUtils, so null throws NullPointerException with the message.
 */
package internal.monetization.common.utils;

public class ArgumentChecks {
    public static <T> T checkNotNull(T value, String message) {
        return CheckUtils.checkNotNull(value, message);
    }
}
