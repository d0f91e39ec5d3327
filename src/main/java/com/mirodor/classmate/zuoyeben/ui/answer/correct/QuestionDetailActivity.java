/*
 * Shows one graded question read-only: the question page in a WebView, the student's handwriting
 * image in a PaintView with touch disabled, score and correct-answer text, and the student's
 * choices rebuilt as disabled radio buttons or checkboxes. onCreate loads the assignment and
 * question summaries through DataRepository and closes the screen at once if either is missing.
 * showCurrentQuestion is the one place that rebuilds the choice rows; the prev and next listeners
 * change subIndex and call it again. moveDragBarUp and moveDragBarDown move the split between the
 * question panel and the answer area through fixed stops, hiding or restoring the answer rows as
 * they go.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 显示一道题目的具体信息
 */
public class QuestionDetailActivity extends Activity {

    /**
     * Log tag, also used by NextClickListener and PrevClickListener.
     */
    static final String TAG = "ASM-" + QuestionDetailActivity.class.getSimpleName();

    private Button prevButton, nextButton;

    private LinearLayout objAnswerLayout;
    LinearLayout objMultAnswerLayout;
    private LinearLayout objMultChoiceLayout;
    private TextView subNumView;
    /**
     * Zero-based index of the cloze sub-question being shown. It is package-visible so the prev
     * and next listeners can change it.
     */
    int subIndex;

    private TextView scoreInfoView;
    private TextView myScoreView;
    private TextView correctAnswerView;

    private ImageView expandUpView, expandDownView;
    private TextView numInfoView;

    private LinearLayout paintLayout;
    private PaintView paintView;

    private WebView questionWebView;
    ScrollView paintScrollView;

    private Homework assignment;
    List<QuestionSummary> questions;
    private String assignmentId, classId, tokenId;
    private UserSession session;
    /**
     * Position of the shown question in questions, taken from the "currentIndex" intent extra,
     * which defaults to 0.
     */
    int currentIndex;
    private int questionCount;
    private Boolean loaded = true;

    /**
     * True while collapseAnswers has hidden the answer rows. restoreAnswers clears it and puts
     * back the saved visibilities.
     */
    boolean answersCollapsed = false;
    View bottomBar;
    /**
     * Filled by recordLayoutPositions. dragTop is the top of the cloze answer block and is the
     * reference point for every drag stop.
     */
    int bottomBarHeight;
    int dragTop;
    LinearLayout questionInfoLayout;

    /**
     * Visibilities of the two answer rows as they were when collapseAnswers last ran.
     */
    private int savedObjAnswerVisibility, savedMultAnswerVisibility;

    LinearLayout dragLayout;

    /**
     * height is the target position of the split. The info layout takes that full height, and the
     * WebView takes it minus its own top offset. For example, height 600 with a WebView top of 80
     * gives a 520 px WebView.
     */
    final void setPanelHeight(int height) {
        // 设置题目div高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) questionWebView.getLayoutParams();
        layoutParams.height = height -
                questionWebView.getTop();
        questionWebView.setLayoutParams(layoutParams);

        // 设置说明div高度
        layoutParams = (LinearLayout.LayoutParams) questionInfoLayout.getLayoutParams();
        layoutParams.height = height;
        questionInfoLayout.setLayoutParams(layoutParams);
    }

