// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): one loaded feed ad.
package com.baidu.mobads.interfaces;

public interface IXAdInstanceInfo {
    String getTitle();

    String getDescription();

    String getIconUrl();

    String getMainPictureUrl();

    String getAppPackageName();

    int getActionType();
}
