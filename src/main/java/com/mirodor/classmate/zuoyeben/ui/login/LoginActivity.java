/*
 * Drives the login screen. onCreate loads the saved account, password, target screen and
 * repository through readSavedState, fills the inputs, and logs in automatically when both values
 * are saved. Online login starts LoginRunnable on a worker thread, which reports back as LOGIN_*
 * messages to LoginHandler on the main thread. A success there, or a matching offline login, ends
 * in startTargetActivity. A server-name dialog resolves a server through ServerConfirmListener and
 * ServerFetchTask. onResume rechecks permissions and relabels the views for the current language.
 */
package com.mirodor.classmate.zuoyeben.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.a;
import com.a.b.f;
import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Account;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.NBHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity {

    static final String logTag =
            "ASM-" + LoginActivity.class.getSimpleName();
    /**
     * The same array is checked again in PermissionCallback after a permission result.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Created while the activity is built, so it runs messages on the main thread; LoginRunnable
     * and ServerFetchTask post to it from worker threads.
     */
    Handler handler = new LoginHandler(this);
    private f permissionCallback = new PermissionCallback(this);
    /**
     * Along with password, filled from preferences by readSavedState and from the inputs before
     * each login; LoginRunnable reads both fields on its worker thread.
     */
    String account;
    String password;
    UserSession session;
    DataRepository userStore;
    private String targetActivityName;
    private int loginCount;
    private LinearLayout loginLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private Button languageButton;
    private Button onlineLoginButton;
    private Button offlineLoginButton;

    TextView serverText;
    ProgressDialog progressDialog;

    /**
     * Maps the TargetActivityName extra to a screen, opens it, marks the session logged in and
     * finishes the login screen so Back does not return to it.
     */
    final void startTargetActivity() {
        Log.d(logTag, "targetActivityName:" + targetActivityName);
        Intent intent = new Intent();
        Class targetClass;
        // Example: NBHomeActivity opens NBHomeActivity, while a null or unrecognised name such as
        // Foo falls back to HomeActivity.
        if (targetActivityName != null) {
            if (targetActivityName.equals("ECHomeActivity")) {
                targetClass = ECHomeActivity.class;
            } else if (targetActivityName.equals("HomeActivity")) {
                targetClass = HomeActivity.class;
            } else if (targetActivityName.equals("NBHomeActivity")) {
                targetClass = NBHomeActivity.class;
            } else {
                targetClass = HomeActivity.class;
            }
        } else {
            targetClass = HomeActivity.class;
        }

        intent.setClass(this, targetClass);
        // CLEAR_TOP closes any activities above an existing instance of the target in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);

        UserSession.getInstance().setLoggedIn(true);
        this.finish();
    }

    /**
     * Running it again resets account and password to the saved values; both login paths reread
     * the inputs first, so typed text still wins.
     */
    final void readSavedState() {
        Intent intent = getIntent();
        targetActivityName = intent.getStringExtra("TargetActivityName");
        loginCount = AppUtils.getPreferenceInt(this, "login_count");
        userStore = new DataRepository(this.getApplicationContext());
        session = UserSession.getInstance();
        account = AppUtils.getPreferenceString(this, "defaultAccount");
        password = AppUtils.getPreferenceString(this, "defaultPassword");
    }

    /**
     * Cannot be cancelled by the user, so it stays up until dismissProgress runs on a handler
     * result or in onDestroy.
     */
    final void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(this.getString(R.string.logining_info));
        progressDialog.setCancelable(false);
    }

    /**
     * progressDialog must already exist; onCreate creates it before onResume or any click can call
     * this.
     */
    private void refreshLabels() {
        languageButton.setText(this.getString(R.string.language_change));
        onlineLoginButton.setText(this.getString(R.string.online_login));
        offlineLoginButton.setText(this.getString(R.string.offline_login));
        accountInput.setHint(this.getString(R.string.account));
        passwordInput.setHint(this.getString(R.string.password));
        progressDialog.setMessage(this.getString(R.string.logining_info));
    }

    /**
     * Online login entry for the login button and for auto-login in onCreate; it returns early
     * when AppUtils.isRepeatedClick1sAlt() is true.
     */
    private void attemptLogin() {
        if (AppUtils.isRepeatedClick1sAlt()) {
            return;
        }
        // Copied into fields because LoginRunnable reads activity.account and activity.password,
        // not the views.
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(LoginActivity.this, this.getString(R.string.account_or_password_is_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // The outcome comes back as LOGIN_REQUEST followed by LOGIN_SUCCESS, LOGIN_ERROR or
        // LOGIN_NET_ERROR on handler.
        new Thread(new LoginRunnable(this)).start();
    }

    /**
     * Does nothing when the dialog was never created or is hidden, so every result path and
     * onDestroy can call it.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * readSavedState runs at once only when a.a(this, permissions) returns true; otherwise the
     * call chain on a.b(this) gets the same array.
     */
    final void checkPermissions() {
        if (a.a(this, permissions)) {
            readSavedState();
        } else {
            // show permission dialog
            a.b(this).a().a(permissions).b();
        }
    }

    /**
     * Click handler shared by the screen's buttons and the server row, chosen by view id.
     */
    public void doBtnAction(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_al_language:
                Configuration config = getResources().getConfiguration();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit();
                // Example: an en locale becomes Locale.CHINA with preference 1; any other or
                // missing locale becomes English with preference 2.
                if (config.locale != null && Locale.ENGLISH.getLanguage().equals(config.locale.getLanguage())) {
                    config.locale = Locale.CHINA;
                    editor.putInt("language", 1);
                } else {
                    config.locale = Locale.ENGLISH;
                    editor.putInt("language", 2);
                }
                editor.commit();
                // updateConfiguration plus refreshLabels change the visible text without
                // recreating the activity.
                getBaseContext().getResources().updateConfiguration(config, null);
                refreshLabels();
                break;
            case R.id.btn_al_login:
                attemptLogin();
                break;
            case R.id.btn_al_offlineLogin:
                if (AppUtils.isRepeatedClick1sAlt()) {
                    return;
                }
                account = accountInput.getText().toString();
                password = passwordInput.getText().toString();
                if (account == null || account.equals("") || password == null || password.equals("")) {
                    Toast.makeText(LoginActivity.this, this.getString(R.string.account_or_password_is_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Offline login checks only the local Account row that LoginRunnable writes after
                // each successful online login.
                Account user = userStore.findLoginInfo(account);
                if (user == null) {
                    // An unknown account goes through the handler as LOGIN_ERROR, which also
                    // dismisses the progress dialog, while a wrong password below shows a toast
                    // directly.
                    Bundle data = new Bundle();
                    data.putString("info", this.getString(R.string.account_not_exists));
                    Message message = new Message();
                    message.setData(data);
                    message.what = LOGIN_ERROR;
                    handler.sendMessage(message);
                    return;
                }
                // On a match the session is filled from the stored row and marked offline, the
                // password preference is rewritten and is_online is set to false before the next
                // screen opens.
                if (user.getPassword().equals(password)) {
                    session.setUserId(user.getUserId());
                    session.setUserName(user.getUserName());
                    session.setOffline(true);
                    session.loadProfile(userStore);
                    AppUtils.setPreferenceString(this, "defaultPassword", password);
                    AppUtils.setPreferenceBoolean(this, "is_online", false);
                    Log.d(logTag, "start HomeActivity");
                    startTargetActivity();
                } else {
                    Toast.makeText(LoginActivity.this, this.getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_al_open_webveiw:
                String language = AppUtils.getLanguage(this);
                // Example: with server URL S and language L the page opened is
                // S/cloudmate/index?indexmobile&lang=L.
                String helpUrl = MyApplication.getServerUrl() + "/cloudmate/index?indexmobile&lang=" + language;
                intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", helpUrl);
                startActivity(intent);
                break;
            case R.id.ll_al_server:
                // The typed name goes to ServerConfirmListener, which looks it up on a worker
                // thread; Cancel leaves the server unchanged.
                final EditText input = new EditText(this);
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(this.getString(R.string.server_title_info))
                        .setCancelable(false)
                        .setView(input)
                        .setPositiveButton(this.getString(R.string.confirm), new ServerConfirmListener(this, input))
                        .setNegativeButton(this.getString(R.string.cancel), new CancelClickListener(this))
                        .create();
                alert.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate...");
        AppUtils.syncLanguage(this);
        setContentView(R.layout.activity_login);

        // Must run before the inputs are filled from account and password below.
        readSavedState();

        loginLayout = (LinearLayout) findViewById(R.id.ln_al_login);
        accountInput = (EditText) findViewById(R.id.et_al_account);
        passwordInput = (EditText) findViewById(R.id.et_al_password);
        languageButton = (Button) findViewById(R.id.btn_al_language);
        onlineLoginButton = (Button) findViewById(R.id.btn_al_login);
        offlineLoginButton = (Button) findViewById(R.id.btn_al_offlineLogin);
        serverText = (TextView) findViewById(R.id.tv_al_server);
        serverText.setText(MyApplication.getProductCode());
        passwordInput.setText(password);
        accountInput.setText(account);

        UserSession session = UserSession.getInstance();
        // When the session does not allow editing, the account field loses focus, key input and
        // clicks, so only the saved account can be used.
        if (!session.isAccountEditable()) {
            accountInput.setFocusableInTouchMode(false);
            accountInput.setKeyListener(null);
            accountInput.setEnabled(false);
            accountInput.setClickable(false);
            accountInput.setFocusable(false);
        }
        // Created before the auto-login below because refreshLabels and the handler's progress
        // messages use it.
        createProgressDialog();

        // auto login with the saved account and password
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            attemptLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog window is not left attached to a finished
        // activity.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions parameter hides the static array here. An empty result leaves denied
        // empty, so it counts as fully granted.
        f callback = this.permissionCallback;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {//已全部授权
            callback.a(requestCode);
        } else {//拒绝授权
            callback.a(denied);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a permission granted meanwhile is picked up and saved state is
        // reloaded each time a.a(...) returns true.
        checkPermissions();

        AppUtils.syncLanguage(this);
        refreshLabels();
    }

    /**
     * Message.what codes posted by LoginRunnable, ServerFetchTask and the offline path; each has
     * one case in LoginHandler.
     */
    static final int LOGIN_REQUEST = 1;
    static final int LOGIN_ERROR = 2;
    static final int LOGIN_NET_ERROR = 3;
    static final int LOGIN_SUCCESS = 5;
    static final int SET_SERVER_NAME = 6;
}
