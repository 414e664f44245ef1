/*
 * Launch screen that waits one second, asks for privacy consent if it has not been given, then
 * routes to the guide, the main screen or the login screen. onCreate reads the stored guide flag,
 * the saved version code and the token, plus the installed version code from PackageManager, then
 * schedules checkPrivacyThenNavigate. navigateNext picks the guide when the guide flag is false or
 * the installed version is newer than the saved one, storing the current version so the guide
 * appears once per upgrade. Otherwise, the token chooses between the main and login screens.
 * onDestroy cancels the pending delayed task.
 */
package com.dorvizo.qixun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorvizo.qixun.utils.PreferenceStore;

public class LauncherActivityNew extends AppCompatActivity {

    /**
     * Loaded in onCreate, before the delayed task can read it.
     */
    private boolean guideDone = false;
    private String userToken;
    private int versionCode;
    /**
     * Version code stored the last time the guide was chosen; navigateNext compares it with
     * versionCode.
     */
    private int savedVersionCode;
    /**
     * Set to this activity in onCreate and used as the context for preferences, intents and the
     * dialog.
     */
    private Context appContext;
    /**
     * Created on the thread that builds the activity, so the delayed runnable runs there and can
     * show the dialog.
     */
    private final Handler delayHandler = new Handler();

    private void checkPrivacyThenNavigate() {
        // 延迟跳转
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The consent flag is read when the delay ends, not in onCreate.
                boolean privacyAccepted = PreferenceStore.getInstance(appContext).getBoolean(StringDecoder.decode(""));
                if (privacyAccepted) {
                    navigateNext();
                } else {
                    PrivacyDialog dialog = new PrivacyDialog(appContext,
                            new PrivacyDialog.PrivacyListener() {
                                @Override
                                public void onPolicyClick() {
                                    Intent intent = new Intent(appContext,  PrivacyActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    // Declining closes the launcher without opening any other
                                    // screen.
                                    finish();
                                }

                                @Override
                                public void onConfirm() {
                                    // Consent is saved before navigating, so the next launch skips
                                    // the dialog.
                                    PreferenceStore.getInstance(appContext).putBoolean(StringDecoder.decode(""), true);
                                    navigateNext();
                                    finish();
                                }
                            });
                    dialog.show();
                }
            }
        }, 1000);
    }

    /**
     * 根据条件跳转
     */
    private void navigateNext() {
        Intent intent;
        // Example: guide done, saved version 5, installed version 6 shows the guide and stores 6.
        // On the next launch, 6 > 6 is false, so the token check decides.
        if (!guideDone || versionCode > savedVersionCode) {
            // 存储版本号
            PreferenceStore.getInstance(appContext).putInt(StringDecoder.decode(""), versionCode);
            intent = new Intent(appContext, GuideActivity.class);
        } else {
            // 已经存在token,跳过登录页面
            if (!userToken.equals("")) {
                intent = new Intent(LauncherActivityNew.this, MainActivity.class);
            } else {
                intent = new Intent(LauncherActivityNew.this, LoginActivityNew.class);
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * 设置沉浸式状态栏
     */
    public void setTransparentStatusBar() {
        Window window = getWindow();
        // The layout flags let content extend under the status bar, and the transparent colour
        // lets that content show through.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removes the window's default background so only the launcher layout is drawn.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.launcher_activity_new_layout);
        guideDone = PreferenceStore.getInstance(LauncherActivityNew.this).getBoolean(StringDecoder.decode(""));
        savedVersionCode = PreferenceStore.getInstance(LauncherActivityNew.this).getInt(StringDecoder.decode(""));
        appContext = this;
        // 获取版本号
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the version falls back to 0, so the version comparison can only
            // pick the guide if the saved value is below 0.
            versionCode = 0;
            e.printStackTrace();
        }
        Log.d(StringDecoder.decode(""),StringDecoder.decode("") + savedVersionCode);
        Log.d(StringDecoder.decode(""),StringDecoder.decode("") + versionCode);
        userToken = PreferenceStore.getInstance(LauncherActivityNew.this).getString(StringDecoder.decode(""));
        checkPrivacyThenNavigate();
    }

    @Override
    protected void onDestroy() {
        // the user left before the delay passed
        delayHandler.removeCallbacksAndMessages(null);
        // Passing null removes every pending callback and message, so the one-second task cannot
        // start another screen once this one is destroyed.
        super.onDestroy();
    }

}
