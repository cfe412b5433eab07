/*
 * run drives two sessions in turn. signIn gets a session from SJDsdkManager.auth, whose authority
 * becomes the JSESSIONID extra and whose uCode selects that session's orders on the server. open
 * builds PaymentActivity through create, start and resume, and the waitFor calls let replies from
 * background work fill the grid before anything is read. The server field is set at the start of
 * run and read by printOrders. In the second session the pay screen is built from the started
 * intent, its delayed work is idled away, and its result is fed back into PaymentActivity.
 */
package com.mj.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mj.payment.activity.PaymentActivity;
import com.mj.sdk.manager.SJDsdkManager;
import com.mj.sdk.stub.OttServer;
import com.xmxgame.pay.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.mj.tv.xxyy_tbfd.Screens.save;
import static com.mj.tv.xxyy_tbfd.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment module's example, not a test (README "Starts"): `mvn -q test -Dtest=PaymentExample`. With the OTT
 * stand-in it signs a device in as the store does, opens PaymentActivity with the store's extras for an MJ_ channel
 * (a QR code per item) and for ShaFa (a grid; a click orders the item and opens its pay screen, whose result is
 * handed back), prints the items, orders and result and saves screenshots under target/screens/pay-*.png. Nothing
 * is paid: the outcome is the stand-ins' unpaid one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PaymentExample {
    /**
     * Sent as the apkType extra and passed to auth.
     */
    private static final String APK = "xxyy_tbfd";
    private OttServer server;

    @Test
    public void run() throws Exception {
        server = OttServer.shared();
        System.out.println("OTT stand-in at " + System.getProperty("ott.server"));

        // Each session uses its own MAC, so printOrders lists only that session's orders.
        JSONObject mj = signIn("cc:00:00:00:00:01", "MJ_WeiXin");
        Activity qr = open("MJ_WeiXin", mj, "homePage");
        GridView grid = qr.findViewById(R.id.payment_product_gv);
        // Waits for three items and a QR drawable on every laid-out child, since the images load
        // asynchronously.
        waitFor(() -> grid.getCount() == 3 && qrShown(grid));
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item is a Map, and its oneQrPic entry is the path of the item's QR image.
            System.out.println("MJ_WeiXin item " + i + ": QR " + ((Map<?, ?>) grid.getItemAtPosition(i)).get("oneQrPic"));
        }
        printOrders(mj);
        save(qr.getWindow().getDecorView(), "pay-mj");

        JSONObject shaFa = signIn("cc:00:00:00:00:02", "ShaFa");
        Activity pay = open("ShaFa", shaFa, "topicsPage");
        GridView items = pay.findViewById(R.id.payment_product_gv);
        // No QR wait here: this channel shows a plain grid of items.
        waitFor(() -> items.getCount() == 3);
        System.out.println("ShaFa items: " + items.getCount());
        save(pay.getWindow().getDecorView(), "pay-shafa");
        // No view is passed; position 1 is the second item, and the activity's item listener
        // places the order.
        items.performItemClick(null, 1, 0);
        // The pay screen starts only after the order reply arrives, so the test polls for it.
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        printOrders(shaFa);
        // get rather than peek, so the started intent is consumed.
        IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        // The class comes from the intent's component, so whichever pay screen the channel chose
        // is the one that runs.
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        System.out.println("pay screen: " + screen.getClass().getSimpleName() + " for " + started.intent.getStringExtra("productName")
                + " at " + started.intent.getStringExtra("orderPrice"));
        // Runs delayed main-looper work so the pay screen finishes and sets its result before it
        // is read.
        ShadowLooper.idleMainLooper(b_2.USER_TIME_MS, TimeUnit.MILLISECONDS);
        // receiveResult matches the request by its intent, so PaymentActivity handles the result
        // as if the pay screen had returned.
        shadowOf(pay).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        System.out.println("result: " + ((TextView) pay.findViewById(R.id.payment_order_result_tv)).getText()
                + ", success view shown " + shown(pay, R.id.payment_order_success_lLayout)
                + ", error view shown " + shown(pay, R.id.payment_order_error_lLayout));
        save(pay.getWindow().getDecorView(), "pay-result");
    }

    private JSONObject signIn(String mac, String channelType) {
        // auth returns a JSON string; its authority and uCode are the parts used later.
        JSONObject reply = JSON.parseObject(SJDsdkManager.auth(mac, channelType, APK));
        System.out.println("signed in " + mac + " on " + channelType + ": uCode " + reply.getString("uCode"));
        return reply;
    }

    private static Activity open(String channelType, JSONObject session, String orderFrom) {
        // tv_width and tv_height match the 1280x720 configuration the class runs under.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("apkType", APK)
                .putExtra("channelType", channelType).putExtra("JSESSIONID", session.getString("authority"))
                .putExtra("number", 0).putExtra("days", "31").putExtra("orderFrom", orderFrom)
                .putExtra("entityId", "11001100").putExtra("isOpenPayment", false)
                .putExtra("tv_width", 1280).putExtra("tv_height", 720);
        Activity a = Robolectric.buildActivity(PaymentActivity.class, it).setup().get();
        System.out.println("screen: PaymentActivity for " + channelType + " from " + orderFrom);
        return a;
    }

    private void printOrders(JSONObject session) {
        // These are the server's own order records for the session, not what the screen shows.
        for (JSONObject o : server.payment.orders(session.getString("uCode"))) {
            System.out.println("order " + o.getString("orderId") + ": " + o.getString("productId") + " "
                    + o.getString("orderPrice") + " (" + o.getString("orderCode") + ")");
        }
    }

    /**
     * Returns false as soon as a laid-out child lacks a QR drawable. Comparing getChildCount with
     * getCount also rules out a grid that is only partly laid out.
     */
    private static boolean qrShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.payment_item_porduct_wxqr_iv)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() == grid.getCount();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
