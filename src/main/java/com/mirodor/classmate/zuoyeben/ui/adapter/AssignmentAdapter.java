/*
 * Backs a list of homework assignments. Each row merges the server's status with the local
 * database record, then shows a type label, an assign date, a coloured status text, and either a
 * download progress ring, a download button or an open button. downloadQuestions and
 * downloadAnswers post a form to the server to get a file URL. They stream the zip through
 * downloadFile, which writes progress into the shared MyApplication item list and sends what-5
 * handler messages. They then unzip the file and let loadAssignmentInfo rewrite the assignment and
 * question rows in the database. openAssignment reads the merged status and the database row to
 * choose which activity to start, and records answer start and end times.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.ApiException;
import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.common.ZipUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;
import com.mirodor.classmate.zuoyeben.ui.answer.AnswerActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.PromptActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.correct.CorrectInfoActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentAdapter extends BaseAdapter {
    private final static String TAG = "ASM-" + AssignmentAdapter.class.getSimpleName();

    Context context;
    /**
     * Receives per-chunk download progress as what 5, with "mainProgress" and "tag" in the bundle,
     * and what 13 when the server call throws ApiException.
     */
    Handler handler;
    UserSession appSession;
    int selectedPosition;
    /**
     * A private copy of the caller's list. A later change to the caller's list does not affect the
     * rows until updateAssignments replaces the contents.
     */
    private List<Homework> assignments;

    public AssignmentAdapter(Context context, List<Homework> assignments, Handler handler) {
        this.context = context;
        this.assignments = new ArrayList<Homework>();
        this.assignments.addAll(assignments);
        appSession = UserSession.getInstance();
        this.handler = handler;
        selectedPosition = 0;
    }

    /**
     * With flag true it reads "answerList" from an answer package and also fills the marking
     * fields. With flag false it reads "questionList". Any missing required key throws
     * JSONException, which abandons the whole list rather than skipping one entry.
     */
    private static List<QuestionSummary> parseQuestions(String userId, String s, boolean flag) throws JSONException {
        JSONObject jobj;
        JSONArray jarr = null;
        if (flag) {
            jobj = new JSONObject(s);
            jarr = jobj.getJSONArray("answerList");
        } else {
            jobj = new JSONObject(s);
            jarr = jobj.getJSONArray("questionList");
        }

        List<QuestionSummary> questions = new ArrayList<QuestionSummary>();
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject job = jarr.getJSONObject(i);
            QuestionSummary question = new QuestionSummary();
            question.setQuestionId(job.getString("questionId"));
            question.setAssignmentId(job.getString("assignmentId"));
            question.setQuestionName(job.getString("questionName"));
            question.setQuestionType(job.getString("questionType"));
            question.setQuestionNum(job.getString("questionNum"));
            question.setScore(job.getString("score"));
            question.setSubScore(job.getString("subScore"));
            // "answer" is optional, and any exception here is swallowed, leaving description and
            // objAnswer unset. For an answer package both are overwritten from "objAnswer" below
            // anyway.
            try {
                //客观题的答案
                question.setDescription(job.getString("answer"));
                question.setObjAnswer(job.getString("answer"));
            } catch (Exception e) {
            }
            // The owner comes from the caller, not from the JSON, so every summary is tied to the
            // assignment's user.
            question.setUserId(userId);
            question.setOptionsNum(job.getString("optionsNum"));

            // These keys exist only in answer packages. getString throws if any is absent, and the
            // exception propagates to loadAssignmentInfo.
            if (flag) {
                question.setObjAnswer(job.getString("objAnswer"));//标准答案
                question.setDescription(job.getString("objAnswer"));
                question.setStudentObjAnswer(job.getString("studentObjAnswer"));//个人答案
                question.setStudentScore(job.getString("studentScore"));
                question.setNeedCorrect(job.getString("needCorrect"));
                question.setAnswerTime(job.getString("answerTime"));
                question.setRemark(job.getString("remark"));
            }
            questions.add(question);
        }
        return questions;
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * With flag true it reads "json.ini" in the unpacked answer folder. With flag false it reads
     * "<assignmentId>.ini" in the unpacked question folder. For id A1 that is ".../A1/json.ini" or
     * ".../A1/A1.ini". It fills the passed Homework in place, then replaces its database rows. It
     * returns false only for an unreadable or empty file or a JSONException.
     */
    private boolean loadAssignmentInfo(Homework assignment, String path, boolean flag) {
        String assignmentFile = "";
        if (flag) {
            assignmentFile = path + File.separator + "json.ini";
        } else {
            assignmentFile = path + File.separator + assignment.getAssignmentId() + ".ini";
        }
        String s = AppUtils.readFileToString(assignmentFile);
        // An empty or unreadable file leaves the database untouched.
        if (s == null || s.equals("")) {
            return false;
        } else {
            try {
                // A sent-back assignment, status "8", is stored as "9", so opening it from the
                // list counts as having received the marking.
                if (assignment.getStatusId().equals("8")) {//已批改试卷
                    assignment.setStatusId("9");//已接收批改结果
                }
                JSONObject jsonObject = new JSONObject(s);
                // The id is overwritten from the file before the delete and insert below, so those
                // use the file's id.
                assignment.setAssignmentId(jsonObject.getString("assignmentId"));
                assignment.setAssignmentName(jsonObject.getString("assignmentName"));
                assignment.setCreatorId(jsonObject.getString("creatorId"));
                assignment.setAssignmentType(jsonObject.getString("assignmentType"));
                assignment.setScore(jsonObject.getString("score"));
                assignment.setCreateTime(jsonObject.getString("createTime"));
                assignment.setStartTime(jsonObject.getString("startTime"));
                assignment.setFinishTime(jsonObject.getString("finishTime"));
                assignment.setLimitTime(jsonObject.getString("limitTime"));
                assignment.setRemindTime(jsonObject.getString("remindTime"));
                assignment.setChapterId(jsonObject.getString("chapterId"));
                assignment.setSectionId(jsonObject.getString("sectionId"));

                // Only the answer package carries the class and answer-window times. A question
                // package keeps whatever the server list already set.
                if (flag) {
                    assignment.setClassId(jsonObject.getString("classId"));
                    assignment.setFromUserId(jsonObject.getString("fromUserId"));
                    assignment.setAssignTime(jsonObject.getString("assignTime"));
                    assignment.setBeginAnswerTime(jsonObject.getString("beginAnswerTime"));
                    assignment.setEndAnswerTime(jsonObject.getString("endAnswerTime"));
                    assignment.setBeginSubmitTime(jsonObject.getString("beginSubmitTime"));
                    assignment.setEndSubmitTime(jsonObject.getString("endSubmitTime"));
                    assignment.setBeginSendbackTime(jsonObject.getString("beginSendbackTime"));
                    assignment.setEndSendbackTime(jsonObject.getString("endSendbackTime"));
                    if (assignment.getStatusId().equals("8")) {//已批改试卷
                        assignment.setStatusId("9");//已接收批改结果
                    }
                }
                DataRepository repo = new DataRepository(context.getApplicationContext());
                // Deleting by assignment, user and class before inserting keeps a single row per
                // key when the same package is loaded again.
                repo.deleteAssignment(assignment.getAssignmentId(), assignment.getUserId(), assignment.getClassId());
                repo.insertAssignment(assignment);

                // Parsing runs before the old summaries are deleted. A parse failure therefore
                // leaves the previous summaries in place, although the assignment row has already
                // been replaced.
                List<QuestionSummary> questions = parseQuestions(assignment.getUserId(), s, flag);
                repo.deleteQuestionSummaries(assignment.getAssignmentId(), assignment.getUserId());
                repo.saveQuestionSummaries(questions);

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when external storage is not mounted or when any exception occurs, which is
     * logged. Otherwise it returns true once the stream ends and the file exists. pv selects how
     * this file's bytes map onto the shared progress value, and tag selects which shared Item
     * receives it.
     */
    private boolean downloadFile(String urlStr, String filepath, int pv, String tag) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, "sdcard is not ready");
            return false;
        }
        File file = new File(filepath);
        // The result of mkdirs is not checked. If the folder cannot be created, the
        // FileOutputStream below throws and the method returns false.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection urlConn = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            // Both connect and read give up after 30 seconds, and the exception path then returns
            // false.
            urlConn.setReadTimeout(30000);
            urlConn.setConnectTimeout(30000);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestMethod("POST");

            urlConn.connect();// 连接
            // getContentLength is -1 when the server sends no length, and that is what routes the
            // switch below to its default.
            int fileLength = urlConn.getContentLength();
            Log.d(TAG, "fileLength:" + fileLength);
            InputStream is = urlConn.getInputStream();
            fos = new FileOutputStream(file);
            int ch = 0;
            byte[] buffer = new byte[4096];
            int schedule = 0;
            int count = 0;
            List<Item> tagList = MyApplication.getItems();
            // Used only as an equality probe against the shared list. Progress is written into the
            // matching entry already in the list, not into this new object.
            Item item = new Item(tag);
            while ((ch = is.read(buffer, 0, 4096)) != -1) {
                fos.write(buffer, 0, ch);

                count += ch;
                // pv places this file inside the overall bar: 0 maps to 0-50, 1 maps to 50-100,
                // and 2 maps to 0-100. For example, 512 of 1024 bytes gives 25 with pv 0, 75 with
                // pv 1 and 50 with pv 2. Any other pv, or an unknown length, shows 0.
                switch (fileLength > 0 ? pv : -1) {
                    case 0:
                        schedule = (int) (count / (fileLength * 1.0) * 100.0 / 2.0);
                        break;
                    case 1:
                        schedule = (int) (count / (fileLength * 1.0) * 100.0 / 2.0) + 50;
                        break;
                    case 2:
                        schedule = (int) (count / (fileLength * 1.0) * 100.0);
                        break;
                    default:
                        schedule = 0;
                        break;
                }
                // Only the first entry equal to the tag is updated. If no entry matches, nothing
                // is stored, but the handler message is still sent.
                for (Item tagItem :
                        tagList) {
                    if (tagItem.equals(item)) {
                        tagItem.setCount(schedule);//key标记下载进度
                        break;
                    }
                }
                // A fresh message is sent after every chunk of up to 4096 bytes. A 1 MB file
                // therefore posts about 256 progress updates.
                Message msg = new Message();
                msg.what = 5;
                msg.arg1 = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("mainProgress", schedule);
                bundle.putString("tag", tag);
                msg.setData(bundle);
                handler.sendMessage(msg);

            }
            // Flushing before the existence check makes sure buffered bytes reach the file before
            // success is reported.
            fos.flush();
            if (file.exists()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting and closing run on both the success and failure paths. A close failure
            // is only logged.
            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }


    /**
     * Step 1 posts the user's token, the assignment id and the class id. ApiException notifies the
     * handler with 13, and any other failure returns false silently. Step 2 downloads "<id>_a.zip"
     * under the answer path, unzips it into "<id>", and loads "json.ini" from there with flag
     * true.
     */
    final boolean downloadAnswers(String userId, Homework assignment, int pv, String tag) {
        String requestId = assignment.getAssignmentId();
        String result;
        String fileUrl;
        try {
            String classId = assignment.getClassId();
            //1、请求答案包
            String posturl = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?downloadAssignAnswers=";
            Map<String, String> params = new HashMap<String, String>();
            params.put("tokenId", userId);
            params.put("assignmentId", requestId);
            params.put("classId", classId);
            result = AppUtils.postForm(posturl, params, -1, -1);
        } catch (ApiException e) {
            handler.sendEmptyMessage(13);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.d(TAG, "downloadAssign|" + result);
        //2、获取请求成功，保存文件
        try {
            JSONObject jsonObject = new JSONObject(result);
            fileUrl = jsonObject.getString("fileUrl");
            // The path uses the assignment's own user id, not the userId argument that was sent as
            // the token.
            String filepath = AppUtils.getAnswerPath(assignment.getUserId(), requestId)
                    + File.separator + requestId + "_a.zip";
            boolean b = downloadFile(fileUrl, filepath, pv, tag);
            if (b) {
                String foldPath = AppUtils.getAnswerPath(assignment.getUserId(), requestId) + File.separator + requestId;
                File file = new File(filepath);
                ZipUtils.unzip(file, foldPath);
                // Starts as true, so if either the zip or the unpacked folder is missing after
                // unzip, the method reports success without loading anything.
                boolean b2 = true;
                File zipFile = new File(foldPath);
                if (file.exists() && zipFile.exists()) {
                    b2 = loadAssignmentInfo(assignment, AppUtils.getAnswerPath(assignment.getUserId(), requestId)
                            + File.separator + requestId, true);
                }
                return b2;
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors downloadAnswers against the questions endpoint and the original-answer path, saving
     * "<id>.zip" and unpacking into "<id>". With flag false it only downloads and unzips and
     * returns true. With flag true it also loads "<id>.ini" into the database.
     */
    final boolean downloadQuestions(String userId, Homework assignment, boolean flag, int pv, String tag) {
        String requestId = assignment.getAssignmentId();
        String result;
        String fileUrl;
        try {
            String classId = assignment.getClassId();
            //1、请求下载初始文件
            String posturl = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?downloadAssignQuestions=";
            Map<String, String> params = new HashMap<String, String>();
            params.put("tokenId", userId);
            params.put("classId", classId);
            params.put("assignmentId", requestId);
            result = AppUtils.postForm(posturl, params, -1, -1);
        } catch (ApiException e) {
            handler.sendEmptyMessage(13);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.d(TAG, "downloadAssign|" + result);
        //2、获取请求成功，保存文件
        try {
            JSONObject jsonObject = new JSONObject(result);
            fileUrl = jsonObject.getString("fileUrl");
            String filepath = AppUtils.getOriginalAnswerPath(assignment.getUserId(), requestId)
                    + File.separator + requestId + ".zip";
            boolean b = downloadFile(fileUrl, filepath, pv, tag);
            if (b) {
                String foldPath = AppUtils.getOriginalAnswerPath(assignment.getUserId(), requestId) + File.separator + requestId;
                File file = new File(filepath);
                ZipUtils.unzip(file, foldPath);
                boolean b2 = true;
                File zipFile = new File(foldPath);
                // Loading is skipped entirely when flag is false, so b2 stays true.
                if (flag) {
                    if (file.exists() && zipFile.exists()) {
                        b2 = loadAssignmentInfo(assignment, AppUtils.getOriginalAnswerPath(assignment.getUserId(), requestId)
                                + File.separator + requestId, false);
                    }
                }
                return b2;
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Taps within a second of the previous one are ignored. status is the merged display status
     * that getView wrote into the item, while curStatus is the database's. Nothing happens when
     * the assignment has no local row, so only downloaded assignments can be opened.
     */
    public final void openAssignment(Homework assignment) {
        Log.e(TAG, "open asm");
        if (AppUtils.isRepeatedClick1s()) {
            return;
        }
        Log.v("--00--", assignment.getStatusId() + ","
                + assignment.getAssignmentId() + ","
                + assignment.getUserId() + ","
                + assignment.getClassId());

        // A status that is not a number throws NumberFormatException here.
        int status = Integer.parseInt(assignment.getStatusId());
        DataRepository repo = new DataRepository(context.getApplicationContext());
        Homework dbEntry = repo.findAssignment(assignment.getAssignmentId(), assignment.getUserId(), assignment.getClassId());
        if (dbEntry == null) {
            return;
        }
        int curStatus = Integer.parseInt(dbEntry.getStatusId());

        switch (status) {
            case 0:
            case 1:
            case 2:
                // Both are epoch seconds, compared against the current time in seconds. A
                // finishTime of 0 means there is no deadline.
                long startT = Long.parseLong(assignment.getStartTime());
                long endT = Long.parseLong(assignment.getFinishTime());
                long curT = System.currentTimeMillis() / 1000;
                if (curT < startT) {//未开始
                    Toast.makeText(context, context.getString(R.string.answer_time_is_not_up), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (endT != 0) {//有截止时间
                    if (curT > endT) {//已超过截止时间
                        Toast.makeText(context, context.getString(R.string.answer_time_is_over), Toast.LENGTH_SHORT).show();
                        if (status == 2) {//状态为答题中，未点提交，允许查看
                            // answerTime 0 gives the answering screen no remaining time.
                            Intent intent2 = new Intent(context, AnswerActivity.class);
                            intent2.putExtra("assignmentId", assignment.getAssignmentId());
                            intent2.putExtra("classId", assignment.getClassId());
                            intent2.putExtra("answerTime", 0);
                            intent2.putExtra("mode", 0);//0答题
                            context.startActivity(intent2);
                        }
                        return;
                    }
                }
                // A database status of 4 blocks answering even when the display still says new or
                // answering.
                if (curStatus == 4) {//已结束的作业，直接点击做一次,不允许再做作业
                    Toast.makeText(context, context.getString(R.string.assignment_submitted), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The start time is recorded only when both the display and the database say new.
                if (status == 1 && curStatus == 1) {//新任务
                    dbEntry.setBeginAnswerTime(String.valueOf(curT));//设置开始答题时间
                    repo.updateAssignment(dbEntry.toContentValues(), dbEntry.getAssignmentId(),
                            dbEntry.getUserId(), dbEntry.getClassId());
                }
                // Once an end time is stored, every later open counts down to it, so reopening
                // does not reset the timer. With end 1000 and now 940, 60 seconds remain. At now
                // 1010, the remaining time is 0.
                long endAnswerT = Long.parseLong(dbEntry.getEndAnswerTime());
                int leftT = -1;
                if (endAnswerT != 0) {
                    leftT = endAnswerT


                            <= curT ? 0 : (int) (endAnswerT - curT);//计算剩余时间
                } else {
                    // The limit is in minutes, and the shorter of the limit and the time to the
                    // deadline wins. A 30-minute limit (1800 s) with the deadline 600 s away gives
                    // 600, and endAnswerT becomes now + 600. A limit of 0 leaves leftT at -1, and
                    // no end time is saved.
                    long aT = Long.parseLong(assignment.getLimitTime());//规定时间
                    if (endT != 0 && aT != 0) {
                        leftT = aT * 60 > endT - curT ? (int) (endT - curT) : (int) (aT * 60);//剩余时间,取小的时间
                    } else if (endT == 0 && aT != 0) {
                        leftT = (int) (aT * 60);//剩余时间
                    }
                    if (leftT != -1) {
                        endAnswerT = curT + leftT;
                        dbEntry.setEndAnswerTime(String.valueOf(endAnswerT));//设置结束答题时间
                        repo.updateAssignment(dbEntry.toContentValues(), dbEntry.getAssignmentId(),
                                dbEntry.getUserId(), dbEntry.getClassId());
                    }
                }
                // A RUN_COUNT of 0 routes to PromptActivity instead of AnswerActivity. The count
                // grows after each launch from this branch, so later opens go straight to
                // answering.
                int count = AppUtils.getPreferenceInt(context, "RUN_COUNT");
                Intent intent = null;
                if (count == 0) {
                    intent = new Intent(context, PromptActivity.class);
                } else {
                    intent = new Intent(context, AnswerActivity.class);
                }
                intent.putExtra("assignmentId", assignment.getAssignmentId());
                intent.putExtra("classId", assignment.getClassId());
                intent.putExtra("answerTime", leftT);
                intent.putExtra("mode", 0);//0答题
                context.startActivity(intent);
                AppUtils.setPreferenceInt(context, "RUN_COUNT",++count);
                break;
            // Status 3 opens review mode with isSubmit set, unless the database already says 4.
            case 3:
                if (curStatus == 4) {//已结束的作业，直接点击做一次,不允许再做作业
                    Toast.makeText(context, context.getString(R.string.assignment_submitted), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent0 = new Intent(context, AnswerActivity.class);
                intent0.putExtra("assignmentId", assignment.getAssignmentId());
                intent0.putExtra("classId", assignment.getClassId());
                intent0.putExtra("mode", 1);//1回顾
                intent0.putExtra("isSubmit", true);//回顾做过作业，并且不可修改
                context.startActivity(intent0);
                return;
            // Statuses 4 and 5 open review without checking the database status.
            case 4:
            case 5://回顾
                Intent intent1 = new Intent(context, AnswerActivity.class);
                intent1.putExtra("assignmentId", assignment.getAssignmentId());
                intent1.putExtra("classId", assignment.getClassId());
                intent1.putExtra("mode", 1);//1回顾
                context.startActivity(intent1);
                return;
            // Statuses 8 to 10 open the marking screen unless the database says 4. The missing
            // break only falls into the default break, so it has no further effect.
            case 8:
            case 9:
            case 10:
                if (curStatus == 4) {//已结束的作业，直接点击做一次,不允许再做作业
                    Toast.makeText(context, context.getString(R.string.assignment_submitted), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent2 = new Intent(context, CorrectInfoActivity.class);
                intent2.putExtra("assignmentId", assignment.getAssignmentId());
                intent2.putExtra("classId", assignment.getClassId());
                context.startActivity(intent2);
            default:
                break;
        }
    }

    /**
     * Builds the same listener the row's download button gets and calls onClick with a null view,
     * which starts a download without a tap.
     */
    public final void startDownload(Homework assignment, String item) {
        AssignmentDownloadListener listener = new AssignmentDownloadListener(this, assignment, item);
        listener.onClick(null);
    }


    /**
     * notifyDataSetChanged makes the list call getView again, which re-merges each row's status
     * with the database.
     */
    public final void updateAssignments(List<Homework> assignments) {
        this.assignments.clear();
        this.assignments.addAll(assignments);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return assignments.size();
    }


    /**
     * Returns a key string, not the Homework: assignment id, user id and class id joined with no
     * separator, for example "A1" + "U7" + "C3" = "A1U7C3". The same key tags downloads and is
     * matched against the shared progress items in getView.
     */
    @Override
    public Object getItem(int position) {
        Homework assignment = assignments.get(position);
        return assignment.getAssignmentId()
                + assignment.getUserId()
                + assignment.getClassId();
    }


    /**
     * Positions serve as ids, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view holder is stored under one tag id, and the Homework under another. The plain
        // tag set at the end holds the row key. These three tags must not share an id.
        AssignmentViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new AssignmentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_item_list_assignment, null);
            holder.title = (TextView) view.findViewById(R.id.tv_vila_subject);
            holder.questionNum = (TextView) view.findViewById(R.id.tv_vila_type);
            holder.questionType = (TextView) view.findViewById(R.id.tv_vila_name);
            holder.createTime = (TextView) view.findViewById(R.id.tv_vila_receiveTime);
            holder.status = (TextView) view.findViewById(R.id.tv_vila_status);
            holder.container = (LinearLayout) view.findViewById(R.id.ln_vila_status);
            holder.progress = (CircleProgress) view.findViewById(R.id.cp_vila_download);
            holder.downloadButton = (ImageButton) view.findViewById(R.id.ib_vila_download);
            holder.openButton = (ImageButton) view.findViewById(R.id.btn_vila_open);
            view.setTag(R.id.btn_aa_lastQuestion, holder);
        } else {
            holder = (AssignmentViewHolder) convertView.getTag(R.id.btn_aa_lastQuestion);
        }
        // Recycled rows carry the previous row's state, so every bind resets to the default. In
        // that default only the download button is visible.
        holder.progress.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.openButton.setVisibility(View.GONE);
        holder.progress.setProgress(50);
        Homework assignment = this.assignments.get(position);//读取server列表
        DataRepository repo = new DataRepository(context.getApplicationContext());
        String userId = assignment.getUserId();
        // The database is queried on every bind, which keeps the displayed status in line with
        // local changes such as a submit.
        Homework dbEntry = repo.findAssignment(assignment.getAssignmentId(), userId, assignment.getClassId());
        //新版本数据库status更新
        String status;
        // Merge rules. If the server says 1 or 2 and the database says 4, the row shows 3. If the
        // server says 1 or 2 and the database says anything other than 1, the database status is
        // shown. If the server says 9 or 10 and the database says 4, the row shows 8. Otherwise
        // the server status is shown, and a server 10 or 4 is also written into the database.
        if (dbEntry != null) {//合并本地数据库状态
            int curStatus = Integer.parseInt(assignment.getStatusId());
            int dbStatus = Integer.parseInt(dbEntry.getStatusId());
            if ((curStatus == 1 || curStatus == 2)
                    && dbStatus == 4) {
                status = "3";//新任务或答题中，如有本地数据显示已回顾(已提交)
            } else if ((curStatus == 1 || curStatus == 2)
                    && dbStatus != 1) {//server点对点消息更新
                status = dbEntry.getStatusId();
            } else if ((curStatus == 9 || curStatus == 10)
                    && dbStatus == 4) {
                status = "8";//已接收批改结果，如有本地数据显示已订正(已提交)
            } else {//其他状态以server数据库为准，本地数据库已修改点对点状态进行更新
                status = assignment.getStatusId();
                if (curStatus == 10 && dbStatus != 10) {
                    dbEntry.setStatusId("10");
                    DataRepository repo2 = new DataRepository(context.getApplicationContext());
                    // This update is keyed by the session's user id rather than the row's user id.
                    repo2.updateAssignment(dbEntry.toContentValues(), dbEntry.getAssignmentId(),
                            appSession.getUserId(), dbEntry.getClassId());
                } else if (curStatus == 4 && dbStatus != 4) {
                    dbEntry.setStatusId("4");
                    DataRepository repo2 = new DataRepository(context.getApplicationContext());
                    repo2.updateAssignment(dbEntry.toContentValues(), dbEntry.getAssignmentId(),
                            appSession.getUserId(), dbEntry.getClassId());
                }
            }
        } else {//数据库无信息，则不停留在点对点状态
            status = assignment.getStatusId();
        }
        // The merged status is written back into the list item, so openAssignment and the
        // listeners act on what the row shows.
        assignment.setStatusId(status);
        int percent;
        //加入下载显示
        String key = (String) getItem(position);
        Item item = new Item(key);
        List<Item> tagList = MyApplication.getItems();
        // The shared list holds an entry only while a key is downloading. Finding one switches the
        // row to the progress ring.
        percent = -1;//下载进度=-1显示下载
        for (Item tagItem :
                tagList) {
            if (item.equals(tagItem)) {
                percent = tagItem.getCount();
                break;
            }
        }
        if (percent != -1) {//全局变量中有数据，显示下载中
            holder.progress.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.GONE);
            holder.progress.setProgress(percent);
        } else {
            //数据库中有记录完成下载,不显示下载实时显示
            boolean b = false;
            // When no download is running, the open button is shown only for an existing database
            // row that is not a fresh sendback. A display status of 8 with a database status of 9
            // keeps the download button. 8 with 8 shows the open button.
            if (dbEntry != null) {//数据库有记录为已读
                int curStatus = Integer.parseInt(assignment.getStatusId());
                int dbStatus = Integer.parseInt(dbEntry.getStatusId());
                if (curStatus == 8
                        && dbStatus != 8) {//"已批改"数据未查看，显示"下载"
                    b = true;
                }
            } else {//数据库无记录，显示"下载"
                b = true;
            }
            if (!b) {//判断不是已订正,显示打开
                holder.progress.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.VISIBLE);
            }
        }

        view.setTag(R.id.tv_vila_name, assignment);
        // The first subject whose id matches supplies the title.
        for (SubjectInfo info : appSession.getSubjects()) {
            if (info.getSubjectId().equals(assignment.getSubjectId())) {
                holder.title.setText(info.getSubjectName());
                break;
            }
        }
        // Types "1", "2" and "3" have their own labels, and any other value gets the generic
        // label.
        if (assignment.getAssignmentType().equals("1")) {
            holder.questionNum.setText(context.getString(R.string.assignment));
        } else if (assignment.getAssignmentType().equals("2")) {
            holder.questionNum.setText(context.getString(R.string.exam));
        } else if (assignment.getAssignmentType().equals("3")) {
            holder.questionNum.setText(context.getString(R.string.evaluate));
        } else {
            holder.questionNum.setText(context.getString(R.string.other_asm_type));
        }
        holder.questionType.setText(assignment.getAssignmentName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // assignTime is in seconds, and appending "000" turns it into milliseconds as text. "1234"
        // becomes 1234000 before formatting.
        String ctime = sdf.format(Long.parseLong(assignment.getAssignTime() + "000"));
        holder.createTime.setText(ctime);

        int aStatus = Integer.parseInt(assignment.getStatusId());
        Resources resources = context.getResources();
        int color;
        // Statuses 0 and 1 are red, 10 is green, and every other status, including unknown ones,
        // is yellow.
        switch (aStatus) {
            case 0:
            case 1:
                color = resources.getColor(R.color.task_red);
                break;
            case 10:
                color = resources.getColor(R.color.task_green);
                break;
            default:
                color = resources.getColor(R.color.task_yellow);
                break;
        }
        holder.status.setTextColor(color);
        String px_str;
        // Each status from 0 to 10 has its own label, and anything else shows the unknown text.
        switch (aStatus) {
            case 0:
                px_str = context.getString(R.string.task_send);
                break;
            case 1:
                px_str = context.getString(R.string.new_task);
                break;
            case 2:
                px_str = context.getString(R.string.answering);
                break;
            case 3:
                px_str = context.getString(R.string.answered);
                break;
            case 4:
                px_str = context.getString(R.string.answer_submitted);
                break;
            case 5:
                px_str = context.getString(R.string.answer_received);
                break;
            case 6:
                px_str = context.getString(R.string.correcting);
                break;
            case 7:
                px_str = context.getString(R.string.corrected);
                break;
            case 8:
                px_str = context.getString(R.string.task_sendback);
                break;
            case 9:
                px_str = context.getString(R.string.task_sendback_receive);
                break;
            case 10:
                px_str = context.getString(R.string.finished);
                break;
            default:
                px_str = context.getString(R.string.unknown);
                break;
        }
        holder.status.setText(px_str);
        // New listeners are built on every bind so they capture this row's Homework and key, not
        // those of whichever row the view showed before.
        holder.downloadButton.setOnClickListener(new AssignmentDownloadListener(this, assignment, (String) getItem(position)));
        holder.openButton.setOnClickListener(new AssignmentClickListener(this, assignment));
        // The plain tag holds the same key that getItem returns and that identifies this row's
        // download progress.
        view.setTag(getItem(position));
        return view;
    }
}
