// Stand-in for the WeChat open SDK (a billing service, not rebuilt): an answer.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
