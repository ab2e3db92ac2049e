// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): receives the producer's events.
package com.baidu.mobads.openad.interfaces.event;

public interface IOAdEventListener {
    void run(IOAdEvent event);
}
