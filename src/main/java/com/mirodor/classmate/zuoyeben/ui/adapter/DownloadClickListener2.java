/*
 * Handles a tap on an assignment row's download button. It refuses with a toast when the adapter's
 * selectedIndex count has reached 5, or when MyApplication's shared key list already holds this
 * row's Item. Otherwise it starts a DownloadRunnable on a new thread, which reads host, item,
 * downloadKey and tag back from this listener.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;

import java.util.List;

/*
 * 下载按钮的点击事件
 */
final class DownloadClickListener2 implements View.OnClickListener {

    final AssignmentDownloadAdapter host;
    HomeworkDetail item;
    Item downloadKey;
    String tag;
    
    public DownloadClickListener2(AssignmentDownloadAdapter host, HomeworkDetail item, String tag) {
        this.host = host;
        this.item = item;
        this.downloadKey = new Item(tag);
        this.tag = tag;
        Log.v("--tag--", tag);
    }

    @Override
    public final void onClick(View v) {
        Log.v("--download--", item.getStatusId()+","+item.getAssignmentId()+","+item.getUserId()+","+item.getClassId());

        try {
            // Both checks here run without the lock that DownloadRunnable takes on the key list,
            // so they only filter early; the runnable checks the key again under that lock before
            // it adds it.
            if(host.selectedIndex >= 5){
                Toast.makeText(host.context, host.context.getString(R.string.load_size_too_big), Toast.LENGTH_LONG).show();
                return;
            }
            List<Item> keys = MyApplication.getItems();
            if(keys.contains(downloadKey)){
                Toast.makeText(host.context, host.context.getString(R.string.assignment_is_loading), Toast.LENGTH_LONG).show();
                return;
            }

            new Thread(new DownloadRunnable(this)).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
