/*
 * Exercises the HuanAD singleton with no ad service available, so requests end in failure messages
 * that Rec records in order, such as "no ad service for k (App)". Reports are observed through log
 * lines tagged HuanAdsManager that begin with "exposure ". setUp nulls the static Constants device
 * fields, so each test starts with no device set. AdDBManagerImpl's lists and the huan_ad shared
 * preferences seed boot records, per-key request times and stored click URLs. offline() removes
 * the active network to reach the network guards.
 */
package tv.huan.ad.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.bean.AppStartType;
import tv.huan.ad.bean.Constants;
import tv.huan.ad.bean.Content;
import tv.huan.ad.db.manager.AdDBManagerImpl;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.AdsRequestCallBack;
import tv.huan.ad.net.IAdMaterialCallback;
import tv.huan.ad.net.OpenThirdCallBack;
import tv.huan.ad.view.AppStartADListener;
import tv.huan.ad.view.CornerADListener;

@RunWith(RobolectricTestRunner.class)
public class HuanADTest {
    /**
     * A well-formed MAC of six groups; other tests use five groups or "bad" to reach the
     * rejections.
     */
    private static final String MAC = "aa:bb:cc:dd:ee:01";
    /**
     * getInstance returns a shared instance, so each test depends on setUp for a clean Constants
     * state.
     */
    private final HuanAD ad = HuanAD.getInstance();
    private Context ctx;
    private Rec rec;

    /** Every callback and listener of the SDK, recording what it hears. */
    static class Rec implements AdsCallBack, IAdMaterialCallback, AdsRequestCallBack, OpenThirdCallBack,
            AppStartADListener, CornerADListener {
        /**
         * Holds the messages in arrival order. requestFail records the exception message, so tests
         * compare the SDK's error text directly.
         */
        final List<String> got = new ArrayList<>();
        /**
         * Holds the last intent given to openThirdApp. open() clears it first, so null means
         * nothing was opened.
         */
        Intent intent;

        public void requestSuccess(AdContentStyle style, String url, int time, int exittime) { got.add("ok " + url); }
        public void requestSuccess(String json) { got.add("ok " + json); }
        public void requestFail(Exception e) { got.add(e.getMessage()); }
        public void openUrl(AdContentStyle style, String url) { got.add(style + " " + url); }
        public void openThirdApp(AppStartType type, Intent i) { got.add(type.name()); intent = i; }
        public void onLoadFailure() { got.add("failure"); }
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        rec = new Rec();
        // The chained assignment nulls all six fields.
        Constants.BRAND = Constants.MODEL = Constants.DNUM = Constants.MAC = Constants.LID = Constants.APP = null;
    }

    private static <T> T bean(String json, Class<T> type) {
        // ParserConfig(true) is fastjson's field-based mode, so beans are filled through their
        // fields from the compact JSON.
        return JSON.parseObject(json, type, new ParserConfig(true));
    }

