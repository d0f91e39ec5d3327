/*
 * Shows one stored wrong-answer record for review: the question's local HTML page in a WebView,
 * its objective options as buttons that cannot be clicked, and a PaintView for handwriting and
 * inserted photos. The PaintView's background is the saved note image, or the original answer
 * image when no note file exists. onCreate looks the record up in DataRepository by assignment,
 * session user and question id, and finishes at once when there is none. The package-level static
 * helpers take the activity as an argument and share its fields: dragTop and bottomBarHeight
 * recorded by initPaintLayout, answerHidden with the saved visibilities, and subIndex for cloze
 * questions. Saving sends handler message 1, exports the drawing on the UI thread, then starts
 * SaveAndFinishRunnable on a new thread.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.ui.answer.cropPic.CropPicActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;
import com.mirodor.classmate.zuoyeben.ui.widget.ProgressDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 浏览一道错题：题目页面、原作答图片上的笔记，可手写、插入图片，保存后返回
 */
public class BrowseActivity extends Activity {

    static final String TAG = "ASM-" + BrowseActivity.class.getSimpleName();

    AssignmentRecord question;
    DataRepository answerRepository;
    Handler handler = new BrowseDialogHandler(this);
    Dialog progressDialog;

    // 题目区、拖动条和选项区
    LinearLayout questionInfoLayout;
    LinearLayout dragLayout;
    LinearLayout multAnswerLayout;
    /**
     * Top of multAnswerLayout, recorded by initPaintLayout. The expand steps derive their stops
     * from it (half of it, and it minus half the drag bar), so until it is recorded it is 0 and
     * the stops are 0 or negative.
     */
    int dragTop;
    int bottomBarHeight;
    /**
     * True only after expandDown moved the bar to its bottom stop; refreshAnswerView checks it so
     * rebuilt options stay hidden.
     */
    boolean answerHidden = false;
    private View bottomBar;
    private WebView questionWebView;
    private LinearLayout objAnswerLayout;
    private LinearLayout multChoiceLayout;
    private TextView subNumView;
    /**
     * Written by hideAnswerArea and read back by showAnswerArea. Before any hide they hold 0,
     * which is View.VISIBLE.
     */
    private int savedObjAnswerVisibility, savedMultAnswerVisibility;

    /**
     * Zero-based sub-question of a cloze ("3") question. Its label shows subIndex + 1, and its
     * answer letter is the character at subIndex of objAnswer.
     */
    int subIndex;
    View operationModeButton;

    // 手写区
    PaintView paintView;
    ScrollView paintScrollView;
    /**
     * Set on the UI thread just before the save thread starts, so the thread reads a finished
     * export.
     */
    Bitmap editBitmap;

    PopupWindow penSetPopup;
    private RadioGroup shapeGroup;

    // 读取图片文件，没有或读不出时为 null
    private static Bitmap decodeBitmap(String path) {
        // try-with-resources closes the stream whether or not decoding succeeds. A missing file
        // throws FileNotFoundException, which is an IOException, so it also yields null;
        // decodeStream itself returns null for data it cannot decode.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Skips null and already recycled bitmaps, so a second call on the same bitmap has no effect.
     */
    static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // 设置题目区高度，拖动条随之移动
    static void setPaintAreaHeight(BrowseActivity activity, int height) {
        // The WebView gets the target minus its own top inside questionInfoLayout, so whatever
        // sits above it still fits. For example, height 600 with the WebView at top 80 gives it
        // 520, and the whole info area 600.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.questionWebView.getLayoutParams();
        layoutParams.height = height - activity.questionWebView.getTop();
        activity.questionWebView.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) activity.questionInfoLayout.getLayoutParams();
        layoutParams.height = height;
        activity.questionInfoLayout.setLayoutParams(layoutParams);
    }

    // 记录选项区的位置和底栏高度
    static void initPaintLayout(BrowseActivity activity) {
        // getTop and getHeight report 0 until the views have been laid out, so this records real
        // values only when it runs after a layout pass.
        activity.dragTop = activity.multAnswerLayout.getTop();
        activity.bottomBarHeight = activity.bottomBar.getHeight();
    }

