/*
 * Runs a barcode camera screen: the activity opens the camera once its preview surface exists,
 * maps the on-screen crop box onto camera coordinates for the decoder, and hands each decoded
 * result from handleDecode to ScannerResultActivity. Messages posted to resultHandler drive a
 * second path, in which a scan result either loads a URL chosen by the result's code field into
 * the embedded web view or starts a background request whose reply is shown as a toast. The
 * session key, user name and token used by that path are read from shared preferences in onCreate.
 * onResume builds a fresh CameraManager and onPause closes it, so camera state lives only between
 * those two calls.
 */
package com.dorvizo.qixun.plugins.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.dorvizo.qixun.R;
import com.dorvizo.qixun.StringDecoder;
import com.dorvizo.qixun.scanner.core.camera.CameraManager;
import com.dorvizo.qixun.scanner.core.support.BeepManager;
import com.dorvizo.qixun.scanner.core.support.CaptureHandler;
import com.dorvizo.qixun.scanner.core.support.LifecycleHelper;
import com.dorvizo.qixun.plugins.x5webview.X5WebView;
import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.HttpUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaptureActivity extends Activity implements
        SurfaceHolder.Callback {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    private RelativeLayout cropLayout;
    private RelativeLayout containerLayout;
    private ImageView scanLine;

    private CameraManager cameraManager;
    private SurfaceView previewView = null;
    /**
     * Stays null until calculateFramingRect runs after the camera opens; handleDecode reads its
     * width and height, so decoding depends on it having been set.
     */
    private Rect framingRect = null;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface = false;
    private LifecycleHelper lifecycleHelper;
    private BeepManager beepManager;
    /**
     * Built in initCamera only after the camera opens, then stopped and dropped in onPause, so it
     * is null whenever no camera is open.
     */
    private CaptureHandler captureHandler;
    private ImageButton backButton;
    SharedPreferences preferences;
    private FrameLayout shadowFrame;

    // Result page shown after a code was recognized
    private X5WebView resultWebView;
    /**
     * Raw text of the latest scan result, written by handleDecode and by message 4, and read by
     * loadResultUrl and DecodeTask.
     */
    private String resultJson;

    /**
     * Sent with the conversion request in DecodeTask; it is an empty string when the preference is
     * missing.
     */
    private String sessionKey;

    private String userToken;
    private String userName;

    // Error dialog; closes the activity when dismissed
    private void showErrorDialog(){
        // Both the button and cancelling the dialog finish the activity, so the user never stays
        // on a screen without a working camera.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.app_name));
        dialogBuilder.setMessage(StringDecoder.decode(""));
        dialogBuilder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialogBuilder.show();
    }

    // Reads a dimension resource id by reflection; 0 on failure
    private int getStatusBarHeight() {
        // Loads a class by name, instantiates it, reads one public field as an integer resource id
        // and turns that into a pixel size.
        Class<?> c = null;

        Object obj = null;

        java.lang.reflect.Field field = null;

        int x = 0, statusBarHeight = 0;

        try {
            c = Class.forName(StringDecoder.decode(""));

            obj = c.newInstance();

            field = c.getField(StringDecoder.decode(""));

            x = Integer.parseInt(field.get(obj).toString());

            statusBarHeight = getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // A missing holder is a programming error, so it is thrown rather than shown to the user.
        if (surfaceHolder == null) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
        // A repeat call while the camera is open only logs and returns, leaving the handler and
        // framing rect as they were.
        if (cameraManager.isOpen()) {
            Log.w(TAG, StringDecoder.decode(""));
            return;
        }
        try {
            cameraManager.open(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, cameraManager, CaptureHandler.MODE_ALL);
            }
            // The rect needs the camera resolution, so it can only be worked out after open
            // succeeds.
            calculateFramingRect();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showErrorDialog();
        } catch (RuntimeException e) {
            Log.w(TAG, StringDecoder.decode(""), e);
            showErrorDialog();
        }
    }

    /**
     * Maps the crop view's position in the container onto camera coordinates.
     */
    private void calculateFramingRect() {

        // Camera resolution is landscape, so x and y are swapped
        Point cameraResolution = cameraManager.getCameraResolution();
        // Example: a resolution of 1920x1080 gives cameraWidth 1080 and cameraHeight 1920, and the
        // container is 720x1280 with a 480x480 crop whose top-left, after the status bar is
        // subtracted, sits at (120, 240); the result is x=180, y=360, width=720, height=720, which
        // makes Rect(180, 360, 900, 1080).
        int cameraWidth = cameraResolution.y;
        int cameraHeight = cameraResolution.x;

        int[] location = new int[2];
        // Window coordinates include the status bar strip, so its height is subtracted from the
        // top to move into the container's space.
        cropLayout.getLocationInWindow(location);
        int cropLeft = location[0];
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = cropLayout.getWidth();
        int cropHeight = cropLayout.getHeight();

        int containerWidth = containerLayout.getWidth();
        int containerHeight = containerLayout.getHeight();

        // Integer arithmetic truncates each scaled value toward zero.
        int x = cropLeft * cameraWidth / containerWidth;
        int y = cropTop * cameraHeight / containerHeight;

        int width = cropWidth * cameraWidth / containerWidth;
        int height = cropHeight * cameraHeight / containerHeight;

        framingRect = new Rect(x, y, width + x, height + y);
    }

    private void setupResultWebView(){
        resultWebView = (X5WebView) this.findViewById(R.id.scanner_result_view);
        resultWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // JavaScript alerts are shown as toasts and confirmed right away, so the page's alert call
        // returns without a native dialog.
        resultWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                Toast.makeText(CaptureActivity.this,StringDecoder.decode("") + message + StringDecoder.decode("") + jsResult.toString(), Toast.LENGTH_LONG).show();
                jsResult.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
            }
        });
    }

    // Loads the result page for the recognized code
    private void loadResultUrl(){
        // The code field selects the action: one value posts message 3 to convert on the server,
        // each recognized value builds a URL from a prefix plus the data field, and any other
        // value shows a toast and loads nothing.
        try {
            if (resultJson != null) {
                JSONObject jsonObject = new JSONObject(resultJson);
                String code = jsonObject.getString(StringDecoder.decode(""));
                String data = "";
                String targetUrl = "";
                if (code.equals(StringDecoder.decode(""))) {
                    Message message = resultHandler.obtainMessage();
                    message.what = 3;
                    resultHandler.sendMessage(message);
                } else {
                    // Read only on this branch, and a missing key throws a JSONException that is
                    // handled at the bottom of the method.
                    data = new JSONObject(resultJson).getString(StringDecoder.decode(""));

                    if(code.equals(StringDecoder.decode(""))){
                        // Each code has a separate prefix for debuggable builds, so test and
                        // release builds can point at different hosts.
                        if (CommonUtils.isDebuggable(this)){
                            targetUrl = StringDecoder.decode("") + data;
                        }else{
                            targetUrl = StringDecoder.decode("") + data;
                        }
                    }else if(code.equals(StringDecoder.decode(""))){
                        if (CommonUtils.isDebuggable(this)){
                            targetUrl = StringDecoder.decode("") + data;
                        }else{
                            targetUrl = StringDecoder.decode("") + data;
                        }

                    }else if(code.equals(StringDecoder.decode(""))){
                        if (CommonUtils.isDebuggable(this)){
                            targetUrl = StringDecoder.decode("") + data;
                        }else{
                            targetUrl = StringDecoder.decode("") + data;
                        }

                    }else if(code.equals(StringDecoder.decode(""))){
                        if (CommonUtils.isDebuggable(this)){
                            targetUrl = StringDecoder.decode("") + data;
                        }else{
                            targetUrl = StringDecoder.decode("") + data;
                        }

                    }else if(code.equals(StringDecoder.decode(""))){
                        if (CommonUtils.isDebuggable(this)){
                            targetUrl = StringDecoder.decode("") + data;
                        }else{
                            targetUrl = StringDecoder.decode("") + data;
                        }

                    }else if(code.equals(StringDecoder.decode(""))){
                        if (CommonUtils.isDebuggable(this)){
                            targetUrl = StringDecoder.decode("") + data;
                        }else{
                            targetUrl = StringDecoder.decode("") + data;
                        }

                    }else if(code.equals(StringDecoder.decode(""))){
                        if (CommonUtils.isDebuggable(this)){
                            targetUrl = StringDecoder.decode("") + data;
                        }else{
                            targetUrl = StringDecoder.decode("") + data;
                        }

                    }else{
                        // An unrecognized code returns before any URL is built or loaded.
                        Toast.makeText(CaptureActivity.this, StringDecoder.decode(""),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Append the user's credentials to the link
                    String targetUrlWithToken = targetUrl + StringDecoder.decode("") + userName + StringDecoder.decode("") + userToken;
                    // Only the URL without the name and token is logged.
                    Log.e(StringDecoder.decode(""),targetUrl);
                    resultWebView.loadUrl(targetUrlWithToken);
                }

            } else {
                Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A parse failure shows the raw result text so the unexpected content can be seen.
            Toast.makeText(CaptureActivity.this, StringDecoder.decode("") + resultJson, Toast.LENGTH_LONG).show();
            Log.i(StringDecoder.decode(""), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * It is created with no Looper while the activity is being constructed, so it runs on the main
     * thread, and DecodeTask posts to it so that its toasts and view changes happen there.
     */
    Handler resultHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Converted message received: show it and leave
                case 1:
                    // The payload is the message string that DecodeTask extracted from the server
                    // reply.
                    String result = msg.obj.toString();
                    Toast.makeText(CaptureActivity.this, result,Toast.LENGTH_SHORT).show();
                    // After the converted result is shown, the screen closes as if the user had
                    // pressed back.
                    CaptureActivity.this.onBackPressed();
                    break;
                // Request failed
                case 2:
                    Toast.makeText(CaptureActivity.this, StringDecoder.decode(""),Toast.LENGTH_SHORT).show();
                    break;
                // Code needs to be converted on the server
                case 3:
                    // A fresh task is made on every message because an AsyncTask instance can
                    // execute only once.
                    new DecodeTask().execute();
                    break;
                // Scan result received
                case 4:
                    try {
                        resultJson = msg.obj.toString();
                        // Unless the code field equals one specific value, the camera overlay and
                        // preview are hidden and the web view is shown, and loadResultUrl runs in
                        // both cases. A missing code key skips both steps.
                        if(!new JSONObject(resultJson).getString(StringDecoder.decode("")).equals(StringDecoder.decode(""))){
                            shadowFrame.setVisibility(View.GONE);
                            containerLayout.setVisibility(View.GONE);
                            resultWebView.setVisibility(View.VISIBLE);
                        }
                        loadResultUrl();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Posts two fields of resultJson as a JSON body to one of two URLs, picked by whether the
     * build is debuggable, and sends message 1 with the reply's inner message or message 2 on a
     * null reply or any exception; it always returns null.
     */
    class DecodeTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            try {
                String code = new JSONObject(resultJson).getString(StringDecoder.decode(""));
                String pCode = new JSONObject(resultJson).getString(StringDecoder.decode(""));

                String getIdUrl = "";
                if (CommonUtils.isDebuggable(CaptureActivity.this)){
                    getIdUrl = StringDecoder.decode("");
                }else{
                    getIdUrl = StringDecoder.decode("");
                }
                JSONObject sendPostObject = new JSONObject();
                sendPostObject.put(StringDecoder.decode(""),code);
                sendPostObject.put(StringDecoder.decode(""),pCode);
                // This blocking network call runs on the task's background thread.
                String postResultString = HttpUtil.httpSendWithHeader(sendPostObject.toString(), getIdUrl, true, sessionKey);
                if (postResultString!= null){
                    // The response wraps another JSON document as a string
                    JSONObject resultObject = new JSONObject(postResultString);
                    JSONObject realResult = new JSONObject(resultObject.getString(StringDecoder.decode("")));
                    String realMessage = realResult.get(StringDecoder.decode("")).toString();

                    Message message = resultHandler.obtainMessage();
                    message.obj = realMessage;
                    message.what = 1;
                    resultHandler.sendMessage(message);
                }else{
                    Message message = resultHandler.obtainMessage();
                    message.what = 2;
                    resultHandler.sendMessage(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
                resultHandler.sendEmptyMessage(2);
            }
            return null;
        }
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }


    /**
     * A new manager replaces this one on every onResume, so callers should fetch it again rather
     * than keep it.
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * Returns null between onPause and the next successful camera open.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    /**
     * Records activity with the lifecycle helper, beeps, stores the text, and adds the frame
     * width, height and text to the caller's bundle before starting ScannerResultActivity with it;
     * framingRect must already be set.
     */
    public void handleDecode(Result rawResult, Bundle scaleBundle) {
        lifecycleHelper.onActivity();
        beepManager.playBeep();
        resultJson = rawResult.getText();
        scaleBundle.putInt(StringDecoder.decode(""), framingRect.width());
        scaleBundle.putInt(StringDecoder.decode(""), framingRect.height());
        scaleBundle.putString(StringDecoder.decode(""), rawResult.getText());
        Intent returnIntent = new Intent(this,ScannerResultActivity.class);
        returnIntent.putExtras(scaleBundle);
        startActivity(returnIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only request code 1000 gets a response, a toast; every other code is ignored.
        switch (requestCode){
            case 1000:
                Toast.makeText(CaptureActivity.this,StringDecoder.decode(""),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        // Keeps the display awake while the preview is running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        backButton = (ImageButton) findViewById(R.id.back_to_home);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureActivity.this.onBackPressed();
            }
        });


        lifecycleHelper = new LifecycleHelper(this);
        beepManager = new BeepManager(this);
        shadowFrame = (FrameLayout)findViewById(R.id.shadow_frame_layout);

        preferences = this.getSharedPreferences(StringDecoder.decode(""),Context.MODE_PRIVATE);
        this.getSharedPreferences(StringDecoder.decode(""),Context.MODE_PRIVATE).edit();

        // A missing key yields an empty string, so the URLs built later carry empty values.
        sessionKey = preferences.getString(StringDecoder.decode(""),"");
        preferences.getString(StringDecoder.decode(""),"");
        userName = preferences.getString(StringDecoder.decode(""),"");
        userToken = preferences.getString(StringDecoder.decode(""),"");

        // Slides the scan line from the top of its parent down by 90% of the parent's height over
        // 3 seconds, then restarts from the top forever.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        translateAnimation.setDuration(3000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(translateAnimation);

        setupResultWebView();
    }


    @Override
    protected void onPause() {
        // The handler is stopped and dropped before the camera it was built on is closed.
        CaptureHandler handler = captureHandler;
        if(null != handler){
            handler.stop();
            captureHandler = null;
        }
        lifecycleHelper.onPause();
        beepManager.close();
        cameraManager.close();
        // The callback is only registered in onResume when no surface existed, so it is removed
        // here on that same condition.
        if(!hasSurface){
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new manager each time pairs with the close in onPause.
        cameraManager = new CameraManager(getApplication());
        // The handler is recreated once the camera is open
        captureHandler = null;

        if (hasSurface) {
            // Surface already exists, surfaceCreated() will not be called again
            initCamera(previewView.getHolder());
        } else {
            // Wait for surfaceCreated() to open the camera
            previewView.getHolder().addCallback(this);
        }
        lifecycleHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        lifecycleHelper.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here, and initCamera then throws for it.
        if (holder == null) {
            Log.e(TAG,StringDecoder.decode(""));
        }
        // The guard keeps a repeated callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of using the
        // destroyed one.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
}
