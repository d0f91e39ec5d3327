/*
 * Lists questions, each with a numbered type label and a status icon and text. getView maps
 * questionType "1", "2" and "3" to single-choice, multiple-choice and multi-single-choice labels,
 * and any other value to subjective. It then reads getSubQuestionLimit as a status code whose
 * meaning depends on the list type. Under type "2" only 11 counts as finished. Under any other
 * type, 8 is not started, 10 is finished and every other value is in progress.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * 选择题目的适配器
 */
public final class QuestionChoiceAdapter extends BaseAdapter {
    private List<Question> questions;// 题目,将要被设置的内容
    private List<StudentInfo> choices;// 学生选择信息
    private HomeworkDetail assignment;// 对应的作业
    
    private Context context;
    /**
     * 题目列表的显示类型
     */
    private String type;
    private String label;

    /**
     * @param context
     *            上下文
     * @param questions
     *            问题
     * @param choices
     *            学生选择的信息
     * @param assignment
     *            对应的作业
     * @param type
     *            题目列表的显示类型
     */
    public QuestionChoiceAdapter(Context context, List<Question> questions,
            List<StudentInfo> choices, HomeworkDetail assignment, String type) {
        // Questions and choices are copied into new lists, so the caller's lists can change
        // without affecting the adapter.
        this.questions = new ArrayList<Question>();
        this.questions.addAll(questions);
        
        this.choices = new ArrayList<StudentInfo>();
        this.choices.addAll(choices);
        this.assignment = assignment;
        this.context = context;
        this.type = type;
        label = "";
    }

    /**
     * The questions and the display type are replaced together before the refresh, because the
     * type decides which status branch every row takes.
     */
    public final void setQuestions(List<Question> questions, String type) {
        this.questions.clear();
        this.questions.addAll(questions);
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return questions.size();
    }

    @Override
    public final Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        QuestionChoiceHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_question_choice, null);
            viewHolder = new QuestionChoiceHolder();

            viewHolder.notStartIcon = (ImageView) convertView.findViewById(R.id.iv_viqc_nostart);
            viewHolder.doingIcon = (ImageView) convertView.findViewById(R.id.iv_viqc_doing);
            viewHolder.finishIcon = (ImageView) convertView.findViewById(R.id.iv_viqc_finish);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_ql_name);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.tv_ql_info);

            // The holder is kept as the view's plain tag, unlike PageGridAdapter, which stores its
            // holder under an id key.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QuestionChoiceHolder) convertView.getTag();
        }

        // 题目
        Question question = questions.get(position);
        // 题号和题目类型
        String questionType = question.getQuestionType();
        // Example: question number 3 with questionType "2" shows as 3.多选题, and an unknown type
        // such as "4" falls through to 主观题; a null questionType would throw here.
        viewHolder.nameView.setText(question.getQuestionNum() + "."
                + (questionType.equals("1") ? "单选题"
                        : questionType.equals("2") ? "多选题"
                        : questionType.equals("3") ? "多单选题" : "主观题"));

        // 类型为"2"时只显示是否完成
        if (type.equals("2")) {
            // In this mode type must be non-null and the info text is always cleared, so the row
            // shows only the not-started or finished icon, never the in-progress one.
            viewHolder.infoView.setText("");// 标签

            // Example: a limit of 11 shows the finished icon, while 8 and 10 both show
            // not-started, since only 11 counts in this mode.
            if (question.getSubQuestionLimit() == 11) {
                viewHolder.notStartIcon.setVisibility(View.GONE);
                viewHolder.doingIcon.setVisibility(View.GONE);
                viewHolder.finishIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.notStartIcon.setVisibility(View.VISIBLE);
                viewHolder.doingIcon.setVisibility(View.GONE);
                viewHolder.finishIcon.setVisibility(View.GONE);
            }
        } else {// 需要显示问题的的状态
            // Each branch sets all three icons and the text colour, because a recycled row may
            // still show another question's status.
            if (question.getSubQuestionLimit() == 8) {// 没开始的状态
                // 标签
                viewHolder.infoView.setText("");// 標簽
                // 标签颜色设置为红色
                viewHolder.notStartIcon.setVisibility(View.VISIBLE);
                viewHolder.doingIcon.setVisibility(View.GONE);
                viewHolder.finishIcon.setVisibility(View.GONE);
                viewHolder.infoView.setTextColor(context.getResources().getColor(R.color.ac_ques_icon_red));
            } else if (question.getSubQuestionLimit() == 10) {// 批注完的题目状态
                // 标签
                viewHolder.infoView.setText(context.getString(R.string.show_state_ques_complete));// 標簽
                // 标签颜色设置为绿色
                viewHolder.notStartIcon.setVisibility(View.GONE);
                viewHolder.doingIcon.setVisibility(View.GONE);
                viewHolder.finishIcon.setVisibility(View.VISIBLE);
                viewHolder.infoView.setTextColor(context.getResources().getColor(R.color.ac_ques_icon_green));
            } else {// 正在批注的题目状态
                // 标签
                viewHolder.infoView.setText(question.getAnswerDetail());// 標簽,.这里是答案
                // 标签颜色设置为黄色
                viewHolder.notStartIcon.setVisibility(View.GONE);
                viewHolder.doingIcon.setVisibility(View.VISIBLE);
                viewHolder.finishIcon.setVisibility(View.GONE);
                viewHolder.infoView.setTextColor(context.getResources().getColor(R.color.ac_ques_icon_yellow));
            }
            
        }
        return convertView;
    }
}
