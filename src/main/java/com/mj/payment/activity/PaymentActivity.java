/*
 * Runs a TV payment screen. It fetches a price list on a background thread, then takes one of two
 * paths. Most channels show the products in a grid and create an order for the chosen one. Channel
 * values containing "MJ_" instead create one order per product and show each order's QR picture.
 * Worker threads hand every server reply back through one Handler, keyed by message codes 1, 2, 4
 * and 10000, so UI updates happen on the main thread. Non-"MJ_" orders open a channel-specific pay
 * screen whose reply returns through onActivityResult, while "MJ_" orders are polled every two
 * seconds until the server reports success; either way showResult draws the success or error
 * panel.
 */
package com.mj.payment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.payment.R;
import com.mj.payment.adapter.ProductAdapter;
import com.mj.payment.util.JsonUtil;
import com.mj.payment.util.MessageUtil;
import com.mj.payment.manager.view.CustomGridView;
import com.mj.payment.pojo.SetPriceApk;
import com.mj.payment.pojo.SetPriceRes;
import com.mj.sdk.api.PaymentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity{

    /**
     * apkType and channelType come from the launching intent and are sent with every server call.
     * channelType also picks the grid layout, the order path and the pay screen, and it must be
     * present because it is compared with contains().
     */
    private String apkType = "";
    private String channelType = "";
    private String jsessionId = "";
    /**
     * Index into the price list of the product ordered directly on the grid path. An index past
     * the end of the list throws inside handlePriceResult's try, so nothing is shown or ordered.
     */
    private int number = 0;
    private String orderFrom;
    private String entityId;
    /**
     * Sent with an order only when the id is "set_apk_1_1". requestPayOrder resets it to "0" for
     * any other id, and that reset stays for later orders.
     */
    private String privilege = "0";
    /**
     * One map per grid cell. Priced products get "bigPic" and "apk"; "MJ_" QR cells get "oneQrPic"
     * and "bigPic". The list is created in handlePriceResult, so handleQrResult relies on that
     * having run first.
     */
    private List<HashMap<String, Object>> itemList = null;
    private HashMap<String, Object> currentItem;
    private ProductAdapter productAdapter;
    private CustomGridView productGrid;

    private String packageName;
    private String orderId;
    private String orderCode;
    private String orderPrice;
    private String productId;
    private String productName;
    private SetPriceRes priceRes;
    private Timer timer;
    /**
     * Number of "MJ_" order replies counted so far. It is compared with the price list size to
     * decide when to start polling.
     */
    private Integer callCount = 0;
    /**
     * "MJ_" order ids, each followed by a comma, e.g. "a,b,"; handleQrResult trims the last comma
     * before polling.
     */
    private String orderIds = "";
    /**
     * True only while onPause has stopped an active poll. onResume therefore restarts polling in
     * just that case, and not after success, when the timer is already gone.
     */
    private boolean pollPaused;
    /**
     * When true, a successful order reply opens the pay screen at once. The "XiaoMi" channel
     * forces it false, and a grid click sets it true.
     */
    private boolean openPayment = false;
    /**
     * The grid is built only while this is true; a grid click clears it.
     */
    private boolean priceListVisible = true;
    /**
     * Optional "logsID" from the order reply, reported after success only when it is non-empty.
     */
    private String logsId = "";
    private String card;
    /**
     * Parsed from the "days" string extra; it limits which products the "XiaoMi" channel shows.
     */
    private Integer days = 0;
    private LinearLayout successLayout;
    private ImageView successIv;
    private String shaFaNotifyUrl;
    private String wsNotifyUrl;
    private LinearLayout errorLayout;
    private ImageView errorAgainIv;
    private ImageView errorCancelIv;
    private LinearLayout typeLayout;
    private ImageView alipayIv;
    private LinearLayout ivLayout;
    private TextView resultTv;
    private String xiaomiAppId;
    private ImageView paymentBgIv;

    /**
     * The focus animation scales buttons between these factors, making a focused button 1.5 times
     * its size.
     */
    private static final float SCALE_NORMAL = 1.0f;
    private static final float SCALE_BIG = 1.5f;
    /**
     * 异步线程来加载数据
     */
    Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            String result = PaymentApi.getPriceList(apkType,channelType);
            //交给主线程更新UI
            handler.sendMessage(handler.obtainMessage(1,result));
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //加载价格
                case 1:
                    String priceResult = (String)msg.obj;
                    handlePriceResult(priceResult);
                    break;
                //加载订单
                case 2:
                    String orderResult = (String) msg.obj;
                    Bundle bundle = msg.getData();
                    String bigPicUrl = (String) bundle.get("bigPic");
                    handleOrderResponse(orderResult, bigPicUrl);
                    break;
                //获取二维码
                case 4:
                    String qrResult = (String)msg.obj;
                    Bundle qrBundle = msg.getData();
                    String qrBigPicUrl = (String) qrBundle.get("bigPic");
                    handleQrResult(qrResult, qrBigPicUrl);
                    break;
                //轮询结果
                case 10000:
                    String pollResult = (String)msg.obj;
                    handlePollResult(pollResult);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Scales both axes around the view's centre, and setFillAfter keeps the end scale after the
     * animation ends. Example: 1.0 to 1.5 enlarges a focused button by half and leaves it enlarged
     * until the reverse animation runs.
     */
    public static Animation createScaleAnimation(float fromScale, float toScale,int duration) {

        ScaleAnimation animation = new ScaleAnimation(
                fromScale,
                toScale,
                fromScale,
                toScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        jsessionId = getIntent().getStringExtra("JSESSIONID");
        number = getIntent().getIntExtra("number",0);
        packageName = getIntent().getStringExtra("packageName");
        openPayment = getIntent().getBooleanExtra("isOpenPayment",false);
        // The "days" extra must be a decimal string; a missing or non-numeric value throws here,
        // before any view is looked up.
        days = Integer.valueOf(getIntent().getStringExtra("days"));
        orderFrom = getIntent().getStringExtra("orderFrom");
        entityId = getIntent().getStringExtra("entityId");
        privilege = getIntent().getStringExtra("privilege");
        // A missing or empty privilege falls back to "0".
        if(TextUtils.isEmpty(privilege)){
            privilege = "0";
        }
        card = getIntent().getStringExtra("card");
        width = getIntent().getIntExtra("tv_width",0);
        height = getIntent().getIntExtra("tv_height",0);

        paymentBgIv = (ImageView) findViewById(R.id.payment_payment_iv_bg);
        ivLayout = (LinearLayout) findViewById(R.id.payment_ll_iv);
        resultTv = (TextView) findViewById(R.id.payment_order_result_tv);
        successLayout = (LinearLayout) findViewById(R.id.payment_order_success_lLayout);
        successIv = (ImageView) findViewById(R.id.payment_order_success_iv);
        errorLayout = (LinearLayout) findViewById(R.id.payment_order_error_lLayout);
        errorAgainIv = (ImageView) findViewById(R.id.payment_order_error_again_iv);
        errorCancelIv = (ImageView) findViewById(R.id.payment_order_error_cancel_iv);
        productGrid = (CustomGridView) findViewById(R.id.payment_product_gv);
        typeLayout = (LinearLayout) findViewById(R.id.payment_type_llayout);
        alipayIv = (ImageView) findViewById(R.id.btn_payment_alipay_iv);
        // Views are looked up before the load thread starts, so handler callbacks find them set.
        new Thread(loadDataTask).start();

    }

    private void handlePriceResult(String priceResult) {
        // Replies that are empty or the literal text "null" are dropped, leaving the screen with
        // no products. Any parse or lookup failure below is caught and only printed.
        if (!TextUtils.isEmpty(priceResult) && !TextUtils.equals("null", priceResult)) {
            try {
                priceRes = JsonUtil.fromJson(priceResult, SetPriceRes.class);
                // The item at index number is the one ordered directly later; its name is kept as
                // productName for the pay screen.
                final SetPriceApk apk = priceRes.getResult().get(number);
                productName = apk.getSetprice_apk_name();

                // Example: "XiaoMi" with days 400 returns here, so there is no grid and no order.
                if (TextUtils.equals("XiaoMi",channelType)) {
                    openPayment = false;
                    if(days > 365) {
                        return;
                    }
                }

                if (priceListVisible) {
                    itemList = new ArrayList<HashMap<String, Object>>();
                    for (final SetPriceApk apk1 : priceRes.getResult()) {
                        // Days above 365 have already returned for "XiaoMi", so this skip only
                        // removes products whose deadline is "365" when days is over 31. Example:
                        // days 60 hides a "365" product; days 20 hides none.
                        if(TextUtils.equals("XiaoMi",channelType) && ( days > 31 &&(
                                31 >= days || days > 365 ||  TextUtils.equals("365",apk1.getDeadline()) ))) {
                            continue;
                        }
                        // "MJ_" channels order every product at once and pass its big picture
                        // along so its QR cell can show it; the grid is built later from the QR
                        // replies.
                        if (channelType.contains("MJ_")) {
                            requestPayOrder(apk1.getId(), apk1.getSetprice_apk_big_prcture());
                        }else{
                            currentItem = new HashMap<String, Object>();
                            currentItem.put("bigPic", apk1.getSetprice_apk_big_prcture());
                            currentItem.put("apk", apk1);

                            itemList.add(currentItem);
                        }

                    }

                    if (!channelType.contains("MJ_")) {
                        setupProductGrid(itemList);
                    }
                }

                // Product number is ordered directly only for non-"MJ_" channels opened from
                // somewhere other than a topics page. Depending on openPayment from the intent,
                // this order either opens the pay screen straight away or only stores the order
                // fields.
                if (channelType.contains("MJ_") || orderFrom.contains("topicsPage")) {

                } else {
                    requestPayOrder(apk.getId(), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupProductGrid(List<HashMap<String, Object>> itemList) {
        // "MJ_" channels use the QR cell layout and get no selection or click handlers. This
        // method runs again on each QR reply, rebuilding the adapter with the grown list.
        int itemLayout = R.layout.item_product;
        if(channelType.contains("MJ_")) {
            itemLayout = R.layout.item_product_for_mj;
        }
        productAdapter = new ProductAdapter(this, itemList, itemLayout,channelType);
        productGrid.setAdapter(productAdapter);
        if (!channelType.contains("MJ_")) {
            productGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the cell's image view, not the whole cell, to the grid's own
                    // selection handling.
                    productGrid.onItemSelected(parent, view.findViewById(R.id.iv_item_product), position, id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click marks the order as user-chosen, so handleOrderResponse opens the pay
                    // screen. It also stops any later price reply from rebuilding the grid.
                    openPayment = true;
                    priceListVisible = false;
                    final SetPriceApk apk = (SetPriceApk) itemList.get(position).get("apk");
                    productName = apk.getSetprice_apk_name();
                    requestPayOrder(apk.getId(), null);
                }
            });

            // Focus starts on the grid, and pressing up moves it to btn_payment_alipay_iv.
            productGrid.requestFocus();
            productGrid.setNextFocusUpId(R.id.btn_payment_alipay_iv);
        }
    }

    private void requestPayOrder(final String id, final String bigPic) {
        // Overwritten on each call, so with "MJ_" channels it ends as the last product requested.
        productId = id;
        // Example: ordering "set_apk_1_1" sends the intent's privilege, but ordering any other id
        // sends "0" and resets the field. After that, a later "set_apk_1_1" order also sends "0".
        if(!"set_apk_1_1".equals(id)) {
            privilege = "0";
        }
        // Copied into a final local so the worker thread sends the value current at call time.
        final String orderPrivilege = privilege;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(id,apkType,channelType,orderFrom,entityId,
                        orderPrivilege,jsessionId,"0");
                // The reply and picture URL travel to handler code 2; the picture is null for
                // direct and grid orders.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("bigPic", bigPic);
                msg.what = 2;
                msg.obj = result;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void handleOrderResponse(String orderResult, String bigPic) {
        boolean queried = false;
        // Empty or "null" replies, and replies that fail to parse, do nothing except feed the
        // "MJ_" fallback below.
        if (!TextUtils.isEmpty(orderResult) && !TextUtils.equals("null", orderResult)) {
            try {
                JSONObject orderObj = new JSONObject(orderResult);
                // An "unlogined" key shows an error toast and nothing else; a code other than
                // "0000" is ignored silently.
                if (orderObj.has("unlogined")) {
                    MessageUtil.showMessage(getApplication(),"订单异常!",true);
                } else if (TextUtils.equals("0000", orderObj.getString("code"))) {
                    // orderId, orderPrice and orderCode must all be present. A missing key throws
                    // JSONException, which skips the rest, including the pay screen.
                    orderId = orderObj.getString("orderId");
                    orderPrice = orderObj.getString("orderPrice");
                    orderCode = orderObj.getString("orderCode");
                    if(orderObj.has("logsID"))
                        logsId = orderObj.getString("logsID");
                    // Each channel needs a different extra from the reply, which startPayActivity
                    // passes on later: a notify URL for "ShaFa" and "WangSu", and an app id for
                    // "XiaoMi". "doMyBox" needs none.
                    if (TextUtils.equals("ShaFa",channelType)) {
                        shaFaNotifyUrl = orderObj.getString("shafa_notify_url");
                    }else if (TextUtils.equals("WangSu",channelType)) {
                        wsNotifyUrl = orderObj.getString("ws_notify_url");
                    }else if(TextUtils.equals("doMyBox",channelType)) {
                    }else if (channelType.contains("MJ_")){
                        // Each "MJ_" order id is queued for polling before its QR code is fetched.
                        // queried keeps the fallback below from counting this reply a second time.
                        orderIds += orderId + ",";
                        //调用查询接口获取二维码
                        queryOrder(orderId, bigPic);
                        queried = true;
                    }else if(TextUtils.equals("XiaoMi",channelType)) {
                        xiaomiAppId = orderObj.getString("appId");
                    }
                    // Only a "0000" reply opens the pay screen, with the order just stored.
                    if(openPayment && !(channelType.contains("MJ_"))) {
                        startPayActivity();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A failed "MJ_" order gets no QR reply, so it is counted here toward starting the poll.
        if (!queried && channelType.contains("MJ_")) {
            handleQrResult(null, bigPic);
        }
    }


    private void showResult(Integer code) {
        // The result text replaces the image row for both outcomes.
        resultTv.setVisibility(View.VISIBLE);
        ivLayout.setVisibility(View.GONE);
        // Activity.RESULT_OK means success. Anything else shows the error panel, including
        // RESULT_CANCELED, or REQUEST_CODE from a pay screen closed before its callback.
        if (code == Activity.RESULT_OK) {
            if(!TextUtils.isEmpty(logsId)) {
                // Success is reported from a worker thread, and its reply is never read.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentApi.reportPayLog(logsId, channelType, apkType, "1", jsessionId);
                    }
                }).start();
            }
            resultTv.setText(getString(R.string.payment_result_successed));
            errorLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);

            //success
            successIv.setOnFocusChangeListener(new FocusScaleListener());
            // Closing from the success panel goes through onBackPressed, which stops polling and
            // sets the -1000 result.
            successIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            successIv.requestFocus();
        } else {
            resultTv.setText(getString(R.string.payment_result_error));
            successLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);

            //error
            errorAgainIv.setOnFocusChangeListener(new FocusScaleListener());
            errorCancelIv.setOnFocusChangeListener(new FocusScaleListener());
            // Retry reopens the pay screen with the order fields stored from the last successful
            // order reply; no new order is created.
            errorAgainIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPayActivity();
                }
            });
            errorCancelIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            errorAgainIv.requestFocus();
        }
    }

    /**
     * Shared by the result-panel buttons. Gaining focus enlarges the view and sets a highlight
     * background; losing focus shrinks it back and clears the background with resource 0.
     */
    public class FocusScaleListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.startAnimation(createScaleAnimation(SCALE_NORMAL, SCALE_BIG,100));
                v.setBackgroundResource(R.drawable.white_light_10);
            } else {
                v.startAnimation(createScaleAnimation(SCALE_BIG, SCALE_NORMAL,100));
                v.setBackgroundResource(0);
            }
        }
    }

    public void queryOrder(final String orderId, final String bigPic) {
        // Fetches the QR reply for one order on a worker thread and posts it as code 4 together
        // with the product picture.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String qrResult = PaymentApi.getOrderQrCode(orderId, apkType, channelType, jsessionId);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("bigPic", bigPic);
                msg.what = 4;
                msg.obj = qrResult;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void handleQrResult(String qrResult, String bigPic) {
        // The count rises before the empty check, so empty or failed replies still count toward
        // starting the poll.
        callCount ++;
        if(!TextUtils.isEmpty(qrResult)) {
            try {
                JSONObject qrJSON = new JSONObject(qrResult);
                currentItem = new HashMap<String, Object>();
                // A reply without "oneqr_code_url" throws here and adds no cell, but it has
                // already been counted above.
                currentItem.put("oneQrPic", qrJSON.getString("oneqr_code_url"));
                currentItem.put("bigPic", bigPic);
                // Cells arrive in reply order, which need not match price list order, since each
                // query runs on its own thread.
                itemList.add(currentItem);
                setupProductGrid(itemList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Polling starts once one reply per priced item has been counted. Example: orderIds "a,b,"
        // becomes "a,b".
        if(callCount == priceRes.getResult().size() && !orderIds.isEmpty()) {
            orderIds = orderIds.substring(0,orderIds.length() - 1);
            startPolling(orderIds);
        }
    }

    public void startPolling(final String ids) {
        // An existing timer is reused. onPause, success and onDestroy cancel and clear it, so a
        // new one is made after those.
        if (timer == null) {
            timer = new Timer();
        }

        // The first poll runs at once, then every 2000 ms, sending the same id list each time.
        // Each reply goes to handler code 10000 so it is read on the main thread.
        timer.schedule(new TimerTask() {
            public void run() {
                String pollResult = PaymentApi.pollPayResult(ids, jsessionId);
                handler.sendMessage(handler.obtainMessage(10000, pollResult));
            }
        }, 0, 2000);
    }

    /**
     * 轮询返回结果
     */
    public void handlePollResult(String pollResult) {
        // Only "result" equal to 1 ends polling. Other values, a missing key or bad JSON leave the
        // timer running for the next tick.
        if (!TextUtils.isEmpty(pollResult)) {
            try {
                JSONObject pollObj = new JSONObject(pollResult);
                if (pollObj.has("result")) {
                    int result = pollObj.getInt("result");
                    if (result == 1) {
                        Log.i("TAG", "支付成功");
                        // The timer is stopped before success is shown, so later ticks post no
                        // more replies; pollPaused stays false, so onResume does not restart it.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        showResult(Activity.RESULT_OK);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onExitPage();
        // The caller receives -1000 as the result code whichever panel was shown.
        setResult(-1000);
        // Polling stops here as well, so no tick reaches the handler after the screen is left.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen is paused, and onResume starts it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
            pollPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts with the saved id list, already trimmed of its last comma by handleQrResult.
        if (pollPaused) {
            pollPaused = false;
            startPolling(orderIds);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from posting to a handler whose screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startPayActivity() {
        // Every pay screen gets the same order fields; the branches below add the extras each one
        // reads.
        Intent it = new Intent();
        it.putExtra("apkType", apkType);
        it.putExtra("orderId", orderId);
        it.putExtra("productId", productId);
        it.putExtra("productName", productName);
        it.putExtra("orderPrice", orderPrice);
        it.putExtra("orderCode", orderCode);

        Class<?> c = null;
        // Only these six channel values pick a pay screen; any other leaves c null.
        if (channelType.equals("DalsaRia")) {
            it.putExtra("JSESSIONID", jsessionId);
            it.putExtra("card", card);
            it.putExtra("privilege", privilege);
            c = DalsaRiaPaymentActivity.class;
        } else if (channelType.equals("doMyBox")) {
            c = DoMyBoxPaymentActivity.class;
            it.putExtra("packageName",packageName);
        } else if (channelType.equals("ShaFa")) {
            c = ShaFaPaymentActivity.class;
            it.putExtra("shaFaNotifyUrl",shaFaNotifyUrl);
        } else if (channelType.equals("DalsaRia_YunOS")) {
            c = DalsaRiaYunOsPaymentActivity.class;
        }else if(channelType.equals("XiaoMi")) {
            c = XiaoMiPaymentActivity.class;
            it.putExtra("xiaoMiAPPId", xiaomiAppId);
        }else if(channelType.equals("WangSu")) {
            c = WangSuPayActivity.class;
            it.putExtra("ws_notify_url", wsNotifyUrl);
        }
        it.setClass(this, c);
        // Pay screens answer with REQUEST_CODE as their result code, which onActivityResult checks
        // for.
        startActivityForResult(it, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply from a pay screen is handled, and other result codes are ignored. Its
        // "back" extra holds RESULT_OK, RESULT_CANCELED, or REQUEST_CODE if the screen was left
        // before any payment callback.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            Bundle b = data.getExtras();
            int status = b.getInt("back");
            showResult(status);
        }
    }

}
