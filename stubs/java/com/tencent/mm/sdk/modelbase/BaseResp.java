package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by a registry): WeChat's answer
 * to a request; errCode 0 is success.
 */
public abstract class BaseResp {
    public int errCode;
}
