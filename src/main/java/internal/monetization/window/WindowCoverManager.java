package internal.monetization.window;

/**
 * What the overlay interstitial shown now came from: the ad platform and the module.
 */
public class WindowCoverManager {
    private static final WindowCoverManager INSTANCE = new WindowCoverManager();
    private int platformType;
    private String moduleName;

    public static WindowCoverManager getInstance() {
        return INSTANCE;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
