/*
 * Shows a first-run prompt image in Chinese or English. Once the user confirms, it starts the
 * answer screen in mode 0, passing through the assignment id, class id and answer time from its
 * own intent, then closes itself.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;

public class PromptActivity extends Activity {

    public void doBtnAction(View view) {
        switch (view.getId()) {
            case R.id.btn_ap_known:
                // Repeated confirm taps are dropped, so only one answer screen is started.
                if (!AppUtils.isRepeatedClick1sAlt()) {
                    String assignmentId = getIntent().getStringExtra("assignmentId");
                    String classId = getIntent().getStringExtra("classId");
                    // A missing answer time is passed on as -1.
                    int answerTime = getIntent().getIntExtra("answerTime", -1);
                    Intent intent = new Intent(this, AnswerActivity.class);
                    intent.putExtra("assignmentId", assignmentId);
                    intent.putExtra("classId", classId);
                    intent.putExtra("answerTime", answerTime);
                    intent.putExtra("mode", 0);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt);
        ImageView imageView = (ImageView) findViewById(R.id.iv_ap_prompt);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        Configuration config = getResources().getConfiguration();
        // A saved preference wins, and -1 means none is saved. Without one, the provider's value
        // is used. If that is still 0, the device country decides: "CN" gives 1 and anything else
        // gives 2. The value stays 0 when there are no rows, the cursor is null or the stored
        // value is 0.
        int language = sharedPreferences.getInt("language", -1);
        if (language == -1) {
            language = 0;
            Uri languageUri = Uri.parse("content://com.mirodor.classmate.eclass/int/language");
            Cursor cursor = getContentResolver().query(languageUri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row overwrites the value from column index 2, so only the last row
                    // counts.
                    language = cursor.getInt(2);
                }
                cursor.close();
            }
            if (language == 0) {
                if (config.locale.getCountry().equals("CN")) {
                    language = 1;
                } else {
                    language = 2;
                }
            }
        }
        // Only code 2 selects the English image; every other value, including 1 or any other
        // provider code, shows the Chinese one.
        if (language == 2) {
            imageView.setImageResource(R.drawable.first_run_prompt_en);
        } else {
            imageView.setImageResource(R.drawable.first_run_prompt_cn);
        }
    }

}
