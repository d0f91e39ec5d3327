/*
 * Lists a user's wrong-question records and downloads each one's archive. getView binds a row and
 * shows one of three controls: a progress ring when the row's key is in the shared MyApplication
 * loading list, an open button when DataRepository already stores the record, and otherwise a
 * download button. Download clicks run UserErrorDownloadTask, which reaches downloadUserError
 * through the static bridge. That method posts a form, streams the returned file with
 * downloadFile, unzips it and saves the record. Progress goes both into the shared list's Item
 * counts and into Handler messages.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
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
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.ApiException;
import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户错题Adapter
 */
public class UserErrorAdapter extends BaseAdapter{

    private static final String TAG = "ASM-" + UserErrorAdapter.class.getSimpleName();

    Context context;
    private List<AssignmentRecord> items = null;
    /**
     * Number of running downloads; UserErrorDownloadTask raises and lowers it under the shared
     * list's lock, and UserErrorDownloadListener refuses new downloads at 5.
     */
    int loadingCount;
    /**
     * Receives what 5 messages from download threads (arg1 0 progress, 1 success, 2 failure, 3
     * start), and an empty message 6 when the server call throws ApiException.
     */
    Handler handler;
    private DataRepository downloadDao;

    public UserErrorAdapter(Context context, List<AssignmentRecord> src,
                            Handler handler) {
        this.context = context;
        // Copies src into the adapter's own list, so later changes to the caller's list appear
        // only through replaceItems.
        this.items = new LinkedList<AssignmentRecord>();
        items.addAll(src);
        this.handler = handler;
        this.loadingCount = 0;
        this.downloadDao = new DataRepository(this.context.getApplicationContext());
    }

