/*
 * Runs a student's online question-answering chat screen: it signs the user in, walks them through
 * choosing a grade and a subject, then shows and sends text, image, voice and file messages.
 * Network and disk work is submitted to the shared AppContext.executorService, and results return
 * to the UI thread as numbered messages on mHandler, whose codes chain the steps: registration
 * (152), grade list (300), profile update (156), subject list (301), then session and transfer
 * events. selectedSubjectId and pendingQuestion hold the chat state that gates the input panel
 * buttons: zero means no subject, and a non-null pendingQuestion means the request is still
 * waiting. File transfers run through MsrpSession objects kept in the static MsrpSession.sessions
 * map under their message id, so a later start or cancel message can find them.
 */
package com.student.chatmodule.view;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.student.chatmodule.R;
import com.student.chatmodule.adapter.ChatAdapter;
import com.student.chatmodule.message.MessageRepository;
import com.student.chatmodule.repository.FileRepository;
import com.student.chatmodule.repository.GradeRepository;
import com.student.chatmodule.repository.SubjectRepository;
import com.student.chatmodule.net.AccountManager;
import com.student.chatmodule.net.ApiClient;
import com.student.chatmodule.permission.PermissionUtils;
import com.student.chatmodule.util.DateUtils;
import com.student.chatmodule.util.FileUtils;
import com.student.chatmodule.util.PathUtils;
import com.student.chatmodule.util.ScreenUtils;
import com.student.chatmodule.util.StoragePathUtils;
import com.student.chatmodule.util.UriUtils;
import com.student.chatmodule.util.ToastUtils;
import com.student.chatmodule.chat.ChatHelper;
import com.student.chatmodule.chat.ChatState;
import com.student.chatmodule.chat.InfoBuilder;
import com.student.chatmodule.model.ChatModel;
import com.student.chatmodule.model.FileInfo;
import com.student.chatmodule.model.FileMessage;
import com.student.chatmodule.model.HistoryRecord;
import com.student.chatmodule.model.MsrpMessage;
import com.student.chatmodule.model.SubjectItem;
import com.student.chatmodule.model.UserInfo;
import com.student.chatmodule.msrp.MsrpSession;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.config.ApiPaths;
import com.student.chatmodule.dialog.DialogBuilder;
import com.student.chatmodule.dialog.DialogCallback;
import com.student.chatmodule.dialog.DialogController;
import com.student.chatmodule.dialog.DialogHolder;
import com.student.chatmodule.widget.CustomRecordButton;
import com.student.chatmodule.widget.InputMethodLayout;
import com.student.chatmodule.widget.PullDownLayout;
import com.student.chatmodule.widget.PhotoPickPopupWindow;
import com.student.chatmodule.widget.SubjectPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, recording, photo-pick and subject-select listener, so the callbacks below
 * are invoked by the widgets and popups wired up in onCreate; the subject popup gets this activity
 * as its listener, while the grade popup uses an anonymous one.
 */
public class OnlineAnswerActivity extends AppCompatActivity implements View.OnClickListener, CustomRecordButton.RecordFinishListener, PhotoPickPopupWindow.PhotoPickListener, SubjectPopupWindow.SubjectSelectListener {
    private ImageView backButton;
    private TextView titleText;
    private PullDownLayout refreshLayout;
    private ListView answerList;
    private InputMethodLayout chatLayout;
    //输入布局及其组件
    private RelativeLayout textSendLayout;
    private EditText inputEditText;
    private Button sendButton;
    private CustomRecordButton recordButton;
    //科目标题及功能
    private TextView subjectTitle;
    private ImageView popupArrow;
    private LinearLayout subjectTitleLayout;
    //输入面板功能图标
    private ImageView voiceButton, photoButton, textButton, fileButton;
    //消息列表及其适配器
    private List<ChatModel> messageList;
    private ChatAdapter messageAdapter;
    //选择年级的窗口
    private SubjectPopupWindow gradePopup;
    //选择科目窗口
    private SubjectPopupWindow subjectPopup;
    //图片、文件选择窗口
    private PopupWindow photoPopup;
    //缓存临时文件
    private String tempImageName;
    private File voiceFile;
    /**
     * 1024 * 200 = 204,800 bytes; onRecordFinished drops recordings larger than this before
     * sendFile applies its own 10 MiB check.
     */
    private static final long MAX_VOICE_SIZE = 1024 * 200; //最大上传语音文件不超过200K
    //正在下拉刷新的布局
    private PullDownLayout pullingLayout;
    /**
     * Null until handler code 204 sets it; used as the room name for the other side's messages and
     * passed along with every message saved through MessageRepository.
     */
    private String sessionId;  //当前会话ID
    /**
     * Zero means no subject is chosen; any positive id means a chat is active, which makes back
     * show the exit dialog and lets the input buttons open their panels. It is reset to 0 by the
     * subject popup dismissal, by codes 201 and 224, and in onDestroy.
     */
    private int selectedSubjectId = 0;
    /**
     * Holds the waiting notice added when a subject is picked; while it is non-null the input
     * buttons only show a toast. Codes 201 and 205 rewrite or mark it and then clear it, while
     * code 224 and onSubjectPopupDismiss clear it directly.
     */
    private ChatModel pendingQuestion = null; //提问模型
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, compared with File.length() in sendFile; a larger file
     * only triggers code 228's toast.
     */
    private final int maxFileSize = 1024 * 1024 * 10;   // 文件不能太大

