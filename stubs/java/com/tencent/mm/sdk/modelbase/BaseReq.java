package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by a registry): a request to
 * WeChat, told apart by its transaction tag.
 */
public abstract class BaseReq {
    public String transaction;
}
