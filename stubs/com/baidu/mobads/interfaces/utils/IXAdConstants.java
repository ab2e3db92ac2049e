// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): the SDK's constants.
package com.baidu.mobads.interfaces.utils;

public interface IXAdConstants {
    /** The action type of an ad that downloads an app. */
    int getActTypeDownload();
}
