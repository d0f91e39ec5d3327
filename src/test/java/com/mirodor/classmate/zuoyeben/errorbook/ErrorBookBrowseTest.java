/*
 * Robolectric tests of the error book's question screen, BrowseActivity, run with native graphics
 * on a 1280x800 mdpi screen so that view pixels and the saved notes image can be checked at exact
 * coordinates. The browse helper reuses ErrorBookHomeTest to log in, download a question by its
 * key and tap its open button, then builds BrowseActivity from the intent the home screen
 * recorded. One test steps the sub-questions and moves the question panel. One draws notes with
 * the pen popup, inserts a cropped photo, saves, and reads the saved bitmap back pixel by pixel.
 * One runs SyncService twice to check that only notes edited since the last upload are sent.
 */
package com.mirodor.classmate.zuoyeben.errorbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.service.SyncService;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.BrowseActivity;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.cropPic.CropPicActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Browsing a question, writing notes on it and their upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class ErrorBookBrowseTest {
    /**
     * The stub server the tests fill with rows and files before they drive the screens, and read
     * back after an upload.
     */
    private SchoolServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Encodes a solid one-colour bitmap as PNG; PNG is lossless, so the quality value has no
     * effect and the colour comes back exact, which the pixel checks on the saved notes depend on.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Downloads a question of the error book and opens it from its row, as the user does. */
    private static BrowseActivity browse(ECHomeActivity home, String key) {
        // A row's open button only appears once its download has finished, so the download comes
        // first.
        ErrorBookHomeTest.download(home, key);
        ErrorBookHomeTest.pause(2100);                        // the open button takes one tap in 2 s
        ErrorBookHomeTest.row(home, key).findViewById(R.id.ib_vilu_open).performClick();
        // Under Robolectric the tap only records the started intent; the test builds the activity
        // from it, so BrowseActivity gets exactly the extras the home screen put in.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), intent.getComponent().getClassName());
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        // Panel heights and bar positions are zero until a layout pass, and the tests compare
        // them, so the helper returns only once the question panel has a height.
        TestSupport.waitFor("the layout", () -> browse.findViewById(R.id.ln_ab_questionInfo).getHeight() > 0);
        return browse;
    }

    /**
     * Sends one single-pointer event straight to the view, so x and y are in that view's own
     * coordinates; down time and event time are the same instant, and the event goes back to its
     * pool after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down, ten moves and an up; move i lies at fraction i/10 of the way, so a stroke from (50,
     * 200) to (350, 200) moves through x = 80, 110, … 350, the last move landing on the end point.
     */
    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /**
     * The tests read the stored record only after this returns, once the save button has made the
     * screen finish.
     */
    private static void save(BrowseActivity browse) {
        browse.findViewById(R.id.btn_ab_save).performClick();
        TestSupport.waitFor("save and leave", browse::isFinishing);
    }

    @Test
    public void browsesThePageStepsSubQuestionsAndMovesThePanel() {
        // The key is userId followed by questionId, here user 1001 and question 6022.
        BrowseActivity browse = browse(ErrorBookHomeTest.openErrorBook(), "10016022");
        AssignmentRecord question = new DataRepository(app).findUserError("602", "1001", "6022");
        WebView page = browse.findViewById(R.id.wv_ab_question);
        // The page is loaded from a local HTML file at the path AppUtils derives from the stored
        // record.
        assertEquals("file://" + AppUtils.getHtmlPath(question), shadowOf(page).getLastLoadedUrl());

        // the cloze question's sub-questions, with the right answer shown on demand ("AC")
        TextView number = browse.findViewById(R.id.tv_ab_subNum);
        // checked() reads the RadioGroup that is this layout's first child.
        ViewGroup options = browse.findViewById(R.id.ln_ab_objMultChoice);
        assertEquals("1. ", number.getText().toString());
        // The operation mode button makes the screen check the stored answer's options, so
        // sub-question 1 shows A.
        browse.findViewById(R.id.btn_ab_operationMode).performClick();
        assertEquals("A", checked(options));
        browse.findViewById(R.id.btn_ab_nextSub).performClick();
        browse.findViewById(R.id.btn_ab_nextSub).performClick();
        assertEquals("2. ", number.getText().toString());
        assertEquals("C", checked(options));
        browse.findViewById(R.id.btn_ab_prevSub).performClick();
        assertEquals("1. ", number.getText().toString());

        // the question panel: one step up with the arrow, then dragged by the bar
        View panel = browse.findViewById(R.id.ln_ab_questionInfo);
        View bar = browse.findViewById(R.id.ll_ab_drag);
        View answers = browse.findViewById(R.id.ln_ab_objMultAnswer);
        // Before any move, the panel reaches half the drag bar's height above the answer area:
        // with the answers at 400 and a bar 40 high it would be 380.
        assertEquals(answers.getTop() - bar.getHeight() / 2, panel.getHeight());
        View up = browse.findViewById(R.id.iv_ab_expand_up);
        // The arrow is driven by a raw down and up pair, both at (5, 5) inside it.
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        touch(up, MotionEvent.ACTION_UP, 5, 5);
        // One step up leaves the panel at half the answer area's top, e.g. 200 for answers at 400.
        TestSupport.waitFor("the panel step", () -> panel.getHeight() == answers.getTop() / 2);
        // A move on the bar with no down before it; y = 300 in the bar's coordinates gives a panel
        // of 300 less half the bar, e.g. 280 for a bar 40 high.
        touch(bar, MotionEvent.ACTION_MOVE, 100, 300);
        TestSupport.waitFor("the dragged panel", () -> panel.getHeight() == 300 - bar.getHeight() / 2);
    }

    /**
     * Joins the texts of the checked options in their order, so a two-letter answer with both
     * options checked reads "AC"; with none checked it returns the empty string.
     */
    private static String checked(ViewGroup options) {
        RadioGroup group = (RadioGroup) options.getChildAt(0);
        String letters = "";
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton option = (CompoundButton) group.getChildAt(i);
            if (option.isChecked()) {
                letters += option.getText();
            }
        }
        return letters;
    }

    @Test
    public void writesNotesWithThePenPopupInsertsAPhotoAndSaves() throws Exception {
        // the answer that stu1 handed in for 6011 was drawn in green
        String answerFile = "answers/1001/601/6011_a.kdl";
        // The handed-in answer is a 400 by 100 green image, published at the path the answers row
        // points to; the notes are drawn over it, which the check at (20, 20) reads back.
        server.publish(answerFile, png(400, 100, Color.GREEN));
        // The ids match the key 10016011: user 1001, question 6011 of assignment 601.
        server.data.insert("answers", new JSONObject().put("assignmentId", 601).put("classId", 301).put("userId", 1001)
                .put("questionId", 6011).put("imageFile", answerFile));
        BrowseActivity browse = browse(ErrorBookHomeTest.openErrorBook(), "10016011");
        LinearLayout paintLayout = browse.findViewById(R.id.ln_ab_paint);
        // The drawing view is the paint layout's first child; the strokes below use its
        // coordinates.
        View paint = paintLayout.getChildAt(0);

        browse.findViewById(R.id.btn_ab_pen).performClick();
        PopupWindow pen = shadowOf(app).getLatestPopupWindow();
        View popup = pen.getContentView();
        assertTrue(pen.isShowing());
        stroke(paint, 700, 100, 900, 100);                     // cleared below
        // Clear mode and its confirm wipe the first stroke and close the popup; its content view
        // stays usable, so later buttons are tapped on the same view.
        popup.findViewById(R.id.rb_vpp_setClear).performClick();
        popup.findViewById(R.id.btn_vpp_clearOk).performClick();
        assertFalse(pen.isShowing());

        popup.findViewById(R.id.rb_vpp_setPen).performClick();
        // The check at (300, 200) looks for this red line, drawn at size 5 along y = 200 from x =
        // 50 to 350.
        popup.findViewById(R.id.rb_vpp_colorRed).performClick();
        popup.findViewById(R.id.rb_vpp_size5).performClick();
        stroke(paint, 50, 200, 350, 200);                      // a red line
        popup.findViewById(R.id.rb_vpp_setEraser).performClick();
        // The eraser sizes show only in eraser mode.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.rg_vpe_eraserSize).getVisibility());
        popup.findViewById(R.id.rb_vpe_size6).performClick();
        // A vertical eraser stroke at x = 100; at a width of 112 it clears x from 44 to 156, so
        // the pixel at (140, 200) on the red line turns white.
        stroke(paint, 100, 150, 100, 250);                     // a wide eraser across it
        popup.findViewById(R.id.rb_vpp_setPen).performClick();
        popup.findViewById(R.id.rb_vpp_shapeRect).performClick();
        // In rectangle mode the stroke's start and end are opposite corners, (500, 150) and (600,
        // 250); only the outline is drawn, so x = 500 is red and the centre (550, 200) stays
        // white.
        stroke(paint, 500, 150, 600, 250);                     // a red rectangle

        // a photo, cropped by the crop screen, placed over the notes and inserted
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 60 by 60 blue photo in the cache; its path is what the crop screen would hand back
        // under "cropedPath".
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(60, 60, Color.BLUE));
        }
        browse.findViewById(R.id.btn_ab_insertImage).performClick();
        // The insert button starts CropPicActivity for a result; the test skips that screen and
        // feeds its result straight back.
        Intent crop = shadowOf(browse).getNextStartedActivityForResult().intent;
        assertEquals(CropPicActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(browse).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropedPath", photo.getPath()));
        // The placed photo is a view added through the window manager rather than to the
        // activity's layout, so the last view the shadow window manager holds is taken as that
        // overlay.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(browse.getWindowManager())).getViews();
        View overlay = windows.get(windows.size() - 1);
        ImageView image = overlay.findViewById(R.id.iv_vbi_image);
        TestSupport.spreadFingersFromTogether(image, image);
        View bar = browse.findViewById(R.id.ll_ab_drag);
        View up = browse.findViewById(R.id.iv_ab_expand_up);
        // The bar's bottom before the step lets the wait below tell that the panel has moved up.
        int panelBottom = bar.getBottom();
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);                // the panel up, the notes in view
        touch(up, MotionEvent.ACTION_UP, 5, 5);
        TestSupport.waitFor("the panel and the photo", () -> bar.getBottom() < panelBottom && image.getWidth() > 0);
        // The notes start at the bar's new bottom, so a drag by (800, top + 300) on screen puts
        // the photo's corner at (800, 300) of the notes, and its centre at (830, 330) is then
        // blue.
        int top = bar.getBottom();
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);           // dragged to (800, 300) of the notes
        touch(image, MotionEvent.ACTION_MOVE, 10 + 800, 10 + top + 300);
        touch(image, MotionEvent.ACTION_UP, 10 + 800, 10 + top + 300);
        overlay.findViewById(R.id.btn_vbi_insert).performClick();

        save(browse);
        AssignmentRecord stored = new DataRepository(app).findUserError("601", "1001", "6011");
        // The edit time is stored in seconds, so it is compared with the clock divided by 1000 and
        // must lie within a minute of it.
        long edited = Long.parseLong(stored.getEditTime());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - edited) < 60);
        Bitmap notes;
        // The saved notes file, at the path AppUtils gives for the record, is decoded as an
        // ordinary bitmap.
        try (FileInputStream in = new FileInputStream(AppUtils.getEncryptedPathE(stored))) {
            notes = BitmapFactory.decodeStream(in);
        }
        assertEquals(Color.GREEN, notes.getPixel(20, 20));      // the answer under the notes
        // x = 800 lies on the cleared first stroke (700 to 900 at y = 100) and beyond the 400-wide
        // answer image, so only the white background remains.
        assertEquals(Color.WHITE, notes.getPixel(800, 100));    // cleared
        assertEquals(Color.RED, notes.getPixel(300, 200));      // the pen
        assertEquals(Color.WHITE, notes.getPixel(140, 200));    // the eraser, 112 wide
        assertEquals(Color.RED, notes.getPixel(500, 200));      // the rectangle's edge
        assertEquals(Color.WHITE, notes.getPixel(550, 200));    // and its inside
        assertEquals(Color.BLUE, notes.getPixel(830, 330));     // the photo
    }

    @Test
    public void uploadsTheNotesEditedSinceTheLastUpload() throws Exception {
        ECHomeActivity home = ErrorBookHomeTest.openErrorBook();
        // Opening the error book starts SyncService; Robolectric only records the intent, which
        // the test later uses to create the service itself.
        Intent sync = shadowOf(home).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        BrowseActivity browse = browse(home, "10016011");
        // One pen stroke is enough to give the question a new edit time.
        stroke(((LinearLayout) browse.findViewById(R.id.ln_ab_paint)).getChildAt(0), 50, 200, 350, 200);
        save(browse);
        AssignmentRecord edited = new DataRepository(app).findUserError("601", "1001", "6011");

        // Only onCreate is run; the upload below is awaited without any start command.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, sync).create();
        // The row is the live object in the stub's table, so the wait sees the upload's write to
        // it.
        JSONObject row = server.data.where("userErrors", "userId", "1001").get(0);   // 601/6011
        TestSupport.waitFor("the upload", () -> !row.optString("notesFile").isEmpty());
        byte[] uploaded = Files.readAllBytes(new File(server.filesDir, row.getString("notesFile")).toPath());
        byte[] local = Files.readAllBytes(new File(AppUtils.getEncryptedPathE(edited)).toPath());
        // The upload sends the saved file unchanged.
        assertArrayEquals(local, uploaded);
        TestSupport.waitFor("the upload time", () -> !"0".equals(new DataRepository(app).findUserError("601", "1001", "6011").getSyncTime()));
        AssignmentRecord synced = new DataRepository(app).findUserError("601", "1001", "6011");
        // After the upload the sync time is at least the edit time, which is what lets the second
        // run skip this question.
        assertTrue(Long.parseLong(synced.getSyncTime()) >= Long.parseLong(synced.getEditTime()));
        service.destroy();

        // nothing edited since: the next run uploads nothing
        row.put("notesFile", "");
        ServiceController<SyncService> again = Robolectric.buildService(SyncService.class, sync).create();
        // Real time for the second service to run before the field is checked to still be empty.
        ErrorBookHomeTest.pause(1000);
        TestSupport.waitFor("the second run", () -> true);
        assertEquals("", row.getString("notesFile"));
        again.destroy();
    }
}
