/*
 * Shows a list of resources and downloads type 4 resources on demand. getView binds each row and
 * attaches a DownloadClickListener; the DownloadTask it starts calls downloadResource. That method
 * asks the server for the resource's file list, streams the first file through downloadFile, then
 * records the resource and the file in DataRepository. Progress is kept in two places: a count on
 * the matching Item in MyApplication's shared download list, which getView reads when it rebuilds
 * a row, and what 5 messages sent to the handler. loadingCount is changed by the task and read by
 * the click listener to cap downloads at five.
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
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.service.http.ResourceFileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceListAdapter extends BaseAdapter {
    private static final String TAG = "af";

    /**
     * The rows shown by the adapter; allResources below is not displayed and serves only
     * filterResources when a download's entries are saved back to the database.
     */
    private List<ResourceInfo> resources;
    private List<ResourceInfo> allResources;
    Context context;
    Handler handler;
    /**
     * Counts DownloadTasks between their claim and release of a key; DownloadClickListener refuses
     * new downloads at 5 or more.
     */
    int loadingCount;
    private DataRepository resourceDb;
    Toast toast;
    private List<Long> loadingIds = new ArrayList();

    public ResourceListAdapter(Context context, List<ResourceInfo> resources, List<ResourceInfo> allResources, Handler handler) {
        // Storing the application context keeps the adapter from holding the caller's activity;
        // the toasts and DataRepository use this context too.
        this.context = context.getApplicationContext();
        this.resources = new ArrayList<>();
        this.resources.addAll(resources);
        this.allResources = new ArrayList<>();
        this.allResources.addAll(allResources);
        this.resourceDb = new DataRepository(this.context);
        this.handler = handler;
        this.loadingCount = 0;
    }

    /**
     * Returns the count of the shared download item whose key equals the given "userId/resourceId"
     * string, or -1 when no download holds that key; getView treats -1 as not downloading.
     */
    private static int getProgress(String log) {
        Item target = new Item(log);
        List<Item> items = MyApplication.getDownloadItems();
        for (Item item : items) {
            if (target.equals(item)) {
                return item.getCount();
            }
        }
        return -1;
    }


    /**
     * Returns every entry of allResources with the given resource id and user id, in list order,
     * or an empty list when none match.
     */
    private List<ResourceInfo> filterResources(int resourceId, int userId) {
        List<ResourceInfo> result = new ArrayList<>();
        for (ResourceInfo res : allResources) {
            if (res.getResourceId() == resourceId && res.getUserId() == userId) {
                result.add(res);
            }
        }
        return result;
    }

    /**
     * One Toast is reused, so a new text replaces the current one instead of queuing another
     * toast.
     */
    void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Streams the url to savePath and returns false on an error status or an IOException,
     * otherwise whether the file exists at the end. An IOException is logged, not rethrown.
     */
    private boolean downloadFile(FileInfo fileInfo, String url, String savePath) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so any other storage state stops
        // the download before a request is made.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Log.d(TAG, "sdcard is not ready");
            return false;
        }

        // This key must equal the tag built by DownloadClickListener for progress to reach the
        // row; here the resource id comes from the server's file entry.
        String fileTag = fileInfo.getUserId() + "/" + fileInfo.getResourceId();
        File file = new File(savePath);
        File parentDir = file.getParentFile();
        // The mkdirs result is not checked; if the folder cannot be created, the FileOutputStream
        // below throws and the method returns false.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        Log.e(TAG, "loadUrl:" + url);
        // A new client with 30-second connect, read and write timeouts is built on every call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);

        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            ResponseBody body = response.body();
            InputStream inputStream = body.byteStream();
            // contentLength is -1 when the server sends no length, and then every progress value
            // below is 0.
            long totalBytes = body.contentLength();
            Log.d(TAG, "fileLength:" + totalBytes);

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            int downloaded = 0;
            int progress;

            List<Item> items = MyApplication.getDownloadItems();
            Item item = new Item(fileTag);

            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
                downloaded += bytesRead;
                // For example, 2048 of 8192 bytes gives 2048 / 8192 * 100 = 25 percent.
                progress = totalBytes > 0 ? (int) (((float) downloaded * 1.0f) / (float) totalBytes * 100.0f) : 0;

                // Writing the percent into the shared Item lets getProgress show it when the row
                // is bound again, for example after scrolling.
                for (Item items1 : items) {
                    if (items1.equals(item)) {
                        items1.setCount(progress);
                        break;
                    }
                }

                // One progress message is sent per chunk read, with arg1 0 and the percent under
                // "mainProgress".
                Message message = new Message();
                message.what = 5;
                message.arg1 = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("mainProgress", progress);
                bundle.putString("tag", fileTag);
                message.setData(bundle);
                handler.sendMessage(message);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Success is judged by the file being present, not by its length matching totalBytes.
        return file.exists();
    }


    /**
     * Fetches the file list for a resource, downloads the first file, then records it in the
     * database. Returns false on a null response, a JSON error, errorCode 10005 (which also sends
     * message 6), a resultCode other than 1, an empty file list, or a failed download.
     */
    boolean downloadResource(String token, ResourceInfo resource) {
        try {
            // Only JSONException is caught below; any other exception from the request or the
            // repository reaches the caller.
            ResourceFileRequest request = new ResourceFileRequest(token, String.valueOf(resource.getResourceId()));
            String response = request.executePost();
            if (response == null) {
                return false;
            }

            JSONObject json = new JSONObject(response);
            // errorCode is read before resultCode; getInt throws if either key is missing or is
            // not a number, and the catch then returns false.
            if (json.getInt("errorCode") == 10005) {
                handler.sendEmptyMessage(6);
                return false;
            }

            if (json.getInt("resultCode") == 1) {
                JSONArray array = new JSONObject(response).getJSONArray("resourceFileList");
                FileInfo fileInfo = new FileInfo();

                // Only the first entry of resourceFileList is downloaded; any further files are
                // ignored.
                if (array.length() > 0) {
                    JSONObject fileObj = array.getJSONObject(0);
                    fileInfo.setUserId(resource.getUserId());
                    fileInfo.setFileId(fileObj.getInt("fileId"));
                    fileInfo.setFileType(fileObj.getInt("fileType"));
                    fileInfo.setResourceId(fileObj.getInt("resourceId"));

                    String fileUrl = fileObj.getString("fileUrl");
                    // The local file name is the last path segment, so ".../docs/notes.pdf" gives
                    // "notes.pdf".
                    String[] parts = fileUrl.split("/");
                    fileInfo.setFileName(parts[parts.length - 1]);
                    fileInfo.setFileUrl(fileUrl);

                    String thumbUrl = fileObj.getString("thumbFileUrl");
                    String[] thumbParts = thumbUrl.split("/");
                    // The thumbnail fields are set unless split yields no parts, which happens
                    // only when the url consists of slashes alone.
                    if (thumbParts.length != 0) {
                        fileInfo.setThumbFileUrl(thumbUrl);
                        fileInfo.setThumbFileName(thumbParts[thumbParts.length - 1]);
                    }

                    fileInfo.setUpdateTime(resource.getUpdateTime());
                    fileInfo.setFileSuffix(fileObj.getString("fileSuffix"));
                } else {
                    return false;
                }

                // The file is saved to the path AppUtils.getPackagePath derives from the resource,
                // not from fileInfo's name.
                String savePath = AppUtils.getPackagePath(resource);
                if (downloadFile(fileInfo, fileInfo.getFileUrl(), savePath)) {
                    // Every stored row for this resource id and user is deleted and replaced by
                    // the matching entries of allResources; if none match, the resource is left
                    // with no rows.
                    resourceDb.deleteResource(resource.getResourceId(), resource.getUserId());
                    List<ResourceInfo> filtered = filterResources(resource.getResourceId(), resource.getUserId());
                    if (filtered.size() > 0) {
                        resourceDb.saveResources(filtered);
                    }

                    // Whether to insert or update is decided by looking up the file record by user
                    // id and file id.
                    if (resourceDb.findResourceFile(resource.getUserId(), fileInfo.getFileId()) == null) {
                        resourceDb.insertResourceFile(fileInfo);
                    } else {
                        resourceDb.updateResourceFile(fileInfo);
                    }
                    return true;
                }
                return false;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both lists are replaced by copies before notifyDataSetChanged redraws the rows.
     */
    public final void updateData(List<ResourceInfo> newResources, List<ResourceInfo> newAllResources) {
        this.resources.clear();
        this.resources.addAll(newResources);
        this.allResources.clear();
        this.allResources.addAll(newAllResources);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResourceViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ResourceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_item_list_resource, null);
            holder.nameView = view.findViewById(R.id.tv_vilr_resourceName);
            holder.typeView = view.findViewById(R.id.tv_vilr_resourceType);
            holder.timeView = view.findViewById(R.id.tv_vilr_updateTime);
            holder.downloadButton = view.findViewById(R.id.ib_vilu_download);
            holder.progressView = view.findViewById(R.id.cp_vilu_download);
            holder.loadedIcon = view.findViewById(R.id.iv_vilu_loaded);
            // The holder is tagged under a view id key because the plain tag is set to the
            // resource key string at the end of getView.
            view.setTag(R.id.tv_vilr_resourceName, holder);
        } else {
            view = convertView;
            holder = (ResourceViewHolder) view.getTag(R.id.tv_vilr_resourceName);
        }

        ResourceInfo resource = resources.get(position);
        holder.nameView.setText(resource.getResourceName());

        String typeName;
        // The type string must parse as an integer, or NumberFormatException escapes getView; 1 to
        // 4 map to fixed labels and any other number to the unknown label.
        switch (Integer.parseInt(resource.getResourceType())) {
            case 1:
                typeName = "板书";
                break;
            case 2:
                typeName = "客观题互动";
                break;
            case 3:
                typeName = "主观题互动";
                break;
            case 4:
                typeName = "普通文件";
                break;
            default:
                typeName = "未知";
                break;
        }
        holder.typeView.setText(typeName);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // updateTime is in seconds; appending "000" makes milliseconds, so "1234567890" becomes
        // 1234567890000.
        long timestamp = Long.parseLong(resource.getUpdateTime() + "000");
        holder.timeView.setText(sdf.format(timestamp));

        // A fresh listener on each bind ties the button to the resource now shown in this possibly
        // recycled row.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(ResourceListAdapter.this, resource));
        // A running download takes priority over every other state: the progress circle shows, and
        // the button and loaded icon are hidden.
        int progress = getProgress(resource.getUserId() + "/" + resource.getResourceId());
        if (progress != -1) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.loadedIcon.setVisibility(View.GONE);
            holder.progressView.setProgress(progress);
        } else if (resource.getResourceType().equals("4")) {
            List<FileInfo> localFiles = resourceDb.listResourceFiles(resource.getUserId(), resource.getResourceId());
            if (localFiles != null && localFiles.size() != 0) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.loadedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.loadedIcon.setVisibility(View.GONE);
            }
        } else {
            // Rows of any other type show no button, progress circle or icon.
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.loadedIcon.setVisibility(View.GONE);
        }

        // The row view carries the resource under one id key and, as its plain tag, the same
        // "userId/resourceId" string that is sent as "tag" in download messages.
        view.setTag(R.id.tv_vilr_resourceType, resource);
        view.setTag(resource.getUserId() + "/" + resource.getResourceId());
        return view;
    }
}
