// Stand-in for the WeChat open SDK (a billing service, not rebuilt): a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
