/*
 * Activity that receives incoming requests and responses, lets the base class handle each one
 * first, shows a short toast with the transaction of any send-message response, and then finishes
 * itself in both cases so it never stays open.
 */
package com.zalvovan.ffightgm.wxapi;

import android.widget.Toast;

import com.quarotia.wechat.BaseWXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);

        if (resp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp) resp;

            Toast.makeText(getApplicationContext(),
                    "requestWeChatSendMessage Resp: transaction - " + sendResp.transaction,
                    Toast.LENGTH_SHORT).show();
        }

        finish();
    }
}
