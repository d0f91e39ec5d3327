/*
 * Reacts to a tap on a question row's add button by disabling it, showing the adding label and
 * running AddErrorTask on a new thread, which reads the adapter, question and position kept here.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.view.View;
import android.widget.Button;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;

final class AddErrorClickListener implements View.OnClickListener {
    final QuestionListAdapter owner;
    final QuestionSummary item;
    final int position;

    AddErrorClickListener(QuestionListAdapter adapter, QuestionSummary item, int position) {
        this.owner = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Button button = (Button) view;
        // The button is disabled before the request starts, so repeated taps cannot launch a
        // second thread.
        button.setEnabled(false);
        button.setText(owner.context.getString(R.string.adding));
        new Thread(new AddErrorTask(AddErrorClickListener.this)).start();
    }
}
