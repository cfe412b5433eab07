/*
 * A press-and-hold voice recording button. Pressing down checks audio and storage permissions on
 * Android 6.0 and later, then starts a take through the RecordSessionManager instance keyed by the
 * voice directory and shows the AudioRecorder indicator. Sliding beyond the button's bounds marks
 * the take for cancelling, and releasing either discards it or stops it and reports its path. The
 * view registers itself as the session manager's RecordStateListener, and volume, init-failure and
 * completion events become messages on mHandler, so the indicator and finish listener are updated
 * on the handler's thread. While the finger is down, a runnable polls the recorder's remaining
 * seconds every 100 ms to drive the countdown and stop at zero.
 */
package com.student.chatmodule.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.pocketdigi.utils.FLameUtils;
import com.student.chatmodule.R;
import com.student.chatmodule.g.AudioPlayer;
import com.student.chatmodule.g.AudioRecorder;
import com.student.chatmodule.g.RecordSessionManager;
import com.student.chatmodule.permission.PermissionUtils;
import com.student.chatmodule.util.DimenUtils;
import com.student.chatmodule.util.StoragePathUtils;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.File;
import java.util.List;

/**
 * description：自定义按钮圆形录音按钮
 */
public class CustomRecordButton extends PercentLinearLayout implements RecordSessionManager.RecordStateListener {
    /**
     * Set from onInitFailed; when true, a press still drives the session manager but neither shows
     * the recorder indicator nor calls onRecordStart.
     */
    private boolean recordDisabled;
    private RecordFinishListener recordFinishListener;

    //录音界面
    private AudioRecorder recorder;

    //触摸状态
    private final int STATE_IDLE = 0;
    /**
     * STATE_RECORDING and STATE_WILL_CANCEL share the values 1 and 2 with STATE_START and
     * STATE_CANCEL below, so setState(STATE_START) shows the recording indicator and a release in
     * STATE_WILL_CANCEL takes the STATE_CANCEL branch.
     */
    private final int STATE_RECORDING = 1;
    private final int STATE_WILL_CANCEL = 2;

    /**
     * mHandler dispatches codes 1 (volume, level in arg1), 2 (dismiss), 3 (finished) and these
     * two.
     */
    public static final int MSG_PROGRESS = 4;//更新录音进度
    private static final int MSG_INIT_ERROR = 5;//录音初始化失败
    public final static int REQUEST_PERMISSION_CODE = 1001;

    //录音相关状态
    private final int STATE_START = 1;
    private final int STATE_CANCEL = 2;
    private final int STATE_TOO_SHORT = 3;

    //倒数计时
    int remainingSeconds; // 剩余录音秒数
    private Runnable timerRunnable;   //timer是动态更新的一个runable

    //用户手指距离（dp）
    private int cancelDistance = 25;

    //是否处于触摸动作
    private boolean touching = false;
    /**
     * Current touch state; setState changes the indicator only when this value changes.
     */
    private int state = STATE_IDLE;
    /**
     * Gate read by onTouchEvent; setMyEnabled keeps it in step with the View enabled flag.
     */
    private boolean enabled = true;

    public CustomRecordButton(Context context) {
        this(context, null);
    }

    /**
     * Static, so every instance shares it and the last one inflated sets it from its isEditInfo
     * attribute.
     */
    public static boolean isEditMode;
    /**
     * 语音段 key
     */
    private String voiceKey;

