/*
 * Lets the user pick how much data to keep and then starts one of four clear tasks on a new
 * thread. The data category comes from MyApplication.getTaskCount(): 1 is error collection, 2 is
 * notebook, 3 is correct, and any other value is assignment. The chosen radio button becomes the
 * task's period: clear all is 2, past week is 0 and past month is 1. The task shows and dismisses
 * progress through the handler and finishes this activity itself.
 */
package com.mirodor.classmate.zuoyeben.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

public class ClearDataActivity extends Activity {

	/**
	 * Created during field initialisation on the main thread, so messages posted by worker tasks
	 * are handled on the UI thread, where dialogs may be touched.
	 */
	Handler handler = new ClearDataHandler(this);
	
	private RadioGroup reserveChoiceGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_data);
		
		reserveChoiceGroup = (RadioGroup) findViewById(R.id.rg_acd_reserveChoice);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the language is reapplied when the user returns to this screen.
		AppUtils.syncLanguage(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 1:
			ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.processing_info), true);
			return progressDialog;
		default:
			return null;
		}
	}
	
	public void doBtnAction(View v) {
		switch(v.getId()) {
		case R.id.btn_acd_confirm:
			// With no button checked this is -1, which reaches the empty default, so nothing
			// starts and the screen stays open.
			int choseButtonID = reserveChoiceGroup.getCheckedRadioButtonId();
			// Read at click time, so the category matches the one whose title SettingsPrefActivity
			// shows.
			int type = MyApplication.getTaskCount();
			//清除任务完成后自行关闭界面
			switch(choseButtonID) {
			case R.id.rb_acd_clearAll:
				if(type == 1)
					startErrorCollectionClear(2);
				else if(type == 2)
					startNotebookClear(2);
				else if(type == 3)
					startCorrectClear(2);
				else
					startAssignmentClear(2);
				break;
			case R.id.rb_acd_reservePastWeek:
				if(type == 1)
					startErrorCollectionClear(0);
				else if(type == 2)
					startNotebookClear(0);
				else if(type == 3)
					startCorrectClear(0);
				else
					startAssignmentClear(0);
				break;
			case R.id.rb_acd_reservePastMonth:
				if(type == 1)
					startErrorCollectionClear(1);
				else if(type == 2)
					startNotebookClear(1);
				else if(type == 3)
					startCorrectClear(1);
				else
					startAssignmentClear(1);
				break;
			default:
			}
			break;
		case R.id.btn_acd_cancel:
			finish();
			break;
		default:
		}
	}
	
	private void startAssignmentClear(int period) {
		// No reference to the thread is kept; the task ends the screen through finish.
		Thread t = new Thread(new AssignmentClearTask(this, period));
		t.start();
	}
	
	private void startErrorCollectionClear(int period) {
		Thread t = new Thread(new ErrorCollectionClearTask(this, period));
		t.start();
	}
	
	private void startNotebookClear(int period) {
		Thread t = new Thread(new NotebookClearTask(this, period));
		t.start();
	}
	
	private void startCorrectClear(int period) {
		Thread t = new Thread(new CorrectClearTask(this, period));
		t.start();
	}
}
