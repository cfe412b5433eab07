/*
 * Shows one question passed in the launching Intent and lets the student answer it. onCreate binds
 * the views, initializes ImageLoader and reads the QuestionModel. It then fills the question body,
 * the answer area and the collapsed answer and analysis panels, each chosen by a numeric code or
 * by a type label from AppExecutors.typeMap. Option buttons keep their selected state in a Boolean
 * tag, which setOptionSelected, selectMatchingOption and the click handlers all share. Drawn
 * answers go through HomeWorkDrawPictureActivity under request code 14 and return in
 * onActivityResult, which stores the image path on the question and refreshes the preview; tapping
 * the preview opens ShowPictrueActivity on that path.
 */
package com.student.chatmodule.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.student.chatmodule.R;
import com.student.chatmodule.common.AppExecutors;
import com.student.chatmodule.common.Constants;
import com.student.chatmodule.model.QuestionModel;
import com.student.chatmodule.util.ScreenUtils;
import com.student.chatmodule.view.homework.HomeWorkDrawPictureActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Implements OnClickListener so the back button, the two judge buttons and the analysis toggle
 * share one handler; option buttons and answer-area views get their own anonymous listeners.
 */
public class AnswerQuestionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the Intent in onCreate and changed by onActivityResult when a drawn answer comes
     * back; when it is absent, onCreate returns before any question content is filled in.
     */
    private QuestionModel question;

    /**
     * Created with the activity on the main thread, so runnables posted to it run there; its queue
     * is cleared in onDestroy.
     */
    private Handler mHandler = new Handler();

    private ImageView backImage;
    private TextView titleText;
    private ImageView homeImage;
    private ScrollView questionScrollView;
    private TextView questionTitleText;
    private ImageView questionTitleImage;
    private WebView questionWebView;
    private TextView optionText;
    LinearLayout clickAnalysisLayout;
    private LinearLayout choiceLayout;
    private LinearLayout judgeLayout;
    private TextView trueAnswerView;//判断题正确按钮
    private TextView falseAnswerView;//判断题错误按钮
    private RelativeLayout otherLayout;//填空、解答、作图等的布局视图
    private RelativeLayout haveClickLayout;//有没点击“点击作答”都显示的布局视图
    private ImageView answerPreviewImage;//点击“点击作答”之后显示的主要答案
    private LinearLayout clickToAnswerLayout;//点击"点击作答"布局视图
    private LinearLayout inputAnswerLayout;//不能作图时，显示填空题作答（编辑题）
    private EditText answerEdit;//不能作图时，填空题作答（编辑题）
    private LinearLayout clickItemLayout;
    private TextView analysisText;//答案详解文本视图
    private ImageView analysisImage;//答案详解箭头视图
    private LinearLayout analysisLayout;//答案详解布局视图
    private TextView trueAnswerText;//正确答案文本视图
    private ImageView trueAnswerImage;//正确答案图片视图
    private WebView trueAnswerWebView;//正确答案网页视图
    private TextView trueAnalysisText;//详细分析文本视图
    private ImageView trueAnalysisImage;//详细分析图片视图
    private WebView trueAnalysisWebView;//详细分析网页视图
    private TextView knowledgeText;//知识元文本视图

    /**
     * Both are set in initImageLoader and shared by every displayImage call, so that method must
     * run before any image is shown.
     */
    private DisplayImageOptions displayOptions;  // 显示选项
    private ImageLoader imageLoader;  // ImageLoader

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        ScreenUtils.apply(this);

        //title
        titleText = (TextView) findViewById(R.id.tv_title_name);
        homeImage = (ImageView) findViewById(R.id.title_img_home);
        //body
        questionScrollView = (ScrollView) findViewById(R.id.sv_question);
        questionTitleText = (TextView) findViewById(R.id.tv_question_title);
        questionTitleImage = (ImageView) findViewById(R.id.iv_question_title);
        questionWebView = (WebView) findViewById(R.id.web_question_title);
        optionText = (TextView) findViewById(R.id.tv_question_option);
        choiceLayout = (LinearLayout) findViewById(R.id.ll_choice_layout);
        judgeLayout = (LinearLayout) findViewById(R.id.ll_judge_layout);
        trueAnswerView = (TextView) findViewById(R.id.tv_answer_true);
        falseAnswerView = (TextView) findViewById(R.id.tv_answer_false);
        otherLayout = (RelativeLayout) findViewById(R.id.rl_other_layout);
        haveClickLayout = (RelativeLayout) findViewById(R.id.rl_have_click);
        answerPreviewImage = (ImageView) findViewById(R.id.iv_answer_preview);
        clickToAnswerLayout = (LinearLayout) findViewById(R.id.ll_click_to_answer);
        inputAnswerLayout = (LinearLayout) findViewById(R.id.ll_input_answer);
        answerEdit = (EditText) findViewById(R.id.edit_answer);
        clickItemLayout = (LinearLayout)findViewById(R.id.ll_click_item);
        clickAnalysisLayout = (LinearLayout) findViewById(R.id.ll_click_fenxi);
        analysisText = (TextView) findViewById(R.id.tv_fenxi);
        analysisImage = (ImageView) findViewById(R.id.iv_fenxi);
        trueAnswerText = (TextView) findViewById(R.id.tv_true_answer);
        trueAnswerImage = (ImageView) findViewById(R.id.iv_true_answer);
        trueAnswerWebView = (WebView) findViewById(R.id.web_true_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_fenxi);
        trueAnalysisText = (TextView) findViewById(R.id.tv_true_fenxi);
        trueAnalysisImage = (ImageView) findViewById(R.id.iv_true_fenxi);
        trueAnalysisWebView = (WebView) findViewById(R.id.web_true_fenxi);
        knowledgeText = (TextView) findViewById(R.id.tv_knowledge);
        backImage = (ImageView) findViewById(R.id.title_img_back);

        backImage.setOnClickListener(this);
        trueAnswerView.setOnClickListener(this);
        falseAnswerView.setOnClickListener(this);
        clickAnalysisLayout.setOnClickListener(this);

        //title
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("答疑的题目");
        homeImage.setVisibility(View.GONE);
        //body
        questionWebView.setBackgroundColor(Color.TRANSPARENT);//透明背景
        trueAnswerWebView.setBackgroundColor(Color.TRANSPARENT);//透明背景
        trueAnalysisWebView.setBackgroundColor(Color.TRANSPARENT);//透明背景

        // 初始化ImageLoader
        initImageLoader();

        //获取从activity中传递过来的题目信息
        Intent intent = getIntent();
        if(intent != null){
            question = intent.getParcelableExtra("QuestionModel_to_AnswerQuestionActivity");
        }
        // With no question the screen keeps the layout file's default state, with only the title,
        // web view backgrounds and listeners set up.
        if(question == null) {
            return;
        }

        //题目标题内容（文本或链接或图片或网页）
        questionTitleImage.setVisibility(View.GONE);
        questionTitleText.setVisibility(View.GONE);
        questionWebView.setVisibility(View.GONE);
        String contentStr = question.getContent();
        if(!TextUtils.isEmpty(contentStr)) {
            if(question.getContentType() == 0){
                questionTitleText.setVisibility(View.VISIBLE);
                // The "1、" numbering prefix is added only to text and HTML content, never to an
                // image URI or page URL.
                contentStr = "1、" + contentStr;
                questionTitleText.setText(contentStr);
            }else if(question.getContentType() == 1){
                questionWebView.setVisibility(View.VISIBLE);
                contentStr = "1、" + contentStr;
                // With a null base URL the HTML is loaded against about:blank, so it has no base
                // for relative links.
                questionWebView.loadDataWithBaseURL(null, contentStr, "text/html", "utf-8", null);
            }else if(question.getContentType() == 2){
                questionTitleImage.setVisibility(View.VISIBLE);
                // Type 2 treats the content as an image URI for ImageLoader; type 3 treats it as a
                // page URL to load.
                imageLoader.displayImage(contentStr, questionTitleImage, displayOptions);
            }else if(question.getContentType() == 3){
                questionWebView.setVisibility(View.VISIBLE);
                questionWebView.loadUrl(contentStr);
            }
        }

        // When typeMap is null none of the answer-area layouts are touched, so they keep their
        // layout-file visibility.
        if(AppExecutors.typeMap != null){
            // The question's type code is turned into a label through AppExecutors.typeMap; the UI
            // is picked by that label, not by the code. A code with no label gets the default UI.
            String questionType = AppExecutors.typeMap.get(question.getType());
            switch (questionType == null ? "" : questionType){
                case "单选":
                case "多选":
                case "选择题":{
                    optionText.setVisibility(View.VISIBLE);
                    choiceLayout.setVisibility(View.VISIBLE);
                    judgeLayout.setVisibility(View.GONE);
                    otherLayout.setVisibility(View.GONE);
                    // Cleared first so the container holds only TextViews made here, since
                    // selectMatchingOption casts each child to TextView.
                    choiceLayout.removeAllViews();
                    String[] options = question.getOptions();
                    // One option or none leaves the container empty and optionText without text
                    // from this code.
                    if(options != null && options.length > 1) {
                        StringBuilder newStrBuilder = new StringBuilder();
                        // One label per option is taken from the start of Constants.LETTERS; for
                        // example, three options take entries 0 to 2, and each label prefixes its
                        // option in optionText and names its button.
                        String[] letters = Arrays.copyOfRange(Constants.LETTERS, 0, options.length);
                        for (int i = 0; i < options.length; ++i) {
                            newStrBuilder.append(letters[i]).append("、").append(options[i]);
                            TextView txtOpt = createOptionView(letters[i]);
                            //设置单选还是多选
                            txtOpt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TextView txt = (TextView) v;
                                    // Reads the Boolean tag set by createOptionView; its negation
                                    // is the new state used for multi-choice.
                                    boolean isSelected = !(Boolean) txt.getTag();
                                    // "单选" and "选择题" act as single choice: selectMatchingOption
                                    // flips the tapped button and clears the rest. "多选" flips only
                                    // the tapped one, so several may stay selected.
                                    if(questionType.equals("单选") || questionType.equals("选择题")){
                                        selectMatchingOption(choiceLayout, txt);
                                    }else {
                                        setOptionSelected(txt, isSelected);
                                    }
                                }
                            });
                            choiceLayout.addView(txtOpt);
                        }
                        optionText.setText(newStrBuilder.toString());
                    }
                    break;
                }
                // The judge buttons already have listeners from onCreate; this case only switches
                // which layouts show.
                case "判断":{
                    judgeLayout.setVisibility(View.VISIBLE);
                    optionText.setVisibility(View.GONE);
                    otherLayout.setVisibility(View.GONE);
                    choiceLayout.setVisibility(View.GONE);
                    break;
                }
                default:{//填空题、解决题。根据情况设置是否可以直接输入文本作答题
                    otherLayout.setVisibility(View.VISIBLE);
                    optionText.setVisibility(View.GONE);
                    judgeLayout.setVisibility(View.GONE);
                    choiceLayout.setVisibility(View.GONE);
                    // getCorrectCount picks the answer mode here: 0 shows a text box, 1 shows the
                    // drawing flow with its preview, and other values change neither layout.
                    if(question.getCorrectCount() == 0){
                        inputAnswerLayout.setVisibility(View.VISIBLE);
                        haveClickLayout.setVisibility(View.GONE);
                    }else if(question.getCorrectCount() == 1) {
                        answerPreviewImage.setVisibility(View.VISIBLE);
                        haveClickLayout.setVisibility(View.VISIBLE);
                        inputAnswerLayout.setVisibility(View.GONE);
                        clickToAnswerLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(question.getAnswer())) {
                            File file = new File(question.getAnswer());
                            if(file.exists()){
                                String uri = "file://" + question.getAnswer();
                                imageLoader.displayImage(uri, answerPreviewImage, displayOptions);
                            }
                        }
                        answerPreviewImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent pictureIntent = new Intent(AnswerQuestionActivity.this, ShowPictrueActivity.class);
                                // The path is read when the preview is tapped, so a path set later
                                // by onActivityResult is the one opened.
                                pictureIntent.putExtra("Answer_to_ShowPictrueActivity", question.getAnswer());
                                startActivity(pictureIntent);
                            }
                        });
                        clickToAnswerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent drawIntent = new Intent(AnswerQuestionActivity.this, HomeWorkDrawPictureActivity.class);
                                // Request code 14 is matched in onActivityResult together with
                                // result code 14.
                                startActivityForResult(drawIntent, 14);
                            }
                        });
                    }
                }
            }
        }

        //查看正确答案
        trueAnswerText.setVisibility(View.GONE);
        trueAnswerWebView.setVisibility(View.GONE);
        trueAnswerImage.setVisibility(View.GONE);
        // The answer panel uses the same 0 to 3 scheme as the question body but is keyed by
        // getCorrectCount: 0 plain text, 1 HTML string, 2 image URI, 3 page URL; any other value
        // leaves all three hidden.
        if(!TextUtils.isEmpty(question.getAnalysis())){
            if(question.getCorrectCount() == 0){
                trueAnswerText.setVisibility(View.VISIBLE);
                trueAnswerText.setText(question.getAnalysis());
            }else if(question.getCorrectCount() == 1){
                trueAnswerWebView.setVisibility(View.VISIBLE);
                trueAnswerWebView.loadDataWithBaseURL(null, question.getAnalysis(), "text/html", "utf-8", null);
            }else if(question.getCorrectCount() == 2){
                trueAnswerImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(question.getAnalysis(), trueAnswerImage, displayOptions);
            }else if(question.getCorrectCount() == 3){
                trueAnswerWebView.setVisibility(View.VISIBLE);
                trueAnswerWebView.loadUrl(question.getAnalysis());
            }
        }
        //查看详细分析
        trueAnalysisText.setVisibility(View.GONE);
        trueAnalysisWebView.setVisibility(View.GONE);
        trueAnalysisImage.setVisibility(View.GONE);
        // Same four-way scheme for the detailed analysis, keyed by getWrongCount and fed from
        // getSource.
        if(!TextUtils.isEmpty(question.getSource())){
            if(question.getWrongCount() == 0){
                trueAnalysisText.setVisibility(View.VISIBLE);
                trueAnalysisText.setText(question.getSource());
            }else if(question.getWrongCount() == 1){
                trueAnalysisWebView.setVisibility(View.VISIBLE);
                trueAnalysisWebView.loadDataWithBaseURL(null, question.getSource(), "text/html", "utf-8", null);
            }else if(question.getWrongCount() == 2){
                trueAnalysisImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(question.getSource(), trueAnalysisImage, displayOptions);
            }else if(question.getWrongCount() == 3){
                trueAnalysisWebView.setVisibility(View.VISIBLE);
                trueAnalysisWebView.loadUrl(question.getSource());
            }
        }

        //知识元显示
        knowledgeText.setText(question.getAudioUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a scroll runnable still queued from the analysis toggle so it cannot run after the
        // views are torn down.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the board returns RESULT_CANCELED without data; only its result 14 has a path.
        if(requestCode == 14 && resultCode == 14){
            // The new path replaces any earlier answer on the question; the preview only updates
            // if the file exists.
            question.setAnswer(data.getStringExtra("HomeWorkDrawPictureActivity_imagePath"));
            if(!TextUtils.isEmpty(question.getAnswer())){
                File file = new File(question.getAnswer());
                if(file.exists()){
                    String uri = "file://" + question.getAnswer();
                    imageLoader.displayImage(uri, answerPreviewImage, displayOptions);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.title_img_back){
            finish();
        }else if(id == R.id.tv_answer_true){
            // The two judge buttons are kept mutually exclusive; tapping the one already selected
            // keeps it selected.
            setOptionSelected(trueAnswerView, true);
            setOptionSelected(falseAnswerView, false);
        }else if(id == R.id.tv_answer_false){
            setOptionSelected(falseAnswerView, true);
            setOptionSelected(trueAnswerView, false);
        }else if(id == R.id.ll_click_fenxi){
            // Each tap flips the analysis panel; the label colour and arrow icon follow its state.
            if(analysisLayout.getVisibility() == View.GONE){
                analysisLayout.setVisibility(View.VISIBLE);
                analysisText.setTextColor(getResources().getColor(R.color.blue_txt_zw));
                analysisImage.setImageResource(R.drawable.ic_test_answer_sel);
                //滚动到指定位置即箭头图标
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The arrow's top in the scrolled content, across its nested layouts.
                        Rect arrow = new Rect();
                        questionScrollView.offsetDescendantRectToMyCoords(analysisImage, arrow);
                        questionScrollView.smoothScrollTo(0, arrow.top);
                    }
                });
            }else {
                analysisLayout.setVisibility(View.GONE);
                analysisText.setTextColor(getResources().getColor(R.color.txt_nol_zw));
                analysisImage.setImageResource(R.drawable.ic_test_answer_nor);
            }
        }
    }

    /**
     * Builds one option button labelled with a letter; it starts unselected so its tag is always a
     * Boolean, which the option click listener casts without a null check.
     */
    private TextView createOptionView(String text) {
        TextView txtOpt = new TextView(this);
        txtOpt.setText(text);
        txtOpt.setTextColor(getResources().getColor(R.color.blue_txt_zw));
        // Size, text size and margin are raw pixel values, not dp, and are handed to
        // ScreenUtils.scaleView after being set.
        txtOpt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
        txtOpt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams padParam = new LinearLayout.LayoutParams(66, 28);
        padParam.setMargins(0, 0, 32, 0);
        txtOpt.setLayoutParams(padParam);
        ScreenUtils.scaleView(txtOpt);
        setOptionSelected(txtOpt, false);
        return txtOpt;
    }

    /**
     * Matches by label text, so labels must be distinct: the matching button flips its state, so a
     * second tap deselects it, and every other child is cleared. Example: with A selected, tapping
     * B leaves A false and B true.
     */
    private void selectMatchingOption(LinearLayout container, TextView selectedView) {// 选择答案
        int count = container.getChildCount();
        TextView view;
        for (int k = 0; k < count; k++) {
            view = (TextView) container.getChildAt(k);
            if (view.getText().toString().equals(selectedView.getText().toString())) {
                setOptionSelected(view, !(Boolean) view.getTag());
            } else {
                setOptionSelected(view, false);
            }
        }
    }

    /**
     * 用选项的TextView 的backgrond resource 和 tag 来配合显示是否选中选项。
     */
    private void setOptionSelected(TextView optView, boolean selected) {// 设置选择好的答案
        if (selected) { // 选中
            optView.setBackgroundResource(R.drawable.bg_test_choice_sel);
            optView.setTextColor(getResources().getColor(R.color.beige_bg_zw));
            optView.setTag(true);
        } else { // 没有选中
            optView.setBackgroundResource(R.drawable.bg_test_choice_nor);
            optView.setTextColor(getResources().getColor(R.color.blue_txt_zw));
            optView.setTag(false);
        }
    }

    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        // Images are cached in memory only and decoded as RGB_565, which takes two bytes per pixel
        // instead of four for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder() // 显示选项
                .cacheInMemory(true) // 是否保存在内存缓存
                .cacheOnDisk(false) // 是否保存在硬盘缓存
                .considerExifParams(true) // 是否考虑图片的 EXIF 信息
                .bitmapConfig(Bitmap.Config.RGB_565) // 图片配置
                .build(); // 建立一个显示图片的config
        // getInstance returns the process-wide ImageLoader, so the init below configures it for
        // every screen that uses it.
        imageLoader = ImageLoader.getInstance();  // 获取imageLoader实例
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this); // 初始化配置
        imageLoader.init(configuration); // 配置到ImageLoader中
    }
}
