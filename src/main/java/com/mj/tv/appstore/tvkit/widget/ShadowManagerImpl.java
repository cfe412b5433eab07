/*
 * Renders shadow images for MovieView items on a background thread and hands the resulting file
 * path back to the thread that built the manager. requestShadow queues a ShadowTask, and the
 * worker thread started in the constructor takes tasks one at a time. generateShadow either reuses
 * a PNG already in the cache's shadows directory or renders a new one through ShadowRenderer, then
 * posts the task to mHandler, which calls applyShadow on the view. Tasks whose views report a zero
 * size are posted to mHandler with a delay and re-queued from there, and quit stops the worker.
 */
package com.mj.tv.appstore.tvkit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.g.a.b.d_2;
import com.g.a.c.e;
import com.mj.tv.appstore.tvkit.KitApplication;
import com.mj.tv.appstore.tvkit.util.LogUtil;
import com.mj.tv.appstore.tvkit.util.PathUtil;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Each instance owns one worker thread and one queue; the thread starts in the constructor, so
 * requests are served right away and only quit ends the loop.
 */
@SuppressLint("HandlerLeak")
public class ShadowManagerImpl extends ShadowManager implements Runnable {
    private Thread workerThread;
    /**
     * Set before the interrupt in quit, so the worker, woken out of take by InterruptedException,
     * can tell a shutdown from a stray interrupt and keep looping on the latter.
     */
    private volatile boolean mQuit;

    /**
     * Unbounded queue shared by requestShadow's callers, the handler thread and the worker; only
     * the worker takes from it.
     */
    private final BlockingQueue<ShadowTask> mQueue;

    String TAG = "ShadowManagerImpl";
    private final int MSG_APPLY_SHADOW = 2;
    private final int MSG_ENQUEUE = 3;
    private final int MSG_RETRY = 4;
    /**
     * Applies only on the MSG_RETRY path: a task is re-queued while its attempt count is below 30,
     * so it gets at most 30 attempts, at least 29 × 2 s = 58 s apart in total.
     */
    private static final int MAX_RETRY_COUNT = 30;
    private d_2 displayOptions;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread running the
     * constructor, and all three cases run there rather than on the worker.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_APPLY_SHADOW:

                    if (msg.obj != null) {
                        ShadowTask task = (ShadowTask) msg.obj;
                        // applyShadow runs here rather than in generateShadow, so the view is
                        // touched only on the handler's thread.
                        task.movieView.applyShadow(task.filePath);
                    }
                    break;
                case MSG_ENQUEUE:

                    if (msg.obj != null) {
                        ShadowTask task = (ShadowTask) msg.obj;
                        // Re-queue used while isBusy() is true; no attempt limit is checked on
                        // this path.
                        mQueue.add(task);
                    }
                    break;
                case MSG_RETRY:

