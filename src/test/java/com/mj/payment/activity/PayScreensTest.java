/*
 * Runs each channel pay screen directly, with the extras that PaymentActivity hands on, and reads
 * the result it closes with. open builds and sets up a screen; outcome idles the main looper past
 * the screens' user delay and then calls back. back checks that the screen finished with result
 * code REQUEST_CODE and returns its back extra. An unpaid screen answers RESULT_CANCELED, a screen
 * whose paid switch was set answers RESULT_OK, and a back press before the delay ends answers
 * REQUEST_CODE.
 */
package com.mj.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.chinanetcenter.wspay.WsPaySdk;
import com.mj.sdk.stub.OttServer;
import com.xmxgame.pay.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

	/** Each channel pay screen with the test's call that makes its next payment succeed. */
	private static final Object[][] SCREENS = {
			{ShaFaPaymentActivity.class, (Runnable) () -> b_2.setPaid(true)},
			{XiaoMiPaymentActivity.class, (Runnable) () -> com.xiaomi.a.g.a.d.b.setPaid(true)},
			{WangSuPayActivity.class, (Runnable) () -> WsPaySdk.setPaid(true)}};

	/** The pay screens read Constans: its server address must point at the stand-in before it loads. */
	@Before
	public void startServer() {
		OttServer.shared();
	}

	/** Opens the screen with the order that PaymentActivity hands on. */
	private static Activity open(Object screen, String price) {
		// SCREENS holds plain Objects, so the entry is cast back to a Class and checked to be an
		// Activity subclass.
		Class<? extends Activity> cls = ((Class<?>) screen).asSubclass(Activity.class);
		// Only the price varies between calls; the other extras are the same for every screen.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("apkType", "xxyy_tbfd")
				.putExtra("orderId", "1").putExtra("productId", "set_apk_3").putExtra("productName", "包季")
				.putExtra("orderPrice", price).putExtra("orderCode", "xxyy_tbfd-1-1")
				.putExtra("shaFaNotifyUrl", "http://127.0.0.1/notify").putExtra("ws_notify_url", "http://127.0.0.1/notify")
				.putExtra("xiaoMiAPPId", "1000000001");
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** The outcome under "back" of a screen that has closed with REQUEST_CODE. */
	private static int back(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(BaseActivity.REQUEST_CODE, shadowOf(a).getResultCode());
		// 99 is the default returned when the screen set no back extra.
		return shadowOf(a).getResultIntent().getIntExtra("back", 99);
	}

	private static int outcome(Activity a) {
		// The screens close only after the user delay, so it is idled away before the result is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChannelPayStandIn.USER_TIME_MS));
		return back(a);
	}

	@Test
	public void eachScreenAnswersUnpaidUnlessTheTestPaidAndRequestCodeWhenLeftFirst() {
		for (Object[] s : SCREENS) {
			assertEquals(s[0].toString(), Activity.RESULT_CANCELED, outcome(open(s[0], "49.90")));
			((Runnable) s[1]).run();
			// Once the channel's switch has run, the same order answers RESULT_OK.
			assertEquals(s[0].toString(), Activity.RESULT_OK, outcome(open(s[0], "49.90")));
			Activity left = open(s[0], "49.90");
			// Pressing back before the delay ends closes the screen at once, with REQUEST_CODE as
			// its back value.
			left.onBackPressed();
			assertEquals(s[0].toString(), BaseActivity.REQUEST_CODE, back(left));
			// Drains the left screen's pending delayed work so it cannot carry over into the next
			// channel's run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChannelPayStandIn.USER_TIME_MS));
		}
	}

	@Test
	public void xiaoMiPaysInFenAndClosesAtOnceWithoutPaySupport() {
		outcome(open(XiaoMiPaymentActivity.class, "19.99"));
		// The price 19.99 is read back as 1999, in hundredths.
		assertEquals(Long.valueOf(1999), com.xiaomi.a.g.a.d.b.lastAmount());
		com.xiaomi.a.g.a.d.b.setSupported(false);
		try {
			// back is read with no idling, so this passes only if the screen closed with
			// RESULT_CANCELED the moment it was set up.
			assertEquals(Activity.RESULT_CANCELED, back(open(XiaoMiPaymentActivity.class, "19.99")));
		} finally {
			// The switch is static, so it is restored in finally to keep it from leaking into
			// other tests.
			com.xiaomi.a.g.a.d.b.setSupported(true);
		}
	}
}
