// Stand-in for the WeChat SDK's (old openapi layout) WXMediaMessage (not served by any registry): a message to share with its media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** What a message carries (a web page, for this app). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
