// Stand-in for the WeChat SDK's (old openapi layout) WXWebpageObject (not served by any registry): a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
