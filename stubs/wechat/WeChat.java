// Stand-in for WeChat, the app that answers a login: it sends the answer to the app's
// .wxapi.WXEntryActivity as WeChat does, through the OpenSDK's own channel (MMessageActV2), from
// the package com.tencent.mm and with WeChat's token.
package wechat;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WeChat {
    /** Answers a login: with ERR_OK a fresh one-shot code (returned), else just the error. */
    public static String login(Context app, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        if (errCode == BaseResp.ErrCode.ERR_OK) resp.code = UUID.randomUUID().toString().replace("-", "");
        answer(app, resp);
        return resp.code;
    }

    /** Starts the app's WXEntryActivity with the answer. */
    public static void answer(Context app, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "resp " + resp.getType();
        args.bundle = b;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }
}