    // 拖动条逐级下移：半高、选项区上方、底栏上方
    static void expandDown(BrowseActivity activity) {
        // There are three stops from the top: half of dragTop, dragTop minus half the bar height,
        // and the screen height minus the bar and bottom bar heights. With dragTop 800, a 40 px
        // bar, a 1280 px screen and an 80 px bottom bar, the stops are 400, 780 and 1160. A top of
        // 300 moves to 400, and 500 moves to 780. A top of 790 hides the options and moves to
        // 1160. At 1160 or lower, nothing happens.
        int top = activity.dragLayout.getTop();
        int half = activity.dragTop / 2;
        int aboveAnswers = activity.dragTop - activity.dragLayout.getHeight() / 2;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Measured from the full display height. onCreate requests no title bar, so that bar takes
        // no room.
        int target = metrics.heightPixels - activity.dragLayout.getHeight() - activity.bottomBarHeight;
        if (top < half) {
            target = half;
        } else if (top < aboveAnswers) {
            target = aboveAnswers;
        } else {
            if (top >= target)
                return;
            activity.hideAnswerArea();
        }
        setPaintAreaHeight(activity, target);
    }

    // 拖动条逐级上移：选项区上方、半高、顶部
    static void expandUp(BrowseActivity activity) {
        // Walks the same stops upward. From above 780 it moves to 780, from 401 to 780 it moves to
        // 400, and from 1 to 400 it moves to 0. At 0 or above the screen top it does nothing. With
        // the example stops, 1160 goes to 780, 600 goes to 400 and 400 goes to 0.
        int top = activity.dragLayout.getTop();
        int half = activity.dragTop / 2;
        int aboveAnswers = activity.dragTop - activity.dragLayout.getHeight() / 2;
        int target = half;
        if (top > aboveAnswers) {
            target = aboveAnswers;
        } else if (top <= half) {
            if (top <= 0)
                return;
            target = 0;
        }
        // Any upward step brings the options back, so they are visible at every stop except the
        // bottom one.
        if (activity.answerHidden)
            activity.showAnswerArea();
        setPaintAreaHeight(activity, target);
    }

    private void hideAnswerArea() {
        // The visibilities are saved before hiding, so showAnswerArea restores what the question
        // type chose. objAnswerLayout becomes GONE, while multAnswerLayout stays INVISIBLE and
        // keeps its space.
        answerHidden = true;
        savedObjAnswerVisibility = objAnswerLayout.getVisibility();
        savedMultAnswerVisibility = multAnswerLayout.getVisibility();
        objAnswerLayout.setVisibility(View.GONE);
        multAnswerLayout.setVisibility(View.INVISIBLE);
    }

    void showAnswerArea() {
        answerHidden = false;
        objAnswerLayout.setVisibility(savedObjAnswerVisibility);
        multAnswerLayout.setVisibility(savedMultAnswerVisibility);
    }

