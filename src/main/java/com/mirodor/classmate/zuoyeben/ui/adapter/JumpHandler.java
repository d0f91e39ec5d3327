/*
 * Turns messages into UI actions on the thread of the handler's looper. A message with what 0
 * opens ChooseActivity with the assignmentId and classId strings from its bundle, and what 1 shows
 * the please_submit_first toast. Any other value is ignored. Both actions go through the adapter's
 * context.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.correct.ChooseActivity;

/*
 * 跳转后台批改接口
 */
final class JumpHandler extends Handler {
    final AssignmentDownloadAdapter host;
    
    JumpHandler(AssignmentDownloadAdapter adapter) {
        host = adapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: {
            Bundle bundle = msg.getData();
            // 跳转到批改选择界面
            Intent intent = new Intent(host.context, ChooseActivity.class);
            intent.putExtra("assignmentId", bundle.getString("assignmentId"));
            intent.putExtra("classId", bundle.getString("classId"));
            host.context.startActivity(intent);
            break;
        }
        case 1: {
            // 弹出提示
            Toast.makeText(host.context, host.context.getString(R.string.please_submit_first), Toast.LENGTH_SHORT)
                .show();
            break;
        }
        default:
            break;
        }
    }
}
