/*
 * Runs the app's main screen: a login form over a downloaded background image, and an X5 web view
 * that shows the home page once a login succeeds. Background work (AsyncTasks, bare threads,
 * JavaScript bridge calls and recorder callbacks) never touches views directly; it posts numbered
 * messages to the static UiHandler, which changes the UI on the main thread. The parts share state
 * through instance fields (credentials, session values, share data, recording path and duration)
 * and through static fields (locale flag, handler, version data). onCreate must create the handler
 * and read the stored values before initWebView starts the login or background task. Because
 * handled messages run only after onCreate returns, the views and appVersion that it assigns later
 * are ready by the time the handler uses them.
 */
package com.dorvizo.qixun;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvizo.qixun.bean.VersionInfo;
import com.dorvizo.qixun.config.ApiConfig;
import com.dorvizo.qixun.plugins.marquee.MarqueeConfig;
import com.dorvizo.qixun.plugins.marquee.PolyvMarqueeView;
import com.dorvizo.qixun.plugins.x5webview.X5WebView;
import com.dorvizo.qixun.plugins.zxing.activity.CaptureActivity;
import com.dorvizo.qixun.utils.AppVersion;
import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.HttpUtil;
import com.dorvizo.qixun.utils.HashUtil;
import com.dorvizo.qixun.utils.PreferenceStore;
import com.dorvizo.qixun.utils.Sm2Util;
import com.dorvizo.qixun.utils.download.DownLoadFile;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * Set from CommonUtils.isChinese in onCreate and read by the handler, LoginTask,
     * VersionCheckTask and sendRecordingToPage to choose between the Cn and En endpoints. It is
     * static so that the static nested task and handler classes can read it without an activity
     * reference.
     */
    private static boolean IS_CHINESE_LOCALE = true;
    private X5WebView homeWebView;

    private String title;


    /**
     * The watchers copy the edit texts into the account and password fields on every change, and
     * LoginTask reads those fields rather than the views.
     */
    private EditText acEditText, pwEditText;

    private LinearLayout containerLinearLayout,backgroudLinearLayout;

    private Button bvButton;

    private LinearLayout back_forward_button;

    private ImageButton backButton;
    private TextView titleView;

    /**
     * Static so that the static BackgroundLoadTask and VersionCheckTask can post to it without
     * holding the activity; onCreate replaces it each time the activity is created.
     */
    private static UiHandler uiHandler;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Replaced in onCreate with the locale-specific id before registerWxApi uses it.
     */
    private String appId = StringDecoder.decode("");
    private LoginTask mAuthTask;
    private BackgroundLoadTask mBackgroundLoadTask;
    private String userId;
    private String account;
    private String password;
    private ImageButton shareImageButton;
    private FrameLayout shareLinearLayout;
    private ImageButton shareToFriendButton;
    private ImageButton shareToMomentsButton;
    private ImageView imageView;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;


    /**
     * Loaded from preferences in onCreate, overwritten by LoginTask (falling back to 0 when the
     * login response lacks it), and passed to the page in the script built after login.
     */
    private int remaining_aud_cout = 0;
    private FrameLayout mLoading_fl_view;
    private IX5WebChromeClient.CustomViewCallback webViewCallback;
    private RelativeLayout nonVideoLayout;
    private FrameLayout videoLayout;
    /**
     * Set by the chrome client before each toggleFullScreen call, which reads it to pick the
     * landscape or portrait branch.
     */
    private boolean mIsVideoFullscreen;
    private static final String APK_NAME =StringDecoder.decode("");
    /**
     * Written by downloadApk and read by startInstallIntent, so an install request can point at a
     * file only after a download has run in this process.
     */
    File apkFile = null;
    /**
     * Set to true by message 512; onProgressChanged shows the back bar at full progress only while
     * it is true.
     */
    private boolean mIsLoading = false;
    /**
     * Raised by LoginTask on a successful login that needs no password change, then cleared by the
     * first full-progress callback, so the follow-up page loads once per login.
     */
    private boolean isLogin = false;
    /**
     * The four share fields are filled by message 2048, cleared by hideWechatShare, and read by
     * the share buttons in onClick.
     */
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareDescription = "";
    private String shareImageUrl = "";
    private Button share_cancel_button;
    /**
     * WeChat scenes: the timeline scene is used for the moments button and the session scene for
     * the friend button.
     */
    private  int momentsScene=SendMessageToWX.Req.WXSceneTimeline;
    private int friendScene=SendMessageToWX.Req.WXSceneSession;
    /**
     * Head and tail come from the login response or preferences, and message 512 joins them as the
     * marquee text.
     */
    private String videoUrlHead;
    private String videoUrlTail;
    private String studentId;
    private String sessionKey;
    MediaPlayer mp;
    /**
     * Path of the last finished recording, set by the recorder result callback and played by the
     * bridge's playback branch.
     */
    private String filePath;
    /**
     * Milliseconds between the bridge's start and stop tags; the result callback sends it along
     * with the uploaded file.
     */
    private long duration;
    private PolyvMarqueeView polyvMarqueeView;
    private MarqueeConfig config;
    private long start;

    /**
     * Assigned at the end of onCreate and read by VersionCheckTask when it compares version codes.
     */
    static AppVersion appVersion ;
    VersionCheckTask versionCheckTask;
    /**
     * Written by VersionCheckTask on a background thread and read on the main thread by
     * showUpdateDialog, and by downloadApk on the download thread.
     */
    static VersionInfo versionInfo;

    boolean requestPermissionOnPause ;


    @Override
    public void onClick(View v) {
        // The login button passes the watcher-maintained fields; each share button sends the
        // current share fields and then hides the share panel.
        switch (v.getId()){

            case R.id.bv_view:{
                attemptLogin(this.account, this.password);
            }
            break;
            case R.id.back_button:{
            // 返回键
                handleBack();
            }
            break;

            case R.id.share_image_button:{
                shareLinearLayout.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.share_to_friend:{
                shareToWechat(shareUrl,shareDescription,shareImageUrl,friendScene);
                shareLinearLayout.setVisibility(View.GONE);
            }
            break;

            case R.id.moments:{
                Log.i(StringDecoder.decode(""), StringDecoder.decode("") );
                shareToWechat(shareUrl,shareDescription,shareImageUrl,momentsScene);
                shareLinearLayout.setVisibility(View.GONE);
                Log.i(StringDecoder.decode(""), StringDecoder.decode("")+this.shareUrl+StringDecoder.decode("")+this.shareTitle+StringDecoder.decode("")+this.shareDescription+StringDecoder.decode("")+ this.shareImageUrl);
            }
            break;
            case R.id.share_cancel_button:{
                shareLinearLayout.setVisibility(View.GONE);
            }
            break;
            default:{}

        }
    }


    /**
     * Holds the activity weakly so that messages still queued after the activity is gone do not
     * keep it alive. Messages arrive from tasks, threads and bridge calls, and each case does the
     * view work that those callers cannot do off the main thread.
     */
    private static class UiHandler extends Handler
    {
        private WeakReference<MainActivity> mWeakRef;

        public UiHandler(MainActivity parent)
        {
            mWeakRef = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Null once the activity has been collected; the message is then dropped without
            // effect.
            MainActivity parent = mWeakRef.get();
            if (null != parent)
            {
                switch (msg.what)
                {
                    // Restyles the login button from the current fields: it looks disabled if
                    // either field is empty and enabled otherwise. This is styling only, and
                    // attemptLogin repeats the empty check when the button is clicked.
                    case 1280:
                    { 
                        if(parent.account.length()==0||parent.password.length()==0) {
                            parent.bvButton.setBackground(parent.getDrawable(R.drawable.disabled_button));
                            parent.bvButton.setTextColor(Color.parseColor(StringDecoder.decode("")));
                        }else {
                            parent.bvButton.setBackground(parent.getDrawable(R.drawable.custom_button_drawable));
                            parent.bvButton.setTextColor(Color.parseColor(StringDecoder.decode("")));
                        }

                    }
                    break;
                    case 256: {
                        Toast.makeText(parent, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    // Posted by LoginTask after a successful login: the form is hidden, the
                    // loading overlay shown, the marquee started, the home page loaded and a
                    // version check begun.
                    case 512:{
                            Log.i(StringDecoder.decode(""), new Date().getTime()+"");
                            parent.mIsLoading=true;
                            parent.mLoading_fl_view.setVisibility(View.VISIBLE);
                            parent.backgroudLinearLayout.setVisibility(View.INVISIBLE);
                            parent.containerLinearLayout.setVisibility(View.GONE);
                            parent.bvButton.setVisibility(View.GONE);
                            // The marquee text is head followed by tail with nothing between them,
                            // so "ab" and "12" scroll as "ab12".
                            MarqueeConfig marqueeConfig = new MarqueeConfig();
                            marqueeConfig.setMode(MarqueeConfig.MODE_ROLL);
                            marqueeConfig.setDuration(10000);
                            marqueeConfig.setText(parent.videoUrlHead+parent.videoUrlTail);
                            marqueeConfig.setTextSize(16);
                            marqueeConfig.setBackgroundColor(Color.YELLOW);
                            marqueeConfig.setBackgroundAlpha(70);
                            marqueeConfig.setSpeed(1000);
                            marqueeConfig.setInterval(1000);
                            marqueeConfig.setDelay(1000);
                            marqueeConfig.setRepeatable(true);
                            marqueeConfig.setSingleLine(true);
                            marqueeConfig.setLines(3);
                            marqueeConfig.setTextColor(Color.MAGENTA);
                            marqueeConfig.setOffsetX(-2000);
                            marqueeConfig.setAlpha(70);
                            parent.config = marqueeConfig;
                            parent.polyvMarqueeView.start(parent.config);
                            Log.i(StringDecoder.decode(""), parent.account);
                            Log.i(StringDecoder.decode(""), "***");
                            String url=IS_CHINESE_LOCALE ? ApiConfig.homeUrlCn : ApiConfig.homeUrlEn;
                            Log.i(StringDecoder.decode(""), url);
                            parent.homeWebView.loadUrl(url);
                            Log.i(StringDecoder.decode(""),""+new Date().getTime());
                            Log.i(StringDecoder.decode(""), parent.account.length()+"");
                            Log.i(StringDecoder.decode(""), parent.password.length()+"");
                            // A fresh task is created here because an AsyncTask instance can
                            // execute only once.
                            parent.versionCheckTask = new VersionCheckTask();
                            parent.versionCheckTask.execute();
                            break;
                    }

                   case   1212:{
                       parent.installApk();
                   }
                   break;
                    // Posted by the thread that BackgroundLoadTask starts. The bitmap was decoded
                    // off the main thread and is applied here. The form path then also runs a
                    // version check.
                    case 768: {
                        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                        Bitmap bitmap = (Bitmap) msg.obj;
                        BitmapDrawable drawable = new BitmapDrawable(parent.getResources(), bitmap);
                        parent.backgroudLinearLayout.setBackground(drawable);
                        parent.backgroudLinearLayout.invalidate();
                        parent.versionCheckTask = new VersionCheckTask();
                        parent.versionCheckTask.execute();
                    }
                    break;
                    // Posted by LoginTask when the server rejects the login or gives no response.
                    // The form comes back and both fields are cleared. Clearing the edit texts
                    // fires the watchers, which post 1280 and restyle the button as disabled. The
                    // background image is then fetched again.
                    case 1024: {
                        Toast.makeText(parent, parent.getResources().getString(R.string.username_or_password_error), Toast.LENGTH_SHORT).show();
                        parent.mLoading_fl_view.setVisibility(View.GONE);
                        parent.backgroudLinearLayout.setVisibility(View.VISIBLE);
                        parent.containerLinearLayout.setVisibility(View.VISIBLE);
                        parent.bvButton.setVisibility(View.VISIBLE);
                        parent.acEditText.setText("");
                        parent.pwEditText.setText("");
                        parent.account="";
                        parent.password="";
                        parent.mBackgroundLoadTask = new BackgroundLoadTask();
                        parent.mBackgroundLoadTask.execute();
                    }
                    break;
                    // Posted by LoginTask when the server requires a password change. userId and
                    // sessionKey were assigned before the message was sent, so they are current
                    // here, but no credentials are stored on this path.
                    case 1792:
                    { 
                        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                        Intent intent = new Intent(parent,ModifyPasswordForced.class);
                        intent.putExtra(StringDecoder.decode(""), parent.sessionKey);
                        intent.putExtra(StringDecoder.decode(""), parent.userId);
                        parent.startActivity(intent);
                    }
                    break;
                    // Reads back the map built by showWechatShare, shows the share button, and
                    // keeps the values for the share buttons in onClick.
                    case 2048: {
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        parent.shareImageButton.setVisibility(View.VISIBLE);
                        parent.shareUrl = map.get(StringDecoder.decode(""));
                        parent.shareTitle=map.get(StringDecoder.decode(""));
                        parent.shareDescription=map.get(StringDecoder.decode(""));
                        parent.shareImageUrl=map.get(StringDecoder.decode(""));
                        Log.i(StringDecoder.decode(""),StringDecoder.decode("")+parent.shareUrl+StringDecoder.decode("")+parent.shareTitle+StringDecoder.decode("")+parent.shareDescription+StringDecoder.decode("")+ parent.shareImageUrl);
                    }   
                    break;
                    case 2304: { 

                        Toast.makeText(parent, msg.obj.toString(), Toast.LENGTH_LONG);
                    }
                    break;
                    // Posted by VersionCheckTask when the server's version code is higher than the
                    // installed one.
                    case 65538:{
                        parent.showUpdateDialog();
                    }
                    break;
                    // Posted after a successful download. On API 26 and up without install
                    // permission, the settings screen is opened with request code 999, and
                    // onActivityResult installs once the user returns; otherwise the install
                    // starts at once.
                    case 65539: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !parent.getPackageManager().canRequestPackageInstalls()) {
                            //请求安装未知应用来源的权限
                            parent.requestPermissionOnPause=false;
                            Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(StringDecoder.decode("") + parent.getPackageName()));
                            parent.startActivityForResult(intent, 999);
                            break;
                        }
                        parent.installApk();
                    }
                    break;
                    // Requests a permission pair with code 65541; onRequestPermissionsResult
                    // answers that code with a toast.
                    case 65542: { 

                        if (ContextCompat.checkSelfPermission(parent, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                            parent.requestPermissions(new String[]{StringDecoder.decode(""), StringDecoder.decode("")}, 65541);
                        }
                    }
                    break;
                    // Posted when downloadApk returns false.
                    case 65545:{ 
                        Toast.makeText(parent, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                    }
                    break;

                }
            }
        }
    }


    /**
     * Methods the page calls from JavaScript. WebView runs them on its own thread, so the view
     * work goes through uiHandler or runOnUiThread. initWebView registers an instance under the
     * name returned by toString.
     */
    class JsBridge {
        @JavascriptInterface
        public void showWechatShare(String data) {
            Log.v(StringDecoder.decode(""), data);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                String url = jsonObject.getString(StringDecoder.decode(""));
                String title = jsonObject.getString(StringDecoder.decode(""));
                String desc = jsonObject.getString(StringDecoder.decode(""));
                String imageUrl = jsonObject.getString(StringDecoder.decode(""));
                Map<String, String> map = new HashMap<>();

                map.put(StringDecoder.decode(""), url);
                map.put(StringDecoder.decode(""), title);
                map.put(StringDecoder.decode(""), desc);
                map.put(StringDecoder.decode(""), imageUrl);
                Message msg = uiHandler.obtainMessage();
                msg.what = 2048;
                msg.obj = map;
                uiHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void hideWechatShare() {
            Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
            // bridge calls arrive off the main thread, as showWechatShare's message does
            MainActivity.this.runOnUiThread(() -> {
                shareImageButton.setVisibility(View.INVISIBLE);
                // Clearing the fields pairs with message 2048, so a share started after this call
                // carries empty values.
                shareUrl = "";
                shareTitle = "";
                shareDescription = "";
                shareImageUrl = "";
            });
        }

        @JavascriptInterface
        public void signinglocation(String data) {
            JSONObject jsonObject;
            try {

                jsonObject = new JSONObject(data);
                String userId=jsonObject.getString(StringDecoder.decode(""));
                String lat=jsonObject.getString(StringDecoder.decode(""));
                String lon=jsonObject.getString(StringDecoder.decode(""));
                String uploadAddress=jsonObject.getString(StringDecoder.decode(""));
                String uploadTime=jsonObject.getString(StringDecoder.decode(""));
                String time=jsonObject.getString(StringDecoder.decode(""));
                String courseId=jsonObject.getString(StringDecoder.decode(""));
                String signType=jsonObject.getString(StringDecoder.decode(""));
                String signId=jsonObject.getString(StringDecoder.decode(""));
                String sign=jsonObject.getString(StringDecoder.decode(""));
                String address=jsonObject.getString(StringDecoder.decode(""));
                String latitude=jsonObject.getString(StringDecoder.decode(""));
                String longitude=jsonObject.getString(StringDecoder.decode(""));
                String state=jsonObject.getString(StringDecoder.decode(""));
                Log.e(StringDecoder.decode(""), state);
                Log.e(StringDecoder.decode(""), longitude);
                 Intent intent = new Intent(MainActivity.this, LocationSDKActivity.class);
                 intent.putExtra(StringDecoder.decode(""), userId);
                 intent.putExtra(StringDecoder.decode(""), lat);
                 intent.putExtra(StringDecoder.decode(""), lon);
                 intent.putExtra(StringDecoder.decode(""),uploadAddress);
                 intent.putExtra(StringDecoder.decode(""), uploadTime);
                 intent.putExtra(StringDecoder.decode(""), time);
                 intent.putExtra(StringDecoder.decode(""), courseId);
                 intent.putExtra(StringDecoder.decode(""),signType);
                 intent.putExtra(StringDecoder.decode(""),signId);
                 intent.putExtra(StringDecoder.decode(""),sign);
                 intent.putExtra(StringDecoder.decode(""),address);
                 intent.putExtra(StringDecoder.decode(""),latitude);
                 intent.putExtra(StringDecoder.decode(""),longitude);
                 intent.putExtra(StringDecoder.decode(""),state);
                 startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void logout() {
            Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), "");
            MainActivity.this.startActivity(new Intent(MainActivity.this,LoginActivityNew.class));
            MainActivity.this.finish();
        }

        @JavascriptInterface
        public void callPhone(String mobile) {
            Log.i(StringDecoder.decode(""), mobile);
            Intent startMobile = new Intent(StringDecoder.decode(""));
            Uri uri = Uri.parse(StringDecoder.decode("") + mobile);   //指定拨出电话号码
            startMobile.setData(uri);
            startActivity(startMobile);
        }

        @JavascriptInterface
        public void scannerAction(String tag,String needLocation,String url) {
            Log.v(StringDecoder.decode(""), tag);
            Log.v(StringDecoder.decode(""), needLocation);
            Log.v(StringDecoder.decode(""), url);
            //判断有无权限
            if (ContextCompat.checkSelfPermission(MainActivity.this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{StringDecoder.decode("")}, 1);
            } else {
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivity(intent);
            }

        }

        @JavascriptInterface
        public void modifyPassword() {
            Intent intent = new Intent(MainActivity.this, ModifyPasswordForced.class);
            intent.putExtra(StringDecoder.decode(""), sessionKey);
            intent.putExtra(StringDecoder.decode(""), userId);
            startActivity(intent);
        }


        @JavascriptInterface
        public void smartPracticesLuyin(String zltag){

          Log.d(StringDecoder.decode(""), StringDecoder.decode("")+zltag);

            if (zltag.equals(StringDecoder.decode(""))) {
                start=System.currentTimeMillis();
                // set the recording directory, then start recording (at once, or once the permission is granted)
                c.c.a.a.a_2.c().b(Environment.getExternalStorageDirectory() + File.separator + StringDecoder.decode("") + File.separator + StringDecoder.decode(""));
                if (ContextCompat.checkSelfPermission(MainActivity.this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{StringDecoder.decode("")}, 65553);
                } else {
                    c.c.a.a.a_2.c().i();
                }
            } else if (zltag.equals(StringDecoder.decode(""))) {
                duration=System.currentTimeMillis()-start;
                // stop recording
                c.c.a.a.a_2.c().j();
            } else if (zltag.equals(StringDecoder.decode(""))) {
                // Releases any earlier player first, so that only one MediaPlayer is held.
                // prepare() is synchronous, so playback starts only after the file at filePath has
                // been loaded.
                try {
                    if (mp != null) {
                        mp.release();
                    }
                    mp = new MediaPlayer();
                    mp.setDataSource(filePath);
                    mp.prepare();
                    mp.start();

                } catch (IOException e) {e.printStackTrace();
                }
            } else if (zltag.equals(StringDecoder.decode(""))) {
                if (mp!=null){
                    mp.stop();
                }
            }
        }


        @JavascriptInterface
        public void screenShot() {

            Log.d(StringDecoder.decode(""), StringDecoder.decode(""));


            final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + StringDecoder.decode("");
            File file = new File(path);
            // mkdirs creates any missing parent folders too, so the first call on a device makes
            // the whole path.
            if (!file.exists()) {
                file.mkdirs();
            }
            final String name = new SimpleDateFormat(StringDecoder.decode("")).format(new Date(System.currentTimeMillis())) + StringDecoder.decode("");
            File pic = new File(path, name);

            View dView = MainActivity.this.homeWebView;
            dView.setDrawingCacheEnabled(true);
            dView.buildDrawingCache();
            Bitmap bmp = dView.getDrawingCache();

            // try-with-resources closes the stream even if compress or flush throws; any failure
            // is only logged.
            try (FileOutputStream out = new FileOutputStream(pic)) {


                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();

            } catch (Exception e) {
                Log.d(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
                e.printStackTrace();
            }

        }


        @JavascriptInterface
        public void downloadFile(String fileName) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                MainActivity.this.requestPermissions(new String[]{StringDecoder.decode(""), StringDecoder.decode("")}, 65552);
            } else {
                startDownload(fileName);
            }
        }


        @Override
        @JavascriptInterface
        public String toString() {
            return StringDecoder.decode("");
        }
    }


    /**
     * Static so it holds no activity reference. It fetches the init data and, when the code is
     * 1000 and the image URL is non-empty, starts a thread that downloads the image and posts it
     * as message 768. Any other code or a null response is only logged.
     */
    static class BackgroundLoadTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            try {
                String initData = HttpUtil.httpRequest(StringDecoder.decode(""));
                String tag;
                String info;
                if (initData != null) {
                    int codeInt=Integer.valueOf(new JSONObject(initData).getString(StringDecoder.decode("")));
                    if (codeInt == 1000) {
                        JSONObject joData = new JSONObject(new JSONObject(initData).getString(StringDecoder.decode("")));
                        String imageUrl = joData.get(StringDecoder.decode("")).toString();
                        if(!imageUrl.isEmpty()) {
                            // The image download runs on a separate thread, and doInBackground
                            // returns at once without waiting for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    HttpURLConnection conn = null;
                                    try {
                                        URL url = new URL(imageUrl);
                                        conn = (HttpURLConnection) url.openConnection();
                                        conn.setRequestMethod(StringDecoder.decode(""));
                                        conn.setConnectTimeout(5000);
                                        conn.setReadTimeout(5000);
                                        // Only a 200 response is decoded; any other status, or an
                                        // IOException, leaves the current background in place.
                                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            InputStream is = conn.getInputStream();
                                            // 把流转换成Bitmap
                                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                                            Message msg=uiHandler.obtainMessage();
                                            msg.what = 768;
                                            msg.obj=bitmap;
                                            uiHandler.sendMessage(msg);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The connection is released in finally whether the
                                        // download succeeded or failed.
                                        if(conn!=null){
                                            conn.disconnect();
                                        }
                                    }
                                }

                            }).start();

                        }
                        return null;
                    }
                    tag= StringDecoder.decode("");
                    info=""+codeInt;
                } else {
                    tag= StringDecoder.decode("");
                    info= StringDecoder.decode("");
                }

                Log.i(tag,info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Inner rather than static because it reads the credentials and writes the session fields of
     * the activity. The URL depends on the locale, and each field is encrypted together with a
     * 16-character random salt. The request is signed by hashing a concatenation of labels with
     * the encrypted values, the salt and apiKey. The outcome is reported only through handler
     * messages 512, 1792 or 1024.
     */
    class LoginTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            String url = StringDecoder.decode(IS_CHINESE_LOCALE ? "" : "");
            JSONObject loginJson = new JSONObject();
            try {
                String salt = CommonUtils.randomString(16);
                String currentDate = CommonUtils.getCurrentDate();
                // The same salt is appended to both trimmed values before encryption and is also
                // sent in the clear, so each request encrypts the same credentials differently.
                String passwordEncrypt = Sm2Util.encrypt(MainActivity.this.password.trim() + salt, null);
                String accountEncrypt = Sm2Util.encrypt(MainActivity.this.account.trim() + salt, null);
                // apiKey is the salt followed by the current date string, so a salt s and date
                // string d give s followed by d.
                String apiKey = salt + currentDate;
                String sign = HashUtil.hash(StringDecoder.decode("") + accountEncrypt + StringDecoder.decode("") + passwordEncrypt + StringDecoder.decode("") + salt + StringDecoder.decode("") + apiKey);
                loginJson.put(StringDecoder.decode(""), accountEncrypt);
                loginJson.put(StringDecoder.decode(""), passwordEncrypt);
                loginJson.put(StringDecoder.decode(""), false);
                loginJson.put(StringDecoder.decode(""), salt);
                loginJson.put(StringDecoder.decode(""), sign);
                String loginData = HttpUtil.httpSend(loginJson.toString(), url);

                Log.d(StringDecoder.decode(""),StringDecoder.decode("")+loginData);
                // Both a null response and any code other than 1000 lead to message 1024, which
                // sends the user back to the form.
                if (loginData != null) {
                    int logincode=Integer.valueOf(new JSONObject(loginData).getString(StringDecoder.decode("")));
                    if (logincode == 1000) {
                        String newUserId = new JSONObject(new JSONObject(loginData).getString(StringDecoder.decode(""))).get(StringDecoder.decode("")).toString();
                        String dataJson=new JSONObject(new JSONObject(loginData).getString(StringDecoder.decode(""))).get(StringDecoder.decode("")).toString();
                        String newSessionKey = new JSONObject(dataJson).get(StringDecoder.decode("")).toString();
                        String newVideoUrlHead=new JSONObject(dataJson).get(StringDecoder.decode("")).toString();
                        String newVideoUrlTail=new JSONObject(dataJson).get(StringDecoder.decode("")).toString();
                        String newStudentId=new JSONObject(dataJson).get(StringDecoder.decode("")).toString();
                        try{
                            // Optional: if the count is missing or not an int, it becomes 0 and
                            // the login carries on.
                            remaining_aud_cout = new JSONObject(new JSONObject(loginData).getString(StringDecoder.decode(""))).getInt(StringDecoder.decode(""));
                        }catch(JSONException e){
                            remaining_aud_cout=0;
                            e.printStackTrace();
                        }
                        // The fields change only after all five values have parsed, and before any
                        // message is sent, so the handler and later bridge calls see the new
                        // session.
                        userId = newUserId;
                        sessionKey = newSessionKey;
                        videoUrlHead = newVideoUrlHead;
                        videoUrlTail = newVideoUrlTail;
                        studentId = newStudentId;

                        // If this flag is missing, the JSONException is caught below and no
                        // message is posted.
                        boolean mustChangePassword=new JSONObject(dataJson).getBoolean(StringDecoder.decode(""));
                        Log.i(StringDecoder.decode(""), loginData);
                        if (mustChangePassword) {
                            Message msg2 = uiHandler.obtainMessage();
                            msg2.what = 1792;
                            uiHandler.sendMessage(msg2);
                        } else {
                            isLogin = true;
                            // Stores the credentials as typed, not trimmed. onCreate reads them
                            // back, so the next launch logs in from initWebView without the form.
                            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), account);
                            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), password);
                            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), newUserId);
                            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), newSessionKey);
                            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), newVideoUrlHead);
                            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), newVideoUrlTail);
                            PreferenceStore.getInstance(MainActivity.this).putString(StringDecoder.decode(""), newStudentId);
                            PreferenceStore.getInstance(MainActivity.this).putInt(StringDecoder.decode(""), remaining_aud_cout);
                            Message msg1 = uiHandler.obtainMessage();
                            msg1.what = 512;
                            uiHandler.sendMessage(msg1);
                        }

                    } else {
                        Log.i(StringDecoder.decode(""), new JSONObject(loginData).getString(StringDecoder.decode("")));
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 1024;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 1024;
                    uiHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(StringDecoder.decode(""), e.getMessage());
            }
            return null;
        }


    }

    private IWXAPI api;

    /**
     * Copies the account on every edit and posts 1280, so the login button style follows both
     * fields.
     */
    private TextWatcher WatcherOfAccount = new TextWatcher()

    {
        @Override
        public void afterTextChanged(Editable s) {
            MainActivity.this.account= MainActivity.this.acEditText.getText().toString();
            Log.i(StringDecoder.decode(""), MainActivity.this.account);
            Message msg = uiHandler.obtainMessage();
            msg.what = 1280;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };


    /**
     * Same as the account watcher, but it logs a mask instead of the password.
     */
    private TextWatcher WatchOfPassword = new TextWatcher()

    {
        @Override
        public void afterTextChanged(Editable s) {
            MainActivity.this.password= MainActivity.this.pwEditText.getText().toString();
            Log.i(StringDecoder.decode(""), "***");
            Message msg = uiHandler.obtainMessage();
            msg.what = 1280;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
     * toast instead of exiting.
     */
    private long lastBackPressTime = 0;

    /**
     * Stops the marquee if it holds items. The index is read before goBack, so both checks use the
     * position at the time of the press. For example, index 3 goes back one page, index 1 leads to
     * the double-back exit, and index 0 does neither because there is no history to go back
     * through.
     */
    private void handleBack() {
        if (polyvMarqueeView.getAllItem()!=null && polyvMarqueeView.getAllItem().size()>0){
            polyvMarqueeView.stop();
            polyvMarqueeView.reset();
        }
        int index = homeWebView.copyBackForwardList().getCurrentIndex();
        if (homeWebView != null && homeWebView.canGoBack()&& index!=1) {
            homeWebView.goBack();
        }
        Log.i(StringDecoder.decode(""), homeWebView.copyBackForwardList().getCurrentIndex() + "");
        if(homeWebView !=null && index ==1){
            exitOnDoubleBack();
        }
    }

    @Override
    public void onBackPressed() {

        shareLinearLayout.setVisibility(View.GONE);
        if (polyvMarqueeView.getAllItem() != null && polyvMarqueeView.getAllItem().size() > 0) {
            polyvMarqueeView.stop();
            polyvMarqueeView.reset();
        }
        int index = homeWebView.copyBackForwardList().getCurrentIndex();
        if (homeWebView != null && homeWebView.canGoBack() && index != 1) {
            homeWebView.goBack();
        }
        Log.i(StringDecoder.decode(""), homeWebView.copyBackForwardList().getCurrentIndex() + "");
        if (homeWebView != null && index == 1) {
            exitOnDoubleBack();
        }
    }

    /**
     * Prefixes the current time in milliseconds with the type, so type "img" at time 12345 gives
     * "img12345", and a null type gives the bare time.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Works on a new thread. The last segment after one decoded separator becomes fullName, which
     * is split at the last of a second separator into a name part and a type part. A value shaped
     * x<s1>y<s2>z gives fullName y<s2>z, name y and type z, and the whole original string stays
     * the download URL.
     */
    private void startDownload(String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int start = fileName.lastIndexOf(StringDecoder.decode(""));
                String fullName = fileName.substring(start + 1);
                Log.v(StringDecoder.decode(""), fullName);
                int last = fullName.lastIndexOf(StringDecoder.decode(""));
                String firstName = fullName.substring(0, last);
                String lastName = fullName.substring(last + 1);
                Log.v(StringDecoder.decode(""), firstName);
                Log.v(StringDecoder.decode(""), lastName);
                DownLoadFile downLoadFile = new DownLoadFile();
                downLoadFile.setDownLoadFileUrl(fileName);
                downLoadFile.setDownLoadFileName(firstName);
                downLoadFile.setDownLoadFileType(lastName);
                downLoadFile.downLoadFile();
            }
        }).start();
    }

    /**
     * A second press within 2000 ms of the recorded one finishes the activity. For example, a
     * press at 5000 shows the toast and records 5000; a press at 6500 (1500 ms later) exits, but
     * one at 7500 (2500 ms later) shows the toast again and records 7500.
     */
    private void exitOnDoubleBack() {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }

    /**
     * Both branches keep FLAG_FULLSCREEN. Video mode adds keep-screen-on, a low-profile system UI
     * and landscape. Normal mode removes keep-screen-on, makes the status bar translucent and
     * transparent, and returns to portrait. The orientation is requested only when it differs,
     * which avoids a needless configuration change.
     */
    private void toggleFullScreen() {
        if (mIsVideoFullscreen) { // enter full screen for the video
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(params);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else { // back to the normal portrait layout
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(params);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Creates the API object only if registerWxApi has not done so already, and registers appId on
     * every call before returning it.
     */
    private IWXAPI getWxApi() {

        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, appId);
        }
        // 将应用的appId注册到微信
        api.registerApp(appId);
        return api;
    }

    /**
     * Called once from onCreate to configure the recorder (WAV format and a path built from the
     * external storage root) and to attach its listeners. The bridge's smartPracticesLuyin later
     * drives the start and stop.
     */
    private void startRecording(){
        // recorder: init, output format and directory
        c.c.a.a.a_2.c().d(MyApplication.instance, false);
        c.c.a.a.a_2.c().a(RecordConfig.RecordFormat.WAV);
        String tempPath = String.format(Locale.getDefault(), StringDecoder.decode(""), Environment.getExternalStorageDirectory().getAbsolutePath());
        c.c.a.a.a_2.c().b(tempPath);

        setupRecorderCallbacks();
    }

    /**
     * Of the four listeners, only the result listener acts. The state and error listeners just
     * log, and the volume and data listeners are empty.
     */
    private void setupRecorderCallbacks(){
        // 设置状态监听
        c.c.a.a.a_2.c().h(new com.zlw.main.recorderlib.recorder.a.e() {
            @Override
            public void a(RecordHelper.RecordState state) {
                Logger.h(StringDecoder.decode(""), StringDecoder.decode(""), state.name());
                switch (state) {
                    case PAUSE:
                    case IDLE:
                    case RECORDING:
                    case STOP:
                    case FINISH:
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void b(String error) {
                Logger.h(StringDecoder.decode(""), StringDecoder.decode(""), error);
            }
        });

        // 设置音量大小监听
        c.c.a.a.a_2.c().g(new com.zlw.main.recorderlib.recorder.a.d_2() {
            @Override
            public void a(int soundSize) {
            }
        });

        // 设置录音结果监听
        c.c.a.a.a_2.c().f(new com.zlw.main.recorderlib.recorder.a.c_2() {
            // The stop branch sets duration before it stops the recorder, so the value sent here
            // belongs to this recording; the path is also kept for playback.
            @Override
            public void a(File result) {
                Log.e(StringDecoder.decode(""),StringDecoder.decode("")+result.getPath()+StringDecoder.decode("")+duration);
                filePath=result.getPath();
                sendRecordingToPage(duration,result.getPath());
            }
        });

        // 设置录音数据监听
        c.c.a.a.a_2.c().e(new com.zlw.main.recorderlib.recorder.a.b_2() {
            @Override
            public void a(byte[] data) {
            }
        });
    }

    /**
     * Relies on onCreate having read account and password first. Both branches hide the form: with
     * no stored credentials, the background task loads the image; with stored ones, the back bar
     * shows and the login starts at once. The web view clients and the bridge are then attached.
     */
    private void initWebView(){

        homeWebView = (X5WebView) findViewById(R.id.xwv_view);
        mLoading_fl_view = (FrameLayout) findViewById(R.id.fl_view);

            if (account.isEmpty() || password.isEmpty()) {
                containerLinearLayout.setVisibility(View.GONE);
                bvButton.setVisibility(View.GONE);
                mBackgroundLoadTask = new BackgroundLoadTask();
                mBackgroundLoadTask.execute();
            } else {
                back_forward_button.setVisibility(View.VISIBLE);
                containerLinearLayout.setVisibility(View.GONE);
                bvButton.setVisibility(View.GONE);
                mAuthTask = new LoginTask();
                mAuthTask.execute();
            }

        homeWebView.setWebViewClient(new X5WebView.PageLoadClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the pull-to-refresh spinner started by the refresh listener in onCreate.
                if (mSwipeRefreshLayout.isRefreshing()) {//判断是否刷新状态
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mLoading_fl_view.setVisibility(View.GONE);
                back_forward_button.setVisibility(View.VISIBLE);
                homeWebView.setVisibility(View.VISIBLE);
                MainActivity.this.title = view.getTitle();
                Log.d(StringDecoder.decode(""), StringDecoder.decode("") + MainActivity.this.title);
                boolean isSpecialTitle = CommonUtils.isSpecialPrefix(MainActivity.this.title);
                // Titles of up to 12 characters are shown whole. Longer ones are cut to their
                // first 10 characters plus a suffix, so a 15-character title shows 10. Empty
                // titles, or those that CommonUtils.isSpecialPrefix matches, blank the bar.
                if (!isSpecialTitle && !TextUtils.isEmpty(MainActivity.this.title) && MainActivity.this.title.length() <= 12) {
                    titleView.setText(MainActivity.this.title);

                } else if (!isSpecialTitle && !TextUtils.isEmpty(MainActivity.this.title) && MainActivity.this.title.length() > 12) {
                    String shortTitle = MainActivity.this.title.substring(0, 10) + StringDecoder.decode("");
                    titleView.setText(shortTitle);
                } else {
                    titleView.setText("");
                }
                super.onPageFinished(view,url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view,url);
            }
        });

        homeWebView.setWebChromeClient(new X5WebView.ChromeClient() {
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                MainActivity.this.mIsVideoFullscreen = true;//点击全屏按钮
                toggleFullScreen();
                MainActivity.this.mLoading_fl_view.setVisibility(View.GONE);
                MainActivity.this.nonVideoLayout.setVisibility(View.GONE);
                MainActivity.this.videoLayout.setVisibility(View.VISIBLE);
                videoLayout.addView(view);
                webViewCallback = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                mIsVideoFullscreen = false;
                toggleFullScreen();
                if (webViewCallback != null) {
                    webViewCallback.onCustomViewHidden();
                }
                nonVideoLayout.setVisibility(View.VISIBLE);
                videoLayout.removeAllViews();
                videoLayout.setVisibility(View.GONE);
                super.onHideCustomView();
            }

            @Override//alert弹窗
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result){
                Toast.makeText(MainActivity.this, StringDecoder.decode("") + message +StringDecoder.decode("")+ result.toString(), Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String receivedTitle) {
                super.onReceivedTitle(webView, receivedTitle);
                MainActivity.this.title = webView.getTitle();
                Log.d(StringDecoder.decode(""), StringDecoder.decode("") + MainActivity.this.title);
                boolean isSpecialTitle = CommonUtils.isSpecialPrefix(MainActivity.this.title);
                if (!isSpecialTitle && !TextUtils.isEmpty(MainActivity.this.title) && MainActivity.this.title.length() <= 12) {
                    titleView.setText(MainActivity.this.title);

                } else if (!isSpecialTitle && !TextUtils.isEmpty(MainActivity.this.title) && MainActivity.this.title.length() > 12) {
                    String shortTitle = MainActivity.this.title.substring(0, 10) + StringDecoder.decode("");
                    titleView.setText(shortTitle);
                } else {
                    titleView.setText("");
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Acts only at full progress. isLogin is cleared before the follow-up load, so the
                // progress of that load does not repeat this step. The URL joins pagePath,
                // sessionKey, userId, baseUrl, studentId and two fixed "1" values; a second string
                // carries remaining_aud_cout.
                if (progress==100){
                    if (MainActivity.this.mIsLoading) {
                        back_forward_button.setVisibility(View.VISIBLE);
                    }
                    if (isLogin) {
                        Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                        Log.d(StringDecoder.decode(""), StringDecoder.decode("") + remaining_aud_cout);
                        isLogin = false;
                        String baseUrl = StringDecoder.decode(IS_CHINESE_LOCALE ?
                                "" :
                                "");
                        String pagePath = StringDecoder.decode("");
                        String url = StringDecoder.decode("") + pagePath + StringDecoder.decode("")
                                + sessionKey + StringDecoder.decode("") + userId + StringDecoder.decode("") + baseUrl
                                + StringDecoder.decode("") + "1" + StringDecoder.decode("") + studentId + StringDecoder.decode("") + "1"
                                + StringDecoder.decode("");
                        String javascript = StringDecoder.decode("")
                                + remaining_aud_cout + StringDecoder.decode("");
                        MainActivity.this.loadUrlsOnUiThread(url, javascript);
                    }
                }
                super.onProgressChanged(webView,progress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
                mUploadCallbackAboveL = filePathCallback;
                fileChooserParams.getAcceptTypes();
                MainActivity.this.openFileChooser();
                return true;
            }
        });

        
        // Registered here, before any page loads: message 512 can run only after onCreate returns,
        // so the home page always finds the bridge.
        JsBridge bridge = new JsBridge();
        homeWebView.addJavascriptInterface(bridge, bridge.toString());



    }

    private void installApk() {
        startInstallIntent(MainActivity.this);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent){
        if (requestCode != 10000 || mUploadCallbackAboveL == null) {
            return;
        }
        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }
    /**
     * Its result comes back to onActivityResult under code 10000. requestAllPermissions uses the
     * same number, but permission results go to a different callback.
     */
    private void openFileChooser() {
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.addCategory(StringDecoder.decode(""));
        intent.setType(StringDecoder.decode(""));
        startActivityForResult(Intent.createChooser(intent, StringDecoder.decode("")), 10000);
    }

    /**
     * Asks for ten permissions at once with code 10000. onRequestPermissionsResult has no case for
     * it, so scanning, downloading and recording each check again when used.
     */
    private void requestAllPermissions(){
        requestPermissions(new String[]{
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
        }, 10000);
    }

    /**
     * Runs on the main thread whatever thread calls it, and loads the URL and then the script
     * string in that order.
     */
    private void loadUrlsOnUiThread(final String url, final String js) {
        runOnUiThread(() -> {
            Log.i(StringDecoder.decode(""), StringDecoder.decode("") + url);
            homeWebView.loadUrl(url);
            homeWebView.loadUrl(js);
        });
    }


    /**
     * Works on a new thread because it decodes and scales a bitmap. The title is the current page
     * title, or a fixed fallback when it is empty. The thumbnail is the app's mipmap scaled to
     * 100x100, with the original recycled after scaling. The request goes out only if that
     * resource decodes.
     */
    private void shareToWechat(final String url, final String desc, final String imageUrl, final int scene ) {
        Log.i(StringDecoder.decode(""), url);
        Log.i(StringDecoder.decode(""), this.title);
        Log.i(StringDecoder.decode(""), desc);
        Log.i(StringDecoder.decode(""), imageUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    if (MainActivity.this.title.equals("")) {
                        msg.title = StringDecoder.decode("");
                    } else {
                        msg.title = MainActivity.this.title;
                    }
                    msg.description = desc;

                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.yizhi);
                    if (bmp != null) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                        bmp.recycle();
                        msg.thumbData = CommonUtils.bitmapToPngBytes(thumbBmp, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction(StringDecoder.decode(""));
                        req.message = msg;
                        req.scene = scene;
                        getWxApi().sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    /**
     * Builds a dialog that cannot be cancelled and shows the server message. The positive button
     * downloads on a worker thread and posts 65539 on success or 65545 on failure. Both the
     * negative label and its action depend on the force flag: a forced update kills the process,
     * any other is just dismissed.
     */
    private void showUpdateDialog() {
        try {
            // title, message and not cancelable
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(StringDecoder.decode(""));
            builder.setMessage(versionInfo.getMessage());
            builder.setCancelable(false);
            // button that downloads the new apk
            builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ProgressDialog pd = new ProgressDialog(MainActivity.this);
                    try {
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setCancelable(false);
                        pd.setMessage(StringDecoder.decode(""));
                        pd.show();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                // 下载完成后请求安装新的apk
                                if (downloadApk(pd)) {
                                    pd.dismiss();
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = 65539;
                                    uiHandler.sendMessage(msg);
                                } else {
                                    if (pd != null) {
                                        pd.dismiss();
                                    }
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = 65545;
                                    uiHandler.sendMessage(msg);
                                }
                            }
                        });
                        t.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            String cancelMessage = versionInfo.getForce() == VersionInfo.FORCE_VERSION_UPGRADE ? "" : "";
            // a forced update kills the app on cancel
            builder.setNegativeButton(StringDecoder.decode(cancelMessage), (dlg, which) -> {
                VersionInfo info = versionInfo;
                if (info != null) {
                    if (info.getForce() == VersionInfo.FORCE_VERSION_UPGRADE) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        dlg.dismiss();
                    }
                }
            });
            builder.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static, so it needs no activity. With code 1000, it stores the download URL, version and
     * message in versionInfo, and then compares the version to the installed code. For example,
     * server "42" against installed 41 posts 65538, while 41 posts nothing. Any exception,
     * including a version that is not a number, is caught and leads to no dialog.
     */
    static class VersionCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            boolean isChinese = IS_CHINESE_LOCALE;

            StringBuilder url = new StringBuilder();
            if (isChinese) {
                url.append(ApiConfig.versionUrlCn);
            } else {
                url.append(ApiConfig.versionUrlEn);
            }
            try {
                String successStr=null;
                String versionData = HttpUtil.httpRequest(url.toString());
                if (versionData != null) {
                    successStr = new JSONObject(versionData).getString(StringDecoder.decode(""));
                    int successCode = Integer.valueOf(successStr);
                    if (successCode != 1000) {
                        Log.i(StringDecoder.decode(""), new JSONObject(versionData).getString(StringDecoder.decode("")));
                    } else {
                        String valueStr = new JSONObject(new JSONObject(versionData).getString(StringDecoder.decode(""))).getString(StringDecoder.decode(""));
                        String versionStr = new JSONObject(new JSONObject(versionData).getString(StringDecoder.decode(""))).getString(StringDecoder.decode(""));
                        String messageStr = new JSONObject(new JSONObject(versionData).getString(StringDecoder.decode(""))).getString(StringDecoder.decode(""));
                        // versionInfo is replaced before the message is posted, so the dialog and
                        // downloadApk read the new values.
                        versionInfo = new VersionInfo();
                        versionInfo.setDownloadUrl(valueStr);
                        versionInfo.setVersionCode(versionStr);
                        versionInfo.setMessage(messageStr);

                    if (Integer.parseInt(versionStr) > MainActivity.appVersion.getVersionCode()) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 65538;
                            uiHandler.sendMessage(msg);
                    }
                    }

                } else {
                    Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Works on a new thread. It fetches upload details from a locale URL with the current time
     * appended, and stops on a null response or a missing file; the missing-file toast goes
     * through the main thread. The file is posted as a form, and on success a script with the
     * duration and the file's URL is sent to the page.
     */
    private  void sendRecordingToPage(long duration, String recordFilePath){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                if (IS_CHINESE_LOCALE) {
                    url = StringDecoder.decode("");
                } else {
                    url = StringDecoder.decode("");
                }
                String urlForfile = url + StringDecoder.decode("");
                String params = System.currentTimeMillis() + "";
                String subresult = HttpUtil.httpRequest(urlForfile + params);
                Log.d(StringDecoder.decode(""), StringDecoder.decode("") + subresult);
                if (subresult == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(subresult);
                    JSONObject uploadInfo = new JSONObject(obj.getString(StringDecoder.decode("")));
                    final File f = new File(recordFilePath);
                    if (!f.exists()) {
                        Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                        MainActivity.this.runOnUiThread(() ->
                                Toast.makeText(MainActivity.this, StringDecoder.decode(""), Toast.LENGTH_LONG).show());
                        return;
                    }
                    long time = System.currentTimeMillis();
                    String uploadUrl = uploadInfo.getString(StringDecoder.decode(""));
                    // Strings are joined from left to right, so time and getTotalSpace() are
                    // concatenated rather than added: 5000 and 64 give "500064", not 5064.
                    String audioname = uploadInfo.getString(StringDecoder.decode("")) + StringDecoder.decode("") + time + f.getTotalSpace() + StringDecoder.decode("");
                    String result = uploadUrl + StringDecoder.decode("") + audioname;
                    Log.d(StringDecoder.decode(""), StringDecoder.decode("") + audioname);
                    Map<String, Object> formData = new HashMap<>();
                    formData.put(StringDecoder.decode(""), audioname);
                    formData.put(StringDecoder.decode(""), audioname);
                    formData.put(StringDecoder.decode(""), uploadInfo.getString(StringDecoder.decode("")));
                    formData.put(StringDecoder.decode(""), uploadInfo.getString(StringDecoder.decode("")));
                    formData.put(StringDecoder.decode(""), uploadInfo.getString(StringDecoder.decode("")));
                    formData.put(StringDecoder.decode(""), StringDecoder.decode(""));
                    HttpUtil.postFormAsync(uploadUrl, formData, f, homeWebView,
                            new HttpUtil.HttpCallback() {
                                @Override
                                public void onSuccess(String body) {
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String script = StringDecoder.decode("") + duration + StringDecoder.decode("") + result + StringDecoder.decode("");
                                            // evaluateJavascript exists only from API 19, so older
                                            // versions run the script through loadUrl instead.
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                                homeWebView.evaluateJavascript(script, null);
                                            } else {
                                                homeWebView.loadUrl(script);
                                            }

                                        }
                                    });

                                }

                                @Override
                                public void onError(String errorInfo) {
                                    Log.d(StringDecoder.decode(""), StringDecoder.decode("") + errorInfo);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        thread.start();

    }

    /**
     * Hides the keyboard, then rejects an empty field with a toast. LoginTask reads the activity
     * fields rather than these parameters, and onClick passes the same fields.
     */
    private void attemptLogin(String account, String password) {
        CommonUtils.hideKeyboard(MainActivity.this, bvButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if(account.length()==0||password.length()==0){

            Toast.makeText(MainActivity.this, getResources().getString(R.string.account_or_password_error), Toast.LENGTH_SHORT).show();
        }else{
            mAuthTask = new LoginTask();
            mAuthTask.execute();
        }

    }

    /**
     * Runs on the dialog's worker thread with a 10-second connect timeout, writing to a fixed name
     * under external storage and recording the file in apkFile for installation. The progress is
     * the running byte count, so after three full 1024-byte reads it is 3072. A bad URL or any I/O
     * failure returns false, which the caller turns into message 65545.
     */
    public boolean downloadApk(ProgressDialog pd) {
        try {
            pd.setMessage(StringDecoder.decode(""));
            String url = versionInfo.getDownloadUrl();
            URL httpsURL = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) httpsURL.openConnection();
            // 设置连接超时为10秒
            urlConnection.setConnectTimeout(10000);
            // 获取数据字节数据
            InputStream is = urlConnection.getInputStream();

            String apkName = url.substring(url.lastIndexOf(StringDecoder.decode("")));
            apkFile = new File(Environment.getExternalStorageDirectory().getPath(), APK_NAME);
            Log.i(StringDecoder.decode(""), Environment.getExternalStorageDirectory().getPath());
            BufferedInputStream bis = new BufferedInputStream(is);
            // 获取数据的输出流
            try (FileOutputStream fos = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[1024];
                int currentDown = 0;
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    // 下载字符的累计
                    currentDown += len;
                    pd.setProgress(currentDown);
                    Log.i(StringDecoder.decode(""), currentDown + "");
                }
            } finally {
                // 结束写入操作
                bis.close();
                is.close();
            }
            pd.setMessage(StringDecoder.decode(""));
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void startInstallIntent(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(StringDecoder.decode(""));
        Uri uri;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, StringDecoder.decode(""), apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, StringDecoder.decode(""));
        context.startActivity(intent);

    }

    /**
     * Called from onCreate, so api exists before onNewIntent hands intents to it.
     */
    public void registerWxApi() {
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        Log.i(StringDecoder.decode(""),StringDecoder.decode(""));
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                Log.i(StringDecoder.decode(""), R.string.errcode_success + "");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                Log.i(StringDecoder.decode(""), R.string.errcode_cancel + "");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                Log.i(StringDecoder.decode(""), R.string.errcode_deny + "");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                Log.i(StringDecoder.decode(""), R.string.errcode_unsupported + "");
                break;
            default:
                result = R.string.errcode_unknown;
                Log.i(StringDecoder.decode(""), R.string.errcode_unknown + "");
                break;
        }
        Toast.makeText(this, StringDecoder.decode("") + getString(result), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 65541 only reports the outcome with a toast. Code 65553 starts the recording that
        // the bridge prepared, but only if the permission was granted. Codes 1, 65552 and 10000
        // fall to default and do nothing.
        switch (requestCode) {
            case 65541: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case  65543:{
                installApk();
            }
            break;

            case 65553:{
                // start recording, in the folder the bridge set, once the permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    c.c.a.a.a_2.c().i();
                }
            }
            break;

            default:{}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {

            // Returning from the unknown-sources settings opened by message 65539 starts the
            // install without checking the outcome.
            case 999:
            {
                //履行安装APK

                Toast.makeText(MainActivity.this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                installApk();
            }
            break;

            // Returns if no callback is waiting. The array callback is preferred; otherwise the
            // single callback gets the picked Uri, or null when the pick was cancelled or returned
            // no data.
            case 10000: {
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return;
                }
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);

                    mUploadMessage = null;
                }
            }
            break;
        }

    }

    @Override
    protected void onDestroy() {
        homeWebView.destroy();
        if (homeWebView != null) {
            homeWebView = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        IS_CHINESE_LOCALE = CommonUtils.isChinese(this);
        appId = StringDecoder.decode(IS_CHINESE_LOCALE ? "" : "");
        imageView=(ImageView)findViewById(R.id.image_view);
        backgroudLinearLayout = (LinearLayout) findViewById(R.id.background_linearLayout);
        acEditText = (EditText) findViewById(R.id.ac_view);
        acEditText.addTextChangedListener(WatcherOfAccount);
        pwEditText = (EditText) findViewById(R.id.pw_view);
        pwEditText.addTextChangedListener(WatchOfPassword);
        containerLinearLayout = (LinearLayout) findViewById(R.id.container_linearLayout);
        bvButton = (Button) findViewById(R.id.bv_view);
        bvButton.setOnClickListener(this);
        back_forward_button = (LinearLayout) findViewById(R.id.back_forward_button);
        back_forward_button.setVisibility(View.GONE);
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.textView);
        shareImageButton = (ImageButton) findViewById((R.id.share_image_button));
        shareImageButton.setOnClickListener(this);
        shareLinearLayout = (FrameLayout) findViewById(R.id.share_layout);
        shareToFriendButton = (ImageButton) findViewById((R.id.share_to_friend));
        shareToFriendButton.setOnClickListener(this);
        shareToMomentsButton = (ImageButton) findViewById(R.id.moments);
        shareToMomentsButton.setOnClickListener(this);
        share_cancel_button=(Button)findViewById(R.id.share_cancel_button);
        share_cancel_button.setOnClickListener(this);
        uiHandler = new UiHandler(MainActivity.this);
        account = PreferenceStore.getInstance(this).getString(StringDecoder.decode(""));
        password = PreferenceStore.getInstance(this).getString(StringDecoder.decode(""));
        userId = PreferenceStore.getInstance(this).getString(StringDecoder.decode(""));
        remaining_aud_cout = PreferenceStore.getInstance(this).getInt(StringDecoder.decode(""));
        sessionKey = PreferenceStore.getInstance(MainActivity.this).getString(StringDecoder.decode(""));
        videoUrlHead=PreferenceStore.getInstance(this).getString(StringDecoder.decode(""));
        videoUrlTail=PreferenceStore.getInstance(this).getString(StringDecoder.decode(""));
        studentId=PreferenceStore.getInstance(this).getString(StringDecoder.decode(""));
        Log.d(StringDecoder.decode(""), StringDecoder.decode("") + account + StringDecoder.decode("") + "***" + StringDecoder.decode("") + userId + StringDecoder.decode("") + "***"+StringDecoder.decode("")+videoUrlHead+StringDecoder.decode("")+videoUrlTail+StringDecoder.decode("")+studentId);
        nonVideoLayout = (RelativeLayout) findViewById(R.id.nonVideoViewContainer);
        videoLayout = (FrameLayout) findViewById(R.id.videoViewContainer);
        videoLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        // A pull reloads the current page, and onPageFinished stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                homeWebView.reload();
            }
        });
        initWebView();
        polyvMarqueeView = (PolyvMarqueeView) findViewById(R.id.polyv_marquee_view);
        requestAllPermissions();
        registerWxApi();

        // On API 23 and up, if the permission is missing, a pair of permissions is requested with
        // code 65541, which onRequestPermissionsResult answers with a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{StringDecoder.decode(""),
                        StringDecoder.decode("")}, 65541);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
        }
        startRecording();
        appVersion = new AppVersion(this);
    }

}