    /**
     * 显示选项：单选"1"、多选"2"、完形"3"（第 subIndex 小题）；showAnswer 时勾选正确答案。
     * 选项只用于查看，不可点击。
     */
    static void refreshAnswerView(BrowseActivity activity, boolean showAnswer) {
        // Rebuilds the option row from scratch on every call. The letters start at 'A' (65), so an
        // optionsNum of 4 gives A to D and 0 gives no buttons; a non-numeric optionsNum makes
        // parseInt throw NumberFormatException. The answer is trimmed first. Single choice checks
        // the letter equal to the whole answer; multiple choice checks every letter contained in
        // it, so "ACD" checks A, C and D.
        AssignmentRecord question = activity.question;
        String type = question.getQuestionType();
        String answer = question.getObjAnswer().trim();
        int optionCount = Integer.parseInt(question.getOptionsNum());

        if (type.equals("1")) {
            activity.objAnswerLayout.setVisibility(View.VISIBLE);
            activity.multAnswerLayout.setVisibility(View.INVISIBLE);
            activity.objAnswerLayout.removeAllViews();
            RadioGroup answersLine = new RadioGroup(activity);
            answersLine.setOrientation(RadioGroup.HORIZONTAL);
            for (int i = 0; i < optionCount; i++) {
                String letter = String.valueOf((char) (65 + i));
                RadioButton rb = new RadioButton(activity);
                answersLine.addView(rb, new LinearLayout.LayoutParams(AppUtils.dipToPx(activity, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                rb.setText(letter);
                rb.setChecked(showAnswer && answer.equals(letter));
                rb.setClickable(false);
            }
            activity.objAnswerLayout.addView(answersLine);
        } else if (type.equals("2")) {
            activity.objAnswerLayout.setVisibility(View.VISIBLE);
            activity.multAnswerLayout.setVisibility(View.INVISIBLE);
            activity.objAnswerLayout.removeAllViews();
            for (int i = 0; i < optionCount; i++) {
                String letter = String.valueOf((char) (65 + i));
                CheckBox cb = new CheckBox(activity);
                // The check boxes go straight into objAnswerLayout without a group, because
                // several may be checked at once.
                activity.objAnswerLayout.addView(cb, new LinearLayout.LayoutParams(AppUtils.dipToPx(activity, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                cb.setText(letter);
                cb.setChecked(showAnswer && answer.contains(letter));
                cb.setClickable(false);
            }
        } else if (type.equals("3")) {
            activity.objAnswerLayout.setVisibility(View.GONE);
            activity.multAnswerLayout.setVisibility(View.VISIBLE);
            activity.multChoiceLayout.removeAllViews();
            activity.subNumView.setText((activity.subIndex + 1) + ". ");
            RadioGroup answersLine = new RadioGroup(activity);
            answersLine.setOrientation(RadioGroup.HORIZONTAL);
            for (int i = 0; i < optionCount; i++) {
                String letter = String.valueOf((char) (65 + i));
                RadioButton rb = new RadioButton(activity);
                answersLine.addView(rb, new LinearLayout.LayoutParams(AppUtils.dipToPx(activity, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                rb.setText(letter);
                // A cloze answer holds one letter per sub-question. With objAnswer "BCA" and
                // subIndex 1, only C is checked. The length test stops substring from throwing
                // when subIndex is past the end; in that case nothing is checked.
                rb.setChecked(showAnswer && activity.subIndex < answer.length()
                        && answer.substring(activity.subIndex, activity.subIndex + 1).equals(letter));
                rb.setClickable(false);
            }
            activity.multChoiceLayout.addView(answersLine);
        } else {
            activity.objAnswerLayout.setVisibility(View.GONE);
            activity.multAnswerLayout.setVisibility(View.INVISIBLE);
        }
        // 选项区收起时，记下这道题的显示状态，展开时恢复
        if (activity.answerHidden)
            activity.hideAnswerArea();
    }

    // 切回画笔：不选图形，自由书写
    static void selectPenMode(BrowseActivity activity) {
        // Clearing the shape group leaves no shape selected in the popup, which matches the CURVE
        // tool set next.
        activity.shapeGroup.clearCheck();
        activity.paintView.setTool(ShapeType.CURVE);
    }

    /**
     * Distance between the first two pointers; the event needs at least two pointers, or getX(1)
     * throws. Pointers at (0,0) and (30,40) give 50.
     */
    static float getFingerSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Average of the first two pointers, so (0,0) and (30,40) give (15,20).
     */
    static PointF getMidPoint(MotionEvent event) {
        return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    // 图片在浮层中显示的区域：左、上，centerX/centerY 为右、下边
    static ImagePosition getImagePosition(BrowseActivity activity, ImageView imageView) {
        // Reads only the translation and scale entries of the image matrix. A 200×100 drawable at
        // scale 1.5 with translation (10,20) gives left 10, top 20, right 310 and bottom 170.
        // Without a drawable the size is 0, so the right and bottom edges equal the left and top.
        ImagePosition position = new ImagePosition(activity);
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        Drawable drawable = imageView.getDrawable();
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        position.leftMargin = values[Matrix.MTRANS_X];
        position.topMargin = values[Matrix.MTRANS_Y];
        position.centerX = position.leftMargin + width * values[Matrix.MSCALE_X];
        position.centerY = position.topMargin + height * values[Matrix.MSCALE_Y];
        return position;
    }

    // 剪裁后的图片浮在界面上，可拖动缩放，然后插入到手写区
    private void showInsertImage(Bitmap bitmap) {
        // The overlay is added directly to the WindowManager as its own window, not into the
        // activity's layout. The insert and cancel listeners receive the window manager, the
        // overlay and the bitmap, so they are what take the overlay down again.
        WindowManager windowManager = getWindowManager();
        View overlay = LayoutInflater.from(this).inflate(R.layout.view_browse_insert, null);
        ImageView imageView = (ImageView) overlay.findViewById(R.id.iv_vbi_image);
        LinearLayout buttons = (LinearLayout) overlay.findViewById(R.id.ln_vbi_buttons);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttons.getLayoutParams();
        imageView.setOnTouchListener(new ImageZoomTouchListener(this, imageView, params, buttons));
        overlay.findViewById(R.id.btn_vbi_insert).setOnClickListener(new InsertBitmapClickListener(this, imageView, bitmap, windowManager, overlay));
        overlay.findViewById(R.id.btn_vbi_cancel).setOnClickListener(new ViewRemoveClickListener(this, windowManager, overlay, bitmap));

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A full-screen TYPE_APPLICATION window with no flags takes focus and receives every touch
        // while it is shown, so the activity below cannot be touched.
        windowManager.addView(overlay, windowParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the CropPicActivity launch in doBtnAction, which returns the cropped
        // file in the "cropedPath" extra. A cancelled crop, a missing extra or an unreadable file
        // quietly shows nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("cropedPath");
            Bitmap bitmap = path == null ? null : decodeBitmap(path);
            if (bitmap != null) {
                showInsertImage(bitmap);
            }
        }
    }

    public void doBtnAction(View view) {
        switch (view.getId()) {
            case R.id.btn_ab_operationMode:// 显示/隐藏正确答案
                // The button's selected state doubles as the show-answer flag, so each press flips
                // between blank options and the correct answer checked.
                view.setSelected(!view.isSelected());
                refreshAnswerView(this, view.isSelected());
                break;
            case R.id.btn_ab_pen:
                penSetPopup.showAsDropDown(view);
                break;
            case R.id.btn_ab_insertImage:// 拍照剪裁后插入
                startActivityForResult(new Intent(this, CropPicActivity.class), 1);
                break;
            case R.id.btn_ab_save:// 保存笔记并返回
                // Message 1 is sent and the drawing is exported before the thread starts, so the
                // runnable never sees editBitmap unset.
                handler.sendEmptyMessage(1);
                editBitmap = paintView.exportBitmap();
                new Thread(new SaveAndFinishRunnable(this)).start();
                break;
            default:
                break;
        }
    }

    private void initPenPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_popup_pen, null);
        // The last argument makes the popup focusable. On older Android releases, setting a
        // background drawable is also what lets it close on a touch outside it.
        penSetPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        penSetPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

        LinearLayout penOptions = (LinearLayout) view.findViewById(R.id.ln_vpp_penOptions);
        RadioGroup eraserGroup = (RadioGroup) view.findViewById(R.id.rg_vpe_eraserSize);
        LinearLayout clearOptions = (LinearLayout) view.findViewById(R.id.ln_vpp_clear);
        ((RadioGroup) view.findViewById(R.id.rg_vpp_toolMode)).setOnCheckedChangeListener(new ToolModeCheckListener(this, penOptions, eraserGroup, clearOptions));
        ((RadioGroup) view.findViewById(R.id.rg_vpp_color)).setOnCheckedChangeListener(new ColorCheckedListener(this));
        ((RadioGroup) view.findViewById(R.id.rg_vpp_size)).setOnCheckedChangeListener(new SizeCheckedListener(this));
        // Unlike the other groups, this one is kept in a field because selectPenMode clears it
        // later.
        shapeGroup = (RadioGroup) view.findViewById(R.id.rg_vpp_shape);
        shapeGroup.setOnCheckedChangeListener(new ShapeCheckedListener(this));
        eraserGroup.setOnCheckedChangeListener(new PenSizeCheckListener(this));
        view.findViewById(R.id.btn_vpp_clearOk).setOnClickListener(new DismissPopupClickListener(this));
        view.findViewById(R.id.btn_vpp_clearCancel).setOnClickListener(new BrowseDismissClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 拖动条和浮层按屏幕坐标计算，界面不带标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String questionId = getIntent().getStringExtra("questionId");
        String assignmentId = getIntent().getStringExtra("assignmentId");
        answerRepository = new DataRepository(this);
        // The lookup uses the session's user id, so only that user's stored records can open here.
        question = answerRepository.findUserError(assignmentId, UserSession.getInstance().getUserId(), questionId);
        // With no record the activity finishes before setContentView and before any view field is
        // set. onDestroy's null check on paintView covers this path.
        if (question == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_browse);
        progressDialog = new ProgressDialogBuilder(this).setTitle(getString(R.string.processing_info)).create();

        bottomBar = findViewById(R.id.ll_ab_bottomBar);
        operationModeButton = findViewById(R.id.btn_ab_operationMode);
        objAnswerLayout = (LinearLayout) findViewById(R.id.ln_ab_objAnswer);
        multAnswerLayout = (LinearLayout) findViewById(R.id.ln_ab_objMultAnswer);
        multChoiceLayout = (LinearLayout) findViewById(R.id.ln_ab_objMultChoice);
        subNumView = (TextView) findViewById(R.id.tv_ab_subNum);
        findViewById(R.id.btn_ab_prevSub).setOnClickListener(new PrevPageClickListener(this));
        findViewById(R.id.btn_ab_nextSub).setOnClickListener(new NextPageClickListener(this));

        // 题目
        questionInfoLayout = (LinearLayout) findViewById(R.id.ln_ab_questionInfo);
        questionWebView = (WebView) findViewById(R.id.wv_ab_question);
        questionWebView.setWebViewClient(new BlockNavigationWebViewClient(this));
        questionWebView.loadUrl("file://" + AppUtils.getHtmlPath(question));

        // 手写部分：底图为保存过的笔记，没有时为原作答图片
        LinearLayout paintLayout = (LinearLayout) findViewById(R.id.ln_ab_paint);
        paintView = new PaintView(this);
        // The canvas is as large as the screen and sits inside a ScrollView, so it scrolls when
        // the paint area is shorter.
        paintView.setLayoutParams(new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenHeight));
        paintView.setStrokeWidth(3);
        paintView.setStrokeColor(Color.BLACK);
        paintView.setBrushSize(14);
        paintView.setTool(ShapeType.CURVE);
        // Passes the is_only_pen_input preference, false by default, to the PaintView's touch
        // filter.
        paintView.setTouchFilterEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_only_pen_input", false));
        // Prefers the E path. Only when no file exists there does it use the A path, and if that
        // does not decode either, the background is null.
        String imagePath = AppUtils.getEncryptedPathE(question);
        if (!new File(imagePath).exists()) {
            imagePath = AppUtils.getEncryptedPathA(question);
        }
        paintView.setBackgroundBitmap(decodeBitmap(imagePath));
        paintLayout.addView(paintView);
        paintScrollView = (ScrollView) findViewById(R.id.sv_ab_paint);
        paintView.setListener(new InterceptTouchCallback(this));
        initPenPopup();

        // 拖动
        dragLayout = (LinearLayout) findViewById(R.id.ll_ab_drag);
        dragLayout.setOnTouchListener(new ToolbarDragTouchListener(this));
        findViewById(R.id.iv_ab_expand_up).setOnTouchListener(new ToolbarExpandTouchListener(this));
        findViewById(R.id.iv_ab_expand_down).setOnTouchListener(new ToolbarExpandTouchListener(this));

        // The first render leaves every option unchecked.
        refreshAnswerView(this, false);
        // Global layout callbacks run after a layout pass, when getTop and getHeight return real
        // positions.
        multAnswerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ToolbarLayoutListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate returns before creating paintView when no record is found, hence the null
        // check.
        if (paintView != null)
            paintView.recycleBitmaps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.syncLanguage(this);
    }
}
