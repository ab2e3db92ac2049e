package internal.monetization;

/**
 * Shortcuts of the lock screen tapped while the device was still locked; they wait for the unlock.
 */
public class DiversionState {
    public static boolean pendingClean;
    public static boolean pendingBoost;
}
