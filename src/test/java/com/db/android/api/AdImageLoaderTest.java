/*
 * Tests the ad image loader against a local HttpServer. The server answers /ad.png with the PNG
 * bytes and every other path with 404. Ads are stored through the DAO, downloads are started by ad
 * id, and the test waits on the main looper until the saved flag settles: 1 after a good download,
 * 0 after a 404. Asking for an unknown id must simply return. loadImage is then checked to have
 * called the listener by the time it returns: once with loaded and a drawable on the view, and
 * once with failure code 10000.
 */
package com.db.android.api;

import static com.db.android.api.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.db.android.api.callback.ImageLoadListener;
import com.db.android.api.model.AdRecord;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdImageLoaderTest {

    /** A 1x1 PNG. */
    static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Reads the record again on each call, so it sees the flag that the loader's worker wrote.
     */
    private static boolean saved(AdInfoDao dao, String id, int value) {
        return dao.findAd(id).isSaved() == value;
    }

    @Test
    public void storedAdImagesAreCachedAndShown() throws Exception {
        final byte[] png = Base64.getDecoder().decode(PNG);
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ad.png");
            // A length of -1 sends headers with no body, which suits the 404; the PNG is sent with
            // its fixed length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
            }
            // Closing the exchange ends every request; the 404 branch never opens the body stream.
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Context app = RuntimeEnvironment.getApplication();
            final AdInfoDao dao = AdInfoDao.getInstance(app);
            AdImageLoader loader = AdImageLoader.getInstance(app);
            long now = System.currentTimeMillis();

            // The ad opens now and closes a minute later, so it is inside its window for the whole
            // test.
            AdRecord good = AdInfoDaoTest.ad("good", 31, now, now + 60000, "1");
            good.setAdMediaUrls("[\"" + base + "/ad.png\"]");
            // It starts unsaved, so a change to 1 can only come from the download.
            good.setSaved(0);
            dao.saveOrUpdate(good);
            loader.downloadImages(app, "good");
            // Downloads finish off the test thread. await idles the main looper until the flag
            // reads 1, or fails after about ten seconds.
            await(() -> saved(dao, "good", 1));

            AdRecord bad = AdInfoDaoTest.ad("bad", 32, now, now + 60000, "1");
            bad.setAdMediaUrls("[\"" + base + "/gone.png\"]");
            dao.saveOrUpdate(bad);
            loader.downloadImages(app, "bad");
            // ad() stored this record with saved 1, so this wait passes only once the 404 download
            // has turned the flag to 0.
            await(() -> saved(dao, "bad", 0));
            // No assert follows, so only an exception thrown for an id with no record would fail
            // here.
            loader.downloadImages(app, "unknown");

            // Keeps the callbacks in order, so both their number and their sequence are checked
            // below.
            final List<String> calls = new ArrayList<String>();
            ImageLoadListener listener = new ImageLoadListener() {
                @Override
                public void onBitmapLoaded(String url, ImageView view, Bitmap bmp) {
                    calls.add("loaded:" + url);
                }

                @Override
                public void onFail(int code, String msg) {
                    calls.add("fail:" + code + ":" + msg);
                }
            };
            ImageView view = new ImageView(app);
            loader.loadImage(view, base + "/ad.png", listener);
            assertNotNull(view.getDrawable());
            loader.loadImage(new ImageView(app), base + "/gone.png", listener);
            assertEquals(2, calls.size());
            assertEquals("loaded:" + base + "/ad.png", calls.get(0));
            assertEquals("fail:10000:MISSING_IMAGE_SRC", calls.get(1));
        } finally {
            // stop(0) closes at once without waiting for open exchanges. It runs in finally, so a
            // failed assert still frees the port.
            server.stop(0);
        }
    }
}
