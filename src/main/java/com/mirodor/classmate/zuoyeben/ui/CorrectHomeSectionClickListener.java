/*
 * Applies a section pick. The tagged section's id becomes current and the row text is shown.
 * Message 10 asks the activity handler to reload, then the section popup closes.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.model.SectionInfo;

final class CorrectHomeSectionClickListener implements AdapterView.OnItemClickListener{
	final CorrectHomeActivity activity;
	CorrectHomeSectionClickListener(CorrectHomeActivity activity){
		this.activity=activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The clicked row must be a TextView tagged with a SectionInfo.
		SectionInfo section=(SectionInfo)view.getTag();
        activity.currentSectionId = section.getSectionId();
        activity.sectionText.setText(((TextView) view).getText());

        Message msg=new Message();
        msg.what=10;
        activity.handler.sendMessage(msg);
        activity.sectionPopup.dismiss();
	}
}
