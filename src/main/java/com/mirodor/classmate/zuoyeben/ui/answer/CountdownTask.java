/*
 * Timer task that counts answerTime down by one on each run and posts the new value to the
 * activity's handler as message 1.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.os.Message;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	final AnswerActivity activity;
	
	CountdownTask(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// A value of 0 is still decremented and sent as -1; after that, runs do nothing.
		if (activity.answerTime < 0)
			return;
		
		activity.answerTime--;
		Message message = new Message();
		message.what = 1;
		message.arg1 = activity.answerTime;
		activity.handler.sendMessage(message);
	}
}
