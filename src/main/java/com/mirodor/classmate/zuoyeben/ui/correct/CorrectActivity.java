/*
 * Lets a teacher mark one student's answer to one question at a time. It shows the question page
 * in a WebView and the student's typed or objective answer as text. Any saved annotation bitmap
 * goes onto a PaintView, where the teacher can draw, enter a score with a keypad, pick a remark
 * and set a rectification flag. The current position (studentId, questionId, their indexes and the
 * answer list) is read from UserSession in onCreate and shared by every method. Next and previous
 * clicks save the current record and drawing, step the position, reset the score state, refresh
 * the info lines and then post message 6 (question changed) or 7 (student changed) to the handler.
 * correctMode "0", "1" or "2" decides which students are correctable, whether a score is required
 * before moving, and how the layout is locked.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentInfo;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Item;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.QuestionInfo;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;
import com.mirodor.classmate.zuoyeben.ui.adapter.RemarkChoiceAdapter;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 批改界面，单个批改界面
 */
public class CorrectActivity extends Activity{
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "ASM-" + CorrectActivity.class.getSimpleName();
	
	/**
	 * 批改状态界面
	 */
	private TextView infoLine1;// 学生姓名或题目题号
	private TextView infoLine2;// 题目题号或学生姓名
	private TextView infoLine3;// 批改进度
	TextView correctInfoText;// 批改模式说明
	LinearLayout bottomBar;//底部操作条
	private ImageView expandUpIcon;//上扩展图标
	private ImageView expandDownIcon;//下扩展图标
	LinearLayout rectifyCoverLayout;//纠错模式时的遮挡布局
	LinearLayout checkCoverLayout;//查看模式时的遮挡布局
	FrameLayout correctRightLayout;//批改右侧区域整体的布局
	
	/**
	 * 学生答案查看界面
	 */
	private TextView studentAnswerText;//学生答案文字显示
	private TextView studentAnswerDaziText;//学生打字答案
	
	/**
	 * 评语界面
	 */
	private TextView correctAnswerText;//正确答案文字内容
	TextView remarkText;// 评语显示
	private RelativeLayout remarkSpinnerLayout;//下拉框布局，用于在适当位置显示下拉框
	List<Item> languageOptions;//下拉项的选择内容	
	PopupWindow languagePopup;// 评语下拉列表弹出框
	private RemarkChoiceAdapter languageAdapter;// 评语下拉列表的适配器
	
	/**
	 * 学生的成绩界面
	 */
	private CheckBox needCorrectCheckBox;//底边条中的需纠错的勾选项
	CheckBox editModeCheckBox;//切换编辑模式的勾选项
	private TextView scoreDisplay;//得分显示
	private TableLayout scoreTable;//计分板的总布局
	private TextView allScoreText;//总分，等于题目的最高分
	
	// handler ------------------------------------------------------------------------------------
	private Handler handler = new CorrectActivityHandler(this);
	
	// 由appstate来管理的数据--------------------------------------------------------------------------
	UserSession appState;//全局变量
	DataRepository repository;// 客户端数据库管理对象
	/**
	 * Set to "0" in onCreate when the session has no homework.
	 */
	String homeworkId; //当前作业的id
	private HomeworkDetail homework;// 当前作业对象
	private String gradeId;// 当前年级的id
	private List<StudentInfo> students;// 全部学生对象的列表
    List<Question> questions;// 作业中全部题目的对象列表
    
    // 全局变量内部设置，无appstate参与-----------------------------------------------------------------
    private int studentIndex;// 当前学生在学生列表中的位置索引
    int questionIndex;// 当前题目在题目列表中的位置索引
    private List<QuestionInfo> answerList;// 单科多题模式下的答案记录列表
    private List<StudentInfo> studentList;// 当前作业下所有可批改学生的列表
    /**
     * "0" stands for no student; most loading and saving methods skip their work in that case.
     */
    String studentId;// 当前学生的id
    String questionId;// 当前题目的id
    private String maxScore;// 总分，等于题目的最高分
    /**
     * Written to the QuestionInfo record on save; loadAnswerState sets it from the record and
     * doScoreBtnAction can change it through auto-judge.
     */
    String needCorrectFlag;// 当前答案的纠错标记：1，需要纠错；0，无需纠错 
    int viewMode; //查看模式 0：按学生查看；1：按题目查看
    int headHeight;// 头部高度，用于拖拽布局时的高度计算
    /**
     * Computed in onCreate as screen height minus header height minus drag bar height; the divider
     * moves between 0, half of it and a lower stop derived from it.
     */
    int maxDragTop;// 拖拽条可拖拽的像素范围

    // 其他变量-----------------------------------------------------------------------------------
	String scoreInput;// 当前答案的得分，scoreDisplay中的内容
	/**
	 * A value of "0" is shown as blank and is never written back to the record.
	 */
	String remark;// 文字批注，remarkText中的内容
	/**
	 * While true, next and previous clicks return at once.
	 */
	boolean operating; // 当前是否在进行next，pre等操作	

	private int paintMode;// 批注模式，为1时画板设为只读
	private LinearLayout paintContainer;// 放置批注画板的布局
	PaintView paintView;// 学生答案上的批注对象
	private WebView questionWebView;// 题目内容
	ScrollView verticalScroll;// 纵向的滚动
	HorizontalScrollView horizontalScroll;//横向的滚动
    RelativeLayout dragLayout;// 可拖拽的布局，用于调整题目区域的高度
    LinearLayout needCorrectLayout;// 显示纠错checkbox的线性布局

    /**
     * Starts at 1, goes up on each forward step and down on each backward step, never below 1; it
     * is shown as "count/total" on the third info line.
     */
    private int answeredCount;// 当前批改进度
    String correctMode;// 批改模式：0，学生批改；1，单科多题；2，单科单题
	ProgressDialog progressDialog;// 进度条
    private boolean autoJudgeEnabled;// 是否打开了纠错的自动勾选
	boolean hasQuestionImage;// 当前是否加载了题干

	/**
	 * 根据学生id查找学生姓名
	 */
	private String getStudentName(String id) {
		// Linear scan of all students where the first match wins; an unknown id yields an empty
		// name.
		String name = "";
		for (StudentInfo one : students) {
			if (one.getStudentId().equals(id)) {
				name = one.getStudentName();
				break;
			}
		}
		return name;
	}
	
