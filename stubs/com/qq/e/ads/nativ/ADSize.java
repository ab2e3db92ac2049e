// Stand-in for the Tencent ad SDK com.qq.e (not served): the size asked for an express ad
// (-1 match parent, -2 wrap content).
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
