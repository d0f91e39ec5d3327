/*
 * Runs one homework session for the logged-in user. loadData reads the assignment and its question
 * summaries from DataRepository, sorts them and picks the starting index. onCreate then builds the
 * question WebView, the option row, the PaintView and the drag bar, and shows that question.
 * Moving to another question adds the time spent, saves the answer row and, when something was
 * drawn, starts a thread that writes the drawing, setting isNavigating. Handing in goes through
 * exitAnswer, which stops the countdown, saves the page unless reviewing, and starts
 * ExamSubmitTask; isAllAnswered zips the answer directory and uploads it. In mode 0 with a
 * non-negative answerTime, a Timer drives the countdown.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AnswerSubmitter;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.common.ZipUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.ui.answer.correct.CorrectInfoActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.cropPic.CropPicActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;
import com.mirodor.classmate.zuoyeben.ui.widget.CustomDialogBuilder;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * 答题界面。mode 0 答题, 1 回顾 (isSubmit 时仍可交卷), 2 订正一道题 (questionId)。
 * Answers are kept per question in the database, drawings as <questionId>_a.kdl in the answer
 * directory; the hand-in packs that directory with json.ini and uploads it.
 */
public class AnswerActivity extends Activity {

    static final String TAG = "ASM-" + AnswerActivity.class.getSimpleName();

    String assignmentId, classId, userId;
    int mode;
    private boolean isSubmit;
    Homework assignment;
    DataRepository answerStore;
    List<QuestionSummary> questions;
    /**
     * Index into the sorted questions list. showQuestion, saveCurrentAnswer and getAnswerImagePath
     * all read it, and changeQuestion saves the old question before changing it.
     */
    int currentIndex;
    int subIndex;

    // 剩余答题时间(秒), -1 不限时
    volatile int answerTime;
    Handler handler;
    TextView remainTimeText;
    private Timer countdownTimer;
    /**
     * Set once by onTimeOver. It keeps the hand-in from starting twice and stops the back key from
     * opening the save dialog afterwards.
     */
    private boolean timeOver;
    /**
     * elapsedRealtime when the current question was shown or last timed; addElapsedTime adds the
     * difference and restarts from now.
     */
    private long questionShownTime;

    ProgressDialog progressDialog;

    PaintView paintView;
    ScrollView paintScrollView;
    private Bitmap backgroundBitmap;
    PopupWindow popupWindow;
    private RadioGroup shapeGroup;

    private WebView questionWebView;
    private TextView numInfoView;
    private TextView subNumView;
    private Button lastQuestionButton, nextQuestionButton;
    private View bottomBar;
    LinearLayout questionInfoLayout;
    LinearLayout dragLayout;
    LinearLayout objMultAnswerLayout;
    private LinearLayout objAnswerLayout;
    private LinearLayout objMultChoiceLayout;

    /**
     * Recorded by initLayoutMetrics after layout; until then both are 0.
     */
    int dragTopLimit, dragBottomLimit;
    boolean isPanelHidden;
    private int savedObjAnswerVisibility, savedMultAnswerVisibility;

    /**
     * volatile, so a change made on another thread is visible to the UI thread.
     */
    volatile boolean isNavigating;
    boolean isSaving;
    boolean isExiting;

    /**
     * Negative values show as 00:00:00. 3725 seconds gives 01:02:05. Hours are not capped, so
     * 360000 gives 100:00:00. Locale.US keeps the digits ASCII.
     */
    static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** 交卷: 保存当前题, 然后打包上传 */
    static void exitAnswer(AnswerActivity activity) {
        // The countdown stops first so its Timer does not keep ticking during the hand-in. Review
        // mode saves nothing because its inputs cannot be edited. Message 2 is sent before the
        // submit thread starts.
        activity.stopCountdown();
        if (activity.mode != 1) {
            activity.saveCurrentPage();
        }
        activity.handler.sendEmptyMessage(2);
        new Thread(new ExamSubmitTask(activity)).start();
    }

