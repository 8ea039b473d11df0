// Stand-in for the WeChat SDK's (old openapi layout) WXAPIFactory (not served by any registry): the WeChat app is a host service that is not rebuilt, so its API accepts every request and logs (tag "WeChatStub") what would be shared.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public final class WXAPIFactory {

    static final String TAG = "WeChatStub";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LoggingWXAPI(appId);
    }

    private static final class LoggingWXAPI implements IWXAPI {
        private String appId;

        LoggingWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                WXMediaMessage message = share.message;
                String url = null;
                if (message != null && message.mediaObject instanceof WXWebpageObject) {
                    url = ((WXWebpageObject) message.mediaObject).webpageUrl;
                }
                String scene = share.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline"
                        : share.scene == SendMessageToWX.Req.WXSceneSession ? "session" : "unknown";
                Log.i(TAG, "sendReq SendMessageToWX app=" + appId
                        + " transaction=" + req.transaction
                        + " scene=" + share.scene + " (" + scene + ")"
                        + " title=" + (message == null ? null : message.title)
                        + " description=" + (message == null ? null : message.description)
                        + " webpageUrl=" + url
                        + " thumbData=" + (message == null || message.thumbData == null ? 0 : message.thumbData.length) + " bytes");
            } else {
                Log.i(TAG, "sendReq " + (req == null ? null : req.getClass().getName())
                        + " app=" + appId + " transaction=" + (req == null ? null : req.transaction));
            }
            return true;
        }
    }
}