    public final void replaceItems(List<AssignmentRecord> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row key rather than the record: userId followed by questionId, e.g. "7" and
        // "42" give "742", the same string used as the download tag.
        AssignmentRecord item =  items.get(position);
        return item.getUserId()+item.getQuestionId();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserErrorViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_list_usererror, null);
            holder = new UserErrorViewHolder();
            holder.assignmentName = (TextView) convertView.findViewById(R.id.tv_vilu_assignmentName);
            holder.questionNum = (TextView) convertView.findViewById(R.id.tv_vilu_questionNum);
            holder.questionType = (TextView) convertView.findViewById(R.id.tv_vilu_questionType);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_vilu_createTime);
            holder.downloadButton = (ImageButton) convertView.findViewById(R.id.ib_vilu_download);
            holder.openButton = (ImageButton) convertView.findViewById(R.id.ib_vilu_open);
            holder.progress = (CircleProgress) convertView.findViewById(R.id.cp_vilu_download);
            // The holder uses a keyed tag because the plain tag is set to the row key at the end
            // of getView and would otherwise replace it.
            convertView.setTag(R.id.btn_al_login, holder);
        } else {
            holder = (UserErrorViewHolder) convertView.getTag(R.id.btn_al_login);
        }

        // Recycled rows keep their old state, so the default is restored first: download button
        // only, with the progress ring hidden and set to 0.
        holder.progress.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.openButton.setVisibility(View.GONE);
        holder.progress.setProgress(0);

        final AssignmentRecord item = items.get(position);

        // Codes "0" to "3" pick a string resource; any other code leaves the type text empty.
        String questionType = "";
        if (item.getQuestionType().equals("0")) {
            questionType = context.getString(R.string.subject_question);
        } else if (item.getQuestionType().equals("1")) {
            questionType = context.getString(R.string.single_choice_question);
        } else if (item.getQuestionType().equals("2")) {
            questionType = context.getString(R.string.multiple_choice_question);
        } else if (item.getQuestionType().equals("3")) {
            questionType = context.getString(R.string.multi_single_choice_question);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Appending "000" turns seconds into the milliseconds SimpleDateFormat expects, e.g.
        // "86400" becomes 86400000.
        long time = Long.parseLong(item.getCreateTime() + "000");
        String date = sdf.format(time);

        holder.assignmentName.setText(item.getAssignmentName());
        holder.questionNum.setText(item.getQuestionNum());
        holder.questionType.setText(questionType);
        holder.createTime.setText(date);

        holder.downloadButton.setOnClickListener(new UserErrorDownloadListener(UserErrorAdapter.this, item));

        // An active download takes precedence over a stored record, so a row being downloaded
        // again shows progress instead of the open button.
        int progress = getLoadingProgress((String) getItem(position));
        if (progress != -1) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.GONE);
            holder.progress.setProgress(progress);
        } else {
            Object downloadErrorBean = downloadDao.findUserError(item.getAssignmentId(), item.getUserId(), item.getQuestionId());
            if(downloadErrorBean != null){
                holder.progress.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.VISIBLE);
            }
        }

        holder.openButton.setOnClickListener(new UserErrorOpenListener(UserErrorAdapter.this, item));
        convertView.setTag(getItem(position));
        return convertView;
    }

    /**
     * Scans the shared list for an Item equal to one built from the key and returns its count,
     * which downloadFile sets as a percent, or -1 when the key is not loading.
     */
    private static int getLoadingProgress(String s) {
        Item item = new Item(s);
        List<Item> lists = MyApplication.getItems();
        for (Item item1 : lists) {
            if (item.equals(item1)) {
                return item1.getCount();
            }
        }
        return -1;
    }

    /**
     * Returns true only when the server answers resultCode 1 and the file downloads. A null
     * response, any other resultCode, or a JSON, zip or IO error returns false. An ApiException
     * first sends empty message 6 and then returns false.
     */
    private boolean downloadUserError(AssignmentRecord record) {

        try {
            String tokenId = UserSession.getInstance().getTokenId();
            String assignmentId = record.getAssignmentId();
            String questionId = record.getQuestionId();
            String classId = record.getClassId();
            String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentUserError.action?downloadUserError=";
            Map<String, String> params = new HashMap<>();
            params.put("tokenId", tokenId);
            params.put("assignmentId", assignmentId);
            params.put("questionId", questionId);
            params.put("classId", classId);

            String result = AppUtils.postForm(url, params, -1, -1);

            if (result == null) {
                return false;
            }
            Log.d("---", result);

            // The response must be JSON with an int resultCode and, when that is 1, a string
            // fileUrl.
            if (new JSONObject(result).getInt("resultCode") == 1) {
                String fileUrl = new JSONObject(result).getString("fileUrl");
                String userPath = AppUtils.getZipPath(record);
                if (downloadFile(record, fileUrl, userPath)) {
                    String usererrorAllPath = AppUtils.getUnitDirPath(record);
                    final File usererrorZip = new File(userPath);
                    // The zip is unpacked into the unit directory; only if both the zip and that
                    // directory exist afterwards is the record inserted, or updated when one
                    // already exists for the same assignment, user and question.
                    AppUtils.unzipFile(usererrorZip, usererrorAllPath);
                    final File usererrorAll = new File(usererrorAllPath);
                    if (usererrorZip.exists() && usererrorAll.exists()) {
                        Object errorbean = downloadDao.findUserError(record.getAssignmentId(),record.getUserId(),record.getQuestionId());
                        if (errorbean == null) {
                            downloadDao.insertUserError(record);
                        } else {
                            downloadDao.updateUserError(record);
                        }
                    }
                    // The return value reflects the download alone; the database step above
                    // depends only on both paths existing.
                    return true;
                } else {
                    return false;
                }
            }
        } catch (ApiException ape) {
            handler.sendEmptyMessage(6);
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

        return false;
    }

    /**
     * Streams url into filepath in 4096-byte chunks, with 30-second connect and read timeouts,
     * after creating any missing parent directories. It returns false when external storage is not
     * mounted or on any exception, and true when the file exists after writing.
     */
    private boolean downloadFile(AssignmentRecord record, String url,
                                 String filepath) {
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, "sdcard is not ready");
            return false;
        }
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        // Built the same way as getItem, so progress lands on this row's Item.
        String tag = record.getUserId() + record.getQuestionId();
        File file = new File(filepath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.connect();
            int fileLength = conn.getContentLength();
            Log.d(TAG, "fileLength:" + fileLength);
            InputStream is = conn.getInputStream();

            fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len = 0;
            int loaded = 0;

            List<Item> lists = MyApplication.getItems();
            Item item = new Item(tag);
            while ((len = is.read(buffer, 0, 4096)) != -1) {
                fos.write(buffer, 0, len);
                loaded += len;
                double f = loaded;
                // Truncated percent of the advertised length, e.g. 2048 of 8192 bytes gives 25;
                // when the length is unknown, getContentLength returns -1 and progress stays 0.
                int progress = fileLength > 0 ? (int) ( f / (fileLength * 1.0) * 100) : 0;
                for (Item i : lists) {
                    if (i.equals(item)) {
                        i.setCount(progress);
                        break;
                    }
                }

                Message message = new Message();
                message.what = 5;
                message.arg1 = 0;
                Bundle b = new Bundle();
                b.putInt("mainProgress", progress);
                b.putString("tag", tag);
                message.setData(b);
                handler.sendMessage(message);
            }
            fos.flush();
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is closed and the stream released on every path, including the early
            // true return.
            if (conn != null) {
                conn.disconnect();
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
     * Package-level bridge that lets UserErrorDownloadTask call the private instance method.
     */
    static boolean downloadUserError(UserErrorAdapter adapter, AssignmentRecord record) {
        return adapter.downloadUserError(record);
    }
}