	/**
	 * Builds the three info lines from the current ids and copies remark, score and max score into
	 * their views; call it after any of those fields change.
	 */
	final void refreshScoreInfo(){//刷新信息界面中各项内容，根据当前的批改模式来显示相应的内容
		String msg1 = "";//信息第一行内容
		String msg2 = "";//信息第二行内容
		String msg3 = "";//信息第三行内容
		
		int total = 0;//在批总数
		if(viewMode == 0){
			if(studentId.equals("0")){
				msg1 = getResources().getString(R.string.no_student)+" ";
			}else{
				msg1 = "" + getStudentName(studentId);
				if(questionId.equals("0")){
					msg2 = ""+getResources().getString(R.string.no_question);
				}else{
					// A Chinese locale shows the number as 第3题, any other shows NO.3, using the
					// 1-based position from getQuestionNumber.
					if(Locale.CHINA.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())){
						msg2 = ""+"第" + getQuestionNumber(questionId) + "题";
					}else{
						msg2 = ""+"NO." + getQuestionNumber(questionId);
					}
				}
			}
			// Per student, the total is the saved answer list in mode "1" and all questions
			// otherwise; per question, it is the correctable-student list built in onCreate.
			if(correctMode.equals("1")){
				total=answerList.size();
			}else{
				total=questions.size();
			}
		}else{
			if(studentId.equals("0")){
				msg2 = getResources().getString(R.string.no_student)+" ";
			}else{
				msg2 = ""+getStudentName(studentId);
				if(questionId.equals("0")){
					msg1 = ""+getResources().getString(R.string.no_question);
				}else{
					if(Locale.CHINA.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())){
						msg1 = ""+"第" + getQuestionNumber(questionId) + "题";
					}else{
						msg1 = ""+"NO." + getQuestionNumber(questionId);
					}
				}
			}
			total=studentList.size();
		}
		msg3 = "" + answeredCount + "/" + total;

		infoLine1.setText(msg1);
		infoLine2.setText(msg2);
		infoLine3.setText(msg3);
		// The "0" check keeps the remark sentinel (the id of the "none" entry) off the screen.
		remarkText.setText(remark.equals("0") ? "" : remark);
		scoreDisplay.setText(scoreInput);
		allScoreText.setText(maxScore.equals("") ? "" : maxScore);
	}
	
	/**
	 * 动态设置web的高度
	 */
	private void setWebViewHeight(int viewHeight) {
		// The height is measured from the WebView's own top down to viewHeight, e.g. viewHeight
		// 600 and top 40 give 560. The parent must be a LinearLayout for the cast to hold.
		LinearLayout.LayoutParams WebParams = (LinearLayout.LayoutParams) questionWebView.getLayoutParams();
		WebParams.height = viewHeight - questionWebView.getTop();
		questionWebView.setLayoutParams(WebParams);
	}

	/**
	 * 回收位图
	 */
	static void recycleBitmap(Bitmap bitmap) {
		// Does nothing for a null or already recycled bitmap, so it can be called more than once.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Static entry point so helper classes such as the touch listeners can resize the private
	 * WebView.
	 */
	static void applyWebViewHeight(CorrectActivity activity, int viewHeight) {
		activity.setWebViewHeight(viewHeight);
	}

	/**
	 * 根据题目id查找编号
	 */
	private int getQuestionNumber(String id) {
		// Returns the 1-based position, e.g. list index 2 gives 3. An id that is not found also
		// gives 1, because no stays 0.
		int no = 0;
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).getQuestionId().equals(id)) {
				no = i;
				break;
			}
		}
		return no + 1;
	}

	/**
	 * 当前学生第index题的批注图片路径
	 */
	static String getAnswerImagePath(CorrectActivity activity, int index) {
		// Builds answerDir/homeworkId/questionId_a.kdl for questions[index], the same path
		// loadAnswerState reads the annotation from.
		return AppUtils.getAnswerFilePath(activity.appState.getUserId(), activity.homeworkId, activity.studentId)
				+ File.separator + activity.homeworkId + File.separator
				+ activity.questions.get(index).getQuestionId() + "_a.kdl";
	}
	
	/**
	 * 查找当前可批改学生集合
	 */
	private List<StudentInfo> getCorrectableStudents(){
		/**可批改学生列表*/
		List<StudentInfo> rightStudents= new ArrayList<StudentInfo>();
		// Keeps session order; each student costs two repository lookups inside
		// isCorrectableStudent.
		for(StudentInfo one:students){
			boolean correctable = isCorrectableStudent(one.getStudentId());
			if(correctable) rightStudents.add(one);
		}
		return rightStudents;
	}
	
	/**
	 * 保存当前批注
	 */
	private synchronized void saveAnswerBitmap(int linsher) {
		// Skips when nothing was drawn. The bitmap is exported on the calling thread and written
		// by BitmapSaver on a new thread, tagged with the question index.
		if(!paintView.isDrawn()) return;
		Bitmap bitmap = paintView.exportBitmap();
		Thread thread = new Thread(new BitmapSaver(this, bitmap,linsher));
		thread.start();
	}
 
	/**
	 * 加载题干页面
	 */
	final void loadQuestionPage(){
		// With both ids set, maxScore is taken from the question and its local HTML page is
		// loaded. Otherwise maxScore is cleared, so the keypad treats the maximum as 0 and rejects
		// every digit above zero.
		if (questionId != "0" && studentId != "0") {
			hasQuestionImage = true;
			Question q = repository.findQuestion(questionId, homeworkId,appState.getUserId());
			maxScore = q.getScore();
			String path ="file:///" + AppUtils.getOriginalPathK(appState.getUserId(), homeworkId)
					+ File.separator + homeworkId+ File.separator + q.getQuestionId()+ File.separator + q.getQuestionId()+ ".html";
			questionWebView.loadUrl(path);
		} else {
			hasQuestionImage = false;
			maxScore = "";
			questionWebView.clearView();
		}
	}
	
	/**
	 * 判断某学生是否可批改
	 */
	private boolean isCorrectableStudent(String studentId){
		// Needs both the student's assignment record and the group record, otherwise false.
		// Statuses 0, 1 and 4 are excluded. Status 5 needs a group status of 5–7; then mode "0"
		// requires cycle count 0, mode "1" a nonzero count, and other modes accept. Statuses 8–10
		// are accepted only outside modes "0"/"1" and with a group status of 8–10. Example: status
		// 5, group 6, mode "1", cycle "2" gives true. A non-numeric cycle count makes parseInt
		// throw.
		boolean isReport=false;
		String homeworkId=homework.getAssignmentId();
		String userId=UserSession.getInstance().getUserId();
		StudentAssignment rtp=repository.findStudentAssignment(homeworkId, userId, studentId);
		AssignmentInfo gsp=repository.findAssignmentInfo(homeworkId, studentId);
		if(!(rtp==null) && !(gsp==null)){
			if(rtp.getStatusId().equals("0")||rtp.getStatusId().equals("1")||rtp.getStatusId().equals("4")){
				isReport=false;
			}else{
				if(rtp.getStatusId().equals("5")){
					if(gsp.getStatusId().equals("5")||gsp.getStatusId().equals("6")||gsp.getStatusId().equals("7")){
						if(correctMode.equals("0")){
							if(Integer.parseInt(rtp.getCycleCount())==0) isReport=true;
						}else if(correctMode.equals("1")){
							if(Integer.parseInt(rtp.getCycleCount())!=0) isReport=true;
						}else{
							isReport=true;
						}
					}
				}
				if(rtp.getStatusId().equals("8")||rtp.getStatusId().equals("9")||rtp.getStatusId().equals("10")){
					if(correctMode.equals("0")){
						isReport=false;
					}else if(correctMode.equals("1")){
						isReport=false;
					}else{
						if(gsp.getStatusId().equals("8")||gsp.getStatusId().equals("9")||gsp.getStatusId().equals("10")) isReport=true;
					}
				}
			}
		}
		return isReport;
	}
	
	/**
	 * 查找当前答案位置索引
	 */
	private int indexOfAnswer(String answerId){
		// There is no break, so the last matching position wins; -1 means the id is not in
		// answerList.
		int index=-1;
		for(int i=0; i<answerList.size();i++){
			if(answerList.get(i).getQuestionId().equals(answerId)) index=i;
		}
		return index;
	}
	
	/**
	 * 如果该学生的答案都已批改，状态更新为7，否则为6
	 */
	private void updateAssignmentStatus() {
		// Mode "2" is skipped, as is a missing record. Only groups with status 5–7 are recomputed:
		// mode "1" checks unrectified answers, other modes check all. Any answer with corrected
		// "0" gives 6, else 7, so an empty map gives 7. The row is written only when the status
		// changes, e.g. status 5 with every answer corrected becomes 7.
		if(correctMode.endsWith("2")) return; 
		
		AssignmentInfo item = repository.findAssignmentInfo(homeworkId, studentId);
		if (item == null) return;
		int stp = Integer.parseInt(item.getStatusId());// 当前条目的状态
		
		if (stp == 5 || stp == 6 || stp == 7) {
			Map<String, QuestionInfo> map = correctMode.endsWith("1") ? repository
					.mapUnrectifiedQuestionInfos(homeworkId, studentId) : repository.mapQuestionInfos(
					homeworkId, studentId);
			boolean isCorrected = true;// 判断是否所有答案都已批改
			for (Map.Entry<String, QuestionInfo> entry : map.entrySet()) {
				QuestionInfo value = entry.getValue();
				if (value.getCorrected().equals("0")) {
					isCorrected = false;
					break;
				}
			}
			int nst = isCorrected ? 7 : 6;// 批改完了设置状态为7，否则为6
			if (stp != nst) {
				item.setStatusId("" + nst);
				repository.updateAssignmentInfo(item.toContentValues(), item.getAssignmentId(),item.getUserId());// 更新一条记录
			}
		}
	}

	/**
	 * 显示进度对话框
	 */
	static void showProgressDialog(CorrectActivity activity) {
		// Creates the dialog lazily and avoids showing it twice or while the activity is
		// finishing.
		if (activity.progressDialog == null) {
			activity.initProgressDialog();
		}
		if (!activity.progressDialog.isShowing() && !activity.isFinishing()) {
			activity.progressDialog.show();
		}
	}

	/**
	 * 查找题目在题目列表中的位置索引
	 */
	private int indexOfQuestion(String answerId) {
		// Same last-match scan as indexOfAnswer, but over the full question list; -1 when absent.
		int index = -1;
		for (int i = 0; i < questions.size(); i++) 
			if (questions.get(i).getQuestionId().equals(answerId)) index = i;
		return index;
	}

	/**
	 * 加载当前答案的文字、得分、评语和批注图片
	 */
	final void loadAnswerState() {
		
		// A missing answer record clears every answer view and the canvas, resets scroll, sends 19
		// and shows a toast without touching score or remark.
		if (studentId != "0" && questionId != "0") {//正常ID，准备加载答案图片
			QuestionInfo answer=repository.findQuestionInfo(questionId, homeworkId, studentId);
			if(answer==null){
				studentAnswerText.setText("");
				studentAnswerDaziText.setText("");
				studentAnswerDaziText.setVisibility(View.GONE);
				correctAnswerText.setText("");
				paintView.clearCanvas();
				paintView.setBackgroundBitmap(null);
				verticalScroll.setScrollY(0);
				horizontalScroll.setScrollX(0);
				handler.sendEmptyMessage(19);
				Toast.makeText(CorrectActivity.this, getString(R.string.answer_not_download), Toast.LENGTH_SHORT).show();
				return;
			}
			
			//学生答案和正确答案的显示信息
			if(answer.getQuestionType().equals("1")||answer.getQuestionType().equals("2")||answer.getQuestionType().equals("3")){
				// Types 1–3 show the student's and the correct objective answers. Other types show
				// the typed answer in its own view only when it is non-empty.
				studentAnswerText.setText(answer.getStudentObjAnswer());
				correctAnswerText.setText(answer.getObjAnswer());
			}else{
				studentAnswerText.setText("");
				correctAnswerText.setText("");
				//学生打字答案的显示信息
				if(!answer.getStudentObjAnswer().equals("")){
					studentAnswerDaziText.setText(answer.getStudentObjAnswer());
					studentAnswerDaziText.setVisibility(View.VISIBLE);
				}else{
					studentAnswerDaziText.setText("");
					studentAnswerDaziText.setVisibility(View.GONE);
				}
			}
					
			remark = answer.getRemark();
			scoreInput = answer.getStudentScore();
			// Any value other than "0" counts as needing correction.
			if(answer.getNeedCorrect().equals("0")){
				needCorrectFlag = "0";
				needCorrectCheckBox.setChecked(false);
			}else{
				needCorrectFlag = "1";
				needCorrectCheckBox.setChecked(true);
			}
			refreshScoreInfo();
			
			// 加载作答批注
			String path_a = AppUtils.getAnswerFilePath(appState.getUserId(), homeworkId, studentId)+File.separator+homeworkId+ File.separator + answer.getQuestionId()+"_a.kdl";
			File file_a = new File(path_a);
			// If the first decode returns null, the canvas is cleared, the calling thread sleeps 2
			// seconds and the decode is tried once more. A second null just leaves an empty
			// background.
			if (file_a.exists()) {// 第一次加载图片失败时延时再加载
				Bitmap bitmap=null;
				bitmap = BitmapFactory.decodeFile(path_a);
				if(bitmap!=null){
					paintView.clearCanvas();
					paintView.setBackgroundBitmap(bitmap);
				}else{
					paintView.clearCanvas();
					paintView.setBackgroundBitmap(null);
					try{Thread.sleep(2000);bitmap=BitmapFactory.decodeFile(path_a);paintView.clearCanvas();paintView.setBackgroundBitmap(bitmap);}
					catch (InterruptedException e) {handler.sendEmptyMessage(19);e.printStackTrace();}
				}
			} else {
				paintView.clearCanvas();
				paintView.setBackgroundBitmap(null);
			}
		}else{
			// 学生答案和正确答案清空
			studentAnswerText.setText("");
			studentAnswerDaziText.setText("");
			studentAnswerDaziText.setVisibility(View.GONE);
			correctAnswerText.setText("");
			paintView.clearCanvas();
			paintView.setBackgroundBitmap(null);
		}
		// Every path that reaches here resets the scroll to the top-left corner and ends with
		// message 19.
		verticalScroll.setScrollY(0);
		horizontalScroll.setScrollX(0);
		handler.sendEmptyMessage(19);
	}
	
	/**
	 * 依据id查找题目
	 */
	private Question findQuestionById(String questionId){
		// Returns null when no question has that id.
		for(Question one:questions) if(one.getQuestionId().equals(questionId)) return one;
			return null;
	}
	
	/**
	 * 重置纠错标记、评语和得分
	 */
	private void resetScoreState() {
		// Clears the per-answer inputs before a switch, so a value from the previous answer cannot
		// carry over if the next record is missing.
		needCorrectFlag = "0";
		remark = "";
		scoreInput = "";
	}

	/**
	 * 按批改模式切换界面
	 */
	static void applyCorrectMode(CorrectActivity activity) {
		// Mode "0" allows full editing with no cover and returns early.
		if (activity.correctMode.equals("0")) {
			activity.correctInfoText.setText(activity.getResources().getText(R.string.correctInfo));
			activity.paintView.setTouchDisabled(false);
			activity.editModeCheckBox.setChecked(true);
			activity.bottomBar.setVisibility(View.VISIBLE);
			activity.rectifyCoverLayout.setVisibility(View.GONE);
			activity.checkCoverLayout.setVisibility(View.GONE);
			return;
		}
		// Mode "1" forces the per-student view and covers everything below the rectification
		// checkbox. The cover height is the right panel's height minus that row's bottom, e.g. 800
		// − 300 = 500.
		if (activity.correctMode.equals("1")) {
			activity.correctInfoText.setText(activity.getResources().getText(R.string.rectifyInfo));
			activity.viewMode = 0;
			activity.paintView.setTouchDisabled(false);
			activity.editModeCheckBox.setChecked(true);
			activity.bottomBar.setVisibility(View.VISIBLE);
			activity.rectifyCoverLayout.setVisibility(View.VISIBLE);
			activity.checkCoverLayout.setVisibility(View.GONE);
			FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) activity.rectifyCoverLayout.getLayoutParams();
			coverParams.height = activity.correctRightLayout.getHeight() - activity.needCorrectLayout.getBottom();
			activity.rectifyCoverLayout.setLayoutParams(coverParams);
			return;
		}
		// Mode "2" is read-only: drawing is disabled, the bottom bar is hidden and the check cover
		// is shown. Any other mode value changes nothing.
		if (activity.correctMode.equals("2")) {
			activity.correctInfoText.setText(activity.getResources().getText(R.string.checkInfo));
			activity.paintView.setTouchDisabled(true);
			activity.editModeCheckBox.setChecked(false);
			activity.bottomBar.setVisibility(View.GONE);
			activity.rectifyCoverLayout.setVisibility(View.GONE);
			activity.checkCoverLayout.setVisibility(View.VISIBLE);
		}
	}
		
	/**
	 * 如果需要保存，则进行保存
	 */
	private boolean saveIfChanged() {
		// True means navigation may go on. Mode "2" and a "0" id save nothing. Otherwise the
		// drawing is saved if present, and the result comes from saveAnswerRecord.
		if(correctMode.equals("2")) return true;
		if(studentId.equals("0") || questionId.equals("0")) return true;
		if(paintView.isDrawn()) saveAnswerBitmap(questionIndex);//保存当前批注
		return saveAnswerRecord();
	}

	/**
	 * 保存答案的纠错标记、评语和得分
	 */
	private boolean saveAnswerRecord(){
		// A missing record returns true without saving. The answer is always marked corrected.
		QuestionInfo item = repository.findQuestionInfo(questionId, homeworkId, studentId);
		if (item == null) return true;
		item.setNeedCorrect(needCorrectFlag);
		item.setCorrected("1");
		// An empty or "0" remark leaves the stored remark as it was, so clearing the field does
		// not erase it.
		if (!remark.equals("") && !remark.equals("0"))
			item.setRemark(remark);

		// The score is written only in mode "0", where an empty score returns false and blocks the
		// page turn; other modes keep the stored score.
		if (correctMode.equals("0")) {
			if (scoreInput.equals("")) return false;// 学生批改，如果没评分不能切题
			item.setStudentScore(scoreInput);
		}
		repository.updateQuestionInfo(item.getQuestionId(), item.getAssignmentId(), item.getUserId(), item.toContentValues());
		return true;
	}
	
	/**
	 * 批改结束提示信息
	 */
	private void finishWithMessage() {
		// Chooses a localized completion toast and then finishes the activity.
		String hint="";
		// In mode "0" an empty score returns without finishing; the hint names the student or the
		// question number depending on the view.
		if (correctMode.equals("0")) {
			if(scoreInput.equals("")) return;
			if (Locale.CHINA.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
				if(viewMode == 0){
					hint = getStudentName(studentId) + "的作业批改完成。";
				}else{
					hint = "第" + getQuestionNumber(questionId) + "题批改完成。";
				}
			} else {
				if(viewMode == 0){
					hint = getStudentName(studentId) + "'s assignment is corrected.";
				}else{
					hint = "Assignment No." + getQuestionNumber(questionId)  + "is corrected.";
				}
			}
		} else if (correctMode.equals("1")) {
			if (Locale.CHINA.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
				if(viewMode == 0){
					hint = getStudentName(studentId) + "的作业批改完成。";
				}
			} else {
				if(viewMode == 0){
					hint = getStudentName(studentId) + "'s assignment is corrected.";
				}
			}
		} else {
			// Mode "2" finishes without a toast; any other mode returns with the activity still
			// open.
			if(correctMode.equals("2")){
				finish();
			}
			return;
		}
		Toast.makeText(CorrectActivity.this, hint, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	/**
	 * 初始化进度对话框
	 */
	final void initProgressDialog() {
		// Not cancelable, so the spinner stays until dismissProgressDialog runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.in_processing_info));
		progressDialog.setCancelable(false);//就不应该能被返回手势取消掉
	}
	
	/**
	 * 关闭进度对话框
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * 拖拽条下移一档
	 */
	static void moveDividerDown(CorrectActivity activity) {
		// Moves the divider to one of two stops: half of maxDragTop, or a lower stop of maxDragTop
		// minus drag bar height minus header height.
		RelativeLayout layout = activity.dragLayout;
		int top = layout.getTop();
		int half = activity.maxDragTop / 2;
		// Example: maxDragTop 1000, bar 40, header 80 gives half 500 and a lower stop of 880. A
		// top of 200 moves to 500, 600 moves to 880, and 900 stays.
		int target = activity.maxDragTop - layout.getHeight() - activity.headHeight;
		if (top < half) {
			target = half;
		} else if (top >= target) {
			return;
		}
		activity.setWebViewHeight(target);
	}

	/**
	 * 拖拽条上移一档
	 */
	static void moveDividerUp(CorrectActivity activity) {
		// Mirror of moveDividerDown with stops at half and 0.
		int top = activity.dragLayout.getTop();
		int target = activity.maxDragTop / 2;
		// Example with maxDragTop 1000: a top of 700 moves to 500, 500 moves to 0, and 0 stays.
		if (top <= target) {
			if (top <= 0) {
				return;
			}
			target = 0;
		}
		activity.setWebViewHeight(target);
	}

	/**
	 * 保存当前答案的批改结果，学生所有答案都批改完时状态更新为7
	 */
	static boolean saveCurrentCorrection(CorrectActivity activity) {
		// Saves like saveAnswerRecord, with the same empty-score refusal in mode "0" and the same
		// remark rule; a missing record or a "0" id returns true.
		if (!activity.correctMode.equals("2") && !activity.studentId.equals("0") && !activity.questionId.equals("0")) {
			if (activity.paintView.isDrawn()) activity.saveAnswerBitmap(activity.questionIndex);
			QuestionInfo item = activity.repository.findQuestionInfo(activity.questionId, activity.homeworkId, activity.studentId);
			if (item != null) {
				item.setNeedCorrect(activity.needCorrectFlag);
				item.setCorrected("1");
				if (!activity.remark.equals("") && !activity.remark.equals("0"))
					item.setRemark(activity.remark);
				if (activity.correctMode.equals("0")) {
					if (activity.scoreInput.equals("")) return false;
					item.setStudentScore(activity.scoreInput);
				}
				activity.repository.updateQuestionInfo(item.getQuestionId(), item.getAssignmentId(), item.getUserId(), item.toContentValues());
				// After saving, the student's answers are scanned. When none is uncorrected, the
				// group status is set to 7 with no check of its current value. A result of 6 is
				// never written here.
				Iterator<QuestionInfo> iterator = activity.repository.listQuestionInfos(activity.homeworkId, activity.studentId).iterator();
				int status = 7;
				while (iterator.hasNext()) {
					if (iterator.next().getCorrected().equals("0")) {
						status = 6;
						break;
					}
				}
				if (status == 7) {
					AssignmentInfo group = activity.repository.findAssignmentInfo(activity.homeworkId, activity.studentId);
					group.setStatusId("7");
					activity.repository.updateAssignmentInfo(group.toContentValues(), group.getAssignmentId(), group.getUserId());
				}
				return true;
			}
		}
		return true;
	}
	
	/**
	 * 点击事件的触发都在这里控制
	 */
	public void doBtnAction(View view){
		// One click handler for every button on the screen, chosen by view id.
		switch (view.getId()) {
		case R.id.ac_remark_spinner_rl:// 点击弹出评语下拉框
			// The popup is resized to the spinner's width each time, overriding the 120dp set in
			// onCreate.
			languagePopup.setWidth(remarkSpinnerLayout.getWidth());
			languagePopup.showAsDropDown(view);// 在控件下面出现下拉框
			break;
		case R.id.btn_ac_redo:// 点击笔迹重做
			if (paintView != null && paintView.canRedo()) paintView.redo();
			else Toast.makeText(CorrectActivity.this,getString(R.string.redo_limite), Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_ac_undo:// 点击笔迹后退
			if (paintView != null && paintView.canUndo())paintView.undo();
			else Toast.makeText(CorrectActivity.this,getString(R.string.undo_limite), Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_ac_next:// 点击下一个
			// Drops clicks within 500 ms of the last one and clicks made while another step is
			// running.
			if (AppUtils.isRepeatedClick500ms()) return;
			if (operating) return;
			Log.v("--next:", "执行next!");
			// The per-student view walks questions for the current student; with student "0" the
			// click does nothing.
			if(viewMode == 0){
				if(!studentId.equals("0")){//执行下一题
					if(correctMode.equals("0")){
						if (scoreInput.equals("")) {
							Toast.makeText(this, getString(R.string.no_score), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Mode "1" walks only the saved answer list. A current question that is not in
					// that list makes the click do nothing.
					if (correctMode.equals("1")) {
						int total = answerList.size();
						int index = indexOfAnswer(questionId);
						if (index != -1) {
							// If the save is refused, message 19 is sent and the position stays.
							// Otherwise the next answer's question is looked up and its index in
							// the full question list is taken before message 6 is posted.
							if(index < total - 1){//如果不是答案的最后一题，才这样执行
								handler.sendEmptyMessage(18);
								if(!saveIfChanged()){handler.sendEmptyMessage(19);return;}//保存批改进度（当前题目的评语成绩等，侦听翻页之前做）
								answeredCount++;
								resetScoreState();
								QuestionInfo info = answerList.get(index + 1);
								Question question = findQuestionById(info.getQuestionId());
								questionId=question.getQuestionId();
								questionIndex=indexOfQuestion(questionId);
								refreshScoreInfo();
								Message message = new Message();
								message.what = 6;
								handler.sendMessage(message);
							}else {
								handler.sendEmptyMessage(18);
								answeredCount=total;//进度设为总数
								saveIfChanged();
								updateAssignmentStatus();
								refreshScoreInfo();
								handler.sendEmptyMessage(19);
								finishWithMessage();
							}
						}
					} else {
						// Other modes step questionIndex through every question of the homework.
						int total = questions.size();
						if (questionIndex < total - 1) {
							handler.sendEmptyMessage(18);
							if(!saveIfChanged()){handler.sendEmptyMessage(19);return;}//保存批改进度（当前题目的评语成绩等，侦听翻页之前做）
							questionIndex++;
							answeredCount++;
							resetScoreState();
							questionId = questions.get(questionIndex).getQuestionId();
							refreshScoreInfo();
							Message message = new Message();
							message.what = 6;
							handler.sendMessage(message);
						}else{//最后一题，完毕后关闭进度条并结束
							handler.sendEmptyMessage(18);
							answeredCount=total;//进度设为总数
							saveIfChanged();
							updateAssignmentStatus();
							refreshScoreInfo();
							handler.sendEmptyMessage(19);
							// The last question finishes only in mode "0" or "2"; any other mode
							// stays on the screen.
							if(correctMode.equals("0")){
								finishWithMessage();
							}else if(correctMode.equals("2")){
								finishWithMessage();
							}
						}
					}
				}
			}else{
				// The per-question view walks the full students list, while the total shown comes
				// from the correctable-student list.
				if(correctMode.equals("0")){
					if (scoreInput.equals("")) {
						Toast.makeText(this, getString(R.string.no_score), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The group status of the student being left is recomputed before moving on.
				int total = students.size();
				if (studentIndex < total - 1) {
					//存储批改进度			
					handler.sendEmptyMessage(18);
					if(!saveIfChanged()){handler.sendEmptyMessage(19);return;}//存储批改进度,保存当前批注并更新状态
					updateAssignmentStatus();
					studentIndex++;
					answeredCount++;
					StudentInfo info = students.get(studentIndex);
					//判断是否可批改
					boolean correctable=isCorrectableStudent(info.getStudentId());
					// A non-correctable next student undoes the step and finishes, so the walk
					// stops there instead of skipping that student.
					if (!correctable) {
						studentIndex--;
						answeredCount--;
						if(answeredCount <=0) answeredCount = 1;
						refreshScoreInfo();
						handler.sendEmptyMessage(19);
						correctMode.equals("2");
						finishWithMessage();
						return;
					}
					resetScoreState();
					studentId = info.getStudentId();
					refreshScoreInfo();
					Message message = new Message();
					message.what = 7;
					handler.sendMessage(message);
				} else {//结束批改作业需要动作：1.关闭进度条2.弹出批改完成提示框
					handler.sendEmptyMessage(18);
					answeredCount=total;//进度设为总数
					saveIfChanged();
					updateAssignmentStatus();
					refreshScoreInfo();
					handler.sendEmptyMessage(19);
					correctMode.equals("2");
					finishWithMessage();
				}
			}
			break;
		// Previous mirrors next, with answeredCount floored at 1 after each decrement.
		case R.id.btn_ac_pre:// 点击上一个
			if (AppUtils.isRepeatedClick500ms())
				return;
			if (operating)
				return;
			Log.v("--pre:", "执行pre!");
			if(viewMode == 0){
				if(!studentId.equals("0")){
					if(correctMode.equals("0")){
						if (scoreInput.equals("")) {
							Toast.makeText(this, getString(R.string.no_score), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if (correctMode.equals("1")) {
						int index = indexOfAnswer(questionId);// 当前答案下标
						if (index != -1) {
							// On the first answer the work is saved, the progress is reset to 1
							// and a toast is shown; the position does not change.
							if(index > 0){//如果不是第一题，才这样执行
								handler.sendEmptyMessage(18);
								if(!saveIfChanged()){handler.sendEmptyMessage(19);return;}//保存批改进度（当前题目的评语成绩等，侦听翻页之前做）
								answeredCount--;
								if(answeredCount <=0) answeredCount = 1;
								resetScoreState();
								QuestionInfo questionInfo = answerList
										.get(index - 1);
								Question question = findQuestionById(questionInfo.getQuestionId());
								questionId=question.getQuestionId();
								questionIndex=indexOfQuestion(questionId);
								refreshScoreInfo();
								Message message = new Message();
								message.what = 6;
								handler.sendMessage(message);
							}else{
								handler.sendEmptyMessage(18);
								answeredCount=1;
								saveIfChanged();
								refreshScoreInfo();
								handler.sendEmptyMessage(19);
								Toast.makeText(CorrectActivity.this, getString(R.string.reach_headmost_question), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (questionIndex > 0) {
							handler.sendEmptyMessage(18);
							if(!saveIfChanged()){handler.sendEmptyMessage(19);return;}//保存批改进度（当前题目的评语成绩等，侦听翻页之前做）
							questionIndex--;
							answeredCount--;
							if(answeredCount <=0) answeredCount = 1;
							resetScoreState();
							Question question = correctMode.equals("1") ? findQuestionById(answerList.get(questionIndex).getQuestionId())
									: questions.get(questionIndex);
							questionId=question.getQuestionId();
							refreshScoreInfo();
							Message message = new Message();
							message.what = 6;
							handler.sendMessage(message);
						}else{//第一题，上一题就不能再后退了，关闭进度条
							handler.sendEmptyMessage(18);
							answeredCount=1;
							saveIfChanged();
							refreshScoreInfo();
							handler.sendEmptyMessage(19);
							Toast.makeText(CorrectActivity.this, getString(R.string.reach_headmost_question), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{
				if(correctMode.equals("0")){
					if (scoreInput.equals("")) {
						Toast.makeText(this, getString(R.string.no_score), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Per question: steps back one student after saving and recomputing the group
				// status.
				if (studentIndex > 0) {
					//保存批改进度			
					handler.sendEmptyMessage(18);
					if(!saveIfChanged()){handler.sendEmptyMessage(19);return;}//存储批改进度,保存当前批注并更新状态
					updateAssignmentStatus();
					studentIndex--;
					answeredCount--;
					if(answeredCount <=0) answeredCount = 1;
					StudentInfo info = students.get(studentIndex);	
					//判断是否可批改
					boolean correctable=isCorrectableStudent(info.getStudentId());
					// A non-correctable previous student undoes the step and shows a toast instead
					// of moving.
					if (!correctable) {
						studentIndex++;
						answeredCount++;
						refreshScoreInfo();
						handler.sendEmptyMessage(19);
						Toast.makeText(CorrectActivity.this, getString(R.string.reach_last_student), Toast.LENGTH_SHORT).show();
						return;
					}
					resetScoreState();
					studentId = info.getStudentId();
					refreshScoreInfo();
					Message message = new Message();
					message.what = 7;
					handler.sendMessage(message);
				} else {//已是第一个学生：关闭进度条并提示
					handler.sendEmptyMessage(18);
					answeredCount=1;
					saveIfChanged();
					updateAssignmentStatus();
					refreshScoreInfo();
					handler.sendEmptyMessage(19);
					if(correctMode.equals("2")){
						Toast.makeText(this, getString(R.string.reach_headmost_student), Toast.LENGTH_SHORT).show();
				}else {
						Toast.makeText(CorrectActivity.this, getString(R.string.reach_headmost_student), Toast.LENGTH_SHORT).show();
			    }
				}
			}
			break;
		// Clears the drawing only; the saved file is untouched until the next save.
		case R.id.btn_ac_clear:
			if(paintView != null) paintView.clearCanvas();
			break;
		case R.id.ll_ac_back:
			// Modes "0" and "1" start RetryRunnable on a new thread before the default back
			// handling.
			if(correctMode.equals("0") || correctMode.equals("1")){
				Thread thread = new Thread(new RetryRunnable(this));
				thread.start();
			}
			onBackPressed();
		}
	}

	/**
	 * 点击分数布局中的按钮后的动作处理
	 */
	public void doScoreBtnAction(View view){
		// input keeps the value from before this click, which the over-maximum check below builds
		// on.
		String input = scoreInput;
		// With no max score the maximum is 0, so only "0" or "0." can be entered.
		double max = maxScore.equals("") ? 0: Double.parseDouble(maxScore);
		Double score = 0.0;
		switch (view.getId()) {
		case R.id.good://直接满分
			scoreInput = maxScore;
			break;
		case R.id.middle://点击中等
			// 60% of the maximum at one decimal, e.g. max 7 gives "4.2". The pattern's trailing
			// space is dropped when the string is parsed back.
			score = max * 0.6D;
			DecimalFormat decimalFormat = new DecimalFormat("0.0 ");
			String p = decimalFormat.format(score);
			scoreInput = String.valueOf(Double.parseDouble(p));
			break;
		case R.id.poor://点击不及格
			scoreInput = "0";
			break;
		case R.id.clear://点击清空
			scoreInput = "";
			break;
		case R.id.dot://点击小数点
			// On an empty mark the point follows a 0, so the mark is never a lone point that
			// parses to nothing.
			if(scoreInput.indexOf(".") < 0)//现有输入不存在小数点时才追加
				scoreInput+=scoreInput.equals("") ? "0." : ".";
			break;
		default:
			// Any other id is taken to be a digit button.
			Button button = (Button) view;//数字按钮
			String nextInput = input + button.getText();
			// The candidate is checked before it is applied, e.g. max 10: "1" then "2" makes 12
			// and is refused, while "1" then "0" is accepted.
			if(!nextInput.equals("") && Double.parseDouble(nextInput) > max){
				Toast.makeText(CorrectActivity.this, getString(R.string.over_question_max_score),Toast.LENGTH_SHORT).show();
				break;
			}
			if(scoreInput.indexOf(".") < 0){//现有输入没有小数点
				// A leading zero is replaced, so "0" followed by "5" becomes "5" rather than "05".
				if(!scoreInput.equals("") && Double.parseDouble(scoreInput) == 0){//现有输入为0时替换掉
					scoreInput ="";
					scoreInput += button.getText();
				}
				else{
					scoreInput += button.getText();
				}
			}else if(scoreInput.indexOf(".") > 0){//已经存在小数点的情况
	     	    if(scoreInput.split("\\.").length > 1)//小数点后已有数字，不再输入
				{
	    		  Toast.makeText(this, getString(R.string.accurate_to_01),Toast.LENGTH_SHORT).show();
	     	      return;
				}else{//小数点后面输入一个数
					scoreInput += button.getText();
				}
			}else{//小数点在开头
				scoreInput += button.getText();
			}  
		}
		scoreDisplay.setText(scoreInput);
		// With auto-judge on, only a score equal to the maximum (within 0.00001) clears the flag,
		// e.g. 9.5 out of 10 sets it to "1".
		if(autoJudgeEnabled){
			if(scoreInput.equals("")){//成绩为空时不勾选纠错
				needCorrectFlag = "0";
				needCorrectCheckBox.setChecked(false);
				return;
			}
			Double dScore = 0.0, dMaxScore = 0.0;
			dScore = !scoreInput.equals("") ? Double.valueOf(Double.parseDouble(scoreInput)) : 0.0D;
			dMaxScore = !maxScore.equals("") ? Double.valueOf(Double.parseDouble(maxScore)) : 0.0D;
			if(Math.abs(dMaxScore - dScore) < 0.00001){//只有等于最大值的情况，才不需要纠错              
				needCorrectFlag = "0";
				needCorrectCheckBox.setChecked(false);
			}else{
				needCorrectFlag = "1";
				needCorrectCheckBox.setChecked(true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Session data must already be set: correctMode, homework and the saved position are read
		// before any view is built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correct);
		
		appState = UserSession.getInstance();
		correctMode=appState.getCorrectMode();
		repository = new DataRepository(this);
		// No homework gives the id "0"; a grade with no value gives "0" as well.
		homework=appState.getHomework();homeworkId = (homework==null)? "0":homework.getAssignmentId();
		gradeId = (appState.getGrade()==null)? "0":appState.getGrade().getClassId();
		students = appState.getStudents();
		questions = appState.getQuestions();
		new ArrayList<Item>();

		
		/**
		 * 系统语言为英语时显示非简体中文评语，否则显示简体中文评语
		*/
		List<Item> codeItemSource = new ArrayList<Item>();		
		// Remarks are filtered by locale: the English Locale object gets non-"zh-cn" entries, any
		// other locale gets "zh-cn" ones. Each list starts with an entry of id "0", the value
		// treated as no remark elsewhere.
		List<Item> remarks = repository.listUserClasses(appState.getUserId());	
		if(getResources().getConfiguration().locale==Locale.ENGLISH){
		//加一条“无” 的数据
				Item item = new Item();
				item.setId("0");item.setText("None");
				codeItemSource.add(item);
		//再加所有非简体中文的评语
				for (Item one : remarks) if (!one.getLanguage().equals("zh-cn")) codeItemSource.add(one);
		}
		else{
			//加一条“无” 的数据
			Item item = new Item();
			item.setId("0");item.setText("无");
			codeItemSource.add(item);
		//再加所有简体中文评语
			for (Item one : remarks) if (one.getLanguage().equals("zh-cn")) codeItemSource.add(one);
		}
		languageOptions = codeItemSource;
		
		// 从全局状态读取当前批改位置并初始化成员变量
		studentId = appState.getSavedStudentId();
		// The position is restored from the session, while score, remark and flag start empty.
		questionId = appState.getSavedQuestionId();
		needCorrectFlag = "0";
		scoreInput = "";
		maxScore = "";// 由当前题目设置
		viewMode = appState.getSavedViewMode();//0按学生看，1按题目看
		studentIndex = appState.getSavedStudentIndex();//当前学生的索引
		questionIndex = appState.getSavedQuestionIndex();//当前题目的索引
		remark = "";
		answerList = appState.getSavedAnswerList();
		hasQuestionImage = false;
		
		answeredCount = 1;
		// Must come after correctMode, homework and repository are set, because
		// isCorrectableStudent reads all three.
		studentList = getCorrectableStudents();
		
		infoLine1 = ((TextView) findViewById(R.id.tv_ac_info1));
		infoLine2 = ((TextView) findViewById(R.id.tv_ac_info2));
		infoLine3 = ((TextView) findViewById(R.id.tv_ac_info3));
		correctInfoText=(TextView) findViewById(R.id.tv_ac_correctInfo);
		studentAnswerText = ((TextView) findViewById(R.id.tv_ac_stu_answer));
		studentAnswerDaziText = ((TextView) findViewById(R.id.tv_ac_stu_answer_dazi));
		studentAnswerDaziText.setMovementMethod(ScrollingMovementMethod.getInstance());//设置文本框可以滚动
		correctAnswerText = ((TextView) findViewById(R.id.tv_ac_correct_answer));
		remarkText = ((TextView) findViewById(R.id.et_ac_remark));
		remarkSpinnerLayout = (RelativeLayout) findViewById(R.id.ac_remark_spinner_rl);
		needCorrectCheckBox = ((CheckBox) findViewById(R.id.cb_ac_needcorrect));
		editModeCheckBox = ((CheckBox) findViewById(R.id.rb_ac_change_edit_mode));
		scoreDisplay = ((TextView) findViewById(R.id.et_ac_score));
		scoreTable=((TableLayout) findViewById(R.id.tl_ac_score));
		allScoreText=(TextView) findViewById(R.id.tv_ac_all_score);
		
		needCorrectLayout = (LinearLayout)  findViewById(R.id.ln_ac_needcorrect);
		rectifyCoverLayout = (LinearLayout)  findViewById(R.id.ln_ac_cover1);
		checkCoverLayout = (LinearLayout)  findViewById(R.id.ln_ac_cover2);
		correctRightLayout=(FrameLayout) findViewById(R.id.fl_correct_right);
		bottomBar=(LinearLayout) findViewById(R.id.ln_ac_bottomBar);
		expandUpIcon = ((ImageView) findViewById(R.id.iv_ac_expand_up));
		expandDownIcon = ((ImageView) findViewById(R.id.iv_ac_expand_down));
		
		paintContainer = (LinearLayout) findViewById(R.id.paintLayout);
		paintView = new PaintView(this);
		
		//设置手写区域大小
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(MyApplication.baseWidth, MyApplication.scaledWidth);
		// The drawing area size comes from MyApplication.baseWidth and scaledWidth, with a red
		// 3-pixel pen.
		paintView.setLayoutParams(params);
		
		//设置画笔粗细为3、红色
		paintView.setStrokeWidth(3);
		paintView.setStrokeColor(Color.RED);
		paintView.setTool(ShapeType.PEN);
		// paintMode is fixed at 2 here, so touch starts enabled; applyCorrectMode can disable it
		// later.
		paintMode = 2; // 设置批注模式
		if (paintMode==1) {
			paintView.setTouchDisabled(true);
		} else {
			paintView.setTouchDisabled(false);
		}
		paintContainer.addView(paintView);//附在画笔界面
		
		questionWebView = (WebView) findViewById(R.id.wv_ac_question);
		verticalScroll=(ScrollView) findViewById(R.id.sv_ac_paint);
		horizontalScroll=(HorizontalScrollView) findViewById(R.id.hsv_ac_paint);
		
		//设置网页自适应宽度
		questionWebView.getSettings().setBuiltInZoomControls(true);
		questionWebView.getSettings().setUseWideViewPort(true);
		//给画板设置回调
		HandwriteScrollLockCallback scrollLockCallback=new HandwriteScrollLockCallback(this);
		paintView.setListener(scrollLockCallback);

		//给评语下拉框设置弹出列表
		LayoutInflater inflater = LayoutInflater.from(this);
		View list = inflater.inflate(R.layout.view_popup_list, null);
		ListView lv = (ListView) list.findViewById(R.id.lv_vpl_itemList);
		languageAdapter = new RemarkChoiceAdapter(this, languageOptions);
		lv.setAdapter(languageAdapter);
		lv.setOnItemClickListener(new PageItemClickListener(this));
		languagePopup = new PopupWindow(list, AppUtils.dipToPx(this, 120.0F),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);// 宽度写死
		languagePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));//设置弹出框背景
		
		//给纠错勾选和编辑模式勾选设置监听器
		needCorrectCheckBox.setOnCheckedChangeListener(new ChoiceCheckListener(this));
		editModeCheckBox.setOnCheckedChangeListener(new ScrollLockCheckListener(this));
		
		//初始化进度的提示框
		initProgressDialog();
		
		//刷新成绩显示信息
		refreshScoreInfo();
		
		//动态设置批注显示界面的大小
		dragLayout = (RelativeLayout) findViewById(R.id.ll_ac_drag);
		dragLayout.setOnTouchListener(new DividerTouchListener(this));
		expandUpIcon.setOnTouchListener(new ResizeTouchListener(this));
		expandDownIcon.setOnTouchListener(new ResizeTouchListener(this));
		// Screen height drives the divider range. The drag bar has not been laid out yet in
		// onCreate, so its height reads 0 here.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int headHeight=(int) getResources().getDimension(R.dimen.correct_head_height);
		maxDragTop = height - headHeight - dragLayout.getHeight();
		this.headHeight = headHeight;
		// Example: screen 1200 and header 100 give maxDragTop 1100, and the question page is sized
		// to end at 550.
		setWebViewHeight(maxDragTop/2-dragLayout.getHeight()/2);
		
		//纠错布局的布局监听
		needCorrectLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		
		/*
		 * 开始加载当前的题干或者答案记录
		 */
		//打开进度条
		handler.sendEmptyMessage(18);
		//加载题干
		loadQuestionPage();
		//加载学生的笔记和答案
		loadAnswerState();
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy(){
		// Closes the dialog and frees the PaintView's bitmaps before the activity goes away.
		dismissProgressDialog();//关闭进度条，释放画板
		if(paintView != null) paintView.recycleBitmaps();
		super.onDestroy();
	}
	
	/**
	 * 先走自定义监听再走自带监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key in modes "0" and "1" starts ToggleRunnable on a new thread; the key is
		// still passed to the default handling.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if(correctMode.equals("0") || correctMode.equals("1")){
				Thread thread = new Thread(new ToggleRunnable(this));
				thread.start();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
			AppUtils.syncLanguage(this);
			// Preferences are read again on each resume: auto-judge defaults to on, and pen-only
			// input to off.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			this.autoJudgeEnabled = sp.getBoolean("is_auto_judge_rectify", true);
			paintView.setTouchFilterEnabled(sp.getBoolean("is_only_pen_input", false));
	}

}