    public CustomRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRecordButton_isEdit);

        isEditMode = ta.getBoolean(R.styleable.CustomRecordButton_isEdit_isEditInfo, false);

        ta.recycle();

        // Converted once from 25 dp to pixels, because isOutOfBounds compares it with touch
        // coordinates in pixels.
        cancelDistance = DimenUtils.dpToPx(cancelDistance, context);
        // This directory path is also the key that selects this button's RecordSessionManager
        // instance in every later call.
        voiceKey = StoragePathUtils.getDirectory(context, getResources().getString(R.string.online_voice));
        recorder = new AudioRecorder(context);
        player = new AudioPlayer();
        // mHandler already exists here because field initializers run before this constructor
        // body, so early callbacks can post to it.
        RecordSessionManager.getInstance(voiceKey).setRecordStateListener(this);
    }

    /**
     * 自定义系统自带按钮，监听长按事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled is false the touch is only passed to the superclass; MOVE and UP arrive
        // only if the superclass consumes DOWN, which View does when this layout is clickable.
        int action = event.getAction();//得到动作
        int x = (int) event.getX();//得到相对与父view的坐标位置
        int y = (int) event.getY();

        Log.v("TouchEvent", "touch" + action);
        if (enabled) {
            switch (action) {
                case MotionEvent.ACTION_DOWN://手指按住按钮时触发
                    // The permission check casts the view's context to Activity, so that context
                    // must be an Activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] neededPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
                        List<String> needAucquirePermission = PermissionUtils.checkPermissions((Activity) getContext(), neededPermissions);
                        if (needAucquirePermission.size() > 0) {
                            String[] permissionArray = new String[needAucquirePermission.size()];
                            ((Activity) getContext()).requestPermissions(needAucquirePermission.toArray(permissionArray), 2);
                            // Returning false on DOWN ends this gesture, so the user has to press
                            // again once access is granted.
                            return false;
                        }
                    }

                    // reset forces the state to idle first so that setState(STATE_START) always
                    // sees a change and shows the recording indicator.
                    reset();
                    setState(STATE_START);

                    RecordSessionManager.getInstance(voiceKey).prepareRecording();
                    RecordSessionManager.getInstance(voiceKey).startRecording();

                    if (!recordDisabled) {
                        recorder.show();
                        // A RecordFinishListener must be registered before the first press while
                        // recording is enabled, as it is called here unchecked.
                        recordFinishListener.onRecordStart();
                    }

                    // touching must be true before startTimer, which posts its first tick only
                    // while the finger is down.
                    touching = true;
                    startTimer();//设计录音时长的计时器
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Sliding out and back toggles between the cancel and recording indicators;
                    // setState ignores repeats, so each crossing updates the view once.
                    if (isOutOfBounds(x, y)) {
                        setState(STATE_WILL_CANCEL);
                    } else {
                        setState(STATE_START);
                    }
                    break;

                // A release with more than 57 seconds remaining counts as too short, for example
                // 58, and the take is cancelled; if the finger was still inside, a too-short
                // notice shows until message 2 dismisses it 400 ms later.
                case MotionEvent.ACTION_UP:
                    // 剩余时长大于57秒，即录音不足3秒
                    if (recorder.getRemainingSeconds() > 57) {
                        if (state == STATE_START) {
                            recorder.showTooShort();
                            mHandler.sendEmptyMessageDelayed(STATE_CANCEL, 400);
                        } else {
                            recorder.dismiss();
                        }

                        RecordSessionManager.getInstance(voiceKey).cancelRecording();
                    } else {
                        switch (state) {
                            case STATE_START://语音长度正常
                                // The take is stopped, its path read and handed to
                                // onRecordFileReady, then message 3 lets mHandler pass the path to
                                // the listener.
                                RecordSessionManager.getInstance(voiceKey).stopRecording();
                                final String recordFilePath = RecordSessionManager.getInstance(voiceKey).getRecordFilePath();
                                recorder.dismiss();
                                RecordSessionManager.getInstance(voiceKey).onRecordFileReady(recordFilePath);
                                mHandler.sendEmptyMessage(3);
                                break;

                            // Reached by a release out of bounds, since STATE_WILL_CANCEL has the
                            // same value.
                            case STATE_CANCEL://放弃
                                RecordSessionManager.getInstance(voiceKey).cancelRecording();
                                recorder.dismiss();
                                break;
                        }
                    }

                    // Clearing touching stops the polling runnable from rescheduling itself; a
                    // tick already queued still runs once.
                    touching = false;
                    remainingSeconds = 0;//清零
                    reset();
                    break;

                // The system cancelled the gesture, for example when a parent took over the touch
                // stream; the take is discarded as on a slide-out release.
                case MotionEvent.ACTION_CANCEL://放弃
                    touching = false;
                    remainingSeconds = 0;
                    reset();
                    RecordSessionManager.getInstance(voiceKey).cancelRecording();
                    recorder.dismiss();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 轮询
     */
    private void startTimer() {
        // Each tick reads the remaining seconds: above 10 shows the plain display, 10 down to 1
        // the countdown, and 0 or below stops the recording, shows the timeout and ends polling.
        // For example, 11 shows the normal view and the next tick at 10 switches to the countdown.
        timerRunnable = new Runnable() {

            @Override
            public void run() {
                remainingSeconds = recorder.getRemainingSeconds();
                Log.i("StudentMachine", "time = " + remainingSeconds);
                if (remainingSeconds > 10) {
                    recorder.showCountdown(false);
                } else if (remainingSeconds <= 10 && remainingSeconds > 0) {
                    recorder.showCountdown(true);
                }
                if (remainingSeconds <= 0) {
                    RecordSessionManager.getInstance(voiceKey).stopRecording();
                    recorder.showTimeOut();
                } else {
                    if (touching) {
                        // 轮询
                        mHandler.postDelayed(timerRunnable, 100);
                    }
                }
            }
        };
        // 开始轮询
        if (touching) {
            mHandler.postDelayed(timerRunnable, 100);
        }
    }


    /***
     * 将wav文件转换为mp3文件
     */
    private void encodeToMp3(final String inputFile, final String mp3File) {
        //耗时操作放在线程中
        Thread thread = new Thread() {
            // Encodes off the calling thread; on success the source file is deleted, the session
            // manager gets the mp3 path and message 3 notifies the listener on mHandler's thread,
            // while a failed encode does nothing further.
            @Override
            public void run() {
                FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
                boolean encoded = lameUtils.ak(inputFile, mp3File);
                if (encoded) {
                    File file = new File(inputFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    RecordSessionManager.getInstance(voiceKey).onRecordFileReady(mp3File);
                    mHandler.sendEmptyMessage(3);

                }
            }
        };
        thread.start();
    }

    /**
     * 设置可点击
     */
    public void setMyEnabled(boolean enabled) {
        // Sets both the View flag and the field onTouchEvent checks, so a disabled button ignores
        // presses.
        setEnabled(enabled);
        this.enabled = enabled;
    }

    private void reset() {
        setState(STATE_IDLE);
    }

    /**
     * 判断手指滑动位置是否超出范围
     */
    private boolean isOutOfBounds(int x, int y) {
        // The band reaches cancelDistance below the view and cancelDistance plus the view height
        // above it, but not sideways; with a 100 px tall view and cancelDistance 75 px, y from
        // -175 to 175 and x from 0 to the width stay inside.
        return x < 0 || x > getWidth() || y > (getHeight() + cancelDistance) ||
                y < (-cancelDistance) - getHeight();
    }

    /**
     * Values without a case, such as STATE_TOO_SHORT, are stored but show nothing new.
     */
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case STATE_IDLE:
                    recorder.showIdle();
                    break;
                case STATE_WILL_CANCEL:
                    recorder.showWillCancel();
                    break;
                case STATE_RECORDING:
                    recorder.showRecording();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built on the constructing thread's looper, normally the main thread, so the callbacks and
     * the encoding thread update the recorder view there; returning false lets
     * Handler.handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                //录音时设置音量大小效果
                int volume = msg.arg1;
                recorder.updateVolume(volume);
            }

            if (msg.what == 2) {
                recorder.dismiss();
            }

            if (msg.what == 3) {//完成录音
                recorder.dismiss();

                if (recordFinishListener != null) {
                    // The time argument is always 0, and the path is read again from the session
                    // manager at this point.
                    recordFinishListener.onRecordFinished(0, RecordSessionManager.getInstance(voiceKey).getRecordFilePath());
                }
            }

            // The player created in the constructor supplies the position and duration for the
            // recorder's progress display.
            if (msg.what == MSG_PROGRESS) {
                //更新进度
                recorder.updateProgress(player.getCurrentPosition(), player.getDuration());
            }

            if (msg.what == MSG_INIT_ERROR) {
                Toast.makeText(getContext(), "初始化录音失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    private AudioPlayer player;
    private int maxSeconds = 60; //最大录音时长（秒）

    /**
     * 监听回调接口
     */
    @Override
    public void onVolumeChanged(int volume) {
        // The level travels as arg1 of message 1 so recorder.updateVolume runs on mHandler's
        // thread, whichever thread calls this.
        Message message = new Message();
        message.arg1 = volume;
        message.what = 1;//设置音量大小效果
        mHandler.sendMessage(message);
    }

    /**
     * The flag is overwritten on each call, so a later false lets the indicator show again; only
     * true raises the init-failure toast.
     */
    @Override
    public void onInitFailed(boolean disable) {
        recordDisabled = disable;
        if (recordDisabled) {
            mHandler.sendEmptyMessage(MSG_INIT_ERROR);
        }
    }

    /**
     * 回调接口
     */
    public interface RecordFinishListener {
        /**
         * 开始录音
         */
        void onRecordStart();

        /**
         * 录音结束后的回调
         *
         * @param time
         * @param path 录音存储的绝对路径
         */
        void onRecordFinished(float time, String path);
    }

    /**
     * 注册回调
     */
    public void setRecordFinishListener(RecordFinishListener listener) {
        // Replaces any earlier listener; onRecordFinished is delivered on mHandler's thread.
        this.recordFinishListener = listener;
    }
}
