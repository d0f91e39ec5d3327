/*
 * Shows a home screen listing learning resources that the user narrows by class, teacher,
 * textbook, chapter and section. onCreate builds the class, teacher and subject pickers, the
 * chapter tree and a left menu from UserSession data, and seeds resourceList from the local
 * DataRepository records of the class's teachers. loadResources refills resourceList from the
 * local store when offline, or starts a background thread when online, and loadResourcesFromServer
 * posts the class and last sync time to the server and stores the newest update time. Loaders
 * reach the screen only through messages to handler, and filterResources combines resourceList
 * with the current selections into a de-duplicated, sorted list.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TokenInvalidException;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.FileIntentFactory;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Chapter;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.model.ClassSyncRecord;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;
import com.mirodor.classmate.zuoyeben.model.Teacher;
import com.mirodor.classmate.zuoyeben.ui.adapter.ClassAndEntranceAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.ClassChoiceAdapter2;
import com.mirodor.classmate.zuoyeben.ui.adapter.ExpandableChapterAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.ResourceListAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.SchemaFilterAdapter;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CustomDialogBuilder;
import com.mirodor.classmate.zuoyeben.ui.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBHomeActivity extends Activity {
	static final String TAG = "ASM-" + NBHomeActivity.class.getSimpleName();
	TextView userNameView;
	Button classChoiceButton; // 选班
	Button teacherChoiceButton; // 选老师
	private LinearLayout teachersLayout;
	/**
	 * Full teacher list from the session; getTeachersForClass narrows it by the current classId.
	 */
	private List<Teacher> allTeachers;

	ExpandableListView chapterListView;
	MyListView resourceListView;
	// tab 上的下滑菜单
	PopupWindow subjectPopup;

	/**
	 * Kept across calls so that showToast swaps the text of one toast instead of creating a new
	 * one each time.
	 */
	private Toast toast;

	ClassInfo selectedClass; // 已选的班级对象
	TextbookInfo selectedSubject; // "语文","数学"等
	// 选中chapterListView的章节Id
	int selectedChapterId;
	/**
	 * -1 means no section is chosen; together with selectedChapterId it picks how narrowly
	 * filterResources matches.
	 */
	int selectedSectionId;
	int selectedIndex = -1;

	/**
	 * Chapters of every textbook from the session; updateChapterItems copies the matching ones
	 * into chapterItems.
	 */
	List<Chapter> chapterList;
	List<SectionInfo> sectionList;
	List<ClassInfo> classList; // 班级对象数组
	/**
	 * Resource list shared with resourceAdapter; the loaders clear and refill this same object
	 * rather than replace it.
	 */
	List<ResourceInfo> resourceList;
	UserSession userSession;

	ResourceListAdapter resourceAdapter;
	ExpandableChapterAdapter chapterAdapter;
	ClassAndEntranceAdapter teacherAdapter; // 老师名称
	/**
	 * Rows of the teacher dialog; showTeacherChoiceDialog rebuilds it with the all-teachers entry
	 * (id 0) first.
	 */
	private List<Teacher> teacherList;
	/**
	 * Rows shown by chapterAdapter; updateChapterItems refills it in place so the adapter keeps
	 * the same list object.
	 */
	List<Chapter> chapterItems;
	Dialog classChoiceDialog;
	Dialog teacherChoiceDialog;
	Dialog leftMenuDialog;// 左侧菜单
	DataRepository dataStore;

	/**
	 * Loaders send numbered messages here instead of touching views, which lets the server load
	 * run off the main thread.
	 */
	Handler handler = new ActivityMessageHandler(this);

	// 按所选老师、教材和章节筛选资源，去重后排序
	List<ResourceInfo> filterResources() {
		// Stays empty when selectedTeacher is null, so the result is then an empty list.
		List<ResourceInfo> filtered = new ArrayList<ResourceInfo>();
		if (selectedTeacher != null) {
			for (ResourceInfo resource : resourceList) {
				// Teacher id 0 is the all-teachers entry and lets resources from any creator
				// through.
				if (selectedTeacher.getTeacherId() != 0
						&& resource.getTeacherId() != selectedTeacher.getTeacherId())
					continue;
				// The blank first subject entry (empty ids) and the id "-1" both turn into -1,
				// meaning no textbook filter.
				int textbookId;
				if (!selectedSubject.getTextbookId().equals("")
						&& !selectedSubject.getTextbookId().equals("-1"))
					textbookId = Integer.parseInt(selectedSubject.getTextbookId());
				else
					textbookId = -1;
				boolean matches;
				// The filters nest: no textbook accepts everything; otherwise chapter -1 matches
				// the textbook only, section -1 adds the chapter, and a set section requires all
				// three. Example: textbook 12, chapter 3, section -1 keeps resources with textId
				// 12 and chapterId 3 from any section.
				if (textbookId == -1)
					matches = true;
				else if (selectedChapterId == -1)
					matches = resource.getTextId() == textbookId;
				else if (selectedSectionId == -1)
					matches = resource.getTextId() == textbookId
							&& resource.getChapterId() == selectedChapterId;
				else
					matches = resource.getTextId() == textbookId
							&& resource.getChapterId() == selectedChapterId
							&& resource.getSectionId() == selectedSectionId;
				if (matches)
					filtered.add(resource);
			}
		}
		// Duplicates are dropped before sorting; Collections.sort uses ResourceInfo's natural
		// ordering, so ResourceInfo must be Comparable.
		List sorted = removeDuplicates(filtered);
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * Builds one ResourceInfo per element of the "resourceList" array and stamps each with hostId
	 * as its user id. Every key is read with getInt or getString, so a missing or mistyped field
	 * throws JSONException and aborts the whole parse.
	 */
	static List<ResourceInfo> parseResources(String strJSON, int hostId)
			throws JSONException {
		List<ResourceInfo> resources = new ArrayList<ResourceInfo>();
		JSONObject json = new JSONObject(strJSON);
		JSONArray resArray = json.getJSONArray("resourceList");
		for (int i = 0; i < resArray.length(); i++) {
			JSONObject jsonRes = resArray.getJSONObject(i);
			ResourceInfo resource = new ResourceInfo();
			resource.setUserId(hostId);
			resource.setChapterId(jsonRes.getInt("chapterId"));
			resource.setCreateTime(jsonRes.getInt("createTime"));
			resource.setResourceId(jsonRes.getInt("resourceId"));
			resource.setResourceName(jsonRes.getString("resourceName"));
			resource.setResourceType(jsonRes.getString("resourceType"));
			resource.setSchemaId(jsonRes.getInt("schemaId"));
			resource.setSectionId(jsonRes.getInt("sectionId"));
			resource.setSubjectId(jsonRes.getInt("subjectId"));

			// The server's creatorId becomes the teacher id that filterResources compares with the
			// selected teacher.
			resource.setTeacherId(jsonRes.getInt("creatorId"));
			resource.setTextId(jsonRes.getInt("textId"));
			resource.setUpdateTime(jsonRes.getInt("updateTime"));
			// The isShared flag is stored as the resource status.
			resource.setStatus(jsonRes.getInt("isShared"));
			resource.setIsDeleted(jsonRes.getInt("isDeleted"));
			resource.setClassId(jsonRes.getString("classId"));

			resources.add(resource);
		}
		return resources;
	}

	/**
	 * Keeps the first occurrence of each resource in its original order; contains uses
	 * ResourceInfo.equals, so that method decides what counts as a duplicate. Each check scans the
	 * output so far, so the cost grows with the square of the list size.
	 */
	private static List<ResourceInfo> removeDuplicates(
			List<ResourceInfo> resourceList) {// 数组去重
		List<ResourceInfo> newResources = new ArrayList<ResourceInfo>();
		for (ResourceInfo r : resourceList) {
			if (!newResources.contains(r))
				newResources.add(r);
		}
		return newResources;
	}

	/**
	 * Builds the teacher dialog and assigns it to teacherChoiceDialog without showing it;
	 * doBtnAction shows it when the teacher button is tapped.
	 */
	private void showTeacherChoiceDialog() {// 老师列表
		Context context = NBHomeActivity.this;
		// 教师选择
		View dialogTchView = LayoutInflater.from(context).inflate(
				R.layout.view_dialog_teacher_choice, null);
		ListView tclistView = (ListView) dialogTchView
				.findViewById(R.id.lv_vdcc_class); // 老师列表
		// Clearing first means repeated calls leave one all-teachers entry followed by the class's
		// teachers, with no repeated rows.
		teacherList.clear();
		// 设置“全部老师”
		Teacher teacher = new Teacher();
		teacher.setTeacherId(0);
		teacher.setTeacherName(getResources().getString(R.string.all_teacher));
		teacherList.add(teacher);
		// 根据该班级对象而寻求关联老师
		List<Teacher> tl = getTeachersForClass();
		teacherList.addAll(tl);
		teacherAdapter = new ClassAndEntranceAdapter(context, teacherList);

		tclistView.setAdapter(teacherAdapter);
		tclistView.setOnItemClickListener(new ClassChoiceListener(this));
		teacherChoiceDialog = new Dialog(this, R.style.dialog);
		teacherChoiceDialog.setContentView(dialogTchView);
		android.view.WindowManager.LayoutParams lp = teacherChoiceDialog
				.getWindow().getAttributes();
		// The dialog is 400 dp wide, converted to pixels by AppUtils.dipToPx; its height comes
		// from a dimension resource.
		lp.width = AppUtils.dipToPx(this, 400.0F);
		lp.height = (int) getResources().getDimension(
				R.dimen.home_dialog_height);
	}

	void showMessage(String text) {
		showToast(text);
	}

	void openResource(String path, FileInfo file) {
		// A null intent means FileIntentFactory has no way to open this file type, which gives the
		// not-supported toast.
		Intent intent = FileIntentFactory.createOpenIntent(path, file.getFileType());
		try {
			if (intent != null) {
				startActivity(intent);
				return;
			}
			showToast(getString(R.string.not_support_now));
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.open_failed));
		}
	}

	private void showToast(String text) {
		if (toast == null)
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		else
			toast.setText(text);
		toast.show();
	}

	String classId;

	private void showLeftMenu() {
		if (AppUtils.isRepeatedClick2s())// 2秒内再次点击
			return;
		// leftMenuDialog is created in onCreate, so this must not run before onCreate finishes.
		leftMenuDialog.show();
	}

	final List<Teacher> getTeachersForClass() {
		List<Teacher> teachers = new ArrayList<Teacher>();
		// Without a session the result is an empty list, and every caller then sees no teachers.
		if (userSession == null) {
			Log.d(TAG, "mUserInfo is null");
			return teachers;
		}
		// classId must be numeric or parseInt throws; "0" stands for all classes and keeps every
		// teacher, while for example "7" keeps only teachers whose getClassId() is 7.
		int classId = Integer.parseInt(this.classId);
		if (classId == 0) {
			teachers.addAll(allTeachers);
		} else {
			for (Teacher teacher : allTeachers) {
				if (teacher.getClassId() == classId)
					teachers.add(teacher);
			}
		}
		return teachers;
	}

	/**
	 * Concatenates the locally stored resources of each teacher of the current class; a resource
	 * listed under two teachers appears twice here until filterResources removes duplicates.
	 */
	private List<ResourceInfo> getResourcesOfTeachers() {
		List<ResourceInfo> resources = new ArrayList<ResourceInfo>();
		List<Teacher> teachers = getTeachersForClass();
		for (Teacher teacher : teachers) {
			List<ResourceInfo> list = dataStore.listResourcesByTeacher(teacher.getTeacherId(),
					teacher.getUserId());
			resources.addAll(list);
		}
		return resources;
	}

	// 根据所选教材重建章节列表
	void updateChapterItems() {
		// Cleared first, so a subject without a real textbook leaves the chapter tree empty.
		chapterItems.clear();
		if (!selectedSubject.getTextbookId().equals("")
				&& !selectedSubject.getTextbookId().equals("-1")) {
			// A real textbook gets an all-chapters row with id "-1" first, then only the chapters
			// whose subject and textbook ids both match; ids are parsed as integers, so
			// non-numeric ids throw.
			Chapter allChapter = new Chapter();
			allChapter.setChapterId("-1");
			allChapter.setChapterName(getString(R.string.all_chapter2));
			chapterItems.add(allChapter);
			for (Chapter chapter : chapterList) {
				if (Integer.parseInt(chapter.getSubjectId()) == Integer
						.parseInt(selectedSubject.getSubjectId())
						&& Integer.parseInt(chapter.getTextId()) == Integer
								.parseInt(selectedSubject.getTextbookId()))
					chapterItems.add(chapter);
			}
			// Returning here keeps the current chapter and section choice; only the no-textbook
			// case below resets both to -1.
			return;
		}
		selectedChapterId = -1;
		selectedSectionId = -1;
	}

	void refreshHeader() {
		userNameView.setText(userSession.getUserName());
		classChoiceButton.setText(selectedClass.getClassName());
		// selectedTeacher must be set before this runs.
		teacherChoiceButton.setText(selectedTeacher.getTeacherName());
		// The all-classes choice hides the teacher button, matching the same rule in onResume.
		if (classId.equals("0"))
			teacherChoiceButton.setVisibility(View.GONE);
		else
			teacherChoiceButton.setVisibility(View.VISIBLE);
	}

	void loadResources() {
		// Locks on the resourceList object itself; in the online branch the lock covers only
		// starting the thread, not the work that thread does.
		synchronized (resourceList) {
			if (UserSession.getInstance().isOfflineMode()) {
				resourceList.clear();
				List<ResourceInfo> resources = dataStore.listResources(Integer
						.parseInt(userSession.getUserId()));
				// Offline resources are compared with classId as strings; "0" keeps every resource
				// of the user.
				if (classId.equals("0")) {
					resourceList.addAll(resources);
				} else {
					List<ResourceInfo> classResources = new ArrayList<ResourceInfo>();
					for (ResourceInfo resource : resources) {
						if (resource.getClassId().equals(classId))
							classResources.add(resource);
					}
					resourceList.addAll(classResources);
				}
				// The offline path sends the same two messages (4 with arg1 2, then 4 with arg1 4)
				// that a successful server load sends.
				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = 2;
				handler.sendMessage(msg);
				Message msg2 = new Message();
				msg2.what = 4;
				msg2.arg1 = 4;
				handler.sendMessage(msg2);
			} else {
				new Thread(new PostInitRunnable(this)).start();
			}
		}
	}

	void loadResourcesFromServer() {
		int userId;
		// A missing or "-1" session user id becomes -1, which is then used both for the sync
		// record and as each parsed resource's user id.
		if (!TextUtils.isEmpty(userSession.getUserId())
				&& !userSession.getUserId().equals("-1"))
			userId = Integer.parseInt(userSession.getUserId());
		else
			userId = -1;
		// The sync record is keyed by user and class; with no record the request carries
		// lastUpdateTime 0.
		ClassSyncRecord record = dataStore.findLocalResourceTime(userId,
				Integer.parseInt(classId));
		int maxUpdateTime = 0;
		int lastUpdateTime;
		if (record != null)
			lastUpdateTime = record.getLastUpdateTime();
		else
			lastUpdateTime = 0;
		try {
			String tokenId = userSession.getTokenId();
			String reqClassId = classId;
			String lastTime = String.valueOf(lastUpdateTime);
			String url = MyApplication.getServerUrl()
					+ "/cloudmate/mobile/StudentResource.action?getResource=";
			Map<String, String> params = new HashMap<String, String>();
			params.put("tokenId", tokenId);
			params.put("classId", reqClassId);
			params.put("creatorId", "-1");
			params.put("lastUpdateTime", lastTime);
			String response = AppUtils.postForm(url, params, -1, -1);
			JSONObject json = new JSONObject(response);
			int resultCode = json.getInt("resultCode");
			// Only result code 1 replaces resourceList. Code 0 forwards the server's "msg" text
			// under the key "info" and shows the list kept so far. Any other code changes nothing.
			if (resultCode == 1) {
				// resourceList is cleared before parsing, so a JSONException from parseResources
				// leaves it empty.
				resourceList.clear();
				List<ResourceInfo> resources = parseResources(response, userId);
				resourceList.addAll(resources);
				for (ResourceInfo resource : resources) {
					if (resource.getUpdateTime() > maxUpdateTime)
						maxUpdateTime = resource.getUpdateTime();
				}
				// The sync time only moves forward. Example: stored 1000 and resources updated at
				// 900 and 1200 store 1200; if every update time is at most 1000, nothing is
				// written.
				if (maxUpdateTime != 0 && maxUpdateTime > lastUpdateTime) {
					ClassSyncRecord newRecord = new ClassSyncRecord();
					newRecord.setUserId(userId);
					newRecord.setClassId(Integer.parseInt(classId));
					newRecord.setLastUpdateTime(maxUpdateTime);
					// Deleting before inserting keeps a single record per user and class pair.
					dataStore.deleteLocalResourceTime(newRecord.getUserId(),
							newRecord.getClassId());
					dataStore.insertLocalResourceTime(newRecord);
				}
				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = 2;
				handler.sendMessage(msg);
			} else if (resultCode == 0) {
				String info = json.getString("msg");
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
				handler.sendMessage(handler.obtainMessage(4, 2, 0));
			}
		} catch (TokenInvalidException e) {
			// A token failure sends message 6 and leaves resourceList as it was.
			Log.e(TAG, "token invalid");
			handler.sendEmptyMessage(6);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure refills resourceList with every local resource of the user,
			// without the class filter that the offline path applies.
			e.printStackTrace();
			// 网络失败时使用本地资源
			resourceList.clear();
			resourceList.addAll(dataStore.listResources(Integer
					.parseInt(userSession.getUserId())));
			handler.sendEmptyMessage(2);
		} finally {
			// Runs on every outcome, success or failure, so message 4 with arg1 4 always follows a
			// load attempt.
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}
	}

	public void doBtnAction(View v) {
		switch (v.getId()) {
		case R.id.btn_ah_classChoice: // 右端-选班
			classChoiceDialog.show();
			break;
		case R.id.btn_ah_teacherChoice: // 右端-选老师
			teacherChoiceDialog.show();
			break;
		case R.id.ln_ah_settings: // 左上角-设置
			if (AppUtils.isRepeatedClick2s())// 2秒内再次点击
				return;
			Intent intent2 = new Intent(NBHomeActivity.this,
					SettingsPrefActivity.class);
			startActivity(intent2);
			break;
		case R.id.ln_ah_logout: // 左上角-退出登录
			if (AppUtils.isRepeatedClick2s())// 2秒内再次点击
				return;
			// Logout clears the saved password and token and deletes both cached user-info files
			// before opening the login screen, then marks the session logged out and finishes this
			// activity.
			AppUtils.setPreferenceString(NBHomeActivity.this,
					"defaultPassword", ""); // 置空登录密码
			AppUtils.setPreferenceString(this, "tokenId", ""); // 清除token
			// 删除本地保存的用户信息
			AppUtils.deleteFile(AppPaths.userInfoCacheFile);
			AppUtils.deleteFile(AppPaths.userInfoLastCacheFile);
			Intent intent3 = new Intent(NBHomeActivity.this,
					LoginActivity.class);
			// FLAG_ACTIVITY_NO_HISTORY keeps the login screen out of the back stack once the user
			// leaves it.
			intent3.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent3);
			UserSession.getInstance().setLoggedIn(false);
			finish();
			break;
		case R.id.ln_ah_subject: // 左端-选学科
			// The subject list drops down under the tapped view.
			subjectPopup.showAsDropDown(v);
			break;
		case R.id.iv_ah_nb_switch:
			showLeftMenu();
			break;
		case R.id.ln_ah_nb_switch:
			showLeftMenu();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate...");
		MyApplication.setTaskCount(2);

		// -1 for both ids means no chapter or section filter at start.
		selectedSectionId = -1;
		selectedChapterId = -1;

		userSession = UserSession.getInstance();
		// With no class stored in the session a synthetic all-classes entry with id "0" is used;
		// onResume repeats this same choice.
		if (UserSession.getInstance().getSelectedClass() == null) { // 选班
			classId = "0";
			selectedClass = new ClassInfo();
			selectedClass.setClassId("0");
			selectedClass.setClassRole("0");
			selectedClass.setClassName(getResources().getString(
					R.string.all_class)); // "全部班级"
		} else {
			selectedClass = UserSession.getInstance().getSelectedClass();
			classId = selectedClass.getClassId();
		}
		dataStore = new DataRepository(this);
		chapterList = userSession.getChapters();
		sectionList = userSession.getSections();
		classList = new ArrayList<ClassInfo>();

		// 将"全部班级"此项放到第一项
		ClassInfo cd = new ClassInfo();
		cd.setClassId("0");
		cd.setClassRole("0");
		cd.setClassName(getResources().getString(R.string.all_class));
		classList.add(cd);
		classList.addAll(UserSession.getInstance().getClasses());

		allTeachers = userSession.getTeachers();
		chapterItems = new ArrayList<Chapter>();
		resourceList = new ArrayList<ResourceInfo>();
		// Needs classId and allTeachers set above, since getResourcesOfTeachers filters teachers
		// by class.
		resourceList.addAll(getResourcesOfTeachers());
		teacherList = new ArrayList<Teacher>();
		// The default teacher has id 0, which filterResources treats as any teacher.
		selectedTeacher = new Teacher();
		selectedTeacher.setTeacherId(0);
		selectedTeacher.setTeacherName(getResources()
				.getString(R.string.all_teacher)); // "全部老师"

		// Must come before the findViewById calls below, which read views from this layout.
		setContentView(R.layout.activity_home_notebook);// 设置页面布局

		userNameView = (TextView) findViewById(R.id.tv_ah_userName);
		classChoiceButton = (Button) findViewById(R.id.btn_ah_classChoice);
		teacherChoiceButton = (Button) findViewById(R.id.btn_ah_teacherChoice);
		teachersLayout = (LinearLayout) findViewById(R.id.ln_ah_teachers);
		chapterListView = (ExpandableListView) findViewById(R.id.elv_ah_chapterAndSection);// 章节listView
		chapterAdapter = new ExpandableChapterAdapter(chapterItems, sectionList,
				this);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnGroupClickListener(new GroupClickListener(this));
		chapterListView.setOnChildClickListener(new ChildClickListener(this));
		// 学科选择
		View dialogSchView = LayoutInflater.from(this).inflate(
				R.layout.view_popup_list, null);
		TextView sch_choice_tv = (TextView) findViewById(R.id.tv_ah_subjectChoice); // 选学科的顶部文字
		ListView slistView = (ListView) dialogSchView
				.findViewById(R.id.lv_vpl_itemList); // 学科列表
		List<TextbookInfo> schemasList = new ArrayList<TextbookInfo>();
		// The blank entry with empty ids is the no-textbook choice; selectedSubject starts on it,
		// so filterResources at first applies no textbook filter.
		TextbookInfo schema = new TextbookInfo();

		schema.setSubjectId("");
		schema.setTextbookId("");
		schemasList.add(schema);

		schemasList.addAll(userSession.getTextbooks());
		selectedSubject = schemasList.get(0);
		SchemaFilterAdapter sAdapter = new SchemaFilterAdapter(schemasList, this);
		slistView.setAdapter(sAdapter);
		slistView.setOnItemClickListener(new ItemSelectListener(this,
				sch_choice_tv));// 学科点击事件
		subjectPopup = new PopupWindow(dialogSchView, (int) getResources()
				.getDimension(R.dimen.home_subject_and_term_pop_width),
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		subjectPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_white_edging2));

		// 班级选择
		View dialogClsView = LayoutInflater.from(this).inflate(
				R.layout.view_dialog_class_choice, null);
		ListView lv = (ListView) dialogClsView
				.findViewById(R.id.lv_vdcc_class); // 班级列表
		ClassChoiceAdapter2 adapter = new ClassChoiceAdapter2(this, classList);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new TeacherSelectListener(this));
		classChoiceDialog = new Dialog(this, R.style.dialog);
		classChoiceDialog.setContentView(dialogClsView);
		android.view.WindowManager.LayoutParams lp = classChoiceDialog
				.getWindow().getAttributes();
		lp.width = AppUtils.dipToPx(this, 400.0F);
		lp.height = (int) getResources().getDimension(
				R.dimen.home_dialog_height);

		// Each call rebuilds teacherList and replaces teacherChoiceDialog, so after two calls one
		// dialog remains, holding the all-teachers entry and the class's teachers.
		showTeacherChoiceDialog();
		showTeacherChoiceDialog();

		resourceListView = (MyListView) findViewById(R.id.lv_ah_resource);
		ArrayList<ResourceInfo> resources = new ArrayList<ResourceInfo>();
		// The adapter receives an empty list, the shared resourceList and the handler.
		resourceAdapter = new ResourceListAdapter(this, resources,
				resourceList, handler);
		resourceListView.setAdapter(resourceAdapter);
		resourceListView.setOnRefreshListener(new ReloadCallback(this)); // 下拉时的刷新
		resourceListView.setOnItemClickListener(new ResourceOpenListener(this));// ："资源控件点击"

		// 左侧菜单弹框布局
		View v = LayoutInflater.from(this).inflate(R.layout.left_menu3, null);
		View zybView = v.findViewById(R.id.btn_lm_zyb);
		View ctbView = v.findViewById(R.id.btn_lm_ctb);
		View bjbView = v.findViewById(R.id.btn_lm_bjb);
		View correctView = v.findViewById(R.id.btn_lm_correct);

		leftMenuDialog = new Dialog(this, R.style.MyDialogStyleLeft);
		leftMenuDialog.setContentView(v);
		Window dialogWindow = leftMenuDialog.getWindow();
		android.view.WindowManager.LayoutParams lp2 = dialogWindow
				.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		display.getMetrics(d);
		// The left menu takes a fifth of the screen width and the full height, docked left; on a
		// 1280 px wide screen that is 256 px.
		lp2.width = (int) (d.widthPixels * 0.2);
		lp2.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.LEFT);
		zybView.setOnClickListener(new GoHomeClickListener(this));
		ctbView.setOnClickListener(new GoEcHomeClickListener(this));
		bjbView.setOnClickListener(new DismissDialogClickListener2(this));
		correctView.setOnClickListener(new GoCorrectHomeClickListener(this));
		// The Handler is created on the main thread, so StartupCheckRunnable runs there about one
		// second after onCreate.
		new Handler().postDelayed(new StartupCheckRunnable(this), 1000L);

	}

	/**
	 * Current teacher filter; id 0 means all teachers.
	 */
	Teacher selectedTeacher;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed once the dialog is shown; other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 按返回键时退出系统

			CustomDialogBuilder builder = new CustomDialogBuilder(this);
			builder.setTitle(getString(R.string.prompt));
			builder.setMessage(getString(R.string.assignment_exit_info));
			builder.setPositiveButton(getString(R.string.confirm),
					new FinishOnConfirmListener(this));
			builder.setNegativeButton(getString(R.string.cancel),
					new DismissOnClickListener(this));
			builder.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MyApplication.setTaskCount(2);
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume...");
		AppUtils.syncLanguage(this);
		MyApplication.setTaskCount(2);

		// Re-read on every resume so the screen follows whichever class UserSession holds now.
		if (UserSession.getInstance().getSelectedClass() == null) { // 选班
			classId = "0";
			selectedClass = new ClassInfo();
			selectedClass.setClassId("0");
			selectedClass.setClassRole("0");
			selectedClass.setClassName(getResources().getString(
					R.string.all_class)); // "全部班级"
		} else {
			selectedClass = UserSession.getInstance().getSelectedClass();
			classId = selectedClass.getClassId();
		}

		// The rebuilt list goes to the adapter only; the teacherList field keeps what
		// showTeacherChoiceDialog built.
		List<Teacher> teachers = new ArrayList<Teacher>();
		Teacher allTeacher = new Teacher();
		allTeacher.setTeacherId(0);
		allTeacher.setTeacherName(getResources()
				.getString(R.string.all_teacher));
		teachers.add(allTeacher);
		List<Teacher> classTeachers = getTeachersForClass();
		teachers.addAll(classTeachers);

		if (classId.equals("0")) {
			teacherChoiceButton.setVisibility(View.GONE);
		} else {
			teacherChoiceButton.setVisibility(View.VISIBLE);
		}

		teacherAdapter.setClasses(teachers);
		// Resetting to the new all-teachers entry drops any teacher filter on every resume.
		selectedTeacher = allTeacher;

		// Message 4 with arg1 3 is queued before both adapters are told their data changed.
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = 3;
		handler.sendMessage(msg);
		chapterAdapter.notifyDataSetChanged();
		resourceAdapter.notifyDataSetChanged();
	}

}
