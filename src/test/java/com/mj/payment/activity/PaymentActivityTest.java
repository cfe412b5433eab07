/*
 * Drives PaymentActivity end to end against the shared OttServer. signIn fills auth and uCode from
 * SJDsdkManager.auth, start builds the screen with the store's extras, and await, payScreen and
 * pay step the main looper while replies arrive from background work. The server's order records
 * for uCode show which items were ordered, at what price and code, whether a payment was logged
 * and how often the status poll ran. The cases cover ordering on open or on click, the result
 * views and the again button, and QR codes with a poll that stops when paid or paused. They also
 * cover items left out by days and refused orders.
 */
package com.mj.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mj.payment.R;
import com.mj.sdk.manager.SJDsdkManager;
import com.mj.sdk.stub.OttServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	private static final String APK = "xxyy_tbfd";
	private OttServer server;
	private String auth;
	/**
	 * signIn sets auth and uCode, and start and polls read them; each new session calls signIn
	 * again, so polls and the order checks then see only that session.
	 */
	private String uCode;

	@Before
	public void startServer() {
		server = OttServer.shared();
	}

	private void signIn(String mac, String channelType) {
		JSONObject reply = JSON.parseObject(SJDsdkManager.auth(mac, channelType, APK));
		auth = reply.getString("authority");
		uCode = reply.getString("uCode");
	}

	/**
	 * Returns the controller before any lifecycle call, so a test can run setup or only create,
	 * and pause or resume later.
	 */
	private ActivityController<PaymentActivity> start(String channelType, int number, String days, String orderFrom,
			String privilege, boolean openPayment) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("apkType", APK)
				.putExtra("channelType", channelType).putExtra("JSESSIONID", auth).putExtra("number", number)
				.putExtra("days", days).putExtra("orderFrom", orderFrom).putExtra("entityId", "11001100")
				.putExtra("privilege", privilege).putExtra("isOpenPayment", openPayment);
		return Robolectric.buildActivity(PaymentActivity.class, it);
	}

	/** Lets the worker threads' replies reach the screen until done holds. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Sleeps before each idle so background replies can post to the main looper; after 400
		// rounds, about eight seconds, the assert fails.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static int items(Activity a) {
		GridView grid = a.findViewById(R.id.payment_product_gv);
		// A grid with no adapter yet counts as zero items.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	private static void click(Activity a, int position) {
		((GridView) a.findViewById(R.id.payment_product_gv)).performItemClick(null, position, 0);
	}

	private static IntentForResult payScreen(Activity a) throws InterruptedException {
		// peek waits without consuming the start; get then removes it, so a later call sees the
		// next start.
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Runs the pay screen that the payment screen started and hands its result back. */
	private static void pay(Activity a, IntentForResult started) throws Exception {
		// The class is taken from the intent, so the channel's own pay screen is the one that
		// runs.
		Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, started.intent).setup().get();
		// Idles past the pay screen's user delay so it closes with its result before that result
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChannelPayStandIn.USER_TIME_MS));
		shadowOf(a).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Adds up the polls counter over every order of the current session.
	 */
	private int polls() {
		int polls = 0;
		for (JSONObject o : server.payment.orders(uCode)) {
			polls += o.getIntValue("polls");
		}
		return polls;
	}

	@Test
	public void ordersTheItemAndShowsThePayScreensOutcome() throws Exception {
		signIn("bb:00:00:00:00:01", "DalsaRia");
		// With number 2 and isOpenPayment true, the screen orders an item and opens its pay screen
		// without any click.
		Activity a = start("DalsaRia", 2, "10", "homePage", null, true).setup().get();
		IntentForResult started = payScreen(a);
		assertEquals(3, items(a));
		assertEquals(DalsaRiaPaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		// The pay screen is started for a result with REQUEST_CODE, which lets receiveResult in
		// pay match it later.
		assertEquals(BaseActivity.REQUEST_CODE, started.requestCode);
		JSONObject order = server.payment.orders(uCode).get(0);
		assertEquals("set_apk_3", order.getString("productId"));
		assertEquals(order.getString("orderCode"), started.intent.getStringExtra("orderCode"));
		// The next run of this pay screen answers paid.
		ChannelPayStandIn.setPaid(DalsaRiaPaymentActivity.class);
		pay(a, started);
		assertTrue(shown(a, R.id.payment_order_success_lLayout));
		assertEquals("支付成功", ((TextView) a.findViewById(R.id.payment_order_result_tv)).getText().toString());
		// The payment is reported to the server in the background, so the test waits until the
		// order's payLog reads 1.
		await(() -> "1".equals(order.getString("payLog")));

		// from a topics page no order is made until an item is clicked; unpaid, "again" reopens that order
		Activity b = start("DalsaRia", 0, "10", "topicsPage", null, true).setup().get();
		await(() -> items(b) == 3);
		click(b, 1);
		started = payScreen(b);
		List<JSONObject> orders = server.payment.orders(uCode);
		// There are two orders now: the first from screen a, and the one at index 1 for the
		// clicked item, set_apk_12.
		assertEquals(2, orders.size());
		assertEquals("set_apk_12", orders.get(1).getString("productId"));
		// The switch was not set this time, so the pay screen answers unpaid and the error view
		// shows.
		pay(b, started);
		assertTrue(shown(b, R.id.payment_order_error_lLayout));
		assertFalse(shown(b, R.id.payment_order_success_lLayout));
		assertEquals("支付失败", ((TextView) b.findViewById(R.id.payment_order_result_tv)).getText().toString());
		b.findViewById(R.id.payment_order_error_again_iv).performClick();
		// No await is needed: again restarts the pay screen at once, with the same order code
		// instead of a new order.
		started = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(orders.get(1).getString("orderCode"), started.intent.getStringExtra("orderCode"));
		// paid on the second try: the success view alone shows
		ChannelPayStandIn.setPaid(DalsaRiaPaymentActivity.class);
		pay(b, started);
		assertTrue(shown(b, R.id.payment_order_success_lLayout));
		assertFalse(shown(b, R.id.payment_order_error_lLayout));
		b.findViewById(R.id.payment_order_success_iv).performClick();
		assertEquals(-1000, shadowOf(b).getResultCode());
		assertTrue(b.isFinishing());
		// Still two orders, which confirms that again reused the second order.
		assertEquals(2, server.payment.orders(uCode).size());
	}

	@Test
	public void mjChannelShowsEachItemsQrCodeAndPollsUntilPaid() throws Exception {
		signIn("bb:00:00:00:00:02", "MJ_WeiXin");
		// Only create is run, so the test can step the looper itself while the item replies
		// arrive.
		Activity a = start("MJ_WeiXin", 0, "10", "homePage", "first_month", false).create().get();
		// one reply at a time: the poll waits for the last QR reply
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs one main-looper task at a time until two items show, sleeping when the looper is
		// idle so more replies can arrive.
		for (int i = 0; i < 400 && items(a) < 2; i++) {
			if (main.isIdle()) {
				Thread.sleep(20);
			} else {
				main.runOneTask();
			}
		}
		// The third reply has not been run yet, so a count of 0 shows that polling has not started
		// early.
		Thread.sleep(500);
		assertEquals(0, polls());
		await(() -> items(a) == 3 && polls() > 0);
		GridView grid = a.findViewById(R.id.payment_product_gv);
		List<JSONObject> orders = server.payment.orders(uCode);
		// One order per item, and each QR code belongs to its own order.
		assertEquals(3, orders.size());
		Set<String> codes = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			String qr = (String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("oneQrPic");
			// The QR file name without .png is the order code; a path ending in /X.png gives X.
			codes.add(qr.substring(qr.lastIndexOf('/') + 1).replace(".png", ""));
			// A fresh item view is built, and its QR load must already be queued; the loader's key
			// can carry a size suffix, so only the prefix is compared.
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(View.VISIBLE, item.findViewById(R.id.payment_item_llayout).getVisibility());
			ImageView qrView = item.findViewById(R.id.payment_item_porduct_wxqr_iv);
			assertTrue(ImageLoader.getInstance().getLoadingUriForView(qrView).startsWith(qr));
		}
		// Every order's code appeared in one of the QR paths.
		for (JSONObject o : orders) {
			assertTrue(codes.contains(o.getString("orderCode")));
			// each order keeps its own item's privilege, though the loop resets it for the next item
			assertEquals("set_apk_1_1".equals(o.getString("productId")), "9.90".equals(o.getString("orderPrice")));
		}
		// Marks the second order paid on the server; the poll has to find this and show the
		// success view.
		server.payment.setPaid(orders.get(1).getString("orderId"));
		await(() -> shown(a, R.id.payment_order_success_lLayout));
		int polls = polls();
		// The looper is not idled during this wait, yet the count must not grow: polling stopped
		// after the success.
		Thread.sleep(2500);
		assertEquals(polls, polls());

		// pausing the screen stops the poll; resuming it polls again
		signIn("bb:00:00:00:00:03", "MJ_WeiXin");
		// A new session keeps this screen's polls and orders apart from the first screen's.
		ActivityController<PaymentActivity> paused = start("MJ_WeiXin", 0, "10", "homePage", null, false).setup();
		await(() -> items(paused.get()) == 3 && polls() > 0);
		// Pausing must stop the poll; after a short settle, the count is taken as the baseline.
		paused.pause();
		Thread.sleep(300);
		polls = polls();
		server.payment.setPaid(server.payment.orders(uCode).get(0).getString("orderId"));
		// Even with an order paid and the looper idled, the paused screen's count stays the same
		// and no success view shows.
		Thread.sleep(2500);
		main.idle();
		assertEquals(polls, polls());
		assertFalse(shown(paused.get(), R.id.payment_order_success_lLayout));
		// Resuming starts the poll again, and it finds the paid order.
		paused.resume();
		await(() -> shown(paused.get(), R.id.payment_order_success_lLayout));

		// a refused order (set_apk_1_1 under an unknown privilege) still lets the poll start for the others
		signIn("bb:00:00:00:00:07", "MJ_WeiXin");
		Activity refused = start("MJ_WeiXin", 0, "10", "homePage", "unknown", false).setup().get();
		// Two items instead of three: the refused item is left out, and polling still starts.
		await(() -> items(refused) == 2 && polls() > 0);
	}

	@Test
	public void xiaoMiLeavesItemsOutByDaysAndOrdersTheItemClicked() throws Exception {
		signIn("bb:00:00:00:00:04", "XiaoMi");
		// With days 100, one item is left out and one order is made on open, but no pay screen
		// starts until an item is clicked.
		Activity a = start("XiaoMi", 0, "100", "homePage", null, true).setup().get();
		await(() -> items(a) == 2 && server.payment.orders(uCode).size() == 1);
		// A short sleep and an idle give any late start a chance before the test asserts there was
		// none.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).peekNextStartedActivityForResult());
		click(a, 1);
		Intent started = payScreen(a).intent;
		assertEquals(XiaoMiPaymentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("set_apk_3", started.getStringExtra("productId"));
		assertEquals("1000000001", started.getStringExtra("xiaoMiAPPId"));

		// With days 400, every item is left out: the grid is empty and the count stays at two, the
		// order made on open plus the one from the click.
		Activity over = start("XiaoMi", 0, "400", "homePage", null, true).setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, items(over));
		assertEquals(2, server.payment.orders(uCode).size());
	}

	@Test
	public void wangSuOpensItsPayScreenWithTheOrdersNotifyUrl() throws Exception {
		signIn("bb:00:00:00:00:06", "WangSu");
		Intent started = payScreen(start("WangSu", 0, "10", "homePage", null, true).setup().get()).intent;
		assertEquals(WangSuPayActivity.class.getName(), started.getComponent().getClassName());
		// The notify URL passed on is the one stored with the session's order.
		assertEquals(server.payment.orders(uCode).get(0).getString("ws_notify_url"), started.getStringExtra("ws_notify_url"));
	}

	@Test
	public void privilegeOnlyForTheFirstMonthAndTheOrderReplysBranches() throws Exception {
		signIn("bb:00:00:00:00:05", "DalsaRia");
		// The order made on open carries the first_month privilege and the lower price of 9.90.
		Activity a = start("DalsaRia", 0, "10", "homePage", "first_month", true).setup().get();
		Intent started = payScreen(a).intent;
		assertEquals("9.90", started.getStringExtra("orderPrice"));
		assertEquals("first_month", started.getStringExtra("privilege"));
		// Later clicks carry privilege "0" at full price: 49.90 for item 2 and 19.90 for item 0.
		click(a, 2);
		started = payScreen(a).intent;
		assertEquals("49.90", started.getStringExtra("orderPrice"));
		assertEquals("0", started.getStringExtra("privilege"));
		click(a, 0);
		assertEquals("19.90", payScreen(a).intent.getStringExtra("orderPrice"));

		// a code other than "0000" opens no pay screen
		Activity refused = start("DalsaRia", 0, "10", "homePage", "unknown", true).setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(refused).peekNextStartedActivityForResult());
		// The count stays at three: the order made on open and the two clicks of the first screen.
		assertEquals(3, server.payment.orders(uCode).size());

		// The server does not know this session, so the screen shows its order error toast instead
		// of going on.
		auth = "JSESSIONID=none";
		start("DalsaRia", 0, "10", "homePage", null, false).setup();
		await(() -> "订单异常!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