    final void onTimeOver() {
        // Touch is disabled before the hand-in, so no new stroke lands between the timeout and the
        // save.
        if (timeOver) {
            return;
        }
        timeOver = true;
        paintView.setTouchDisabled(true);
        exitAnswer(this);
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /** 保存当前题的答案, 有笔迹时在线程中保存图片 */
    private void saveCurrentPage() {
        // The answer row is written synchronously. The bitmap is taken on the UI thread and passed
        // with currentIndex, so the thread writes to the path of the question that was showing,
        // even after currentIndex has moved on.
        saveCurrentAnswer();
        if (paintView.hasDrawing()) {
            isNavigating = true;
            new Thread(new SaveScreenshotTask(this, currentIndex, paintView.getBitmap())).start();
        }
    }

    final void saveCurrentAnswer() {
        // In mode 2, needCorrect becomes "2" before the write, so every save while correcting
        // marks the question. The row is keyed by question, assignment and user.
        QuestionSummary question = questions.get(currentIndex);
        if (mode == 2) {
            question.setNeedCorrect("2");// 已订正
        }
        answerStore.updateQuestionSummary(question.getQuestionId(), assignmentId, userId, question.toContentValues());
    }

    final void addElapsedTime() {
        // Adds whole seconds since questionShownTime to the stored answerTime string and restarts
        // the clock. A stored "40" and 12.7 s on screen give 12 more seconds and "52". A null or
        // non-numeric stored value makes parseLong throw NumberFormatException, so the total
        // restarts at the seconds just spent. The dropped fraction is lost on every visit.
        long now = SystemClock.elapsedRealtime();
        QuestionSummary question = questions.get(currentIndex);
        long spent = (now - questionShownTime) / 1000;
        long total;
        try {
            total = Long.parseLong(question.getAnswerTime()) + spent;
        } catch (NumberFormatException e) {
            total = spent;
        }
        question.setAnswerTime(String.valueOf(total));
        questionShownTime = now;
    }

    final String getAnswerImagePath(int position) {
        // Gives answerPath/assignmentId/<questionId>_a.kdl, inside the same directory getAnswerDir
        // returns, so the drawings are part of what gets zipped.
        return AppUtils.getAnswerPath(userId, assignmentId) + File.separator + assignmentId
                + File.separator + questions.get(position).getQuestionId() + "_a.kdl";
    }

    private String getAnswerDir() {
        return AppUtils.getAnswerPath(userId, assignmentId) + File.separator + assignmentId;
    }

    /** 将作业及答题信息写入答案目录下的json.ini, in the form that CorrectInfoActivity hands in too */
    final void saveAnswerJson() throws Exception {
        CorrectInfoActivity.saveAnswerJson(assignment, questions, userId);
    }

    /** 打包并上传答案, 成功(resultCode 1)后作业状态为已交 "4" */
    final boolean isAllAnswered() throws Exception {
        // The zip is named after the directory plus "_a.zip" and sits beside it, not inside it, so
        // it does not pack itself. The zip and json.ini are deleted once submitAnswers returns,
        // whatever the response; an exception from zip or upload leaves the method before those
        // deletions.
        String answerDir = getAnswerDir();
        String zipPath = answerDir + "_a.zip";
        ZipUtils.zip(answerDir, zipPath);
        File file = new File(zipPath);
        // Unix seconds, sent with the assignment's begin time.
        String endAnswerTime = String.valueOf(System.currentTimeMillis() / 1000);
        String response = AnswerSubmitter.submitAnswers(UserSession.getInstance().getTokenId(), assignmentId, classId,
                "false", assignment.getBeginAnswerTime(), endAnswerTime, file);
        AppUtils.deleteFile(zipPath);
        AppUtils.deleteFile(answerDir + File.separator + "json.ini");
        Log.d(TAG, "submit|" + response);
        // A null response or a resultCode other than 1 returns false and leaves the status as it
        // was. A body that is not JSON or has no resultCode throws JSONException out of this
        // method.
        if (response != null && new JSONObject(response).getInt("resultCode") == 1) {
            assignment.setStatusId("4");
            answerStore.updateAssignment(assignment.toContentValues(), assignmentId, userId, classId);
            return true;
        }
        return false;
    }

    final void showProgressDialog(String message) {
        // Created on first use and then reused; later calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Not shown while the activity is finishing, since a dialog cannot attach to a window that
        // is going away.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 长时间显示的提示 */
    private void showLongToast(String text, int duration) {
        // ToastShowTask runs at once and then every 3000 ms. ToastCancelTask runs once after
        // duration milliseconds, 6000 from onCreate, and receives the Timer.
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        Timer timer = new Timer();
        timer.schedule(new ToastShowTask(this, toast), 0, 3000);
        timer.schedule(new ToastCancelTask(this, toast, timer), duration);
    }

    final void showPenOptions() {
        // Clearing the shape group leaves no shape selected, matching the CURVE tool set next.
        shapeGroup.clearCheck();
        paintView.setTool(ShapeType.CURVE);
    }

    /** 显示当前题: 题目页面、保存的笔迹和答案选项 */
    private void showQuestion() {
        // Steps in order: counter and navigation buttons, page, canvas, options, then the clock.
        // The page path is originalAnswerPath/assignmentId/questionId/questionId.html.
        QuestionSummary question = questions.get(currentIndex);
        numInfoView.setText((currentIndex + 1) + "/" + questions.size());
        lastQuestionButton.setEnabled(currentIndex > 0);
        nextQuestionButton.setEnabled(currentIndex < questions.size() - 1);

        String questionWebPath = "file:///" + AppUtils.getOriginalAnswerPath(userId, assignmentId)
                + File.separator + assignmentId + File.separator
                + question.getQuestionId() + File.separator + question.getQuestionId() + ".html";
        questionWebView.loadUrl(questionWebPath);

        paintView.clearCanvas();
        // The old background is held here and recycled only after the view has its replacement, so
        // the PaintView never draws a recycled bitmap. A missing drawing file gives a null
        // background.
        Bitmap oldBackground = backgroundBitmap;
        backgroundBitmap = null;
        String imagePath = getAnswerImagePath(currentIndex);
        if (new File(imagePath).exists()) {
            backgroundBitmap = BitmapFactory.decodeFile(imagePath);
        }
        paintView.setBackgroundBitmap(backgroundBitmap);
        recycleBitmap(oldBackground);
        paintView.invalidate();
        paintScrollView.setScrollY(0);

        // Each question opens at its first cloze sub-question.
        subIndex = 0;
        showAnswerInputs();
        // The clock restarts only after the page is rendered, so rendering time is not counted.
        questionShownTime = SystemClock.elapsedRealtime();
    }

    private void changeQuestion(int index) {
        // Out-of-range and same-index requests do nothing, so Previous on the first question or
        // Next on the last is ignored. Review mode skips timing and saving.
        if (index < 0 || index >= questions.size() || index == currentIndex) {
            return;
        }
        if (mode != 1) {
            addElapsedTime();
            saveCurrentPage();
        }
        currentIndex = index;
        showQuestion();
    }

    /** 根据题型生成答案选项: "1" 单选, "2" 多选, "3" 完形 */
    final void showAnswerInputs() {
        // Letters start at 'A', and a non-numeric optionsNum makes parseInt throw. A null student
        // answer is treated as "". Review mode (1) makes every button unclickable. Each branch
        // sets its visibilities before re-hiding, so a hidden panel saves this question type's
        // visibilities.
        QuestionSummary question = questions.get(currentIndex);
        int optionCount = Integer.parseInt(question.getOptionsNum());
        String type = question.getQuestionType();
        String studentAnswer = question.getStudentObjAnswer();
        if (studentAnswer == null) {
            studentAnswer = "";
        }
        boolean editable = mode != 1;

        if (type.equals("1")) {
            objAnswerLayout.setVisibility(View.VISIBLE);
            objMultAnswerLayout.setVisibility(View.INVISIBLE);
            objMultChoiceLayout.setVisibility(View.GONE);
            if (isPanelHidden)
                hideAnswerPanel();
            objAnswerLayout.removeAllViews();
            RadioGroup answersLine = new RadioGroup(this);
            answersLine.setOrientation(RadioGroup.HORIZONTAL);
            for (int i = 0; i < optionCount; i++) {
                String letter = String.valueOf((char) (65 + i));
                RadioButton rb = new RadioButton(this);
                rb.setText(letter);
                answersLine.addView(rb, new LinearLayout.LayoutParams(AppUtils.dipToPx(this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                if (studentAnswer.equals(letter)) {
                    rb.setChecked(true);
                }
                rb.setClickable(editable);
                // The listener is attached after setChecked, so pre-checking the saved answer does
                // not fire it.
                rb.setOnCheckedChangeListener(new AnswerOptionCheckListener(this));
            }
            objAnswerLayout.addView(answersLine);
        } else if (type.equals("2")) {
            objAnswerLayout.setVisibility(View.VISIBLE);
            objMultAnswerLayout.setVisibility(View.INVISIBLE);
            objMultChoiceLayout.setVisibility(View.GONE);
            if (isPanelHidden)
                hideAnswerPanel();
            objAnswerLayout.removeAllViews();
            for (int i = 0; i < optionCount; i++) {
                String letter = String.valueOf((char) (65 + i));
                CheckBox cb = new CheckBox(this);
                cb.setText(letter);
                objAnswerLayout.addView(cb, new LinearLayout.LayoutParams(AppUtils.dipToPx(this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                // Contains-matching: a saved "ACD" checks A, C and D.
                if (studentAnswer.contains(letter)) {
                    cb.setChecked(true);
                }
                cb.setClickable(editable);
                cb.setOnCheckedChangeListener(new AnswerToggleListener(this));
            }
        } else if (type.equals("3")) {
            objAnswerLayout.setVisibility(View.GONE);
            objMultAnswerLayout.setVisibility(View.VISIBLE);
            objMultChoiceLayout.setVisibility(View.VISIBLE);
            if (isPanelHidden)
                hideAnswerPanel();
            objMultChoiceLayout.removeAllViews();
            subNumView.setText((subIndex + 1) + ". ");
            // 完形答案每个子题一个字符, 未答为 "?"
            int subQuestionLength = question.getDescription().trim().length();
            if (studentAnswer.length() < subQuestionLength || studentAnswer.equals("0")) {
                StringBuilder padded = new StringBuilder();
                for (int k = 0; k < subQuestionLength; k++) {
                    padded.append(k < studentAnswer.length() && !studentAnswer.equals("0") ? studentAnswer.charAt(k) : '?');
                }
                studentAnswer = padded.toString();
                question.setStudentObjAnswer(studentAnswer);
            }
            RadioGroup answersLine = new RadioGroup(this);
            answersLine.setOrientation(RadioGroup.HORIZONTAL);
            for (int i = 0; i < optionCount; i++) {
                String letter = String.valueOf((char) (65 + i));
                RadioButton rb = new RadioButton(this);
                rb.setText(letter);
                answersLine.addView(rb, new LinearLayout.LayoutParams(AppUtils.dipToPx(this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                // The length test stops charAt from throwing when subIndex is past the end.
                if (subIndex < studentAnswer.length() && studentAnswer.charAt(subIndex) == letter.charAt(0)) {
                    rb.setChecked(true);
                }
                rb.setClickable(editable);
                rb.setOnCheckedChangeListener(new AnswerCharListener(this));
            }
            objMultChoiceLayout.addView(answersLine);
        } else {
            objAnswerLayout.setVisibility(View.GONE);
            objMultAnswerLayout.setVisibility(View.INVISIBLE);
            objMultChoiceLayout.setVisibility(View.GONE);
            if (isPanelHidden)
                hideAnswerPanel();
        }
    }

    // ---- 题目区与手写区之间的拖动条 ----

    final void initLayoutMetrics() {
        // Both values are 0 before the views are laid out. dragBottomLimit is the bottom bar
        // height plus half the drag bar.
        dragTopLimit = objMultAnswerLayout.getTop();
        dragBottomLimit = bottomBar.getHeight() + dragLayout.getHeight() / 2;
    }

    final void movePanelTo(int y) {
        // y is the bar's centre. With a 40 px bar, y 500 gives a panel height of 480.
        setPanelHeight(y - dragLayout.getHeight() / 2);
    }

    private void setPanelHeight(int height) {
        // Negative heights become 0. The WebView also gets at least 0: height 600 with the WebView
        // at top 80 gives 520, and height 50 gives 0 instead of -30.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) questionWebView.getLayoutParams();
        layoutParams.height = Math.max(0, height - questionWebView.getTop());
        questionWebView.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) questionInfoLayout.getLayoutParams();
        layoutParams.height = height;
        questionInfoLayout.setLayoutParams(layoutParams);
    }

    private void hideAnswerPanel() {
        // The visibilities are saved before hiding, so showAnswerPanel restores what the question
        // type chose. The multi-answer row stays INVISIBLE, keeping its space.
        isPanelHidden = true;
        savedObjAnswerVisibility = objAnswerLayout.getVisibility();
        savedMultAnswerVisibility = objMultAnswerLayout.getVisibility();
        objAnswerLayout.setVisibility(View.GONE);
        objMultAnswerLayout.setVisibility(View.INVISIBLE);
    }

    final void showAnswerPanel() {
        isPanelHidden = false;
        objAnswerLayout.setVisibility(savedObjAnswerVisibility);
        objMultAnswerLayout.setVisibility(savedMultAnswerVisibility);
    }

    // 逐级下移: 半高、选项区上方、底栏上方(隐藏选项区)
    final void expandDown() {
        // There are three stops down the screen. With dragTopLimit 700, a 40 px bar, a 1280 px
        // display and a 60 px bottom bar, they are 350, 680 and 1180. A top of 200 moves to 350,
        // and 500 moves to 680. A top of 690 hides the options and moves to 1180. At 1180 or
        // lower, nothing happens.
        int top = dragLayout.getTop();
        int half = dragTopLimit / 2;
        int aboveAnswers = dragTopLimit - dragLayout.getHeight() / 2;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int target = metrics.heightPixels - dragLayout.getHeight() - bottomBar.getHeight();
        if (top < half) {
            target = half;
        } else if (top < aboveAnswers) {
            target = aboveAnswers;
        } else {
            if (top >= target)
                return;
            hideAnswerPanel();
        }
        setPanelHeight(target);
    }

    // 逐级上移: 选项区上方、半高、顶部
    final void expandUp() {
        // Walks the same stops upward. With stops 350 and 680: 1180 goes to 680, 500 goes to 350,
        // and 350 goes to 0. At 0 or above the screen top it does nothing. Every upward step shows
        // the options again.
        int top = dragLayout.getTop();
        int half = dragTopLimit / 2;
        int aboveAnswers = dragTopLimit - dragLayout.getHeight() / 2;
        int target = half;
        if (top > aboveAnswers) {
            target = aboveAnswers;
        } else if (top <= half) {
            if (top <= 0)
                return;
            target = 0;
        }
        if (isPanelHidden)
            showAnswerPanel();
        setPanelHeight(target);
    }

    // ---- 插入照片 ----

    /** 图片在 ImageView 中显示的区域 */
    final ViewBounds getViewBounds(ImageView imageView) {
        // Uses only the translation and scale of the matrix. A 200×100 drawable at scale 2 with
        // translation (5,10) gives bounds 5, 10, 405 and 210. Without a drawable, right equals
        // left and bottom equals top.
        ViewBounds bounds = new ViewBounds(this);
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        Drawable drawable = imageView.getDrawable();
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        bounds.left = values[Matrix.MTRANS_X];
        bounds.top = values[Matrix.MTRANS_Y];
        bounds.right = bounds.left + width * values[Matrix.MSCALE_X];
        bounds.bottom = bounds.top + height * values[Matrix.MSCALE_Y];
        return bounds;
    }

    final float getSpacing(MotionEvent event) {
        // Distance between pointers 0 and 1, so the event must carry two pointers. (0,0) and
        // (30,40) give 50.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    final PointF getMidPoint(MotionEvent event) {
        return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /** 剪裁后的图片浮在界面上, 可拖动缩放, 然后插入到手写区 */
    private void showClipPicture(Bitmap bitmap) {
        WindowManager windowManager = getWindowManager();
        View buttons = LayoutInflater.from(this).inflate(R.layout.view_clip_picture, null);
        ImageView imageView = (ImageView) buttons.findViewById(R.id.iv_vcp_picture);
        LinearLayout linearLayout = (LinearLayout) buttons.findViewById(R.id.ln_vcp_buttons);
        imageView.setImageBitmap(bitmap);
        // setImageMatrix only takes effect with the MATRIX scale type, so the touch listeners'
        // matrix changes move and scale the picture.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        imageView.setOnTouchListener(new ImageTouchListener(this, imageView, params, linearLayout));
        linearLayout.setOnTouchListener(new ImageMatrixTouchListener(this, imageView, params, linearLayout));
        buttons.findViewById(R.id.btn_vcp_insert).setOnClickListener(new ClipConfirmListener(this, imageView, bitmap, windowManager, buttons));
        buttons.findViewById(R.id.btn_vcp_crop).setOnClickListener(new ClipCropListener(this, imageView, bitmap, windowManager, buttons));
        buttons.findViewById(R.id.btn_vcp_cancel).setOnClickListener(new ClipCancelListener(this, windowManager, buttons, bitmap));
        // The overlay root gets its own click listener, so taps that no child consumes reach
        // ClipDiscardListener.
        buttons.setOnClickListener(new ClipDiscardListener(this, windowManager, buttons, bitmap));

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;
        // A full-screen application window with no flags takes focus and every touch until a
        // listener removes it.
        windowManager.addView(buttons, windowParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the CropPicActivity launch. Unlike a cancelled crop, an unreadable
        // file shows a toast.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("cropedPath");
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.bitmap_load_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            showClipPicture(bitmap);
        }
    }

    // ---- 对话框 ----

    /** 保存并退出 */
    private void showSaveDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.save_exit_info));
        builder.setPositiveButton(getString(R.string.confirm), new SubmitDialogListener(this));
        builder.setNegativeButton(getString(R.string.cancel2), new CancelDialogListener(this));
        builder.create().show();
    }

    /** 交卷 */
    private void showSubmitDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.hand_in_info));
        builder.setPositiveButton(getString(R.string.confirm), new ConfirmExitListener(this));
        builder.setNegativeButton(getString(R.string.cancel2), new DismissDialogListener2(this));
        builder.create().show();
    }

    /** 订正: 保存后退出 */
    private void saveAndFinish() {
        // isExiting lets repeated back or save presses start only one save thread.
        if (isExiting) {
            return;
        }
        isExiting = true;
        new Thread(new SaveAndFinishTask(this)).start();
    }

    public void doBtnAction(View view) {
        switch (view.getId()) {
            case R.id.btn_aa_lastQuestion:
                changeQuestion(currentIndex - 1);
                break;
            case R.id.btn_aa_nextQuestion:
                changeQuestion(currentIndex + 1);
                break;
            case R.id.btn_aa_pen:
                popupWindow.showAsDropDown(view);
                break;
            case R.id.btn_aa_camera:
                // Presses within one second of the last are ignored. The drawing's save thread
                // starts before the crop screen opens.
                if (!AppUtils.isRepeatedClick1s()) {
                    // 拍照前保存当前笔迹
                    new Thread(new SaveBitmapTask(this)).start();
                    startActivityForResult(new Intent(this, CropPicActivity.class), 1);
                }
                break;
            case R.id.btn_aa_save:
                if (mode == 2) {
                    saveAndFinish();
                } else {
                    showSaveDialog();
                }
                break;
            case R.id.btn_aa_submit:
                showSubmitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 0 the back key is always consumed: it asks to save, or does nothing once the
        // time is over and the hand-in has started. Mode 2 saves and finishes. Mode 1 falls
        // through to the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode == 0) {
                if (!timeOver) {
                    showSaveDialog();
                }
                return true;
            } else if (mode == 2) {
                saveAndFinish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean loadData() {
        UserSession session = UserSession.getInstance();
        userId = session.getUserId();
        assignmentId = getIntent().getStringExtra("assignmentId");
        classId = getIntent().getStringExtra("classId");
        // The intent defaults are mode 0, answerTime -1 (no limit) and isSubmit false.
        mode = getIntent().getIntExtra("mode", 0);
        answerTime = getIntent().getIntExtra("answerTime", -1);
        isSubmit = getIntent().getBooleanExtra("isSubmit", false);
        String questionId = getIntent().getStringExtra("questionId");

        answerStore = new DataRepository(this);
        assignment = answerStore.findAssignment(assignmentId, userId, classId);
        questions = answerStore.listQuestionSummaries(assignmentId, userId);
        // A missing assignment or an empty question list makes onCreate finish without building
        // the screen.
        if (assignment == null || questions == null || questions.isEmpty()) {
            return false;
        }
        // Sorts the repository's list in place by QuestionSummary's natural order, so the
        // numbering follows that order, not the database order.
        Collections.sort(questions);
        currentIndex = 0;
        if (mode == 2) {
            // With no match the index stays 0. If several questions share the id, the last one
            // wins.
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getQuestionId().equals(questionId)) {
                    currentIndex = i;
                }
            }
        }
        return true;
    }

    private void initPenPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_popup_pen, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);

        LinearLayout penPanel = (LinearLayout) view.findViewById(R.id.ln_vpp_penOptions);
        RadioGroup eraserGroup = (RadioGroup) view.findViewById(R.id.rg_vpe_eraserSize);
        LinearLayout clearPanel = (LinearLayout) view.findViewById(R.id.ln_vpp_clear);
        ((RadioGroup) view.findViewById(R.id.rg_vpp_toolMode)).setOnCheckedChangeListener(new ToolModeListener(this, penPanel, eraserGroup, clearPanel));
        ((RadioGroup) view.findViewById(R.id.rg_vpp_color)).setOnCheckedChangeListener(new ColorListener(this));
        ((RadioGroup) view.findViewById(R.id.rg_vpp_size)).setOnCheckedChangeListener(new PenSizeListener(this));
        shapeGroup = (RadioGroup) view.findViewById(R.id.rg_vpp_shape);
        shapeGroup.setOnCheckedChangeListener(new ShapeListener(this));
        eraserGroup.setOnCheckedChangeListener(new EraserSizeListener(this));
        view.findViewById(R.id.btn_vpp_clearOk).setOnClickListener(new ClearConfirmListener(this));
        view.findViewById(R.id.btn_vpp_clearCancel).setOnClickListener(new DismissDialogListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes before the handler and views exist; onDestroy's null checks on the dialog and
        // popup cover this path.
        if (!loadData()) {
            finish();
            return;
        }
        handler = new AnswerHandler(this);
        setContentView(R.layout.activity_answer);

        bottomBar = findViewById(R.id.ln_aa_bottomBar);
        remainTimeText = (TextView) findViewById(R.id.tv_aa_remainTime);
        numInfoView = (TextView) findViewById(R.id.tv_aa_numInfo);
        lastQuestionButton = (Button) findViewById(R.id.btn_aa_lastQuestion);
        nextQuestionButton = (Button) findViewById(R.id.btn_aa_nextQuestion);

        objAnswerLayout = (LinearLayout) findViewById(R.id.ln_aa_objAnswer);
        objMultAnswerLayout = (LinearLayout) findViewById(R.id.ln_aa_objMultAnswer);
        objMultChoiceLayout = (LinearLayout) findViewById(R.id.ln_aa_objMultChoice);
        subNumView = (TextView) findViewById(R.id.tv_aa_subNum);
        findViewById(R.id.ib_aa_preSub).setOnClickListener(new PrevQuestionListener(this));
        findViewById(R.id.ib_aa_nextSub).setOnClickListener(new NextQuestionListener(this));

        questionInfoLayout = (LinearLayout) findViewById(R.id.ln_aa_questionInfo);
        questionWebView = (WebView) findViewById(R.id.wv_aa_question);
        questionWebView.setWebViewClient(new UrlBlockingWebViewClient(this));

        // 手写部分
        LinearLayout paintLayout = (LinearLayout) findViewById(R.id.ln_aa_paint);
        paintView = new PaintView(this);
        paintView.setLayoutParams(new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenHeight));
        paintView.setStrokeWidth(3);
        paintView.setStrokeColor(Color.BLACK);
        paintView.setBrushSize(14);
        paintView.setTool(ShapeType.CURVE);
        paintView.setTouchFilterEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_only_pen_input", false));
        paintLayout.addView(paintView);
        paintScrollView = (ScrollView) findViewById(R.id.sv_aa_paint);
        paintView.setListener(new ScrollLockCallback(this));
        initPenPopup();

        // 拖动
        dragLayout = (LinearLayout) findViewById(R.id.ll_aa_drag);
        dragLayout.setOnTouchListener(new DragTouchListener(this));
        findViewById(R.id.iv_aa_expand_up).setOnTouchListener(new ExpandTouchListener(this));
        findViewById(R.id.iv_aa_expand_down).setOnTouchListener(new ExpandTouchListener(this));
        objMultAnswerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new InitialLayoutListener(this));

        if (mode == 1) {
            // 回顾: 只读, 未交上的作业(isSubmit)仍可交卷
            paintView.setTouchDisabled(true);
            findViewById(R.id.btn_aa_pen).setVisibility(View.GONE);
            findViewById(R.id.btn_aa_camera).setVisibility(View.GONE);
            findViewById(R.id.btn_aa_save).setVisibility(View.GONE);
            findViewById(R.id.btn_aa_submit).setVisibility(isSubmit ? View.VISIBLE : View.GONE);
        } else if (mode == 2) {
            // 订正只显示这一道题
            lastQuestionButton.setVisibility(View.GONE);
            nextQuestionButton.setVisibility(View.GONE);
            findViewById(R.id.btn_aa_submit).setVisibility(View.GONE);
        }

        // Shown before the countdown starts, so questionShownTime is set before any tick.
        showQuestion();

        // The countdown runs only when answering with a limit. A limit of 0 sends message 5 at
        // once instead of starting the Timer; otherwise the first tick comes after 1 s and then
        // one every second.
        if (mode == 0 && answerTime >= 0) {
            remainTimeText.setText(formatTime(answerTime));
            if (answerTime == 0) {
                handler.sendEmptyMessage(5);
            } else {
                showLongToast(getString(R.string.remain_time_info, formatTime(answerTime)), 6000);
                countdownTimer = new Timer();
                countdownTimer.schedule(new CountdownTask(this), 1000, 1000);
            }
        } else {
            remainTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.syncLanguage(this);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and the dialog and popup dismissed before super.onDestroy, so no
        // window stays attached to the destroyed activity and the Timer thread does not outlive
        // it.
        stopCountdown();
        dismissProgressDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
