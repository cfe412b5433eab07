/*
 * Pays one order through the pay SDK for the "WangSu" channel. onCreate reads the name, price,
 * order code and notify URL, then starts payment right away. The success or failure callback
 * closes the screen with RESULT_OK or RESULT_CANCELED under the "back" extra.
 */
package com.mj.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chinanetcenter.wspay.WsPayOrder;
import com.chinanetcenter.wspay.WsPayOrderCallback;
import com.chinanetcenter.wspay.WsPaySdk;

public class WangSuPayActivity extends BaseActivity {
    private String productName;
    private String orderPrice;
    private String orderCode;
    private String wsNotifyUrl;
    /**
     * Stays REQUEST_CODE until a callback arrives, so backing out early reports neither success
     * nor cancel.
     */
    private Integer resultCode = REQUEST_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productName = getIntent().getStringExtra("productName");
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderCode = getIntent().getStringExtra("orderCode");
        wsNotifyUrl = getIntent().getStringExtra("ws_notify_url");
        startWsPay();
    }

    public void startWsPay() {
        WsPayOrder order = new WsPayOrder();
        order.setNote("");//备注
        // orderPrice must parse as a float, e.g. "12.5"; a non-numeric value throws before the SDK
        // is called.
        order.setPrice(Float.valueOf(orderPrice));//商品价格
        order.setProName(productName);//商品名称
        order.setProNum(1);//商品数量
        order.setSellerOrderCode(orderCode);//订单号
        order.setDebugCallback(wsNotifyUrl);//回调地址
        // Both callbacks end the screen, so the user returns to PaymentActivity whichever way
        // payment ends.
        WsPaySdk.getInstance().pay(this, order, new WsPayOrderCallback() {
            @Override
            public void onSuccess(String msg) {
                Log.i("TAG", "支付成功..." + msg);
                resultCode = Activity.RESULT_OK;
                onBackPressed();
            }

            @Override
            public void onFail(int code, String msg) {
                Log.i("TAG", "支付失败..." + code + "---" + msg);
                resultCode = Activity.RESULT_CANCELED;
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putInt("back", resultCode);
        it.putExtras(b);
        setResult(REQUEST_CODE, it);
        finish();
    }

}
