// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): an ad event.
package com.qq.e.comm.adevent;

public class ADEvent {
    private final int type;

    public ADEvent(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ADEvent(" + type + ")";
    }
}
