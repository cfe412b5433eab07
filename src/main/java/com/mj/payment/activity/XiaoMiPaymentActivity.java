/*
 * Pays one order for the "XiaoMi" channel and returns the outcome to PaymentActivity. onCreate
 * reads the order fields and app id, and startXiaoMiPay turns the price into hundredths before
 * passing the order to the payment manager. Either callback, or a failed check before paying,
 * closes the screen with RESULT_OK or RESULT_CANCELED under "back".
 */
package com.mj.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.xiaomi.a.g.a.d.a;
import com.xiaomi.a.g.a.d.b;

import java.text.DecimalFormat;

public class XiaoMiPaymentActivity extends BaseActivity{

    private String apkType;
    private String productName;
    private String orderPrice;
    private String orderCode;
    private String xiaomiAppId;
    /**
     * Stays REQUEST_CODE until a callback or the check below sets it.
     */
    private Integer resultCode = REQUEST_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkType = getIntent().getStringExtra("apkType");
        productName = getIntent().getStringExtra("productName");
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderCode = getIntent().getStringExtra("orderCode");
        xiaomiAppId = getIntent().getStringExtra("xiaoMiAPPId");
        startXiaoMiPay();
    }

    public void startXiaoMiPay() {
        b mPaymentMgr = b.eu(this);
        // When JW() returns false, the screen closes at once with RESULT_CANCELED and no payment
        // call is made.
        if (!mPaymentMgr.JW()) {
            Toast.makeText(this, "电视/系统版本不支持,请升级系统", Toast.LENGTH_SHORT).show();
            resultCode = Activity.RESULT_CANCELED;
            onBackPressed();
        } else {
            mPaymentMgr.bi(false);
            //支付的时候，是以分为单位,此处注意转换
            DecimalFormat df = new DecimalFormat("###################.###########");
            // Example: orderPrice "12.5" gives 1250.0, which the pattern formats without a
            // fractional part as "1250", parsed to 1250.
            Long amount = Long.parseLong(df.format(Double.parseDouble(orderPrice) * 100));
            String description = productName + "-示例课堂";

            // xiaomiAppId must be a decimal string for Long.valueOf. The description sent is the
            // product name with a fixed suffix, and the success callback ignores its argument.
            mPaymentMgr.b(Long.valueOf(xiaomiAppId), orderCode, productName, amount, description, "", new a() {
                @Override
                public void a(com.xiaomi.a.g.a.c.a msg) {
                    resultCode = Activity.RESULT_OK;
                    onBackPressed();

                }

                @Override
                public void onError(int err, String errMsg) {
                    resultCode = Activity.RESULT_CANCELED;
                    onBackPressed();
                }
            });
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
