package mobi.melvono;

import internal.monetization.config.ConfigLogger;

/**
 * 控制锁屏的开关
 */
public class LockerSettings {

    /**
     * Public static, and 0 until other code assigns them. The getters below return them as stored.
     */
    public static int lockerState;
    public static int lockerMode;

    /**
     * 获取锁屏状态
     */
    public static int getLockerState() {
        return lockerState;
    }

    /**
     * 获取锁屏模式
     */
    public static int getLockerMode() {
        return lockerMode;
    }

    /**
     * Writes the "fn_locker" switch in ConfigLogger; lockerState and lockerMode are not touched.
     */
    public static void setLockerEnabled(boolean enable) {
        ConfigLogger.setFunctionOpen("fn_locker", enable);
    }

    /** 该SDK默认支持锁屏功能 **/
    public static boolean isLockerSupported() {
        // Always true.
        return true;
    }

}
