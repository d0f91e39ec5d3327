/*
 * Carries the UI work for ShowHandwriteActivity's tasks and listeners. Messages what 1 and what 2
 * show the connect-error string or the bundle's "info" text through one Toast kept on the
 * activity. Message what 3 refreshes the grid according to arg1: 1 gives pageList to the adapter,
 * 2 checks or unchecks every visible checkbox, and 3 marks the cell whose tag matches the bundle's
 * "tag" as loaded, downloading or selectable.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;

final class MessageHandler extends Handler {
    final ShowHandwriteActivity activity;

    MessageHandler(ShowHandwriteActivity sha) {
        activity = sha;
    }

    @Override
    public final void handleMessage(Message msg) {
        String info;
        switch (msg.what) {
            case 1:// connect error
                info = activity.getString(R.string.connect_error);
                // The Toast is made once and its text replaced afterwards, so quick successive
                // messages update one toast instead of queuing several.
                if (activity.toast == null) {
                    activity.toast = Toast.makeText(activity, info, Toast.LENGTH_SHORT);
                } else {
                    activity.toast.setText(info);
                }
                activity.toast.show();
                break;
            case 2:
                // The text comes from the bundle key "info", which FetchResourcesTask sets from
                // the server's msg.
                info = msg.getData().getString("info");
                if (activity.toast == null) {
                    activity.toast = Toast.makeText(activity, info, Toast.LENGTH_SHORT);
                } else {
                    activity.toast.setText(info);
                }
                activity.toast.show();
                break;
            case 3:// refresh adapter
                switch (msg.arg1) {
                    case 1:
                        synchronized (this) {
                            // Gives the adapter the pageList that FetchResourcesTask refilled.
                            activity.pageAdapter.setPages(activity.pageList);
                        }
                        break;
                    case 2:
                        // An arg2 of 1 checks the boxes and any other value unchecks them. Only
                        // the views currently laid out are visited; the sending listener changes
                        // the adapter's own selection.
                        boolean isChecked = msg.arg2 == 1;
                        int count = activity.pageGrid.getChildCount();
                        Log.d(ShowHandwriteActivity.TAG, "child count:" + count);
                        RelativeLayout layout;
                        CheckBox cb;
                        for (int i = 0; i < count; i++) {
                            // Each grid child must be a RelativeLayout, or the cast throws
                            // ClassCastException.
                            layout = (RelativeLayout) activity.pageGrid.getChildAt(i);
                            cb = (CheckBox) layout.findViewById(R.id.cb_vigp_check);
                            if (cb != null) {
                                cb.setChecked(isChecked);
                            }
                        }
                        // Checking all leaves the toolbar's visibility unchanged.
                        if (!isChecked) {
                            activity.toolbar.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        String tag = msg.getData().getString("tag");
                        // A cell that is not currently laid out has no view, so its update is
                        // skipped. The lookup matches the userId-plus-fileUrl tag with equals.
                        View view = activity.pageGrid.findViewWithTag(tag);
                        if (view != null) {
                            CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_vigp_check);
                            TextView textView = (TextView) view.findViewById(R.id.tv_vigp_status);
                            // An arg2 of 1 shows the loaded text and 0 shows downloading. Any
                            // other value restores an unchecked, visible checkbox and hides the
                            // status text.
                            if (msg.arg2 == 1) {
                                checkbox.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(activity.getString(R.string.loaded));
                            } else if (msg.arg2 == 0) {
                                checkbox.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(activity.getString(R.string.downloading));
                            } else {
                                checkbox.setVisibility(View.VISIBLE);
                                checkbox.setChecked(false);
                                textView.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                break;
        }
    }
}