                    if (msg.obj != null) {
                        ShadowTask task = (ShadowTask) msg.obj;
                        // mCount already includes the attempt that failed; a task at 30 is dropped
                        // silently, and no shadow is applied.
                        if (task.mCount < MAX_RETRY_COUNT) {
                            mQueue.add(task);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Directory of cached shadow PNGs under the app cache dir; generateShadow recreates it for
     * each task if it has gone.
     */
    private File mFile;

    public ShadowManagerImpl(Context context) {
        super(context);
        mQuit=false;
        workerThread = new Thread(this);
        if(KitApplication.getInstance()!=null)
        	displayOptions=KitApplication.getInstance().getDisplayOptions();
        mQueue = new LinkedBlockingQueue<ShadowTask>();
        mFile = new File("") ;
        try {
            File cacheDir = this.getContext().getCacheDir();
            // Exceptions here are swallowed, so construction still reaches workerThread.start.
            mFile = new File(cacheDir.toString() + File.separator + "shadows");
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
        } catch (Exception e) {

        }
        // Started last, after mQueue and mFile are assigned, because the worker reads both.
        workerThread.start();
    }

    /**
     * Only asks the worker to stop; queued tasks and messages already pending on mHandler are left
     * in place.
     */
    public void quit()
    {
        try {
            mQuit = true;
            workerThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "quit");
    }


    @Override
    public void deleteShadowFile(MovieView movieView) {
        // Builds the name from the view id plus .png; if no such file exists, nothing happens.
        File del = new File(mFile, movieView.getId() + ".png");
        if (del.exists()) {
            del.delete();
            LogUtil.i(TAG, "-->del file-->" + del.toString());
        }
    }

    /**
     * Loops until quit; each InterruptedException is swallowed unless mQuit is set.
     */
    @Override
    public synchronized void run() {
        while(true){
            try {
                ShadowTask task;
                do {
                    task = mQueue.take();
                } while (task == null);
                // Counted before generating, so the retry check in mHandler sees this attempt.
                task.mCount++;
                generateShadow(task);
            } catch (InterruptedException e) {
                if (mQuit) {
                    break;
                }
                continue;
            }
        }
    }
    private synchronized void generateShadow(ShadowTask shadowTask) {
        if (shadowTask != null) {
            File file = new File(mFile.toString());
            if (!file.exists()) {
                file.mkdirs();
            }

            String fileName = shadowTask.movieView.getShadowFileName() ;
            File shadowFile = new File(file, fileName);
            Log.i("MovieView",shadowFile.toString());
            e.c(PathUtil.toUri(shadowFile.toString()),displayOptions.xI());
            // An existing file skips rendering and goes straight to the apply step, so a view
            // keeps its old shadow until its cached file is removed.
            if (!shadowFile.exists()) {
            	int width_Parcent= shadowTask.movieView.getWidth() ;
            	int height_Parcent= shadowTask.movieView.getHeight() ;
            	int width= shadowTask.shadowView.getWidth() ;
            	int height= shadowTask.shadowView.getHeight() ;
            	Drawable dr=shadowTask.movieView.getDrawable() ;
            	// Rendering needs both views laid out with positive sizes and an image on the
            	// MovieView.
            	if (width_Parcent > 0 && height_Parcent > 0 && width > 0 && height > 0 && dr != null) {
                    View parent = (View) shadowTask.movieView.getParent();
                    
                    // With no parent, or a ViewGroup parent holding at most two children, the
                    // shadow is drawn from the MovieView's own drawing cache; a parent with more
                    // than two children goes to createShadowFromParent instead.
                    if (parent == null) {
                        Bitmap originalBmp = shadowTask.movieView.getDrawingCache() ;
                        ShadowRenderer.createShadow(originalBmp, shadowTask.movieView, shadowTask.shadowView, shadowFile) ;
                    } else if (ViewGroup.class.isInstance(parent)) {
                        ViewGroup viewGroup = (ViewGroup) parent ;
                        if (viewGroup.getChildCount() > 2) {
                            ShadowRenderer.createShadowFromParent(viewGroup, null, shadowTask.movieView, shadowTask.shadowView, shadowFile) ;
                    	} else {
                            Bitmap originalBmp = shadowTask.movieView.getDrawingCache() ;
                            ShadowRenderer.createShadow(originalBmp, shadowTask.movieView, shadowTask.shadowView, shadowFile) ;
                    	}
                    }

            	} else if((width_Parcent == 0 || height_Parcent == 0 || width == 0 || height == 0)
            			&& dr != null){
            		// Views not measured yet: try again later
            		if(isBusy()){
            			// When isBusy() is true, the task is re-queued after 3 s with no attempt
            			// limit; otherwise it goes through MSG_RETRY after 2 s, which enforces
            			// MAX_RETRY_COUNT.
            			Message msg = mHandler.obtainMessage(MSG_ENQUEUE);
                        msg.obj = shadowTask;
                        mHandler.sendMessageDelayed(msg, 3000);
                        return;
            		}else {
            			Message msg = mHandler.obtainMessage(MSG_RETRY);
                        msg.obj = shadowTask;
                        mHandler.sendMessageDelayed(msg, 2000);
                        return;
					}
            	} else {
            		// A null drawable or a negative size drops the task with no retry and no
            		// callback.
            		return;
            	}
            }
            // Reached both after rendering and when the file already existed; the path is stored
            // on the task for applyShadow.
            shadowTask.filePath = shadowFile.toString();
            Message msg = mHandler.obtainMessage(MSG_APPLY_SHADOW);
            msg.obj = shadowTask;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void requestShadow(MovieView movieView, ShadowView shadowView) {
        ShadowTask task = new ShadowTask();
        task.movieView = movieView;
        task.shadowView = shadowView;
        mQueue.add(task);
    }

    /**
     * Carries one request between the caller, the worker and mHandler; filePath is set only once a
     * shadow file is chosen, and mCount counts the worker's attempts.
     */
    public final static class ShadowTask {
        public MovieView movieView;
        public ShadowView shadowView;
        public String filePath;
        
        public int mCount = 0;
    }
}
