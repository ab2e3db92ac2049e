// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): an event of the feeds producer
// ("AdStarted" when ads are loaded, "AdError" with a "message" in its data).
package com.baidu.mobads.openad.interfaces.event;

import java.util.Map;

public interface IOAdEvent {
    String getType();

    Map<String, Object> getData();
}
