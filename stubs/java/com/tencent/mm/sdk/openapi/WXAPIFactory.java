package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by a registry). There is no
 * WeChat here: the app ids registered and the requests sent are kept in order in REGISTERED and
 * SENT, so a run can read what would have gone to WeChat. No answer ever comes back.
 */
public class WXAPIFactory {
    public static final List<String> REGISTERED = new ArrayList<String>();
    public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                REGISTERED.add(id);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SENT.add(req);
                return true;
            }
        };
    }
}
