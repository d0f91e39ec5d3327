/*
 * Backs a list of question rows for one assignment, each showing a number, type, full score,
 * student score, remark and two buttons. The adapter keeps its own copy of the question list and
 * replaces it wholesale in setQuestions. It passes itself to the row click listeners so they can
 * read the assignment, list and context it holds. getView reuses recycled rows through a holder
 * kept in a tag, and every branch writes every view, so no text or button state carries over from
 * an earlier row.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String logTag = "ASM-"
			+ QuestionListAdapter.class.getSimpleName();
	List<QuestionSummary> questions;
	Homework assignment;
	Context context;
	Handler handler;

	public QuestionListAdapter(Homework assignment,
			List<QuestionSummary> questions, Context context, Handler handler) {
		super();
		this.assignment = assignment;
		// The list is copied into a new one so that setQuestions can clear and refill it without
		// touching the caller's list.
		this.questions = new ArrayList<QuestionSummary>();
		this.questions.addAll(questions);
		this.context = context;
		this.handler = handler;
	}

	public final void setQuestions(List<QuestionSummary> questions) {
		this.questions.clear();
		this.questions.addAll(questions);
		// This makes the list view call getCount and getView again for the new contents.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		// The key is built from the assignment id, user id, class id and question id, not the
		// QuestionSummary itself, and getView stores it as the row's plain tag.
		QuestionSummary question = questions.get(position);
		return assignment.getAssignmentId() + assignment.getUserId()
				+ assignment.getClassId() + question.getQuestionId();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids do not stay with a question across
		// setQuestions.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		RemarkViewHolder holder;
		if (convertView == null) {
			holder = new RemarkViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// The row is inflated with a null parent, so the root's layout attributes are not
			// resolved against the list.
			view = inflater.inflate(R.layout.view_item_list_question_info, null);
			holder.nameView = (TextView) view
					.findViewById(R.id.tv_vilqi_questionNum);
			holder.typeView = (TextView) view
					.findViewById(R.id.tv_vilqi_questionType);
			holder.timeView = (TextView) view
					.findViewById(R.id.tv_vilqi_questionScore);
			holder.statusView = (TextView) view
					.findViewById(R.id.tv_vilqi_studentScore);
			holder.remarkView = (TextView) view
					.findViewById(R.id.tv_vilqi_remark);
			holder.leftButton = (Button) view
					.findViewById(R.id.btn_vilqi_operation);
			holder.rightButton = (Button) view
					.findViewById(R.id.btn_vilqi_addError);

			// The holder goes under a keyed tag because the plain tag is overwritten with the
			// getItem key at the end of getView; recycled rows read the holder back from this
			// keyed slot.
			view.setTag(R.id.btn_acd_confirm, holder);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RemarkViewHolder) view.getTag(R.id.btn_acd_confirm);
		}

		QuestionSummary question = questions.get(position);
		holder.nameView.setText(question.getQuestionNum());
		holder.timeView.setText(question.getScore());
		holder.statusView.setText(question.getStudentScore());
		// Codes "0" to "3" set a type label. Any other code clears typeView, so a recycled row
		// does not keep its earlier text.
		String type = question.getQuestionType();
		if (type.equals("0")) {
			holder.typeView
					.setText(context.getString(R.string.subject_question));
		} else if (type.equals("1")) {
			holder.typeView.setText(context
					.getString(R.string.single_choice_question));
		} else if (type.equals("2")) {
			holder.typeView.setText(context
					.getString(R.string.multiple_choice_question));
		} else if (type.equals("3")) {
			holder.typeView.setText(context
					.getString(R.string.multi_single_choice_question));
		} else {
			holder.typeView.setText("");
		}

		// A null remark and a remark of "0" both show the "not given" string.
		if (question.getRemark() == null || question.getRemark().equals("0")) {
			holder.remarkView.setText(context.getString(R.string.not_given));
		} else {
			holder.remarkView.setText(question.getRemark());
		}
        // 设置普通按钮背景与文字：状态为"1"时红色（订正），"2"时黄色（订正完成），其余绿色（查看）
		if (question.getNeedCorrect().equals("1")) {
			holder.leftButton.setText(context.getText(R.string.rectify));
			holder.leftButton.setBackgroundResource(R.drawable.selector_btn_red);
		} else if (question.getNeedCorrect().equals("2")) {
			holder.leftButton.setText(context.getText(R.string.correct_finished));
			holder.leftButton.setBackgroundResource(R.drawable.selector_btn_yellow);
		} else {
			holder.leftButton.setText(context.getText(R.string.check));
			holder.leftButton.setBackgroundResource(R.drawable.selector_btn_green);
		}
		// A new listener is made on each bind, so a recycled button always carries the current
		// row's question and position.
		holder.leftButton.setOnClickListener(new QuestionItemClickListener(this,
				question, position));
        // 设置加错题按钮：状态为0时可点击，其余状态不可点击
        boolean mEnable = false;
		// Layout mode 0 shows "add" and is enabled, and 1 shows "added" and is disabled. Any other
		// value shows "add" but stays disabled, because mEnable remains false.
		switch (question.getLayoutMode()) {
		case 0:
			holder.rightButton.setText(context.getString(R.string.add));
			mEnable = true;
			break;
		case 1:
			holder.rightButton.setText(context.getString(R.string.added));
			break;
		default:
			holder.rightButton.setText(context.getString(R.string.add));
			break;
		}
        holder.rightButton.setEnabled(mEnable);
		holder.rightButton
				.setOnClickListener(new AddErrorClickListener(this, question,
						position));
		// Each bind replaces the plain tag set at inflation with this row's getItem key.
		view.setTag(getItem(position));
		return view;
	}

}
