/*
 * A login screen that collects an account and password, restyles its login button as the fields
 * fill, and starts a login task and a background-image task. Both tasks get a handler that reacts
 * to numbered messages. Text watchers copy each field into the account and password fields and
 * post code 1280. The handler turns code 1281 into the background, 1282 into opening MainActivity,
 * 1283 into opening ModifyPasswordForced with two values from a map, and 1284 into a toast.
 * onCreate must create the handler before the listeners fire or the tasks start, since both post
 * through it.
 */
package com.dorvizo.qixun;

import static com.dorvizo.qixun.StringDecoder.decode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvizo.qixun.tasks.ImageLoadTask;
import com.dorvizo.qixun.tasks.LoginTask;
import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginActivityNew extends AppCompatActivity implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private LinearLayout backgroundLayout;
    private LinearLayout privacyLayout;
    private ImageView passwordToggle;
    private ImageLoadTask backgroundTask;
    private CheckBox privacyCheck;
    private CheckBox rememberCheck;

    private String account;
    private String password;

    private boolean passwordVisible = false;

    /**
     * Static and shared: each onCreate replaces it with a handler bound to the new activity, and
     * the watchers and tasks read it only when they post.
     */
    private static LoginHandler handler;

    /**
     * Holds the activity through a WeakReference so a queued message does not keep a closed screen
     * alive; handleMessage drops the message once the activity is gone.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<LoginActivityNew> activityRef;

        public LoginHandler(LoginActivityNew activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LoginActivityNew activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Bitmap bitmap;
            switch (msg.what) {
                // account or password changed: refresh the login button state
                case 1280:
                    // The account and password fields stay null until a watcher first fires, so
                    // null counts as empty here. Both must be non-empty before the enabled
                    // drawable is used.
                    if (activity.account == null || activity.password == null || activity.account.length() == 0 || activity.password.length() == 0) {
                        activity.loginButton.setBackground(activity.getDrawable(R.drawable.disabled_button));
                        activity.loginButton.setTextColor(Color.parseColor(decode("")));
                    } else {
                        activity.loginButton.setBackground(activity.getDrawable(R.drawable.custom_button_drawable));
                        activity.loginButton.setTextColor(Color.parseColor(decode("")));
                    }
                    break;
                // login succeeded
                case 1282:
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                    break;
                // password has to be changed before continuing
                case 1283:
                    Log.i(decode(""), decode(""));
                    // Unchecked cast: the sender must put a Map<String, String> in obj, and the
                    // two values read from it become the extras of the next screen.
                    Map<String, String> credentials = (Map<String, String>) msg.obj;
                    String username = credentials.get(decode(""));
                    String token = credentials.get(decode(""));
                    Intent intent = new Intent(activity, ModifyPasswordForced.class);
                    intent.putExtra(decode(""), username);
                    intent.putExtra(decode(""), token);
                    activity.startActivity(intent);
                    // Finishing here keeps Back from returning to the login form after leaving it.
                    activity.finish();
                    break;
                // background image loaded
                case 1281:
                    // The sender must put a Bitmap in obj; it is wrapped in a drawable using this
                    // activity's resources.
                    bitmap = (Bitmap)msg.obj;
                    BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                    activity.backgroundLayout.setBackground(drawable);
                    activity.backgroundLayout.invalidate();
                    break;
                case 1284:
                    Toast.makeText(activity, decode(""), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Reads the whole text from the view rather than the Editable argument. Both watchers post the
     * same code 1280, so one handler case restyles the button from whichever field changed.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            account = accountInput.getText().toString();
            Log.i(decode(""), account);
            Message message = handler.obtainMessage();
            message.what = 1280;
            handler.sendMessage(message);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            password = passwordInput.getText().toString();
            Message message = handler.obtainMessage();
            message.what = 1280;
            handler.sendMessage(message);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Starts the field masked. Each tap flips passwordVisible and the icon's selected state, which
     * drives its drawable, and swaps the masking method; HideReturnsTransformationMethod shows the
     * text plainly.
     */
    private void setupPasswordToggle() {
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordToggle = findViewById(R.id.iv_pass);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordToggle.setSelected(false);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    passwordToggle.setSelected(true);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * The button is only restyled, never disabled, so clicks arrive with empty fields and the
     * check is repeated here. An empty field gives one toast; an unticked privacy box gives
     * another. Only with both filled and the box ticked is a map of the two values given to
     * LoginTask with the handler.
     */
    private void login() {
        // Runs before any branch so the keyboard is hidden whether the login starts or a toast
        // explains why not.
        CommonUtils.hideKeyboard(LoginActivityNew.this, loginButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (account != null && password != null && !account.isEmpty() && !password.isEmpty()) {
            if (privacyCheck.isChecked()) {
                Map<String, String> map = new HashMap<>();
                map.put(decode(""), LoginActivityNew.this.account);
                map.put(decode(""), LoginActivityNew.this.password);
                new LoginTask(LoginActivityNew.this, handler, map).execute();
            } else {
                Toast.makeText(this, decode(""), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bv_view:
                // The remember choice is stored before the attempt, so it is kept even when login
                // fails.
                PreferenceStore.getInstance(LoginActivityNew.this).putBoolean(decode(""), rememberCheck.isChecked());
                login();
                break;
            case R.id.ll_privacy:
                // Tapping the privacy row only ever ticks the box and stores true; it never
                // unticks. The privacy page then opens either way.
                if (!privacyCheck.isChecked()) {
                    privacyCheck.setChecked(true);
                    PreferenceStore.getInstance(LoginActivityNew.this).putBoolean(decode(""), true);
                }
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(decode(""), decode(""));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_new_layout);
        // Must come before the listeners are attached and the remembered text is set, because
        // those watchers post through this handler.
        handler = new LoginHandler(this);

        rememberCheck = findViewById(R.id.cb_check);
        accountInput = findViewById(R.id.ac_vt);
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput = findViewById(R.id.pw_vt);
        passwordInput.addTextChangedListener(passwordWatcher);

        // When the remember flag is stored, the saved values are put back. setText fires the
        // watchers, so account and password fill in. Their 1280 messages are handled after
        // onCreate returns, by which point loginButton is assigned below.
        if (PreferenceStore.getInstance(LoginActivityNew.this).getBoolean(decode(""))) {
            rememberCheck.setChecked(true);
            accountInput.setText(PreferenceStore.getInstance(LoginActivityNew.this).getString(decode("")));
            passwordInput.setText(PreferenceStore.getInstance(LoginActivityNew.this).getString(decode("")));
        }

        loginButton = findViewById(R.id.bv_view);
        loginButton.setOnClickListener(this);

        backgroundLayout = findViewById(R.id.background_linearLayout);
        privacyLayout = findViewById(R.id.ll_privacy);
        privacyLayout.setOnClickListener(this);
        privacyCheck = findViewById(R.id.cb_button);

        // Needs passwordInput already found, because it sets that field's masking method.
        setupPasswordToggle();

        backgroundTask = new ImageLoadTask(LoginActivityNew.this, handler);
        backgroundTask.execute();
    }
}
