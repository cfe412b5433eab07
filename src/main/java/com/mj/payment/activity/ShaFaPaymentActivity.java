/*
 * Runs one payment through the pay SDK for the "ShaFa" channel and returns the outcome to
 * PaymentActivity. onCreate reads the order fields from the intent and starts payment at once. The
 * SDK callback maps status codes to RESULT_OK or RESULT_CANCELED and closes the screen through
 * onBackPressed, which hands the status back in the "back" extra.
 */
package com.mj.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.xmxgame.pay.a_2;
import com.xmxgame.pay.b_2;

import org.json.JSONException;
import org.json.JSONObject;

public class ShaFaPaymentActivity extends BaseActivity {
    private String apkType;
    private String productName;
    private String orderPrice;
    private String orderCode;
    //支付结果通知地址
    private String shaFaNotifyUrl;
    /**
     * Starts as REQUEST_CODE, so leaving the screen before any final status makes PaymentActivity
     * show its error panel.
     */
    private Integer resultCode = REQUEST_CODE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkType = getIntent().getStringExtra("apkType");
        productName = getIntent().getStringExtra("productName");
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderCode = getIntent().getStringExtra("orderCode");
        shaFaNotifyUrl = getIntent().getStringExtra("shaFaNotifyUrl");
        startShaFaPay();
    }

    public void startShaFaPay() {
        try {
            final a_2 order = new a_2();

            // The order code and apkType travel with the order as one JSON object passed to n().
            JSONObject statusMsgJson = new JSONObject();
            statusMsgJson.put("orderCode", orderCode);
            statusMsgJson.put("apkType", apkType);

            order.n(statusMsgJson);
            order.jx(shaFaNotifyUrl);
            order.setName(productName);//商品名称
            order.gi(1);
            // orderPrice must parse as a decimal number, e.g. "12.5".
            order.setPrice(Double.valueOf(orderPrice));//商品价格
            b_2.init(this);
            b_2.a(order, new b_2.a() {
                @Override
                public void a(int status, a_2 order) {
                    // Status 1 only shows a toast and keeps the screen open. Statuses 2, 12 and -1
                    // return RESULT_CANCELED, 11 returns RESULT_OK, and any other status does
                    // nothing.
                    switch (status) {
                        case 11:
                            //支付成功
                            resultCode = Activity.RESULT_OK;
                            onBackPressed();
                            break;
                        case 12:
                            //支付失败
                            resultCode = Activity.RESULT_CANCELED;
                            onBackPressed();
                            break;
                        case 1:
                            //订单创建成功
                            Toast.makeText(getApplication(), "订单创建成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            //订单创建失败
                            Toast.makeText(getApplication(), "订单创建失败", Toast.LENGTH_SHORT).show();
                            resultCode = Activity.RESULT_CANCELED;
                            onBackPressed();
                            break;
                        case -1:
                            //订单取消
                            Toast.makeText(getApplication(), "订单取消", Toast.LENGTH_SHORT).show();
                            resultCode = Activity.RESULT_CANCELED;
                            onBackPressed();
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