    /**
     * The tokenId field is filled from getUserId and used as the user key for both repository
     * lookups. The method returns false if the repository throws, if the assignment is null or if
     * the list is empty; a null list throws at size() and also ends in the catch. onCreate then
     * finishes the screen.
     */
    private boolean loadData() {
        // 接收从Activity传递过来的数据
        loaded = true;
        session = UserSession.getInstance();
        assignmentId = getIntent().getStringExtra("assignmentId");
        classId = getIntent().getStringExtra("classId");
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        tokenId = session.getUserId();

        try {
            DataRepository repository = new DataRepository(this);
            assignment = repository.findAssignment(assignmentId, tokenId, classId);
            questions = repository.listQuestionSummaries(assignmentId, tokenId);
            questionCount = questions.size();
            return assignment != null && questions != null && questionCount != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The option count is parsed from getOptionsNum, and a non-numeric value throws
     * NumberFormatException. Type "1" is single choice, "2" is multiple choice and "3" is cloze;
     * any other type shows no choice rows.
     */
    final void showCurrentQuestion() {
        QuestionSummary question = questions.get(currentIndex);
        int optionCount = Integer.parseInt(question.getOptionsNum());
        String type = questions.get(currentIndex).getQuestionType();

        // 判断按钮的显示
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            // Hides all three rows for question types that have no objective options.
            objAnswerLayout.setVisibility(View.GONE);
            objMultAnswerLayout.setVisibility(View.INVISIBLE);
            objMultChoiceLayout.setVisibility(View.GONE);
            // Collapsing again while already collapsed saves the visibilities just set for this
            // type. A later restoreAnswers then shows the rows this type needs, not those of the
            // previous question.
            if (answersCollapsed)
                collapseAnswers();
        }
        // 获取学生作答选项，进行初始化
        String studentAnswer = questions.get(currentIndex).getStudentObjAnswer();
        // 单选
        if (type.equals("1")) {
            // 显示按钮的内容
            objAnswerLayout.setVisibility(View.VISIBLE);
            objMultAnswerLayout.setVisibility(View.INVISIBLE);
            objMultChoiceLayout.setVisibility(View.GONE);
            if (answersCollapsed)
                collapseAnswers();

            // Old option views are removed first, so repeated calls do not stack rows.
            objAnswerLayout.removeAllViews();
            // 根据题目动态生成选项片元
            RadioGroup answersLine = new RadioGroup(this);
            answersLine.setOrientation(RadioGroup.HORIZONTAL);

            // The buttons are created in one loop and set up in a second. The RadioGroup lets only
            // one of them be checked, and setClickable(false) keeps them display-only.
            final RadioButton[] radioButtons = new RadioButton[optionCount];
            for (int i = 0; i < optionCount; i++) {
                final RadioButton rb = new RadioButton(this);
                answersLine.addView(rb);
                radioButtons[i] = rb;
            }
            for (int i = 0; i < optionCount; i++) {
                // (char)(65 + i) gives 'A', 'B' and so on, so option 0 is A. A single-choice
                // answer checks a button only on an exact match: "B" checks the second button,
                // while "AB" checks none.
                String letter = String.valueOf((char) (65 + i));
                if (studentAnswer.equals(letter)) {
                    radioButtons[i].setChecked(true);
                }
                radioButtons[i].setClickable(false);
                radioButtons[i].setText(letter);
                radioButtons[i].setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dipToPx(QuestionDetailActivity.this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            objAnswerLayout.addView(answersLine);
        }
        // 多选
        else if (type.equals("2")) {
            // 显示按钮的内容
            objAnswerLayout.setVisibility(View.VISIBLE);
            objMultAnswerLayout.setVisibility(View.INVISIBLE);
            objMultChoiceLayout.setVisibility(View.GONE);
            if (answersCollapsed)
                collapseAnswers();

            objAnswerLayout.removeAllViews();
            // 根据题目动态生成选项片元
            for (int i = 0; i < optionCount; i++) {
                final CheckBox cb = new CheckBox(this);
                objAnswerLayout.addView(cb);
                String letter = String.valueOf((char) (65 + i));
                cb.setText(letter);
                cb.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dipToPx(QuestionDetailActivity.this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                // Uses contains, so the answer "CA" checks both A and C, and the order of the
                // letters does not matter.
                if (studentAnswer.contains(letter))
                    cb.setChecked(true);
                cb.setClickable(false);
            }
        }
        // 完形填空
        else if (type.equals("3")) {
            // 显示按钮的内容
            objAnswerLayout.setVisibility(View.GONE);
            objMultAnswerLayout.setVisibility(View.VISIBLE);
            objMultChoiceLayout.setVisibility(View.VISIBLE);
            if (answersCollapsed)
                collapseAnswers();

            objMultChoiceLayout.removeAllViews();
            // 显示子题号
            subNumView.setText((subIndex + 1) + ". ");

            // 根据题目动态生成选项片元
            int subQuestionLength = question.getDescription().trim().trim().length();
            // The number of sub-questions is the length of the trimmed description, the same rule
            // NextClickListener uses to find the last sub-question.
            RadioGroup cz_answersLine = new RadioGroup(this);
            cz_answersLine.setOrientation(RadioGroup.HORIZONTAL);

            final RadioButton[] cz_radioButtons = new RadioButton[optionCount];
            for (int i = 0; i < optionCount; i++) {
                final RadioButton rb = new RadioButton(this);
                cz_answersLine.addView(rb);
                cz_radioButtons[i] = rb;
            }
            for (int i = 0; i < optionCount; i++) {
                String letter = String.valueOf((char) (65 + i));
                // A missing answer, or one shorter than the sub-question count, is replaced by one
                // '?' per sub-question and written back to the summary. For example, 4
                // sub-questions with the answer "AB" give "????". After that the length matches
                // the count, so later loop passes skip this step.
                if (studentAnswer == null || studentAnswer == "" || studentAnswer == "0"
                        || studentAnswer.length() < subQuestionLength) {
                    studentAnswer = "";
                    for (int k = 0; k < subQuestionLength; k++) {
                        studentAnswer += "?";
                    }
                    question.setStudentObjAnswer(studentAnswer);
                }
                Log.i(TAG, "studentObjAnswer: " + studentAnswer);

                // An answer made only of '?' means nothing was answered, and no button is checked.
                // Otherwise the character at subIndex is compared with each letter: "A?C?" at
                // subIndex 2 checks C, and at subIndex 1 the '?' matches no letter.
                if (!studentAnswer.replace("?", "").equals("")) {
                    try {
                        // 子题序号越界时抛异常
                        String tt = studentAnswer.substring(subIndex, subIndex + 1);
                        if (tt.equals(letter)) {
                            cz_radioButtons[i].setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                cz_radioButtons[i].setClickable(false);
                cz_radioButtons[i].setText(letter);
                cz_radioButtons[i].setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dipToPx(QuestionDetailActivity.this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            objMultChoiceLayout.addView(cz_answersLine);

        }
    }

    /**
     * The current visibilities are saved before hiding. objAnswerLayout becomes GONE and releases
     * its space, while objMultAnswerLayout becomes INVISIBLE and keeps its space.
     */
    final void collapseAnswers() {
        answersCollapsed = true;
        savedObjAnswerVisibility = objAnswerLayout.getVisibility();
        savedMultAnswerVisibility = objMultAnswerLayout.getVisibility();
        objAnswerLayout.setVisibility(View.GONE);
        objMultAnswerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts back the visibilities saved by the last collapseAnswers; it is only meaningful after
     * that call.
     */
    final void restoreAnswers() {
        answersCollapsed = false;
        objAnswerLayout.setVisibility(savedObjAnswerVisibility);
        objMultAnswerLayout.setVisibility(savedMultAnswerVisibility);
    }

    // 记录完形选项区的位置和底栏高度
    final void recordLayoutPositions() {
        // getTop and getHeight return 0 before the first layout pass. Reading them too early would
        // collapse all the drag stops to about 0.
        dragTop = objMultAnswerLayout.getTop();
        bottomBarHeight = bottomBar.getHeight();
    }

    // 拖动条逐级下移：半高、选项区上方、底栏上方
    final void moveDragBarDown() {
        // The three stops are half = dragTop/2, aboveAnswers = dragTop minus half the bar height,
        // and bottom = screen height minus the bar and the bottom bar. With dragTop 800, bar 40,
        // screen 1920 and bottom bar 120 they are 400, 780 and 1760. From 100 the bar moves to 400
        // and from 500 to 780. From 900 it hides the answers and moves to 1760, and at 1760 or
        // lower it does nothing.
        int top = dragLayout.getTop();
        int half = dragTop / 2;
        int aboveAnswers = dragTop - dragLayout.getHeight() / 2;
        // The screen height in pixels comes from the default display's DisplayMetrics.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int target = metrics.heightPixels - dragLayout.getHeight() - bottomBar.getHeight();
        if (top < half) {
            target = half;
        } else if (top < aboveAnswers) {
            target = aboveAnswers;
        } else {
            if (top >= target)
                return;
            collapseAnswers();
        }
        setPanelHeight(target);
    }

    // 拖动条逐级上移：选项区上方、半高、顶部
    final void moveDragBarUp() {
        // Uses the same stops as moveDragBarDown. With the example values, 1760 moves up to 780,
        // 600 moves to 400 (the default target) and 300 moves to 0; at 0 or above nothing happens.
        // Every stop above the bottom shows the answer rows, so each move restores them if they
        // are hidden.
        int top = dragLayout.getTop();
        int half = dragTop / 2;
        int aboveAnswers = dragTop - dragLayout.getHeight() / 2;
        int target = half;
        if (top > aboveAnswers) {
            if (answersCollapsed)
                restoreAnswers();
            target = aboveAnswers;
        } else if (top > half) {
            if (answersCollapsed)
                restoreAnswers();
        } else {
            if (top <= 0)
                return;
            if (answersCollapsed)
                restoreAnswers();
            target = 0;
        }
        setPanelHeight(target);
    }

    /**
     * Returning false reports that the activity did not consume touches that reached it. Dragging
     * is handled by the listeners attached to the individual views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Public with a single View parameter, the signature an XML android:onClick handler needs.
     */
    public void doBtnAction(View view) {
        switch (view.getId()) {
            case R.id.ll_aqd_statistics:// 成绩统计按钮
                if (!AppUtils.isRepeatedClick500ms()) {
                    String assignmentId = assignment.getAssignmentId();
                    String classId = assignment.getClassId();
                    String fromUserId = assignment.getFromUserId();
                    String studentId = assignment.getUserId();
                    String tokenId = session.getTokenId();
                    String lang = AppUtils.getLanguage(this);
                    // Opens the server's statistics page in WebViewActivity. The assignment's ids,
                    // the session token and the app language are passed as query parameters.
                    String url = MyApplication.getServerUrl() + "/cloudmate/AssignmentStatistics.action?assignmentStatisticsOfStudent=" + "&assignmentId=" + assignmentId + "&classId=" + classId + "&fromUserId=" + fromUserId + "&studentId=" + studentId + "&lang=" + lang + "&fromMoblie=1&tokenId=" + tokenId;
                    Intent intent = new Intent();
                    intent.setClass(QuestionDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            // Tapping the question info area does nothing.
            case R.id.ln_aqd_questionInfo:// 试题概览
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is loaded before setContentView, so a bad intent or an empty question list closes
        // the screen without inflating the layout.
        if (!loadData()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_question_detail);
        bottomBar = findViewById(R.id.rl_aqd_bottomBar);

        // 初始化“下一步/前一布”按钮
        objAnswerLayout = findViewById(R.id.ln_aqd_objAnswer);
        objMultAnswerLayout = findViewById(R.id.ln_aqd_objMultAnswer);
        objMultChoiceLayout = findViewById(R.id.ln_aqd_objMultChoice);
        nextButton = findViewById(R.id.ib_aqd_nextSub);
        prevButton = findViewById(R.id.ib_aqd_preSub);
        subNumView = findViewById(R.id.tv_aqd_subNum);
        nextButton.setOnClickListener(new NextClickListener(this));
        prevButton.setOnClickListener(new PrevClickListener(this));
        // 成绩查询
        scoreInfoView = findViewById(R.id.tv_aqd_scoreInfo);
        myScoreView = findViewById(R.id.tv_aqd_myScoreInfo);
        correctAnswerView = findViewById(R.id.tv_aqd_correctAnswer);

        // 题目上下箭头
        expandUpView = findViewById(R.id.iv_aqd_expand_up);
        expandDownView = findViewById(R.id.iv_aqd_expand_down);

        // 题号显示
        numInfoView = findViewById(R.id.tv_aqd_numInfo);

        questionInfoLayout = findViewById(R.id.ln_aqd_questionInfo);

        // 手写部分
        paintLayout = findViewById(R.id.paintLayout);
        // The PaintView is sized to the full screen and has touch disabled, so handwriting is
        // shown but cannot be edited. The saved answer image becomes its background further down.
        paintView = new PaintView(this);
        paintView.setLayoutParams(new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenHeight));
        paintView.setStrokeWidth(3);
        paintView.setStrokeColor(Color.BLACK);
        paintView.setTool(ShapeType.DEFAULT);
        paintView.setTouchDisabled(true);
        paintLayout.addView(paintView);

        // 设置题目区域的尺寸
        questionWebView = (WebView) findViewById(R.id.wv_aqd_question);
        questionWebView.setWebViewClient(new QuestionWebViewClient(this));

        // 添加对滚动事件监听
        paintScrollView = (ScrollView) findViewById(R.id.sv_aqd_paint);
        QuestionDetailHandwriteListener listener = new QuestionDetailHandwriteListener(this);
        paintView.setListener(listener);

        // 拖动
        dragLayout = findViewById(R.id.ll_aqd_drag);
        dragLayout.setOnTouchListener(new QuestionDetailDragListener(this));

        expandUpView.setOnTouchListener(new QuestionDetailTouchListener(this));
        expandDownView.setOnTouchListener(new QuestionDetailTouchListener(this));

        // 设置小题得分信息
        QuestionSummary question = questions.get(currentIndex);
        // English text is used only when the locale's language is English; every other locale gets
        // the Chinese strings. For example, English with 5 points out of 100 gives "Points:5
        // (Total:100)". The correct answer is shown only when getObjAnswer is non-empty.
        Configuration config = getResources().getConfiguration();
        String scoreInfoString = "", accuracyInfoString = "", myScoreString = "";
        if (config.locale != null && Locale.ENGLISH.getLanguage().equals(config.locale.getLanguage())) {
            scoreInfoString = "Points:" + question.getScore() + "   (Total:" + assignment.getScore() + ")";
            if (!question.getObjAnswer().equals(""))// 设置正确答案
                accuracyInfoString = "Correct Answer:" + question.getObjAnswer();

        } else {
            scoreInfoString = "本卷总分" + assignment.getScore() + "分，本题" + question.getScore() + "分。";
            if (!question.getObjAnswer().equals(""))
                accuracyInfoString = "正确答案:" + question.getObjAnswer();
        }
        myScoreString = question.getStudentScore();

        // The scores are compared as strings, so the text turns red only when the student's score
        // string equals the question's score string exactly.
        if (myScoreString.equals(question.getScore()))
            myScoreView.setTextColor(Color.RED);
        else
            myScoreView.setTextColor(Color.WHITE);
        scoreInfoView.setText(scoreInfoString);
        myScoreView.setText(myScoreString);
        correctAnswerView.setText(accuracyInfoString);

        // 设置题号
        int index = currentIndex;
        // The position is shown 1-based; for example, currentIndex 2 with 10 questions shows
        // "3/10".
        numInfoView.setText((index + 1) + "/" + questionCount);

        // 设置题目
        String questionWebPath = "file:///" + AppUtils.getOriginalAnswerPath(session.getUserId(), assignmentId)
                + File.separator + assignmentId + File.separator
                + question.getQuestionId() + File.separator + question.getQuestionId() + ".html";
        // The question page is a local HTML file at <original answer
        // dir>/<assignmentId>/<questionId>/<questionId>.html.
        questionWebView.loadUrl(questionWebPath);

        // 需要把图片放入的
        int answerIndex = currentIndex;
        // The handwriting image lives at <answer dir>/<assignmentId>/<questionId>_a.kdl and is
        // read with BitmapFactory.
        String imageFullName = AppUtils.getAnswerPath(session.getUserId(), assignmentId)
                + File.separator + assignmentId + File.separator
                + questions.get(answerIndex).getQuestionId() + "_a.kdl";
        // 判断是否存在该图片
        File imageFile = new File(imageFullName);
        if (imageFile.exists()) {
            Log.d(TAG, "file exists");
            // decodeFile returns null when it cannot decode the file. The background is then
            // cleared, and one more read is tried after one second; a second null leaves the
            // background empty.
            Bitmap bit = BitmapFactory.decodeFile(imageFullName);
            if (bit != null) {
                Log.d(TAG, "bitmap is not null");
                paintView.setBackgroundBitmap(bit);
            } else {
                Log.d(TAG, "bitmap is null");
                paintView.setBackgroundBitmap((Bitmap) null);
                // 再读一次
                try {
                    Thread.sleep(1000L);
                    Bitmap bit0 = BitmapFactory.decodeFile(imageFullName);
                    paintView.setBackgroundBitmap(bit0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "file not exists");
            paintView.setBackgroundBitmap((Bitmap) null);
        }
        // The paint area is scrolled back to the top before the options are built.
        paintScrollView.setScrollY(0);
        // 显示选项
        showCurrentQuestion();

        // 想获取动态生成的完形的整体layout的高度
        objMultAnswerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new QuestionDetailLayoutListener(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // paintView is still null when loadData failed and onCreate finished early, so the bitmaps
        // are recycled only if the view was built.
        if (paintView != null)
            paintView.recycleBitmaps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is synced on every resume.
        AppUtils.syncLanguage(this);
    }

}