    /**
     * Validates before starting: a null user or an empty user name shows a long toast and no
     * activity starts. The user travels as a Serializable extra under the key "Userdao", which
     * initUser reads back, so both sides must keep the same key.
     */
    public static void launch(Context context, UserInfo user) {
        if (user == null) {
            Toast.makeText(context, "请传递用户信息", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(user.getUserName())) {
            Toast.makeText(context, "请传递用户名", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, OnlineAnswerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Userdao", user);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file name so that a photo taken while the activity was recreated can
        // still be found by onActivityResult for request code 17.
        if (savedInstanceState != null) {
            tempImageName = savedInstanceState.getString("tempImageName");
        }
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //打开媒体声音通道:同时按音量键增加音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_online_answer);
        ScreenUtils.setup(this, true, 1280, 800);
        ScreenUtils.apply(this);
        //绑定控件
        backButton = (ImageView) findViewById(R.id.title_img_back);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        refreshLayout = (PullDownLayout) findViewById(R.id.pull_refresh);
        answerList = (ListView) findViewById(R.id.answer_list);
        chatLayout = (InputMethodLayout) findViewById(R.id.layout_chat);
        inputEditText = (EditText) findViewById(R.id.ed_text_send);
        textSendLayout = (RelativeLayout) findViewById(R.id.layout_txt_send);  //文字输入区域
        recordButton = (CustomRecordButton) findViewById(R.id.btn_record); //录音按钮
        subjectTitle = (TextView) findViewById(R.id.title_subject);
        popupArrow = (ImageView) findViewById(R.id.iv_popup_arrow);
        subjectTitleLayout = (LinearLayout) findViewById(R.id.layout_title_subject);
        voiceButton = (ImageView) findViewById(R.id.img_voice);
        photoButton = (ImageView) findViewById(R.id.img_photo);
        textButton = (ImageView) findViewById(R.id.img_text);
        fileButton = (ImageView) findViewById(R.id.img_file);
        sendButton = (Button) findViewById(R.id.btn_send);

        // The titles start in the no-subject state; code 224 and the subject popup dismissal
        // restore the same placeholder text.
        titleText.setText(getString(R.string.online_chat));
        titleText.setVisibility(View.VISIBLE);
        subjectTitle.setText("选科");
        popupArrow.setBackgroundResource(R.mipmap.btn_topbar_subject2);
        subjectTitleLayout.setVisibility(View.VISIBLE);
        //聊天列表初始化
        View headView = LayoutInflater.from(this).inflate(R.layout.chat_list_head, null);
        ScreenUtils.scaleView(headView);
        // The header takes list position 0, so message i sits at position i + 1, and
        // setSelection(messageList.size()) lands on the last message.
        answerList.addHeaderView(headView);
        //添加列表的初始化数据，可以使空数据
        messageList = new ArrayList();
        //设置Adapter
        messageAdapter = new ChatAdapter(this, messageList);
        answerList.setAdapter(messageAdapter);
        // Created once and reused; its dismiss listener resets the photo icon, which onClick
        // switches to the selected state when it opens the popup.
        photoPopup = new PhotoPickPopupWindow(this, this);
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                photoButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_image_nor));
            }
        });
        //添加底部UI控制的click监听器
        backButton.setOnClickListener(this);
        subjectTitleLayout.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        recordButton.setRecordFinishListener(this);
        // A pull-down on the list loads older history through loadHistory.
        refreshLayout.setOnRefreshListener(new OnlineAnswerActivity.PullRefreshListener());
        // Only STATE_HIDDEN needs work: the focus is refreshed and the soft keyboard is hidden
        // through InputMethodManager. dispatchTouchEvent and the send button call
        // notifyKeyboardState with STATE_HIDDEN.
        chatLayout.setOnkeyboarddStateListener(new InputMethodLayout.OnKeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case InputMethodLayout.STATE_SHOWN:
                        break;
                    case InputMethodLayout.STATE_HIDDEN:
                        //隐藏软键盘
                        onWindowFocusChanged(true);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive() && getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                }
            }
        });
        //滚动到最后一条消息
        if (messageList != null && messageList.size() > 0) {
            answerList.setSelection(messageList.size() - 1);
        }
        // Starts the sign-in chain; everything after it moves forward through handler messages, so
        // the subject popup appears only after registration and the list loads have returned.
        initUser();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate so a pending camera shot keeps its file
        // name.
        outState.putString("tempImageName", tempImageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the file icon, which onClick sets to selected before launching the file picker;
        // coming back from the picker resumes the activity and runs this.
        fileButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_file_nor));
    }

    private void initUser() {
        // AppContext.currentUser is static and is read by the background tasks and handler cases
        // below, so it must be set before registerAccount runs. This requires the extras that
        // launch() writes.
        AppContext.currentUser = (UserInfo) getIntent().getExtras().getSerializable("Userdao");
        AppContext.currentUser.setPassword("PASSWORD_PLACEHOLDER");
        //注册当前账号
        registerAccount(AppContext.currentUser);
    }

    /**
     * Posts the account info on a worker thread and hands the returned status to the UI thread as
     * code 152, with the int boxed in msg.obj; case 152 treats only 200 as success.
     */
    private void registerAccount(final UserInfo user) {
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String content = InfoBuilder.build("3_account", user);
                int code = new ApiClient().post(AppContext.serverUrl, "3_account", user.getUserName(), content);
                //  传递注册是否成功的标志
                mHandler.obtainMessage(152, code).sendToTarget();
            }
        });
    }

    /**
     * Fetches grades off the UI thread and keeps at most the first six; nine grades, for example,
     * become items 0 to 5. A null list is passed on unchanged, and case 300 then skips the popup.
     */
    private void loadGrades() {
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<SubjectItem> subjectItems = new GradeRepository().getGrades();
                if (subjectItems != null && subjectItems.size() > 6) {
                    subjectItems = subjectItems.subList(0, 6);
                }
                //通过消息传递到UI界面中去
                mHandler.obtainMessage(300, subjectItems).sendToTarget();
            }
        });
    }

    /**
     * Builds the popup on the first call only, so later calls reuse the list given then and ignore
     * the argument; each call toggles its visibility. Choosing a grade stores it on the current
     * user and pushes the profile, whose success (code 156) moves on to the subject list.
     */
    private void showGradePopup(List<SubjectItem> subjectItems) {
        if (gradePopup == null) {
            gradePopup = new SubjectPopupWindow(this, "先选年级再选科目", subjectItems, new SubjectPopupWindow.SubjectSelectListener() {
                @Override
                public void onSubjectPopupDismiss() {
                    if (gradePopup.isShowing()) {
                        gradePopup.dismiss();
                    }
                }

                @Override
                public void onSubjectSelected(int id, SubjectItem item) {
                    gradePopup.dismiss();
                    int gradeId = item.getId();
                    AppContext.currentUser.setGradeId(gradeId);
                    //将用户信息更新到远端
                    updateUserInfo(AppContext.currentUser);
                }
            });
        }
        if (gradePopup.isShowing()) {
            gradePopup.dismiss();
        } else {
            // Showing is posted to the chat layout, so it runs after the current layout pass, once
            // the anchor view is attached and can host a popup window.
            findViewById(R.id.layout_chat).post(new Runnable() {
                @Override
                public void run() {
                    if (gradePopup != null) {
                        gradePopup.showAtLocation(chatLayout, Gravity.CENTER, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Sends the user's token, not the name, as the third post argument. Only a 200 result is
     * forwarded as code 156; any other result ends the chain here and no subject list is loaded.
     */
    private void updateUserInfo(final UserInfo user) {
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String content = InfoBuilder.build("M_userinfo", user);
                int code = new ApiClient().post(AppContext.serverUrl, "M_userinfo", AppContext.currentUser.getToken(), content);
                if (code == 200) {
                    mHandler.obtainMessage(156, code).sendToTarget();
                }
            }
        });

    }

    /**
     * Subjects are cached in the static AppContext.subjects; only a call that finds the cache
     * empty fetches it and posts 301 to open the popup. When the cache is already filled, this
     * method posts nothing.
     */
    private void loadSubjectList() {
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (AppContext.subjects == null) {
                    //发送获取科目列表请求
                    AppContext.subjects = new SubjectRepository().getSubjects();
                    //等待用户去选择科目
                    mHandler.sendEmptyMessage(301);
                }
            }
        });
    }

    /**
     * Does nothing once a subject is chosen. A null cache shows the error dialog, whose button
     * finishes the activity. The popup lists the cache from index 1 on, so the first entry is not
     * offered: with five cached subjects the user sees entries 1 to 4.
     */
    private void showSubjectPopup() {
        if (selectedSubjectId == 0) {
            if (AppContext.subjects == null) {
                showErrorDialog("没有年级信息，请退出重新授权。");
                return;
            }
            if (subjectPopup == null) {
                subjectPopup = new SubjectPopupWindow(this, "先选科目再答疑", AppContext.subjects.subList(1, AppContext.subjects.size()), this);
            }
            if (subjectPopup.isShowing()) {
                subjectPopup.dismiss();
            } else {
                findViewById(R.id.layout_chat).post(new Runnable() {
                    @Override
                    public void run() {
                        if (subjectPopup != null) {
                            subjectPopup.showAtLocation(chatLayout, Gravity.CENTER, 0, 0);
                        }
                    }
                });
            }
        }
    }

    //点击输入区域以上的位置时收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Compares the touch y with the display height minus the text input height and a 12 px
        // margin: on a 1280 px display with a 100 px input layout, touches above y = 1168 report
        // the keyboard as hidden. The event is always passed on, so the views still receive it.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //内容区域高度
        int heightPixels = metrics.heightPixels;
        //底部输入框占用的高度
        int height = textSendLayout.getHeight() + 12;
        if (ev.getY() < heightPixels - height) {
            chatLayout.notifyKeyboardState(InputMethodLayout.STATE_HIDDEN);
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The four panel buttons share one pattern: first hide the other
        // panels and reset their icons, then open their own panel only if a subject is chosen and
        // no question is pending; with no subject they show the subject popup if it exists.
        int id = v.getId();
        if (id == R.id.title_img_back) {
            if (selectedSubjectId > 0) {
                //有科目的先退出，在退出界面
                showExitDialog();
            } else {
                finish();
            }
        } else if (id == R.id.layout_title_subject) {
            if (selectedSubjectId == 0) {
                //准备开始聊天，选择科目
                showSubjectPopup();
            } else {
                //在聊天过程中，需要先退出后才能改变科目
                if (pendingQuestion != null) {
                    showToast("正在请求答疑");
                    return;
                } else {
                    showToast("请先退出答疑，在重新选择科目");
                    return;
                }
            }
        } else if (id == R.id.img_voice) {
            // The voice panel replaces the text panel, so the text panel is hidden and its icon
            // reset even when the click is refused below.
            textSendLayout.setVisibility(View.GONE);
            textButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_text_nor));
            //录音功能
            if (selectedSubjectId > 0) {
                //在等待会话中
                if (pendingQuestion != null) {
                    showToast("正在请求答疑");
                    return;
                } else {
                    // Toggles the record button and swaps the voice icon to match its visibility.
                    if (recordButton.getVisibility() == View.VISIBLE) {
                        voiceButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_voice_nor));
                        recordButton.setVisibility(View.GONE);
                    } else {
                        voiceButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_voice_sel));
                        recordButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (subjectPopup != null) {
                //还没有选择科目
                subjectPopup.showAtLocation(chatLayout, Gravity.CENTER, 0, 0);
            }
        } else if (id == R.id.img_photo) {
            // The camera and gallery choices come back later through onCameraClick and
            // onGalleryClick on this activity.
            textSendLayout.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            textButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_text_nor));
            voiceButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_voice_nor));
            if (selectedSubjectId > 0) {
                if (pendingQuestion != null) {
                    showToast("正在请求答疑");
                    return;
                } else {
                    if (photoPopup.isShowing()) {
                        photoPopup.dismiss();
                    } else {
                        photoButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_image_sel));
                        //弹出照片选择界面
                        photoPopup.showAtLocation(findViewById(R.id.layout_chat), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            } else if (subjectPopup != null) {
                subjectPopup.showAtLocation(chatLayout, Gravity.CENTER, 0, 0);
            }
        } else if (id == R.id.img_text) {
            recordButton.setVisibility(View.GONE);
            voiceButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_voice_nor));
            if (selectedSubjectId > 0) {
                if (pendingQuestion != null) {
                    showToast("正在请求答疑");
                    return;
                } else {
                    if (textSendLayout.getVisibility() == View.VISIBLE) {
                        textButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_text_nor));
                        textSendLayout.setVisibility(View.GONE);
                    } else {
                        textButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_text_sel));
                        textSendLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (subjectPopup != null) {
                subjectPopup.showAtLocation(chatLayout, Gravity.CENTER, 0, 0);
            }
        } else if (id == R.id.btn_send) {
            // The keyboard is hidden before anything else. addMessage below returns null and
            // resets the screen through code 224 when no subject is chosen.
            chatLayout.notifyKeyboardState(InputMethodLayout.STATE_HIDDEN);
            //发送文字消息
            final String text = inputEditText.getText().toString();
            if (TextUtils.isEmpty(text)) {
                showToast("请先输入");
                return;
            }
            // Logging runs on a worker; the message itself is added on the UI thread with userType
            // 0 (own) and mediaType 0 (text), which also saves it through MessageRepository.
            AppContext.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    //记录文字聊天记录
                    ChatHelper.logText(text);
                }
            });
            addMessage(text, 0, 0, DateUtils.format("yyyy-MM-dd HH:mm:ss"));
            inputEditText.setText("");
        } else if (id == R.id.btn_record) {

        } else if (id == R.id.img_file) {
            // The file chooser needs read access; when it is missing, the permission is requested
            // with code 2 and the click ends without opening the chooser.
            recordButton.setVisibility(View.GONE);
            textSendLayout.setVisibility(View.GONE);
            voiceButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_voice_nor));
            textButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_text_nor));
            if (selectedSubjectId > 0) {
                if (pendingQuestion != null) {
                    showToast("正在请求答疑");
                    return;
                } else {
                    //发送文件
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //Android6.0以上版本需要动态申请权限
                        List<String> permissions = PermissionUtils.checkPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        });
                        if (permissions.size() > 0) {
                            requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                            return;
                        }
                    }
                    fileButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_file_sel));
                    // ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE lets the user
                    // pick a document that can be opened as a stream; the result comes back as
                    // request code 18.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");//无类型限制
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    //必须：onActivityForResult来处理
                    startActivityForResult(intent, 18);
                }
            } else if (subjectPopup != null) {
                subjectPopup.showAtLocation(chatLayout, Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The subject popup is dismissed and dropped so it does not outlive the window;
        // showSubjectPopup rebuilds it on demand, but until then the panel buttons' fallback
        // branches find it null and do nothing.
        if (null != subjectPopup && subjectPopup.isShowing()) {
            subjectPopup.dismiss();
            subjectPopup = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Order: reset the global chat state, release the session if a subject was active, log
        // out, then drop any queued handler messages so that no pending code touches views after
        // destruction.
        super.onDestroy();
        ChatState.state = 1;
        if (selectedSubjectId > 0) {
            endSession();
            selectedSubjectId = 0;
        }
        //注销帐户
        AccountManager.getInstance(null).logout();
        pendingQuestion = null;
        //移除Handler的所有回调和消息
        if (mHandler != null) {
            // Passing null removes every callback and message queued on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    //录音功能
    @Override
    public void onRecordStart() {
        ToastUtils.show("点击开始录音！！！", true);
    }

    @Override
    public void onRecordFinished(float time, String audioPath) {
        // A recording over 204,800 bytes is dropped with a toast; if reading the size throws, the
        // error is printed and the file is still sent. Voice goes out as msgType 3 with the file
        // type "audio".
        showToast("录音完成");
        //语音文件
        voiceFile = new File(audioPath);
        Log.i("chatVoice", "路径=" + audioPath + "\ttime=" + time);
        try {
            if (FileUtils.getFileSize(voiceFile) > MAX_VOICE_SIZE) {
                showToast("文件过大!");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendFile(audioPath, 3, "audio"); //发送语音消息
    }

    @Override
    public void onCameraClick() {
        // On devices whose brand string matches the checked name, or below Android 6.0, the camera
        // is opened, its parameters reapplied and then released once before the capture intent; a
        // failure to open is ignored, and release runs only on a camera that opened.
        if (Build.BRAND.contains("Meizu") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 先打开一次相机再释放
            Camera camera = null;
            try {
                camera = Camera.open();
                Camera.Parameters mPara = camera.getParameters();
                camera.setParameters(mPara);
            } catch (Exception e) {
            }
            if (camera != null) {
                camera.release();
            }
        }
        // Android6.0以上版本需要动态申请两个权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0, camera and storage read access are checked; missing ones are
            // requested with code 2 and the method returns with the photo popup still open.
            List<String> permissions = PermissionUtils.checkPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            });
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                return;
            }
        }
        // 开启相机界面
        photoPopup.dismiss();
        // openCamera stores the target file name in tempImageName before launching, and request
        // code 17 later rebuilds the photo path from it.
        openCamera();
    }

    /**
     * Requires mounted external storage. The photo is named from the current time using the
     * pattern temp_yyyy_MM_dd_HH_mm_ss.jpg in the public DCIM folder. From Android 7.0 the output
     * location is a MediaStore entry; earlier versions pass a plain file Uri.
     */
    private void openCamera() {
        // 相机界面需要sd卡的支持 所以需要判断是否有sd卡存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);//DCIM是相机照片存储目录
            //这里使用系统时间的方式为文件进行命名
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            tempImageName = "temp_" + format.format(date) + ".jpg";
            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the media store refuses a DATA path; it places the file by folder and name.
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tempImageName);
                } else {
                    contentValues.put(MediaStore.Images.Media.DATA, new File(cacheDir, tempImageName).getAbsolutePath());
                }
                // insert returns the content Uri that the camera app writes into; the same name
                // and folder are used later to rebuild the path.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                photoUri = Uri.fromFile(new File(cacheDir, tempImageName));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 17);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGalleryClick() {
        // Android6.0以上版本需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = PermissionUtils.checkPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            });
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                return;
            }
        }
        //选择本地相册
        photoPopup.dismiss();
        // ACTION_PICK on the external images table returns the chosen image's Uri as request code
        // 16; onActivityResult then turns it into a path.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 16);
    }

    @Override
    public void onPhotoPopupDismiss() {
        // Dismisses only when the popup is showing, so repeated calls have no further effect.
        if (photoPopup.isShowing()) {
            photoPopup.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is handled. Request codes: 16 gallery, 17 camera,
        // 18 file chooser. Image paths are not sent here but posted as handler code 11, which
        // calls sendFile with msgType 2.
        if (resultCode != RESULT_CANCELED) {
            String path;
            switch (requestCode) {
                case 18:
                    //获取文件路径
                    fileButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_file_nor));
                    // A file-scheme Uri already carries its path and is sent at once as msgType 1;
                    // content Uris need resolving first.
                    Uri uri = data.getData();
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        path = uri.getPath();
                        sendFile(path, 1, "file");
                        return;
                    }
                    // KITKAT is API 19, so PathUtils handles API 20 and later and the media-store
                    // query covers earlier versions; a null path means the Uri could not be
                    // mapped, and only a toast follows.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        // 4.4以上系统使用这个方法获取路径
                        path = PathUtils.getPath(this, uri);
                    } else {
                        path = getPathFromUri(uri);
                    }
                    if (null != path) {
                        sendFile(path, 1, "file");
                    } else {
                        showToast("暂不支持此路径下此文件类型的发送.");
                    }
                    break;
                case 16:
                    // UriUtils resolves the gallery Uri; the path goes through code 11 to be sent
                    // as an image.
                    path = UriUtils.getPath(this, data.getData());
                    mHandler.obtainMessage(11, path).sendToTarget();
                    break;
                case 17:
                    // The photo is read back only while external storage is still mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);//DCIM是相机照片存储目录
                        // The path is rebuilt from tempImageName, which openCamera set and the saved
                        // instance state keeps when the screen is recreated meanwhile.
                        path = Uri.fromFile(new File(cacheDir, tempImageName)).getPath();
                        mHandler.obtainMessage(11, path).sendToTarget();
                    }else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries the DATA column for the Uri and returns its value from the first row, or null when
     * the query yields no cursor or no rows; the cursor is closed in both cases.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            // getColumnIndexOrThrow raises IllegalArgumentException when the provider does not
            // expose the DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            path = cursor.getString(column_index);
        }
        if (null != cursor) {
            cursor.close();
        }
        return path;
    }

    /**
     * Closing the subject popup without choosing clears the selection and the waiting notice
     * reference, and restores the placeholder title.
     */
    @Override
    public void onSubjectPopupDismiss() {
        //重新选择科目
        selectedSubjectId = 0;
        pendingQuestion = null;
        subjectTitle.setText("选科");
        if (subjectPopup.isShowing()) {
            subjectPopup.dismiss();
        }
    }

    /**
     * Choosing a subject sets selectedSubjectId, which enables the input panels, and adds a local
     * notice with fileSize 1 that becomes pendingQuestion; while it is set the panels refuse input
     * until code 201 or 205 clears it. The choice is archived in the background.
     */
    @Override
    //选择科目的初始化
    public void onSubjectSelected(int id, SubjectItem item) {
        //请求答疑...
        selectedSubjectId = item.getId();
        subjectTitle.setText(item.getName());
        subjectPopup.dismiss();
        //显示提示消息
        pendingQuestion = addSystemMessage("您好，老师在来的路上，等待可停留，否则可以退出。", 1);
        //存档选科信息
        saveSubjectRecord(item.getId(), item.getName());
    }

    //添加数据的Handler
    private Handler mHandler = new Handler() {
        // The handler is built during construction on the UI thread and bound to its looper, so
        // every case may touch views. msg.what selects the step and msg.obj carries the payload,
        // whose type depends on the code: a path string, FileMessage, MsrpMessage, ChatModel,
        // status code or list. getHandler exposes this handler, so any code holding it can post
        // these codes.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    String imagePath = (String) msg.obj;
                    sendFile(imagePath, 2, "image"); //发送图片消息
                    break;
                case 12:
                    FileMessage fileImageMessage = (FileMessage) msg.obj;
                    // Case 12 adds an incoming image: addMessage returns the model without listing
                    // it, because it is other-side media, and the model is attached to the
                    // transfer message.
                    ChatModel chatModelImage = addMessage(fileImageMessage.getFileName(), 1, 2, fileImageMessage.getTime());
                    fileImageMessage.setChatModel(chatModelImage);
                    break;
                case 100:
                    if (msg.obj != null) {
                        // Case 100 carries a status; 200 continues with the grade list when the
                        // user has no grade (getGrade() is 0) and straight to the subject list
                        // otherwise.
                        int state = Integer.valueOf(msg.obj.toString());
                        if (state == 200) {
                            //用户还没有年级时先选年级
                            if (AppContext.currentUser.getGrade() == 0) {
                                loadGrades();
                            } else {
                                loadSubjectList();
                            }
                        } else {
                            showErrorDialog("授权失败，无法进行答疑.");
                        }
                    }
                    break;
                case 152:
                    // 注册请求返回的状态码
                    if (msg.obj != null) {
                        // A 200 from registerAccount registers with AccountManager using the
                        // user's name and credential; any other code or a null payload shows the
                        // error dialog, which finishes the activity on confirm.
                        int registerState = Integer.valueOf(msg.obj.toString());
                        if (registerState == 200) {
                            AccountManager.getInstance(OnlineAnswerActivity.this).register(ApiPaths.initRegister,
                                    AppContext.currentUser.getUserName(), AppContext.currentUser.getCredential(), null);
                        } else {
                            showErrorDialog("授权失败，无法进行答疑.");
                        }
                    } else {
                        showErrorDialog("授权失败，无法进行答疑.");
                    }
                    break;
                case 156:
                    //查询科目列表
                    loadSubjectList();
                    break;
                case 201:
                    // Case 201, whose notice text says the session is occupied: the subject is
                    // cleared, and the waiting notice is rewritten in place and marked with
                    // fileSize 2 so the list shows the new text.
                    selectedSubjectId = 0;
                    subjectTitle.setText("选科");
                    if (pendingQuestion != null) {
                        pendingQuestion.setContent("会话被占用,请选择科目重新答疑.");
                        pendingQuestion.setFileSize(2);
                        //数据源发生变化，通知列表刷新界面
                        messageAdapter.notifyDataSetChanged();
                        pendingQuestion = null;
                    }
                    break;
                case 204:
                    // Case 204 stores the session id and shows it in the title; an id of 42, for
                    // example, gives the online_chat string followed by "(42)".
                    sessionId = msg.obj.toString();
                    titleText.setText(getString(R.string.online_chat).concat("(" + sessionId + ")"));
                    break;
                case 205:
                    // Case 205: only the string "200" marks the waiting notice done (fileSize 2)
                    // and releases input; the text panel opens in either case.
                    if ("200".equals(msg.obj.toString()) && pendingQuestion != null) {
                        pendingQuestion.setFileSize(2);
                        messageAdapter.notifyDataSetChanged();
                        pendingQuestion = null;
                    }
                    textButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_online_text_sel));
                    textSendLayout.setVisibility(View.VISIBLE);
                    break;
                case 206:
                    // Case 206 is a text message from the other side: addMessage lists it and
                    // saves it with userType 1.
                    MsrpMessage textMessage = (MsrpMessage) msg.obj;
                    addMessage(textMessage.getContent(), 1, 0, textMessage.getDate());
                    break;
                case 207:
                    FileMessage fileInfoMessage = (FileMessage) msg.obj;
                    if (fileInfoMessage != null && !TextUtils.isEmpty(fileInfoMessage.getFileType())) {
                        // The file type arrives as a numeric string that becomes the media kind;
                        // "2", for example, is image, matching buildChatModel's kinds 1 file, 2
                        // image and 3 audio.
                        int fileType = Integer.valueOf(fileInfoMessage.getFileType());
                        String time = fileInfoMessage.getTime();
                        ChatModel chatItemModel = addMessage(fileInfoMessage.getFileName(), 1, fileType, time);
                        fileInfoMessage.setChatModel(chatItemModel);
                    }
                    break;
                case 208:
                    // Case 208 looks the chosen id up in the cached subjects and shows that
                    // subject's name; with no match the title stays as it is.
                    if (AppContext.subjects != null) {
                        for (SubjectItem item : AppContext.subjects) {
                            if (item.getId() == selectedSubjectId) {
                                subjectTitle.setText(item.getName());
                            }
                        }
                    }
                    break;
                case 220:
                    MsrpMessage request = (MsrpMessage) msg.obj;
                    // Case 220 answers a send request: on "200" the stored session for its message
                    // id starts streaming.
                    if (("200").equals(request.getCode())) {
                        startSending(request);
                    } else {
                        showToast("请求发送文件服务失败");
                    }
                    break;
                case 221:
                    // Case 221 prepares an incoming file: it clears that message's cache in the
                    // background, picks the storage folder by file type, and builds the local path
                    // from the base name only, so a sender name of "docs/a.pdf" is saved as
                    // "a.pdf". An unknown type or an unusable name stops here before anything is
                    // written.
                    final FileMessage fileMessage = (FileMessage) msg.obj;
                    //****************************开始接受数据(本地存储)
                    AppContext.executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            //清空本地消息缓存
                            ChatHelper.clearCache(fileMessage.getMsgId());
                        }
                    });
                    //加载存储路径
                    String target = null;
                    switch (fileMessage.getFileType()) {
                        case "file":
                            target = getResources().getString(R.string.online_file);
                            break;
                        case "audio":
                            target = getResources().getString(R.string.online_voice);
                            break;
                        case "image":
                            target = getResources().getString(R.string.online_image);
                            break;
                    } if (null == target) {
                        return;
                    }
                    String localName = baseFileName(fileMessage.getFileName());
                    if (null == localName) {
                        return;
                    }
                    String directory = StoragePathUtils.getDirectory(OnlineAnswerActivity.this, target);
                    fileMessage.setFilePath(directory + File.separator + localName); //完整路径，目录+文件名

                    receiveFile(fileMessage);
                    break;
                case 222:
                    MsrpMessage end = (MsrpMessage) msg.obj;
                    // Case 222 ends a transfer: a "200" cancels the session stored under that
                    // message id.
                    if (("200").equals(end.getCode())) {
                        cancelTransfer(end);
                    } else {
                        showToast("MSRP消息异常");
                    }
                    break;
                case 224:
                    // Case 224 resets to the no-subject state and tells the user the teacher has
                    // left; addMessage also posts it whenever a message is attempted without a
                    // subject.
                    titleText.setText(getString(R.string.online_chat));
                    subjectTitle.setText("选科");
                    pendingQuestion = null;
                    selectedSubjectId = 0;
                    ChatState.state = 1;
                    showTeacherLeftDialog();
                    break;
                case 226:
                    // Case 226 only redraws, after a background resource lookup has updated a
                    // model in place.
                    messageAdapter.notifyDataSetChanged();
                    break;
                case 227:
                    ChatModel chatModel = (ChatModel) msg.obj;
                    // Case 227 handles a model built elsewhere: one with mediaType 1 (other side)
                    // is appended and scrolled to, while an own model is only redrawn. Either way
                    // it is saved through MessageRepository on a worker, which is how the media
                    // that addMessage does not save get stored.
                    if (chatModel.getMediaType() == 1) {
                        //对方的消息添加到列表
                        messageList.add(chatModel);
                        messageAdapter.notifyDataSetChanged();
                        answerList.setSelection(messageList.size());
                    } else {
                        messageAdapter.notifyDataSetChanged();
                    }
                    AppContext.executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            //发送数据，远程消息接口
                            new MessageRepository().sendMessage(OnlineAnswerActivity.this, AppContext.currentUser.getUserName(), sessionId, chatModel.getContent(), chatModel.getMediaType(),
                                    chatModel.getType(), chatModel.getTime());
                        }
                    });
                    break;
                case 228:
                    showToast("文件不能超过10M");
                    break;
                case 300:
                    // Case 300 opens the grade popup only when the grade list loaded.
                    if (msg.obj != null) {
                        showGradePopup((List<SubjectItem>) msg.obj);
                    }
                    break;
                case 301:
                    showSubjectPopup();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //加载历史消息
    private void loadHistory() {
        // Pages older history into the top of the list. The offset is the number of listed
        // messages minus local notices (fileSize > 0), which are not saved: with 12 items of which
        // 2 are notices, records are requested from offset 10, ten at a time. The returned list is
        // walked from its end and the batch is inserted at index 0.
        try {
            //加载历史消息
            int mesLen = messageList.size();
            int noticeCount = 0;
            for (int j = 0; j < mesLen; j++) {
                if (messageList.get(j).getFileSize() > 0) {
                    noticeCount += 1;
                }
            }
            List<HistoryRecord> histories = new MessageRepository().fetchHistory(AppContext.currentUser.getUserName(), OnlineAnswerActivity.this, mesLen - noticeCount, 10);
            //每次查询10条记录
            List<ChatModel> data = new ArrayList<>();
            for (int i = histories.size() - 1; i >= 0; i--) {
                HistoryRecord record = histories.get(i);
                // Records with mediaType 0 take the sender id as their room name; all others take
                // the receiver id.
                String room = record.getMediaType() == 0 ? record.getSenderId() : record.getReceiverId();
                ChatModel chatModel = buildChatModel(room, record.getContent(), record.getMediaType(), record.getType(), record.getDate());
                chatModel.setDuration(100);
                data.add(chatModel);
            }
            messageList.addAll(0, data); //把历史加载到最上面
            messageAdapter.notifyDataSetChanged();
            //结束刷新
            pullingLayout.finishRefresh(0);
            // With the header at position 0, position data.size() is the last loaded record,
            // directly above the messages that were on screen before.
            answerList.setSelection(data.size());
        } catch (Exception ex) {
            // Any failure while loading or building the history is only printed.
            ex.printStackTrace();
        }
    }

    //添加一条消息
    private ChatModel addMessage(String content, int userType, int mediaType, String time) {
        // With no subject chosen nothing is added: code 224 resets the screen and null is returned
        // to the caller, which then attaches a null model.
        if (selectedSubjectId == 0) {
            mHandler.obtainMessage(224, 0).sendToTarget();
            return null;
        }
        // Own messages use the user's name as their room, and the other side's messages use
        // sessionId.
        String room = userType == 0 ? AppContext.currentUser.getUserName() : sessionId;
        ChatModel chatModel = buildChatModel(room, content, userType, mediaType, time);
        //添加到列表
        if (userType == 1) {
            //对方的文件、图片、语音，先不添加到聊天列表
            if (mediaType == 1 || mediaType == 2 || mediaType == 3) {

            } else {
                messageList.add(chatModel);
            }
        } else {
            messageList.add(chatModel);
        }
        messageAdapter.notifyDataSetChanged();
        answerList.setSelection(messageList.size());
        //文件、图片、语音以外的消息直接保存
        if (mediaType != 1 && mediaType != 2 && mediaType != 3) {
            new MessageRepository().sendMessage(OnlineAnswerActivity.this, AppContext.currentUser.getUserName(), sessionId, content, userType, mediaType, time);
        }
        return chatModel;
    }

    /**
     * The userType argument is stored with setMediaType and the media kind with setType, so
     * ChatModel.getMediaType() means the sender side (0 own, 1 other) and getType() means the
     * kind: 0 text, 1 file, 2 image, 3 audio, 4 to 6 resource. Kinds outside 0 to 6 get only the
     * common fields.
     */
    private ChatModel buildChatModel(String room, String content, int userType, int mediaType, String time) {
        final ChatModel chatModel = new ChatModel(); //调用默认的空参构造函数
        chatModel.setContent(content);
        chatModel.setMediaType(userType);
        chatModel.setName(room);
        chatModel.setTime(time);
        chatModel.setType(mediaType);
        switch (mediaType) {
            case 0:
                //文字类型
                chatModel.setAddress("");
                break;
            case 1:
                //文件类型
                chatModel.setAddress(content);
                chatModel.setDuration(0);
                // The displayed file name is the last path segment of the content;
                // /sdcard/a/b.pdf, for example, gives b.pdf.
                chatModel.setFilename(new File(content).getName());
                break;
            case 2:
                //图片类型
                chatModel.setAddress(content);
                chatModel.setDuration(0);
                break;
            case 3:
                //音频类型
                chatModel.setAddress(content);
                chatModel.setDuration(0);
                chatModel.setFileUrl("语音文本");
                break;
            case 4:
            case 5:
            case 6:
                //资源类型
                String params[] = content.split(";");
                for (String param : params) {
                    String data[] = param.split(":");
                    if (data != null && data.length == 2) {
                        if ("resId".equals(data[0])) {
                            chatModel.setAddress(data[1]);
                        } else if ("title".equals(data[0])) {
                            chatModel.setFilename(data[1]);
                        } else if ("size".equals(data[0])) {
                            //文件大小
                        }
                    }
                    //查询资源信息并刷新列表
                    AppContext.executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(chatModel.getAddress()) && chatModel.getAddress().matches("\\d+")) {
                                FileInfo info = new FileRepository().findById(Long.valueOf(chatModel.getAddress()));
                                if (info != null) {
                                    chatModel.setFilePath(info.getBaseTypeName());
                                    chatModel.setState(info.getStatus());
                                    mHandler.sendEmptyMessage(226);
                                }
                            }
                        }
                    });
                }
                break;
        }
        return chatModel;
    }

    //保存选科消息
    public void saveSubjectRecord(final int subjectId, final String subjectName) {
        // Archives the chosen subject off the UI thread with the user's grade, a timestamp and the
        // subject name plus a fixed suffix.
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // "SS" here is milliseconds.
                new ChatHelper().saveRecord(AppContext.currentUser.getGrade(), subjectId, DateUtils.format("yyyyMMddHHmmSS"), subjectName + "答疑", 1);
            }
        });
    }

    private void endSession() {
        // Releases the chat session on a worker thread; onDestroy calls this only when a subject
        // was chosen.
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                ChatHelper.release();
            }
        });
    }

    //发送文件
    private void sendFile(final String filePath, int msgType, String fileType) {
        long fileLength = new File(filePath).length();
        // A file that does not exist has length 0 and passes this check; anything over 10,485,760
        // bytes stops here with code 228's toast.
        if (fileLength > maxFileSize) {
            mHandler.sendEmptyMessage(228);
            return;
        }
        // The own message is listed first, with the file path as its content; the transfer session
        // is then built in the background and stored under its generated id, where case 220 finds
        // it to start and case 222 finds it to cancel.
        ChatModel chatModel = addMessage(filePath, 0, msgType, DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        //封装文件消息进行发送
        FileMessage fileMessage = new FileMessage();
        fileMessage.setFilePath(filePath);
        fileMessage.setFileType(fileType);
        fileMessage.setSavePath(ChatHelper.defaultSavePath);
        fileMessage.setChatModel(chatModel);
        //加入线程池操作
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                //生成消息ID
                String msgId = ChatHelper.buildFileId(fileMessage.getFileType(), new File(filePath).getName());
                fileMessage.setRemoteId(msgId);  //消息ID
                //初始化MsrpSession
                MsrpSession session = new MsrpSession(OnlineAnswerActivity.this, fileMessage, AppContext.msrpConfig, ChatHelper.defaultServer);
                //将会话保存到缓存中
                MsrpSession.sessions.put(msgId, session);
            }
        });
    }

    //开始传送MSRP消息
    private void startSending(final MsrpMessage request) {
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // A request for an id with no stored session is ignored.
                if (MsrpSession.sessions.containsKey(request.getMsgId())) {
                    String msrpInfo = ChatHelper.buildMsrpInfo("msrp_snd_info", request.getMsgId());
                    //开始传数据
                    MsrpSession.sessions.get(request.getMsgId()).start(msrpInfo);
                }
            }
        });
    }

    //通过MSRP方式取消文件传送
    private void cancelTransfer(final MsrpMessage end) {
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                MsrpSession.sessions.get(end.getMsgId()).cancel();
            }
        });
    }

    //取文件名中不含目录的部分
    private static String baseFileName(String fileName) {
        // Keeps only the last path segment, so directory parts in a received name are dropped:
        // "x/../../y.txt" gives "y.txt". Null, empty, "." and ".." give null, which makes the
        // callers skip the file.
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    //接收文件，先创建本地文件
    private void receiveFile(final FileMessage fileMessage) {
        // Recreates the local file empty at the path set by case 221, deleting any earlier file
        // there; errors are logged and the transfer still starts. The model's kind follows the
        // file type: image as 2, audio as 3, anything else as file 1.
        try {
            String localName = baseFileName(fileMessage.getFileName());
            if (localName != null) {
                File file = new File(fileMessage.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        if (("image").equals(fileMessage.getFileType())) {
            ChatModel chatModelImage = addMessage(fileMessage.getFileName(), 1, 2, fileMessage.getTime());
            fileMessage.setChatModel(chatModelImage);
        } else if (("audio").equals(fileMessage.getFileType())) {
            ChatModel chatFileModel = addMessage(fileMessage.getFileName(), 1, 3, fileMessage.getTime());
            fileMessage.setChatModel(chatFileModel);
        } else {
            //文件类型
            ChatModel chatFileModel = addMessage(fileMessage.getFileName(), 1, 1, fileMessage.getTime());
            fileMessage.setChatModel(chatFileModel);
        }
        // The receiving session is stored under getMsgId(), the id that the cancel path looks up,
        // and it starts only when the receive info could be built.
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                MsrpSession session;
                try {
                    session = new MsrpSession(OnlineAnswerActivity.this, fileMessage, AppContext.msrpConfig, ChatHelper.defaultServer);
                    MsrpSession.sessions.put(fileMessage.getMsgId(), session);
                    String msrpInfo = ChatHelper.buildMsrpInfo("msrp_rcv_info", fileMessage.getMsgId());
                    if (msrpInfo != null) {
                        session.start(msrpInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //返回键的处理
    @Override
    public void onBackPressed() {
        // Same rule as the back icon: with a subject chosen, the user must confirm before leaving.
        if (selectedSubjectId > 0) {
            //有科目的先退出，在退出界面
            showExitDialog();
        } else {
            finish();
        }
    }

    //确认是否离开答疑的提示框
    private void showExitDialog() {
        // Not cancelable, so only its buttons close it: the left one finishes the activity, which
        // runs onDestroy's session release, and the right one keeps the chat open.
        DialogBuilder.getInstance().setLayoutId(R.layout.layout_my_dialog).setCallback(new DialogCallback() {
            @Override
            public void convert(final DialogHolder holder, DialogController dialog) {
                ((TextView) holder.findView(R.id.tv_title)).setText("提示");
                ((TextView) holder.findView(R.id.tv_massage)).setText("答疑还没有结束，是否要离开答疑？");
                ((TextView) holder.findView(R.id.tv_left)).setText("退出");
                holder.setOnClick(R.id.tv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
                ((TextView) holder.findView(R.id.tv_right)).setText("继续答疑");
                //点击事件
                holder.setOnClick(R.id.tv_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }).setCancelable(false).show(getSupportFragmentManager());
    }

    /**
     * Single-button notice; the screen stays open, already reset by case 224.
     */
    private void showTeacherLeftDialog() {
        DialogBuilder.getInstance().setLayoutId(R.layout.layout_my_dialog).setCallback(new DialogCallback() {
            @Override
            public void convert(final DialogHolder holder, DialogController dialog) {
                ((TextView) holder.findView(R.id.tv_title)).setText("提示");
                ((TextView) holder.findView(R.id.tv_massage)).setText("老师已退出答疑！");
                holder.findView(R.id.tv_left).setVisibility(View.GONE);
                ((TextView) holder.findView(R.id.tv_right)).setText("确定");
                //点击事件
                holder.setOnClick(R.id.tv_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }).setCancelable(false).show(getSupportFragmentManager());
    }

    //添加系统消息到聊天列表
    private ChatModel addSystemMessage(String content, int type) {
        // A local notice shown as other-side text (mediaType 1, type 0) and never saved. type goes
        // into fileSize, which marks the item as a notice: 1 while waiting, later 2 from codes 201
        // and 205, and loadHistory leaves any fileSize above 0 out of its offset.
        ChatModel model = new ChatModel();
        model.setContent(content);
        model.setMediaType(1);
        model.setName("");
        model.setTime(DateUtils.format("yyyy-MM-dd hh:mm:ss"));
        model.setType(0);
        model.setAddress("");
        model.setFileSize(type);
        messageList.add(model);
        messageAdapter.notifyDataSetChanged();
        answerList.setSelection(messageList.size());
        return model;
    }

    /**
     * Keeps the view that fired the refresh so that loadHistory can end that view's refresh.
     */
    public class PullRefreshListener implements PullDownLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullDownLayout refreshView) {
            pullingLayout = refreshView;
            loadHistory(); //加载历史消息
        }
    }

    /**
     * Exposes mHandler; anything posted through it is handled by the cases above on the UI thread.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Empty or null text is ignored; any other text shows a short toast.
     */
    protected void showToast(String msgText) {
        if (!TextUtils.isEmpty(msgText)) {
            Toast.makeText(this, msgText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used for sign-in and data errors the screen cannot recover from: the title and left button
     * are hidden, and the one remaining button finishes the activity.
     */
    private void showErrorDialog(final String errorMsg) {
        DialogBuilder.getInstance().setLayoutId(R.layout.layout_my_dialog).setCallback(new DialogCallback() {
            @Override
            public void convert(final DialogHolder holder, final DialogController dialog) {
                holder.findView(R.id.tv_title).setVisibility(View.GONE);
                ((TextView) holder.findView(R.id.tv_massage)).setText(errorMsg);
                holder.findView(R.id.tv_left).setVisibility(View.GONE);
                //点击事件
                holder.setOnClick(R.id.tv_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }).setCancelable(false).show(getSupportFragmentManager());
    }

}
