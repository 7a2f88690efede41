// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): an ad size.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
