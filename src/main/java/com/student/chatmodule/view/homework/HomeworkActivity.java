/*
 * Shows one homework assignment as a list of questions and lets the student save or submit the
 * answers. onCreate reads the source model and the job source from the intent, then loads the
 * homework on the AppExecutors executor. Worker code only calls the repository and posts results
 * to mHandler: code 309 when the homework is loaded, 310 when it is committed, 311 when it is
 * saved only. Views are changed on the handler's thread. The homework field is filled by message
 * 309 and read later by submitHomework. The back button saves without committing, and the footer
 * button saves and then commits.
 */
package com.student.chatmodule.view.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.student.chatmodule.R;
import com.student.chatmodule.adapter.QuestionListAdapter;
import com.student.chatmodule.common.AppExecutors;
import com.student.chatmodule.constant.JobSource;
import com.student.chatmodule.model.CloudDataModel;
import com.student.chatmodule.model.HomeworkModel;
import com.student.chatmodule.model.QuestionModel;
import com.student.chatmodule.repository.HomeworkRepository;
import com.student.chatmodule.util.ScreenUtils;
import com.student.chatmodule.widget.ScoreDetailPopup;

public class HomeworkActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "SourceOfJob" extra. It decides how the question list is reloaded before
     * saving and whether a result goes back to the caller. It stays null when the intent carries
     * no extras.
     */
    private JobSource jobSource;

    private ListView homeworkList;
    private ImageView backButton;
    private TextView titleName;
    private TextView titleSubject;
    private ImageView popupArrow;
    private LinearLayout titleSubjectLayout;

    private RelativeLayout homeworkLayout;

    /**
     * The background load may replace this with a fuller model fetched by cloud id, so handler
     * code reads the replaced instance.
     */
    private CloudDataModel cloudDataModel;
    /**
     * Null until message 309 delivers a non-null homework. submitHomework reads it on a worker
     * thread.
     */
    private HomeworkModel homework;

    /**
     * Attached as the list footer only for unfinished homework (status 0) that already has at
     * least one answer.
     */
    private View commitFootView;
    private TextView commitWorkView;

    private View listHeadView;
    private TextView homeworkNameView;
    private TextView dateView;
    private TextView clickNumView;
    private TextView categoryView;
    private TextView statusView;
    private TextView scoreView;
    private LinearLayout scoreDetailLayout;
    private LinearLayout scoreAndDetailLayout;

    private ScoreDetailPopup scoreDetailPopup;
    private QuestionListAdapter questionAdapter;

    /**
     * Created with the no-argument constructor while the activity is being built, so it handles
     * messages on that thread's looper. Worker tasks pass their results here so that views are
     * updated on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the HomeworkModel from repository.getHomework and may be null. In
                // that case only the title and header name are set.
                case 309:

                    String baseType = cloudDataModel.getBaseTypeName();
                    if (!TextUtils.isEmpty(baseType)) {
                        titleName.setText(baseType);
                        commitWorkView.setText("提交".concat(baseType));
                    }

                    // Unlike the title above, this line runs even when the base type name is
                    // empty, so the brackets then enclose an empty or null name.
                    homeworkNameView.setText("[" + cloudDataModel.getBaseTypeName() + "]" + cloudDataModel.getTitle());
                    homework = (HomeworkModel) msg.obj;
                    if (homework != null) {
                        questionAdapter = new QuestionListAdapter(HomeworkActivity.this, homework);
                        homeworkList.setAdapter(questionAdapter);

                        // Status 0 (unfinished) can show the commit footer. Status 3 (corrected)
                        // shows the score row. Other statuses show neither.
                        if (homework.getStatus() == 0) {
                            if (homework.getAnswerCount() > 0) {
                                homeworkList.addFooterView(commitFootView);
                            }
                        } else if (homework.getStatus() == 3) {
                            scoreAndDetailLayout.setVisibility(View.VISIBLE);
                        }

                        // The header and the score popup are only created once a homework exists,
                        // so tapping the score detail before loading does nothing.
                        homeworkList.addHeaderView(listHeadView);
                        scoreDetailPopup = new ScoreDetailPopup(HomeworkActivity.this, homework);

                        bindHomeworkStatus(homework);
                    }
                    break;
                // msg.obj is the Boolean returned by commitHomework, and it picks the success or
                // failure text of the toast.
                case 310:
                    showToast(cloudDataModel.getBaseTypeName().concat((boolean) msg.obj ? "提交成功" : "提交失败"));
                    if (jobSource == JobSource.StudyLibrary) {
                        //传递的对象,相应CloudDataModel的Status也更新。
                        cloudDataModel.setStatus(1);
                        Intent intent = new Intent();
                        intent.putExtra("CloudDataModel_to_StudyLibraryListActivity", cloudDataModel);
                        setResult(15, intent);
                    }
                    finish();
                    break;

                // Posted only by the back-button save (flag 1). It reports whether the answers
                // were saved, and the screen closes either way.
                case 311:
                    if (cloudDataModel != null) {
                        String saveCommitStatus = ((boolean) msg.obj) ? "已答题目答案保存成功。" : "已答题目答案保存失败。";
                        showToast(cloudDataModel.getBaseTypeName().concat("未完成,").concat(saveCommitStatus));
                    }
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);

        ScreenUtils.apply(this);

        homeworkList = (ListView) findViewById(R.id.homework_list);

        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleSubject = (TextView) findViewById(R.id.title_subject);
        popupArrow = (ImageView) findViewById(R.id.iv_popup_arrow);
        titleSubjectLayout = (LinearLayout) findViewById(R.id.layout_title_subject);
        homeworkLayout = (RelativeLayout) findViewById(R.id.layout_homework);

        backButton = (ImageView) findViewById(R.id.title_img_back);
        backButton.setOnClickListener(this);

        // The title area shows only the type name. The subject selector layout is hidden on this
        // screen.
        titleName.setVisibility(View.VISIBLE);
        titleSubjectLayout.setVisibility(View.GONE);

        // Has to run before the next line, because commitWorkView is created inside it. The header
        // views that message 309 fills are created here too.
        initHeaderAndFooter();
        commitWorkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHomework(2);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, jobSource stays null.
        if (bundle != null) {
            jobSource = (JobSource) bundle.get("SourceOfJob");
        }

        cloudDataModel = (CloudDataModel) intent.getSerializableExtra("CloudDataModel_to_HomeWork");
        // Without a model nothing is loaded, and the list stays empty.
        if (cloudDataModel == null)
            return;

        AppExecutors.executorService.submit(new Runnable() {
            @Override
            public void run() {
                HomeworkRepository repository = new HomeworkRepository();
                // A parent id of 0 makes the code fetch the full model by cloud id and swap it
                // into the field before the homework is looked up.
                if (cloudDataModel.getParentId() == 0) {
                    cloudDataModel = repository.getCloudDataModel(cloudDataModel.getCloudId());
                }
                HomeworkModel homeworkModel = repository.getHomework(cloudDataModel);
                mHandler.obtainMessage(309, homeworkModel).sendToTarget();
            }
        });
    }

    /**
     * 初始化头部和底部信息
     */
    private void initHeaderAndFooter() {
        // Both views are inflated without a parent so they can be attached to the ListView later
        // as a footer and a header.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        commitFootView = layoutInflater.inflate(R.layout.layout_commit_foot_view, null);
        ScreenUtils.scaleView(commitFootView);
        commitWorkView = (TextView) commitFootView.findViewById(R.id.tv_commit_work);

        listHeadView = layoutInflater.inflate(R.layout.layout_homework_list_head, null);
        ScreenUtils.scaleView(listHeadView);
        homeworkNameView = (TextView) listHeadView.findViewById(R.id.tv_homework_name);
        dateView = (TextView) listHeadView.findViewById(R.id.tv_date);
        clickNumView = (TextView) listHeadView.findViewById(R.id.tv_click_num);
        categoryView = (TextView) listHeadView.findViewById(R.id.tv_category);
        statusView = (TextView) listHeadView.findViewById(R.id.tv_status);
        scoreView = (TextView) listHeadView.findViewById(R.id.tv_score);
        scoreDetailLayout = (LinearLayout) listHeadView.findViewById(R.id.layout_score_detail);
        scoreAndDetailLayout = (LinearLayout) listHeadView.findViewById(R.id.layout_score_and_detail);

        scoreDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScoreDetailPopup();
            }
        });
    }

    /**
     * scoreDetailPopup is built by message 309, so before the homework loads this does nothing.
     */
    private void showScoreDetailPopup() {
        if (scoreDetailPopup != null) {
            scoreDetailPopup.showAtLocation(homeworkLayout, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The answers are saved on a worker thread while the activity finishes at once. A 311
        // result still queued when onDestroy runs is removed, so its toast is then not shown.
        if (viewId == R.id.title_img_back) {
            submitHomework(1);
            finish();
        }
    }

    /**
     * flag 为 1 时仅保存答案，为 2 时保存后提交作业
     */
    private void submitHomework(int flag) {
        // All repository work runs on the shared executor. The outcome comes back to mHandler as a
        // message and is never shown directly from this thread.
        AppExecutors.executorService.submit(new Runnable() {
            @Override
            public void run() {
                HomeworkRepository repository = new HomeworkRepository();

                // 仅未完成的作业需要保存答案
                if (homework.getStatus() == 0) {
                    // Before saving, the question list is reloaded from the repository: with
                    // subject 0 for Cloud, and with the model's subject id for OnlineCoach_stlx.
                    // Any other source saves the list it already has.
                    switch (jobSource) {
                        case Cloud:
                            homework.setQuestionList(repository.getQuestionList(homework.getQuestionsId(), 0));
                            break;
                        case OnlineCoach_stlx:
                            homework.setQuestionList(repository.getQuestionList(homework.getQuestionsId(), cloudDataModel.getSubjectId()));
                            break;
                        default:
                            break;
                    }
                    boolean saveIsSuccess = repository.saveHomework(homework);

                    // The save-only path always reports back, whether the save succeeded or
                    // failed, so the handler can close the screen.
                    if (flag == 1) {
                        mHandler.obtainMessage(311, saveIsSuccess).sendToTarget();
                    }
                    // 保存成功并且是提交作业，要调用提交命令
                    if (saveIsSuccess && flag == 2) {
                        // Commit runs only after a successful save. If the save fails during
                        // submission, no message is posted and the screen stays open.
                        boolean commitIsCommanded = repository.commitHomework(homework.getHomeworkId());
                        mHandler.obtainMessage(310, commitIsCommanded).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the board returns RESULT_CANCELED without data; only its result 14 has a path.
        if (requestCode == 14 && resultCode == 14) {
            // A missing position extra gives -1, which skips the update below.
            int position = data.getIntExtra("HomeWorkDrawPictureActivity_position", -1);
            if (position > -1) {
                ((QuestionModel) questionAdapter.getItem(position)).setAnswer(data.getStringExtra("HomeWorkDrawPictureActivity_imagePath"));
                questionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending message and callback of this handler. Results
            // queued before destruction are therefore not handled.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void bindHomeworkStatus(HomeworkModel homeworkModel) {
        // Status 0 is shown as unfinished, 1 and 2 as uncorrected, and 3 as corrected. Any other
        // value leaves the status label unchanged.
        switch (homeworkModel.getStatus()) {
            case 0:
                statusView.setText("未完成");
                statusView.setBackgroundResource(R.mipmap.bg_studyfile_unfinished);
                break;

            case 1:
            case 2:
                statusView.setText("未批改");
                statusView.setBackgroundResource(R.mipmap.bg_studyfile_uncorrected);
                break;

            case 3:
                statusView.setText("已批改");
                statusView.setBackgroundResource(R.mipmap.bg_studyfile_corrected);
                break;

        }
        dateView.setText(homeworkModel.getUploadTime() + "上传");
        clickNumView.setText(homeworkModel.getClickCount() + "次点击");
        scoreView.setText(String.valueOf(homeworkModel.getScore()));

        // The category label is shown only when the model has a positive subject id.
        if (cloudDataModel.getSubjectId() > 0) {
            categoryView.setVisibility(View.VISIBLE);
        } else {
            categoryView.setVisibility(View.GONE);
        }
    }

    protected void showToast(String msg) {
        // Null or empty messages are skipped, so a missing text shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
