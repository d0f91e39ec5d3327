/*
 * Toggles one row of the upload selection. It flips the row's checkmark and stores the new state
 * by position in uploadAdapter's checked-state map. It then adds the StudentAssignment held in the
 * row's tag to uploadList, or removes it.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;

final class DownloadCheckListener implements AdapterView.OnItemClickListener{
	final ChooseActivity activity;
	
	DownloadCheckListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.tv_visc_stuName);
		if(ctv.isChecked()){
			activity.uploadAdapter.getCheckedStates().put(position, false);
			ctv.setChecked(false);
			// A row without a tag changes only its checkmark and map entry, so in that case
			// uploadList does not follow the checkmark.
			Object tag = view.getTag(R.id.tv_visc_stuName);
			if(tag != null){
				activity.uploadList.remove((StudentAssignment)tag);
			}
		} else {
			activity.uploadAdapter.getCheckedStates().put(position, true);
			ctv.setChecked(true);
			Object tag = view.getTag(R.id.tv_visc_stuName);
			if(tag != null){
				activity.uploadList.add((StudentAssignment)tag);
			}
		}
		
	}
}
