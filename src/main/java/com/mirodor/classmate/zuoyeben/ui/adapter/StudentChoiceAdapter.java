/*
 * Shows a list of students; each row has a name, one visible status icon and a colored status line
 * chosen from the student's getMaxScore code. getView turns that code into one of eight display
 * states, and applyState then toggles the five icons and sets the status text and color for that
 * state. The mode string, set in the constructor and in setData, decides only whether the note
 * text is shown for code 2.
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
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;

import java.util.ArrayList;
import java.util.List;

public final class StudentChoiceAdapter extends BaseAdapter{
    private Context context = null;
    private List<StudentInfo> students = new ArrayList<>();
    /**
     * Compared against "0" and "1" in getView; a student's note is shown only in those two modes.
     */
    private String mode;

    private HomeworkDetail filter;
    private String selectedType;
    private DataRepository store;

    public StudentChoiceAdapter(Context context,List<StudentInfo> students,HomeworkDetail filter,String mode){
        this.students.addAll(students);
        this.filter = filter;
        this.context = context;
        this.mode = mode;
        this.selectedType = "0";
        // Built from the application context rather than from the context passed in.
        this.store = new DataRepository(this.context.getApplicationContext());
    }

    /**
     * Replaces the rows and the mode together and refreshes the view; the other fields set by the
     * constructor stay as they were.
     */
    public void setData(List<StudentInfo> students,String mode){
        this.students.clear();
        this.students.addAll(students);
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int i) {
        return students.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StudentChoiceHolder holder;
        // Views are looked up once per inflated row and reached later through the holder kept in
        // the tag.
        if (view == null){
            view= LayoutInflater.from(context).inflate(R.layout.view_item_student_choice,null);
            holder = new StudentChoiceHolder();
            holder.ivNew = (ImageView)view.findViewById(R.id.iv_visc_bodynew);
            holder.ivWait = (ImageView)view.findViewById(R.id.iv_visc_bodywait);
            holder.ivDoing = (ImageView)view.findViewById(R.id.iv_visc_bodydoing);
            holder.ivFinish = (ImageView)view.findViewById(R.id.iv_visc_bodyfinish);
            holder.ivEmpty = (ImageView)view.findViewById(R.id.iv_visc_bodyempty);
            holder.tvName = (TextView)view.findViewById(R.id.tv_sl_name);
            holder.tvInfo = (TextView)view.findViewById(R.id.tv_sl_info);
            view.setTag(holder);
        } else{
            holder = (StudentChoiceHolder)view.getTag();
        }
        StudentInfo student = students.get(i);
        // The name is set for every code. Codes 0 to 5 map to the state with the same number,
        // while 7 maps to state 6 and 6 maps to state 7. Any other code calls no applyState, so a
        // recycled row keeps the icons and status text it showed before.
        holder.tvName.setText(student.getStudentName());
        //map the student's status code to a display state
        if(student.getMaxScore() == 0){
            applyState(0,holder);
        }else if(student.getMaxScore()==1){
            applyState(1,holder);
        }else if(student.getMaxScore()==2){
            //the note is only shown in modes "0" and "1"
            if(!mode.equals("1")&&!mode.equals("0")){
                holder.tvInfo.setText("");
                applyState(2,holder);
                return view;
            }
            // The text is set here because applyState(2) sets only the color and leaves the text
            // as it is.
            holder.tvInfo.setText(student.getNote());
            applyState(2,holder);
        }else if(student.getMaxScore()==3){
            applyState(3,holder);
        }else if(student.getMaxScore()==4){
            applyState(4,holder);
        }else if(student.getMaxScore()==5){
            applyState(5,holder);
        }else if(student.getMaxScore()==7){
            applyState(6,holder);
        }else if(student.getMaxScore()==6){
            applyState(7,holder);
        }
        return view;
    }

    /**
     * In each of states 0 to 7, exactly one of the five icons is visible and the others are gone.
     * States 1 and 6 share the wait icon and green color, and states 3, 4 and 7 share the finish
     * icon and grey color; only their text tells them apart. Any other value changes nothing.
     */
    private void applyState(int state,StudentChoiceHolder holder){
        if(state==0){
            holder.ivNew.setVisibility(View.VISIBLE);
            holder.ivWait.setVisibility(View.GONE);
            holder.ivDoing.setVisibility(View.GONE);
            holder.ivFinish.setVisibility(View.GONE);
            holder.ivEmpty.setVisibility(View.GONE);
            // getText returns a CharSequence, so any styling in the string resource is kept.
            holder.tvInfo.setText(context.getResources().getText(R.string.show_state_new_come));
            holder.tvInfo.setTextColor(context.getResources().getColor(R.color.ac_body_red));
        }else if(state==1){
            holder.ivNew.setVisibility(View.GONE);
            holder.ivWait.setVisibility(View.VISIBLE);
            holder.ivDoing.setVisibility(View.GONE);
            holder.ivFinish.setVisibility(View.GONE);
            holder.ivEmpty.setVisibility(View.GONE);
            holder.tvInfo.setText(context.getResources().getText(R.string.show_state_wait_send_back));
            holder.tvInfo.setTextColor(context.getResources().getColor(R.color.ac_body_green));
        }else if(state==2){
            holder.ivNew.setVisibility(View.GONE);
            holder.ivWait.setVisibility(View.GONE);
            holder.ivDoing.setVisibility(View.VISIBLE);
            holder.ivFinish.setVisibility(View.GONE);
            holder.ivEmpty.setVisibility(View.GONE);
            // The status line keeps whatever text the caller set.
            holder.tvInfo.setTextColor(context.getResources().getColor(R.color.ac_body_yellow));
        }else if(state==3){
            holder.ivNew.setVisibility(View.GONE);
            holder.ivWait.setVisibility(View.GONE);
            holder.ivDoing.setVisibility(View.GONE);
            holder.ivFinish.setVisibility(View.VISIBLE);
            holder.ivEmpty.setVisibility(View.GONE);
            holder.tvInfo.setText(context.getResources().getText(R.string.show_state_send_back));
            holder.tvInfo.setTextColor(context.getResources().getColor(R.color.ac_body_grey));
        }else if(state==4){
            holder.ivNew.setVisibility(View.GONE);
            holder.ivWait.setVisibility(View.GONE);
            holder.ivDoing.setVisibility(View.GONE);
            holder.ivFinish.setVisibility(View.VISIBLE);
            holder.ivEmpty.setVisibility(View.GONE);
            holder.tvInfo.setText(context.getResources().getText(R.string.show_state_ques_complete));
            holder.tvInfo.setTextColor(context.getResources().getColor(R.color.ac_body_grey));
        }else if(state==5){
            holder.ivNew.setVisibility(View.GONE);
            holder.ivWait.setVisibility(View.GONE);
            holder.ivDoing.setVisibility(View.GONE);
            holder.ivFinish.setVisibility(View.GONE);
            holder.ivEmpty.setVisibility(View.VISIBLE);
            // The status line is emptied, but its color is left as it was.
            holder.tvInfo.setText("");
        }else if (state==6){
            holder.ivNew.setVisibility(View.GONE);
            holder.ivWait.setVisibility(View.VISIBLE);
            holder.ivDoing.setVisibility(View.GONE);
            holder.ivFinish.setVisibility(View.GONE);
            holder.ivEmpty.setVisibility(View.GONE);
            holder.tvInfo.setText(context.getResources().getText(R.string.show_state_can_check));
            holder.tvInfo.setTextColor(context.getResources().getColor(R.color.ac_body_green));
        }else if(state==7){
            holder.ivNew.setVisibility(View.GONE);
            holder.ivWait.setVisibility(View.GONE);
            holder.ivDoing.setVisibility(View.GONE);
            holder.ivFinish.setVisibility(View.VISIBLE);
            holder.ivEmpty.setVisibility(View.GONE);
            holder.tvInfo.setText(context.getResources().getText(R.string.show_state_can_download));
            holder.tvInfo.setTextColor(context.getResources().getColor(R.color.ac_body_grey));
        }
    }

}
