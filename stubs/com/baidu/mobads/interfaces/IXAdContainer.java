// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): the container that served the loaded ads.
package com.baidu.mobads.interfaces;

public interface IXAdContainer {
}
