/*
 * Returns a non-null value unchanged; null throws NullPointerException with the message.
 */
package internal.monetization.common.utils;

public class CheckUtils {
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
