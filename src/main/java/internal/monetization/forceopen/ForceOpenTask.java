package internal.monetization.forceopen;

/**
 * A function that is switched on by force: the wait after the module's start before the first
 * opening, the wait between later openings, and the module and function it belongs to.
 */
public interface ForceOpenTask {
    long getFirstEnforceOpen();

    long getForceOpenInterval();

    String getModuleName();

    String getFunctionName();
}
