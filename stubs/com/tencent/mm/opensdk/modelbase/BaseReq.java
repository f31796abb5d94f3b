// Stand-in for the WeChat open SDK's BaseReq (not served here): a plain request base.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
