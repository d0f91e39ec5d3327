/*
 * Shows a student's wrong-answer records on a home screen and lets the student narrow them by
 * textbook, chapter and section. onCreate builds the shared lists and views, then refreshData
 * loads the records. Offline, they come from the local DataRepository. Online, a worker thread
 * runs loadUserErrors, which uses parseUserErrors to copy server fields back into changed local
 * rows. Results reach the UI as numbered messages on the ECHomeHandler. The static filter methods
 * rebuild displayErrors and displayChapters from userErrors in place, because the adapters hold
 * those same list objects; they read selectedSubject, chapterFilter and sectionFilter, where "-1"
 * means no restriction.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.RequestException;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.model.Chapter;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;
import com.mirodor.classmate.zuoyeben.service.SyncService;
import com.mirodor.classmate.zuoyeben.ui.adapter.ExpandableChapterAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.SchemaFilterAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.UserErrorAdapter;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CustomDialogBuilder;
import com.mirodor.classmate.zuoyeben.ui.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECHomeActivity extends Activity { // 首页
    private static final String TAG = "ASM-" + ECHomeActivity.class.getSimpleName();
    private TextView userNameView;
    UserSession dataStore;
    /**
     * Starts equal to the session's offline state. The offline path of refreshData sets it true,
     * and a completed parseUserErrors clears it; onResume compares it against the offline state to
     * decide whether to reload.
     */
    boolean syncing;
    /**
     * While this is -1, a successful server load posts its message with arg1 1; any other value
     * gives arg1 0.
     */
    int syncStatus = -1;

    /**
     * The master lists (chapters, sections, userErrors) feed the display lists. displayChapters
     * and displayErrors are handed to the adapters once, so they must be refilled with clear/add
     * rather than reassigned.
     */
    List<Chapter> chapters;
    List<SectionInfo> sections;
    List<AssignmentRecord> userErrors;
    List<Chapter> displayChapters;
    List<AssignmentRecord> displayErrors;
    ExpandableChapterAdapter chapterAdapter;
    UserErrorAdapter errorAdapter;
    /**
     * Both start as "-1", which stands for all chapters or all sections; a section filter only
     * matters when a chapter filter is set.
     */
    String chapterFilter, sectionFilter;

    ExpandableListView chapterListView;
    MyListView errorListView;
    PopupWindow subjectPopup;
    TextbookInfo selectedSubject;
    Toast toast;
    Dialog menuDialog;
    DataRepository errorDao;
    /**
     * Worker code reports to the UI only through messages to this handler, using the what codes 1,
     * 2, 4 and 6 seen below.
     */
    Handler handler = new ECHomeHandler(this);

    /**
     * Offline, this reads the local rows on the calling thread and posts message 4 with arg1 0 at
     * once. Online, it returns immediately and the load runs on a new thread.
     */
    private void refreshData() {
        if (dataStore.isOffline()) {
            // Locks on the activity, the same monitor used by parseUserErrors and onCreate's copy
            // into displayErrors, so the list swap does not interleave with those.
            synchronized (this) {
                userErrors = errorDao.listUserErrors(dataStore.getUserId());
                syncing = true;
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        } else {
            new Thread(new ECHomeLoadRunnable(this)).start();
        }
    }

    // 先按教材筛选，再按章节筛选
    static void filterBySubjectAndChapter(ECHomeActivity activity) {
        // First pass: keep only records whose subject id and textbook id both match the chosen
        // textbook. For example, textbook id "7" with subject "2" keeps a record only if it
        // carries both "7" and "2".
        List<AssignmentRecord> subjectErrors = new LinkedList<>();
        if (activity.selectedSubject.getTextbookId().equals("-1")) {
            subjectErrors.addAll(activity.userErrors);
        } else {
            for (AssignmentRecord error : activity.userErrors) {
                String textId = error.getTextId();
                if (error.getSubjectId().equals(activity.selectedSubject.getSubjectId())
                        && textId.equals(activity.selectedSubject.getTextbookId())) {
                    subjectErrors.add(error);
                }
            }
        }
        // Second pass works on the subject-narrowed list: with no chapter filter everything
        // passes; with a chapter but section "-1" only the chapter must match; otherwise chapter
        // and section must both match.
        activity.displayErrors.clear();
        if (activity.chapterFilter.equals("-1")) {
            activity.displayErrors.addAll(subjectErrors);
        } else if (activity.sectionFilter.equals("-1")) {
            for (AssignmentRecord error : subjectErrors) {
                if (error.getChapterId().equals(activity.chapterFilter)) {
                    activity.displayErrors.add(error);
                }
            }
        } else {
            for (AssignmentRecord error : subjectErrors) {
                if (error.getChapterId().equals(activity.chapterFilter)
                        && error.getSectionId().equals(activity.sectionFilter)) {
                    activity.displayErrors.add(error);
                }
            }
        }
        // Sorting uses AssignmentRecord's natural ordering, so every display refill ends in the
        // same order.
        Collections.sort(activity.displayErrors);
    }

    static void showToast(ECHomeActivity activity, String text) {
        // A single Toast is reused and only its text replaced, so rapid calls update one toast
        // instead of queueing several.
        Toast current = activity.toast;
        if (current == null) {
            activity.toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        } else {
            current.setText(text);
        }
        activity.toast.show();
    }

    /**
     * Rebuilds userErrors from the server reply under the activity lock. The list is cleared
     * first, so a JSONException thrown partway leaves only the records parsed so far and leaves
     * syncing unchanged.
     */
    final void parseUserErrors(String json) throws JSONException {
        synchronized (this) {
            userErrors.clear();
            // Snapshot of the local rows, read once before the loop and compared against each
            // server record.
            List<AssignmentRecord> recordArray = errorDao.listUserErrors(dataStore.getUserId());
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray and each getString throw JSONException when a key is missing, which
            // aborts the whole parse rather than skipping one record.
            JSONArray jsons = jsonObject.getJSONArray("userErrorList");
            for (int i = 0; i < jsons.length(); i++) {
                JSONObject json2 = jsons.getJSONObject(i);
                AssignmentRecord error = new AssignmentRecord();
                error.setAssignmentId(json2.getString("assignmentId"));
                error.setAssignmentName(json2.getString("assignmentName"));
                error.setQuestionId(json2.getString("questionId"));
                error.setUserId(json2.getString("userId"));
                error.setSchemaId(json2.getString("schemaId"));
                error.setSubjectId(json2.getString("subjectId"));
                error.setTextId(json2.getString("textId"));
                error.setQuestionNum(json2.getString("questionNum"));
                error.setQuestionType(json2.getString("questionType"));
                error.setChapterId(json2.getString("chapterId"));
                error.setSectionId(json2.getString("sectionId"));
                error.setCreateTime(json2.getString("createTime"));
                error.setSyncTime(json2.getString("syncTime"));
                error.setObjAnswer(json2.getString("objAnswer"));
                error.setOptionsNum(json2.getString("optionsNum"));
                error.setClassId(json2.getString("classId"));
                userErrors.add(error);

                // With no local rows there is nothing to reconcile, but the server record is still
                // kept in userErrors.
                if (recordArray == null || recordArray.size() == 0)
                    continue;

                // 本地记录的章节或教材与服务器不一致时，更新本地记录
                for (AssignmentRecord r : recordArray) {
                    // A local row matches on user id plus question id. It is rewritten only if
                    // chapter, section, subject or textbook differ. The loop stops at the first
                    // such row, so later local duplicates of the same question are left as they
                    // are.
                    if (r.getUserId().equals(error.getUserId()) && r.getQuestionId().equals(error.getQuestionId())
                            && ((!r.getChapterId().equals(error.getChapterId())) || (!r.getSectionId().equals(error.getSectionId())) || (!r.getSubjectId().equals(error.getSubjectId())) || !r.getTextId().equals(error.getTextId()))) {
                        r.setChapterId(error.getChapterId());
                        r.setSectionId(error.getSectionId());
                        r.setSubjectId(error.getSubjectId());
                        r.setTextId(error.getTextId());
                        errorDao.updateUserError(r);
                        break;
                    }
                }
            }
            // Cleared only when the loop finishes without throwing.
            syncing = false;
        }
    }

    private void showMenu() {
        // A second tap within a second is ignored, so the dialog is not shown twice.
        if (AppUtils.isRepeatedClick1s())
            return;
        menuDialog.show();
    }

    // 重建所选教材的章节列表，并按章节筛选错题
    static void updateChapterList(ECHomeActivity activity) {
        activity.displayChapters.clear();
        // For the "all textbooks" entry the chapter list stays empty and both filters reset to
        // "-1". displayErrors is left as it is, so the caller has to refill it, for example
        // through filterBySubject.
        if (activity.selectedSubject.getTextbookId().equals("-1")) {
            activity.chapterFilter = "-1";
            activity.sectionFilter = "-1";
            return;
        }
        // The first row of every chapter list is a synthetic "all chapters" entry whose id "-1"
        // matches the no-filter value.
        Chapter allChapter = new Chapter();
        allChapter.setChapterId("-1");
        allChapter.setChapterName(activity.getString(R.string.all_chapter2));
        activity.displayChapters.add(allChapter);
        for (Chapter chapter : activity.chapters) {
            if (chapter.getSubjectId().equals(activity.selectedSubject.getSubjectId())
                    && chapter.getTextId().equals(activity.selectedSubject.getTextbookId())) {
                activity.displayChapters.add(chapter);
            }
        }
        // Here the chapter and section filters are applied to the whole userErrors list; the
        // subject match used in filterBySubjectAndChapter is not part of this pass.
        activity.displayErrors.clear();
        if (activity.chapterFilter.equals("-1")) {
            activity.displayErrors.addAll(activity.userErrors);
        } else if (activity.sectionFilter.equals("-1")) {
            for (AssignmentRecord error : activity.userErrors) {
                if (error.getChapterId().equals(activity.chapterFilter)) {
                    activity.displayErrors.add(error);
                }
            }
        } else {
            for (AssignmentRecord error : activity.userErrors) {
                if (error.getChapterId().equals(activity.chapterFilter)
                        && error.getSectionId().equals(activity.sectionFilter)) {
                    activity.displayErrors.add(error);
                }
            }
        }
        Collections.sort(activity.displayErrors);
    }

    /**
     * Applies only the textbook choice. The chapter and section filters are not read here, so it
     * suits the moment right after the textbook changes.
     */
    static void filterBySubject(ECHomeActivity activity) {
        activity.displayErrors.clear();
        if (activity.selectedSubject.getTextbookId().equals("-1")) {
            activity.displayErrors.addAll(activity.userErrors);
        } else {
            for (AssignmentRecord error : activity.userErrors) {
                String textId = error.getTextId();
                if (error.getSubjectId().equals(activity.selectedSubject.getSubjectId())
                        && textId.equals(activity.selectedSubject.getTextbookId())) {
                    activity.displayErrors.add(error);
                }
            }
        }
        Collections.sort(activity.displayErrors);
    }

    // 从服务器获取错题列表，失败时读取本地数据
    static void loadUserErrors(ECHomeActivity activity) {
        // Each branch ends by posting exactly one message or none. It sends 4 on success, 1 with
        // the server's "msg" text when resultCode is 0, 6 on RequestException, and 2 after falling
        // back to local data. Any other resultCode posts nothing.
        Handler target;
        int what;
        try {
            String tokenId = activity.dataStore.getTokenId();
            String url = MyApplication.getServerUrl()
                    + "/cloudmate/mobile/StudentUserError.action?getUserErrorListByChapterSection=";
            Map<String, String> params = new HashMap<>();
            params.put("tokenId", tokenId);
            // Passing "-1" for chapter and section asks for the whole list, which is later
            // filtered on the device.
            params.put("chapterId", "-1");
            params.put("sectionId", "-1");
            String result = AppUtils.postForm(url, params, -1, -1);
            JSONObject object = new JSONObject(result);
            int resultCode = object.getInt("resultCode");
            if (resultCode == 1) {
                activity.parseUserErrors(result);
                Message msg = new Message();
                msg.what = 4;
                // The arg1 flag on message 4 depends only on syncStatus; the handler decides what
                // it means.
                if (activity.syncStatus == -1) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                activity.handler.sendMessage(msg);
                return;
            }
            if (resultCode == 0) {
                String info = object.getString("msg");
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("info", info);
                msg.setData(bundle);
                activity.handler.sendMessage(msg);
            }
            return;
        } catch (RequestException e) {
            target = activity.handler;
            what = 6;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, including a JSONException from parseUserErrors, replaces
            // userErrors with the local rows. This assignment is not done under the activity lock,
            // unlike the offline path.
            activity.userErrors = activity.errorDao.listUserErrors(activity.dataStore.getUserId());
            target = activity.handler;
            what = 2;
        }
        target.sendEmptyMessage(what);
    }

    /**
     * Always returns true after setting the flag, so callers can use it as a handled-event result.
     */
    static boolean markSyncing(ECHomeActivity activity) {
        activity.syncing = true;
        return true;
    }

    /**
     * 系统按钮事件
     */
    public void doBtnAction(View view) {
        // Click handler for the layout's buttons, dispatched by view id; ids not listed are
        // ignored.
        switch (view.getId()) {
            case R.id.ln_ah_settings:
                if (!AppUtils.isRepeatedClick1s()) {
                    Intent intent = new Intent(this, SettingsPrefActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ln_ah_subject:
                // The popup is anchored under the tapped view; choosing an item is handled by
                // ECHomeSpinnerItemClickListener.
                subjectPopup.showAsDropDown(view);
                break;
            case R.id.ln_ah_logout:
                if (!AppUtils.isRepeatedClick1s()) {
                    // Logout blanks the stored password and token and deletes both user-info cache
                    // files before opening the login screen. The next start then cannot reuse the
                    // old session.
                    AppUtils.setPreferenceString(this, "defaultPassword", "");
                    AppUtils.setPreferenceString(this, "tokenId", "");
                    AppUtils.deleteFile(AppPaths.userInfoCacheFile);
                    AppUtils.deleteFile(AppPaths.userInfoLastCacheFile);

                    Intent i = new Intent(this, LoginActivity.class);
                    // NO_HISTORY keeps the login screen off the back stack once the user leaves
                    // it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                    UserSession.getInstance().setLoggedIn(false);
                    finish();
                }
                break;
            // The icon and its surrounding layout both open the same side menu.
            case R.id.iv_ah_ec_switch:
                showMenu();
                break;
            case R.id.ln_ah_ec_switch:
                showMenu();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same call is repeated in onNewIntent and onResume, so the count is reset each time
        // this screen comes forward.
        MyApplication.setTaskCount(1);
        chapterFilter = sectionFilter = "-1";
        dataStore = UserSession.getInstance();
        errorDao = new DataRepository(this);
        // Set before refreshData, which may immediately overwrite it on the offline path.
        syncing = dataStore.isOffline();
        chapters = dataStore.getChapters();
        sections = dataStore.getSections();
        userErrors = new LinkedList<>();
        displayChapters = new ArrayList<>();
        displayErrors = new LinkedList<>();
        // Loading starts before the views exist. The online path only starts a thread here, so its
        // results arrive later through the handler.
        refreshData();
        SharedPreferences settingspref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences sp = getSharedPreferences(
                AppUtils.getPrefFileName(dataStore.getUserId()),
                Context.MODE_PRIVATE);
        // The per-user value is copied into the default preferences, so code reading the default
        // preferences sees the setting of the user who is logged in; without one, the settings'
        // value stays.
        boolean isOnlyPenInput = sp.getBoolean("is_only_pen_input", settingspref.getBoolean("is_only_pen_input", false));
        SharedPreferences.Editor editor = settingspref.edit();
        editor.putBoolean("is_only_pen_input", isOnlyPenInput);
        editor.commit();
        setContentView(R.layout.activity_echome);

        userNameView = (TextView) findViewById(R.id.tv_ah_userName);
        chapterListView = (ExpandableListView) findViewById(R.id.elv_ah_chapterAndSection);
        chapterAdapter = new ExpandableChapterAdapter(displayChapters, sections, this);
        chapterListView.setAdapter(chapterAdapter);
        chapterListView.setOnGroupClickListener(new ECHomeGroupClickListener(this));
        chapterListView.setOnChildClickListener(new ECHomeChildClickListener(this));

        errorListView = (MyListView) findViewById(R.id.lv_ah_userError);
        // Copying under the lock gives the adapter a consistent snapshot even if the worker thread
        // is filling userErrors at the same time.
        synchronized (this) {
            displayErrors.clear();
            displayErrors.addAll(userErrors);
            Collections.sort(displayErrors);
            // The adapter gets the handler so its rows can post messages back to this activity.
            errorAdapter = new UserErrorAdapter(this, displayErrors, handler);
        }
        errorListView.setListAdapter(errorAdapter);
        errorListView.setOnRefreshListener(new ECHomeRefreshListener(this));
        View popupList = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);

        TextView subjectChoiceView = (TextView) findViewById(R.id.tv_ah_subjectChoice);
        ListView subjectListView = (ListView) popupList.findViewById(R.id.lv_vpl_itemList);
        List<TextbookInfo> subjectList = new ArrayList<>();
        // Synthetic first entry with subject and textbook "-1"; the filter methods treat this as
        // "all textbooks".
        TextbookInfo t = new TextbookInfo();
        t.setSubjectId("-1");
        t.setTextbookId("-1");
        subjectList.add(t);
        subjectList.addAll(dataStore.getTextbookList());
        // The screen starts on "all textbooks", which matches chapterFilter and sectionFilter both
        // being "-1".
        selectedSubject = subjectList.get(0);
        subjectListView.setAdapter(new SchemaFilterAdapter(subjectList, this));
        subjectListView.setOnItemClickListener(new ECHomeSpinnerItemClickListener(this, subjectChoiceView));

        // The last argument makes the popup focusable, so touches outside and the back key dismiss
        // it.
        subjectPopup = new PopupWindow(popupList, (int) (getResources().getDimension(R.dimen.home_subject_and_term_pop_width)), LayoutParams.WRAP_CONTENT, true);
        subjectPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));
        View view_menu = LayoutInflater.from(this).inflate(R.layout.left_menu3,
                null);
        View menu_zyb = view_menu.findViewById(R.id.btn_lm_zyb);
        View menu_ctb = view_menu.findViewById(R.id.btn_lm_ctb);
        View menu_bjb = view_menu.findViewById(R.id.btn_lm_bjb);
        View menu_correct = view_menu.findViewById(R.id.btn_lm_correct);

        menuDialog = new Dialog(this, R.style.MyDialogStyleLeft);
        menuDialog.setContentView(view_menu);
        Window window = menuDialog.getWindow();
        LayoutParams wl = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        // The side menu takes a fifth of the display width and the full height. On a
        // 1280-pixel-wide screen it is 256 pixels wide, docked to the left edge.
        wl.width = (int) (metrics.widthPixels * 0.2);
        wl.height = LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.LEFT);
        menu_zyb.setOnClickListener(new ECHomeOpenHomeClickListener(this));
        menu_ctb.setOnClickListener(new ECHomeCancelClickListener(this));
        menu_bjb.setOnClickListener(new ECHomeOpenNBHomeClickListener(this));
        menu_correct.setOnClickListener(new ECHomeOpenCorrectClickListener(this));
        // The sync service uploads the notes edited in BrowseActivity while this screen lives;
        // onDestroy stops it.
        startService(new Intent(this, SyncService.class));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the startService call in onCreate, so the service lives only as long as this
        // activity.
        stopService(new Intent(this, SyncService.class));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted. It opens a confirm dialog and returns true, so the
        // system does not also close the activity; other keys go to the default handling.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.assignment_exit_info));
        builder.setPositiveButton(getString(R.string.confirm), new ECHomeExitClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new ECHomeDismissListener(this));
        builder.create().show();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch that reuses this instance resets the count the same way onCreate does.
        MyApplication.setTaskCount(1);
    }

    @Override
    protected void onResume() {
        AppUtils.syncLanguage(this);
        super.onResume();
        // 跟新界面数据
        MyApplication.setTaskCount(1);
        // Offline, the screen always reloads from the local store. Online, it reloads when syncing
        // is still set, for example after switching from offline or when the last server parse did
        // not finish.
        if (dataStore.isOffline() || syncing != dataStore.isOffline()) {
            refreshData();
        }
        // The adapters hold the display lists themselves, so notifying them is enough to redraw
        // after the filter methods refill those lists.
        chapterAdapter.notifyDataSetChanged();
        errorAdapter.notifyDataSetChanged();
        userNameView.setText(dataStore.getUserName());
    }
}
