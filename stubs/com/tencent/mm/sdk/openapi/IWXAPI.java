// Stand-in for the WeChat SDK's (old openapi layout) IWXAPI (not served by any registry): the handle to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
