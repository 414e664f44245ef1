/*
 * A screen for setting a new password before continuing. Two watchers mirror the fields into
 * strings and post code 256 so the submit button is restyled. Submit validates the pair and starts
 * PasswordChangeTask. That task sends both passwords encrypted with a salt and a signature, using
 * the token from the launching intent, and posts 512 on success to return to LoginActivityNew.
 * BackgroundFetchTask reads a JSON reply for an image URL, downloads it on a plain thread and
 * posts the bitmap as 768. All three codes meet in one handler on the main thread.
 */
package com.dorvizo.qixun;

import static com.dorvizo.qixun.StringDecoder.decode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.HttpUtil;
import com.dorvizo.qixun.utils.HashUtil;
import com.dorvizo.qixun.utils.Sm2Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordForced extends AppCompatActivity implements View.OnClickListener {
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;
    private LinearLayout backgroundLayout;
    private Bitmap background;

    /**
     * Starting at the empty string keeps the length checks in the 256 case and in submit from
     * meeting null before anything is typed.
     */
    private String newPassword = "";
    private String confirmPassword = "";
    /**
     * Taken from the launching intent in onCreate and sent with the change request; it is null if
     * the intent lacks that extra.
     */
    private String token;

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. Messages posted from the tasks and the download thread therefore run
     * on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Drawable drawable;
            Bitmap bitmap;
            switch (msg.what) {
                // input changed: refresh the submit button state
                case 256:
                    // Only emptiness decides the look; equality and the password pattern are
                    // checked in submit.
                    if (newPassword.length() != 0 && confirmPassword.length() != 0) {
                        drawable = getDrawable(R.drawable.custom_button_drawable);
                    } else {
                        drawable = getDrawable(R.drawable.disabled_button);
                    }

                    submitButton.setBackground(drawable);
                    break;
                // background image loaded
                case 768:
                    bitmap = (Bitmap) msg.obj;
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    // Keeps a reference to the shown bitmap besides setting it as the background.
                    background = bitmap;
                    backgroundLayout.setBackground(drawable);
                    backgroundLayout.invalidate();
                    break;
                // password changed
                case 512:
                    // Success: show a toast, go back to the login screen and finish so this screen
                    // is not returned to.
                    CommonUtils.showCustomToast(ModifyPasswordForced.this, decode(""));
                    Intent intent = new Intent(ModifyPasswordForced.this, LoginActivityNew.class);
                    startActivity(intent);
                    ModifyPasswordForced.this.finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            newPassword = newPasswordInput.getText().toString();
            Message message = handler.obtainMessage();
            message.what = 256;
            handler.sendMessage(message);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private TextWatcher confirmPasswordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            confirmPassword = confirmPasswordInput.getText().toString();
            Message message = handler.obtainMessage();
            message.what = 256;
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
     * Checks run in order and the first failure picks the message. For example, new "abc" with
     * confirm "abd" passes both emptiness checks, fails equality and shows
     * password_different_with_confirmed_password. Only when every check passes does the task
     * start, and the early return skips the toast.
     */
    private void submit() {
        CommonUtils.hideKeyboard(ModifyPasswordForced.this, submitButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        int id;
        if (newPassword != null && !newPassword.isEmpty()) {
            if (confirmPassword != null && !confirmPassword.isEmpty()) {
                if (newPassword.equals(confirmPassword)) {
                    // The allowed form is whatever CommonUtils.matchesPattern accepts; a failure
                    // shows the password_rules string.
                    if(CommonUtils.matchesPattern(newPassword)) {
                        new PasswordChangeTask().execute();
                        return;
                    } else {
                        id = R.string.password_rules;
                    }
                } else {
                    id = R.string.password_different_with_confirmed_password;
                }
            } else {
                id = R.string.confirmed_password_must_not_empty;
            }
        } else {
            id = R.string.password_must_not_empty;
        }
        Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mp_button:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_forced_layout);
        backgroundLayout = findViewById(R.id.background_linearLayout);

        Long accountId;
        Intent intent = getIntent();
        if (intent != null) {
            // Long.valueOf throws NumberFormatException when this extra is missing or not a
            // decimal number, which would end onCreate before the views are set up.
            String strAccountId = intent.getStringExtra(decode(""));
            accountId = Long.valueOf(strAccountId);
            token = intent.getStringExtra(decode(""));
        }

        newPasswordInput = findViewById(R.id.new_pw_view);
        newPasswordInput.addTextChangedListener(newPasswordWatcher);
        confirmPasswordInput = findViewById(R.id.new_pw_confirmed_view);
        confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher);
        submitButton = findViewById(R.id.mp_button);
        submitButton.setOnClickListener(this);

        // Started last because the 768 case sets a background on backgroundLayout, found above.
        new BackgroundFetchTask().execute();
    }

    /**
     * Uses one URL, or another when the app is debuggable, and parses the reply. A status of 1000
     * leads to a nested data object whose image URL, if non-empty, is downloaded. Any other
     * status, or a null reply, is only logged. Only JSONException is caught.
     */
    class BackgroundFetchTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            try {
                Integer statusCode;
                String msg;
                String url = decode("");
                if (CommonUtils.isDebuggable(ModifyPasswordForced.this)) {
                    url = decode("");
                }

                String responseStr = HttpUtil.httpRequest(url);
                if (responseStr != null) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // The status arrives as a string field and is turned into a number before the
                    // 1000 comparison.
                    statusCode = Integer.valueOf(jsonObject.getString(decode("")));
                    if (statusCode == 1000) {
                        // The data field holds JSON as a string, so it is parsed a second time.
                        JSONObject data = new JSONObject(jsonObject.getString(decode("")));
                        String imageUrl = data.get(decode("")).toString();
                        if (!imageUrl.isEmpty()) {
                            // download the background image on its own thread
                            Thread thread = new Thread(() -> {
                                HttpURLConnection connection = null;
                                try {
                                    URL backgroundUrl = new URL(imageUrl);

                                    connection = (HttpURLConnection)backgroundUrl.openConnection();
                                    connection.setRequestMethod(decode(""));
                                    // Each wait is capped at 5000 ms, for connecting and for
                                    // reading.
                                    connection.setConnectTimeout(5000);
                                    connection.setReadTimeout(5000);
                                    int responseCode = connection.getResponseCode();
                                    // Any code but 200 ends the attempt without a message, so the
                                    // background stays as it was.
                                    if (responseCode ==  HttpURLConnection.HTTP_OK) {
                                        InputStream inputStream = connection.getInputStream();
                                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                                        Message message = handler.obtainMessage();
                                        message.what = 768;
                                        message.obj = bitmap;
                                        handler.sendMessage(message);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs on every path, including non-200 replies and
                                    // IOException, so the connection is always released once
                                    // opened.
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            });

                            thread.start();
                        }

                        return null;
                    }

                    msg = "" + statusCode;
                    Log.i(decode(""), msg);
                } else {
                    msg = decode("");
                    Log.i(msg, decode(""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds the request from a 16-character random salt. Each trimmed password with the salt
     * appended is encrypted by Sm2Util. A signature is hashed from labelled ciphertexts and the
     * salt. The four values go into a JSON body, which is posted with the token as a header.
     * Status 1000 posts message 512; any other status shows the server's message.
     */
    class PasswordChangeTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            String url = decode("");
            if (CommonUtils.isDebuggable(ModifyPasswordForced.this)) {
                url = decode("");
            }

            Log.i(decode(""), url);
            JSONObject jsonObject = new JSONObject();
            try {
                String msg;
                Message message;
                String salt = CommonUtils.randomString(16);
                String timestamp = CommonUtils.getCurrentDate();
                // Trimming happens only here, after submit checked the untrimmed text, so " abc "
                // is encrypted as "abc" followed by the salt.
                String newPasswordEnc = Sm2Util.encrypt(newPassword.trim() + salt, null);
                String confirmPasswordEnc = Sm2Util.encrypt(confirmPassword.trim() + salt, null);
                String saltTimestamp = salt + timestamp;
                // The hash input is, in order, a label and the confirm ciphertext, a label and the
                // new ciphertext, then a label and the salt; any change in order or content gives
                // a different signature.
                String clientSignature = HashUtil.hash(decode("") + confirmPasswordEnc + decode("") + newPasswordEnc + decode("") + salt);

                jsonObject.put(decode(""), confirmPasswordEnc);
                jsonObject.put(decode(""), newPasswordEnc);
                jsonObject.put(decode(""), salt);
                jsonObject.put(decode(""), clientSignature);
                Log.d(decode(""), decode("") + jsonObject);

                String responseStr = HttpUtil.httpSendWithHeader(jsonObject.toString(), url, true, token);
                Log.d(decode(""), decode("") + responseStr);

                if (responseStr != null) {
                    JSONObject responseJson = new JSONObject(responseStr);
                    Integer statusCode = Integer.valueOf(responseJson.getString(decode("")));
                    // Read before the status check, so a reply lacking this field throws
                    // JSONException even when the status is 1000, and no success message is
                    // posted.
                    String errMsg = new JSONObject(responseStr).getString(decode(""));
                    if (statusCode == 1000) {
                        message = handler.obtainMessage();
                        message.what = 512;
                        handler.sendMessage(message);
                        return null;
                    }

                    // doInBackground runs on a worker thread, so the toast is shown through
                    // runOnUiThread.
                    ModifyPasswordForced.this.runOnUiThread(() ->
                            Toast.makeText(ModifyPasswordForced.this, errMsg, Toast.LENGTH_LONG).show());
                    msg = decode("");
                    Log.i(msg, errMsg);
                } else {
                    msg = decode("");
                    Log.i(msg, decode(""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
