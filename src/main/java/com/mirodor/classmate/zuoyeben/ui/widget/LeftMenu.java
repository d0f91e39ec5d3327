package com.mirodor.classmate.zuoyeben.ui.widget;

import android.app.Activity;

/**
 * The left menu screen that LeftMenuOutsideTouchListener belongs to. Nothing starts it (the home
 * screens show their left menu as a dialog), so it holds nothing beyond what that listener uses.
 */
public class LeftMenu extends Activity {
}