    private void offline() {
        // With no active network info, the SDK's network check fails.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** "cookie url" of each exposure the ad service was handed. */
    private static List<String> exposures() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HuanAdsManager")) {
            // substring(9) drops the nine-character "exposure " prefix, leaving "cookie url".
            if (item.msg.startsWith("exposure ")) out.add(item.msg.substring(9));
        }
        return out;
    }

    private String last() {
        return rec.got.get(rec.got.size() - 1);
    }

    private File bootFile(String folder, String name) throws Exception {
        // Boot files go under a type folder inside huan_ad in filesDir, where getBootAdPath and
        // getInnerPath are expected to look.
        File dir = new File(ctx.getFilesDir(), "huan_ad/" + folder);
        dir.mkdirs();
        File f = new File(dir, name);
        // An empty file is enough, because only its presence and path are checked.
        f.createNewFile();
        return f;
    }

    @Test
    public void initSetsTheDeviceOnlyForBrandModelAndLegalMac() {
        // The four-argument init stores all four values, with the space in the model turned into
        // an underscore.
        ad.init("TCL", "L 55", "d1", MAC);
        assertArrayEquals(new String[]{"TCL", "L_55", "d1", MAC},
                new String[]{Constants.BRAND, Constants.MODEL, Constants.DNUM, Constants.MAC});
        // Three-argument calls with an empty brand or an empty model are ignored, so the earlier
        // MAC stays.
        ad.init("", "X", "11:22:33:44:55:66");
        ad.init("B", "", "11:22:33:44:55:66");
        assertEquals(MAC, Constants.MAC);
    }

    @Test
    public void macLegality() {
        // A MAC with only five groups is rejected, and Constants.MAC stays null.
        ad.init("B", "M", "aa:bb:cc:dd:ee");
        assertNull(Constants.MAC);
        // Set directly to "bad", the MAC makes both the general and the content request fail with
        // the same message.
        Constants.MAC = "bad";
        ad.getGeneralAd(ctx, "k", rec, false);
        ad.getAdvertisingContent("k", ctx, false, rec);
        assertEquals(Arrays.asList("mac is unavailable", "mac is unavailable"), rec.got);
        // An empty MAC passes the check, so the request goes on and fails only for lack of an ad
        // service, with type App.
        Constants.MAC = "";
        ad.getAdvertisingContent("k", ctx, false, rec);
        assertEquals("no ad service for k (App)", last());
    }

    @Test
    public void adRequestsReachTheAdServiceWhoseFailureReachesTheCallback() {
        // Once a device is set, each request type reaches the ad service. The pre-drama request
        // builds its own key from the upper-cased brand, and getVideoAd leaves its key and second
        // argument in Constants.LID and Constants.APP.
        ad.init("tcl", "M", MAC);
        ad.getAdMaterial(ctx, "material", rec);
        ad.getAdvertisingContent("content", ctx, rec);
        ad.getPreDramaAd(ctx, rec);
        ad.getFixedClickAd("fixed", "lexue", ctx, rec);
        ad.getVideoAd("video", "lang", ctx, rec);
        assertEquals(Arrays.asList("no ad service for material (App)", "no ad service for content (App)",
                "no ad service for LEXUE-TCL (App)", "no ad service for fixed (App)",
                "no ad service for video (App)"), rec.got);
        assertEquals("video", Constants.LID);
        assertEquals("lang", Constants.APP);
    }

    @Test
    public void adRequestGuards() {
        // A null context fails first, with a different message per method. Without init, the MAC
        // check stops getGeneralAd but not getPreDramaAd, whose key falls back to a default.
        // Offline, the other three methods fail on the network check.
        ad.getGeneralAd(null, "k", rec);
        ad.getPreDramaAd(null, rec);
        ad.getGeneralAd(ctx, "k", rec);
        ad.getPreDramaAd(ctx, rec);
        offline();
        ad.getAdvertisingContent("k", ctx, rec);
        ad.getFixedClickAd("k", "p", ctx, rec);
        ad.getVideoAd("k", "p", ctx, rec);
        assertEquals(Arrays.asList("the context or lid is null", "Context is null", "mac is unavailable",
                "no ad service for LEXUE-QITA (App)", "network is unavailable", "network is unavailable",
                "network is unavailable"), rec.got);
    }

    @Test
    public void frequencyWindowIsPerKeyAndStampedBeforeLoading() {
        // The first general request for k stamps its time even though the load fails, so a second
        // request and a content request for k both fail inside the minute. Passing false as the
        // last argument skips the window, and the key "other" has its own stamp.
        ad.init("B", "M", MAC);
        ad.getGeneralAd(ctx, "k", rec);
        ad.getGeneralAd(ctx, "k", rec);
        ad.getAdvertisingContent("k", ctx, rec);
        ad.getGeneralAd(ctx, "k", rec, false);
        ad.getGeneralAd(ctx, "other", rec);
        assertEquals(Arrays.asList("no ad service for k (App)", "The request interval is less than 1 minute",
                "The request interval is less than 1 minute", "no ad service for k (App)",
                "no ad service for other (App)"), rec.got);
        // Backdating the GeneralAdTime stamp for k by exactly 60 s opens the window again, so a
        // full minute counts as elapsed.
        ctx.getSharedPreferences("huan_ad", 0).edit()
                .putLong("GeneralAdTime" + "k", System.currentTimeMillis() - 60_000).commit();
        ad.getGeneralAd(ctx, "k", rec);
        assertEquals("no ad service for k (App)", last());
    }

    @Test
    public void dictionaryTypeByKey() {
        ad.init("B", "M", MAC);
        // The type comes from the key. getGeneralAd types bootA and BOOTB as boot but BootC as
        // App, and getAdvertisingContent types only the lower-case bootD, spelled Boot, while
        // BOOTE stays App.
        ad.getGeneralAd(ctx, "bootA", rec, false);
        ad.getGeneralAd(ctx, "BOOTB", rec, false);
        ad.getGeneralAd(ctx, "BootC", rec, false);
        ad.getAdvertisingContent("bootD", ctx, false, rec);
        ad.getAdvertisingContent("BOOTE", ctx, false, rec);
        assertEquals(Arrays.asList("no ad service for bootA (boot)", "no ad service for BOOTB (boot)",
                "no ad service for BootC (App)", "no ad service for bootD (Boot)",
                "no ad service for BOOTE (App)"), rec.got);
    }

    @Test
    public void bootAdPathReportsOrStoresTheRecords() throws Exception {
        // One video boot record has a pvm URL and two pvtpm URLs split on ';'.
        File video = bootFile("video", "boot.mp4");
        AdDBManagerImpl db = AdDBManagerImpl.getInstance(ctx);
        db.getListBootAdInfo().add(bean("{ad_type:'video',pvm:'http://127.0.0.1/pvm',"
                + "pvtpm:'http://127.0.0.1/t1;http://127.0.0.1/t2',cookie_key:'c',ad_title:'T'}", AdBootInfo.class));

        // With false, the video file's path is returned and one upload record is queued, but
        // nothing is exposed.
        assertArrayEquals(new String[]{video.getAbsolutePath()}, ad.getBootAdPath(ctx, false));
        assertEquals(1, db.getListAdUploadInfo().size());
        assertEquals(0, exposures().size());

        // With true, the queued record is sent first, t1 and t2 before pvm, then the current
        // record, pvm before t1 and t2, and the queue empties.
        assertArrayEquals(new String[]{video.getAbsolutePath()}, ad.getBootAdPath(ctx, true));
        List<String> sent = Arrays.asList("c http://127.0.0.1/t1", "c http://127.0.0.1/t2", "c http://127.0.0.1/pvm",
                "c http://127.0.0.1/pvm", "c http://127.0.0.1/t1", "c http://127.0.0.1/t2");
        assertEquals(sent, exposures());
        assertEquals(0, db.getListAdUploadInfo().size());

        // Offline, nothing more is exposed, the count stays at six, and the record is queued
        // again.
        offline();
        ad.getBootAdPath(ctx, true);
        assertEquals(6, exposures().size());
        assertEquals(1, db.getListAdUploadInfo().size());
    }

    @Test
    public void aBootRecordWithoutThirdPartyUrlsStillLetsTheOthersReportAndTheHistoryClear() throws Exception {
        // Record a has no pvtpm and b has no ad_type. The history pass sends every third-party URL
        // and then every pvm, while the current pass sends every pvm and then the third-party
        // URLs. A record with no third-party URLs only drops out of those steps, and the queue
        // still empties.
        bootFile("video", "boot.mp4");
        AdDBManagerImpl db = AdDBManagerImpl.getInstance(ctx);
        db.getListBootAdInfo().add(bean("{ad_type:'video',pvm:'http://127.0.0.1/pa',cookie_key:'a'}", AdBootInfo.class));
        db.getListBootAdInfo().add(bean("{pvm:'http://127.0.0.1/pb',pvtpm:'http://127.0.0.1/tb',cookie_key:'b'}", AdBootInfo.class));
        ad.getBootAdPath(ctx, false);
        ad.getBootAdPath(ctx, true);
        assertEquals(Arrays.asList("b http://127.0.0.1/tb", "a http://127.0.0.1/pa", "b http://127.0.0.1/pb",
                "a http://127.0.0.1/pa", "b http://127.0.0.1/pb", "b http://127.0.0.1/tb"), exposures());
        assertEquals(0, db.getListAdUploadInfo().size());
    }

    @Test
    public void bootFolderByType() throws Exception {
        // With no boot record and no file, getInnerPath returns null, while a file in "other" is
        // found even without a record.
        assertNull(ad.getInnerPath(ctx));
        File other = bootFile("other", "none.png");
        assertEquals(other.getAbsolutePath(), ad.getInnerPath(ctx)[0]);
        List<AdBootInfo> boot = AdDBManagerImpl.getInstance(ctx).getListBootAdInfo();
        // Each record is inserted at index 0, so the newest record's ad_type picks the folder:
        // image, sound and video have their own, and gif falls back to other.
        for (String[] typeFolder : new String[][]{{"image", "image"}, {"sound", "sound"}, {"video", "video"}, {"gif", "other"}}) {
            boot.add(0, bean("{ad_type:'" + typeFolder[0] + "'}", AdBootInfo.class));
            File f = typeFolder[1].equals("other") ? other : bootFile(typeFolder[1], "a");
            assertEquals(typeFolder[0], f.getAbsolutePath(), ad.getInnerPath(ctx)[0]);
        }
    }

    @Test
    public void reports() {
        // exposureAd and exclickAd send one URL each. exposureClickAd sends clickm and then each
        // clicktpm entry from its JSON, and an empty string sends nothing.
        ad.exposureAd(ctx, "c", "http://127.0.0.1/e");
        ad.exclickAd(ctx, "c", "http://127.0.0.1/x");
        ad.exposureClickAd(ctx, "c", "{\"clickm\":\"http://127.0.0.1/m\",\"clicktpm\":[\"http://127.0.0.1/a\",\"http://127.0.0.1/b\"]}");
        ad.exposureClickAd(ctx, "c", "");
        // fixedClickReport sends nothing until ClickM and ClickTPM strings for the key are stored
        // in preferences, and then sends ClickM first.
        ad.fixedClickReport(ctx, "f");
        ctx.getSharedPreferences("huan_ad", 0).edit().putString("ClickMf", "http://127.0.0.1/cm")
                .putString("ClickTPMf", "http://127.0.0.1/ct").commit();
        ad.fixedClickReport(ctx, "f");
        assertEquals(Arrays.asList("c http://127.0.0.1/e", "c http://127.0.0.1/x", "c http://127.0.0.1/m",
                "c http://127.0.0.1/a", "c http://127.0.0.1/b", "f http://127.0.0.1/cm", "f http://127.0.0.1/ct"), exposures());
    }

    @Test
    public void exposureSpecificAdKeepsItsInterval() {
        // Here pvtpm is a list of objects, each holding its own pvtpm URL.
        Content content = bean("{pvm:'http://127.0.0.1/p',pvtpm:[{pvtpm:'http://127.0.0.1/1'},{pvtpm:'http://127.0.0.1/2'}]}", Content.class);
        ad.exposureSpecificAd(ctx, content, "s", 30);
        // A second call with the same key and an interval of 30 sends nothing, while an interval
        // of 0 sends all three URLs again.
        ad.exposureSpecificAd(ctx, content, "s", 30);
        assertEquals(Arrays.asList("s http://127.0.0.1/p", "s http://127.0.0.1/1", "s http://127.0.0.1/2"), exposures());
        ad.exposureSpecificAd(ctx, content, "s", 0);
        assertEquals(6, exposures().size());
    }

    private Intent open(String ldp) {
        // Clears the last intent, opens a Content built from the given ldp JSON under cookie key
        // o, and returns what reached openThirdApp, or null.
        rec.intent = null;
        ad.openThirdApplication(ctx, bean("{ldp:" + ldp + "}", Content.class), "o", rec);
        return rec.intent;
    }

    @Test
    public void openThirdApplicationReportsClicksThenOpens() {
        // Click URLs are reported before opening: clickm, then each ';'-separated clicktpm entry.
        ad.openThirdApplication(ctx, bean("{clickm:'http://127.0.0.1/m',clicktpm:'http://127.0.0.1/a;http://127.0.0.1/b',"
                + "ldp:{ldpType:'P',url:'http://127.0.0.1/h'}}", Content.class), "o", rec);
        assertEquals(Arrays.asList("o http://127.0.0.1/m", "o http://127.0.0.1/a", "o http://127.0.0.1/b"), exposures());
        // ldpType P, B and M reach openUrl as HTML, IMG and VIDEO.
        open("{ldpType:'B',url:'u'}");
        open("{ldpType:'M',url:'u'}");
        assertEquals(Arrays.asList("HTML http://127.0.0.1/h", "IMG u", "VIDEO u"), rec.got);

        // Type D with a url builds an ACTION_VIEW intent on that URI, limited to package1.
        Intent scheme = open("{ldpType:'D',url:'app://x/1',package1:'com.x',appStartType:1}");
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("app://x/1", scheme.getDataString());
        assertEquals("com.x", scheme.getPackage());
        // Type S on this app's own installed package resolves an explicit component.
        Intent launch = open("{ldpType:'S',package1:'" + ctx.getPackageName() + "',appStartType:1}");
        assertEquals("com.mj.tv.xxyy_tbfd.activity.MainActivity", launch.getComponent().getClassName());
        // A D entry with only an uninstalled package gives no intent.
        assertNull(open("{ldpType:'D',package1:'com.not.installed',appStartType:1}"));
        // With both an activity and appAction set, the intent targets that component and keeps the
        // data URI and the action.
        Intent component = open("{ldpType:'D',url:'app://y',package1:'com.y',activity:'com.y.A',appAction:'act',appStartType:1}");
        assertEquals("com.y.A", component.getComponent().getClassName());
        assertEquals("app://y", component.getDataString());
        assertEquals("act", component.getAction());
    }

    @Test
    public void typedExtrasAndStartTypes() {
        // appExt values are converted by their t field. The int entry with value x and the char
        // entry do not become extras, so 10 entries give 8 extras.
        Intent i = open("{ldpType:'D',appAction:'act',appStartType:3,appExt:[{k:'i',t:'int',v:'5'},{k:'bad',t:'int',v:'x'},"
                + "{k:'s',t:'string',v:'v'},{k:'d',t:'double',v:'1.5'},{k:'f',t:'float',v:'2.5'},{k:'b',t:'boolean',v:'true'},"
                + "{k:'y',t:'byte',v:'7'},{k:'l',t:'long',v:'8'},{k:'h',t:'short',v:'9'},{k:'u',t:'char',v:'c'}]}");
        assertEquals("act", i.getAction());
        assertEquals(5, i.getIntExtra("i", 0));
        assertEquals("v", i.getStringExtra("s"));
        assertEquals(1.5, i.getDoubleExtra("d", 0), 0);
        assertEquals(2.5f, i.getFloatExtra("f", 0), 0);
        assertEquals(true, i.getBooleanExtra("b", false));
        assertEquals(7, i.getByteExtra("y", (byte) 0));
        assertEquals(8L, i.getLongExtra("l", 0));
        assertEquals(9, i.getShortExtra("h", (short) 0));
        assertEquals(8, i.getExtras().size());
        // appStartType 3, 2 and 1 give SENDBROADCAST, STARTSERVICE and STARTAPP. A type of 4 gives
        // no intent, and neither does an entry with no action, url or package.
        open("{ldpType:'D',appAction:'a',appStartType:2}");
        open("{ldpType:'D',appAction:'a',appStartType:1}");
        assertNull(open("{ldpType:'D',appAction:'a',appStartType:4}"));
        assertNull(open("{ldpType:'D',appStartType:1}"));
        assertEquals(Arrays.asList("SENDBROADCAST", "STARTSERVICE", "STARTAPP"), rec.got);
    }

    @Test
    public void viewsReportTheFailedLoad() {
        // With a context and a network, getAddView and getCornerView still return a view and
        // getAppStartADView returns null, and together they record three failures.
        assertNotNull(ad.getAddView("k", "p", ctx, rec));
        assertNotNull(ad.getCornerView(ctx, "k", "p", rec, true));
        assertNull(ad.getAppStartADView(ctx, "k", "p", rec, false));
        assertEquals(3, rec.got.size());
        // With a null context or no network, every call returns null. Together with the first
        // three calls, rec ends with eight failure entries.
        assertNull(ad.getAddView("k", "p", null, rec));
        assertNull(ad.getCornerView(null, "k", "p", rec, true));
        assertNull(ad.getAppStartADView(null, "k", "p", rec, true));
        offline();
        assertNull(ad.getAddView("k", "p", ctx, 10, 10, rec));
        assertNull(ad.getCornerView(ctx, "k", "p", rec, true));
        assertNull(ad.getAppStartADView(ctx, "k", "p", rec, true));
        assertEquals(Arrays.asList("failure", "failure", "failure", "failure", "failure", "failure", "failure", "failure"), rec.got);
    }
}
