/*
 * Record button states; RecordBtn starts a new segment whenever RECORDING is newly entered.
 */
package com.miritix.camera.android.shoot.storage;

/**
 * 录制按钮的状态：未开始、录制中、分段暂停、整段结束
 */
public enum RecordStatus {
    UNSTART,
    RECORDING,
    STOP,
    END
}
