/*
 * Opens a screen for one question row when its left button is tapped. A need-correct value of "0"
 * opens the question detail screen with the row position as its index. Any other value opens the
 * answer screen in mode 2 with that row's question id. The assignment, list and context come
 * straight from the adapter's package-private fields.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.ui.answer.AnswerActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.correct.QuestionDetailActivity;

final class QuestionItemClickListener implements View.OnClickListener {
    final QuestionListAdapter adapter;
    final QuestionSummary question;
    final int position;

    QuestionItemClickListener(QuestionListAdapter adapter,
                              QuestionSummary question, int position) {
        this.adapter = adapter;
        this.question = question;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Repeated taps, as judged by AppUtils.isRepeatedClick1s, return before any intent is
        // built.
        if (AppUtils.isRepeatedClick1s()) {
            return;
        }
        Intent intent = new Intent();
        // 状态为"0"时跳转到题目详情界面
        if (question.getNeedCorrect().equals("0")) {
            intent.putExtra("assignmentId", adapter.assignment.getAssignmentId());
			intent.putExtra("classId", adapter.assignment.getClassId());
			intent.putExtra("currentIndex", position);
            intent.setClass(adapter.context, QuestionDetailActivity.class);
        } else {
            // 其他状态以模式2打开答题界面
            intent.putExtra("assignmentId", adapter.assignment.getAssignmentId());
			intent.putExtra("classId", adapter.assignment.getClassId());
			// The id is read from the adapter's current list at the stored position, not from the
			// captured question object.
			intent.putExtra("questionId", adapter.questions.get(position).getQuestionId());
            intent.putExtra("mode", 2);
            intent.setClass(adapter.context, AnswerActivity.class);
        }
        adapter.context.startActivity(intent);
    }
}
