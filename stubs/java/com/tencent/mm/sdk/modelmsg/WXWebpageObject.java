package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by a registry): a shared web
 * page.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
