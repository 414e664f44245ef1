/*
 * Shows what a scanned code leads to: the scan text arrives as an intent extra and, depending on
 * its form, launches a WeChat mini program, opens a page in an X5 web view, or sends a background
 * request and reports the reply in a toast. onCreate reads the stored key, user and session values
 * before initWebView and loadResultPage choose the branch, because both the page URL and the
 * request use them. The background task never touches views; it posts numbered messages to
 * resultHandler, which shows toasts and closes the screen on the main thread.
 */
package com.dorvizo.qixun.plugins.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.dorvizo.qixun.R;
import com.dorvizo.qixun.StringDecoder;
import com.dorvizo.qixun.plugins.x5webview.X5WebView;
import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.HttpUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so the WeChat SDK can report the result of the mini-program launch
 * through onResp.
 */
public class ScannerResultActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Read only once, in onCreate, so later changes to the stored values are not seen by this
     * screen.
     */
    SharedPreferences prefs;
    private X5WebView webView;
    private String payload;
    /**
     * Handed to HttpUtil.httpSendWithHeader with the background request.
     */
    private String secretKey;
    /**
     * The user and session ids are appended to each page URL built in loadResultPage.
     */
    private String userId;
    private String sessionId;
    /**
     * Created only in launchMiniProgram, and onNewIntent relies on it having been created.
     */
    private IWXAPI wxApi;
    /**
     * Built while the activity is constructed on the main thread, so its messages run there, where
     * toasts and onBackPressed must run. Codes: 1 shows the text in msg.obj and leaves, 2 shows a
     * fixed message and leaves, 3 starts RequestTask.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(ScannerResultActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    break;
                case 2:
                    // Both a null HTTP result and any exception in RequestTask end here, so every
                    // failure shows the same message.
                    Toast.makeText(ScannerResultActivity.this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    break;
                case 3:
                    // Posted by loadResultPage for the one type that is answered by a server
                    // request instead of a page.
                    new RequestTask().execute();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_result);
        prefs = getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE).edit();

        secretKey = prefs.getString(StringDecoder.decode(""), "");
        prefs.getString(StringDecoder.decode(""), "");
        userId = prefs.getString(StringDecoder.decode(""), "");
        sessionId = prefs.getString(StringDecoder.decode(""), "");

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields null, which loadResultPage treats the same as having no extras.
            payload = bundle.getString(StringDecoder.decode(""));
            Log.d(StringDecoder.decode(""), StringDecoder.decode("") + payload);
        } else {
            payload = null;
        }

        initWebView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // WeChat returns to this activity with an intent, and handleIntent decodes it and calls
        // onReq or onResp on this object.
        wxApi.handleIntent(intent, this);
    }

    private void launchMiniProgram(String payload) {
        CommonUtils.isDebuggable(this);
        wxApi = WXAPIFactory.createWXAPI(this, StringDecoder.decode(""));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = StringDecoder.decode(""); // 固定值，填小程序原始id
        req.path = "";  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        //可选打开 开发版，体验版和正式版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }


    @Override
    public void onResp(BaseResp baseResp) {
        // Other response types are ignored, because only a mini-program launch response carries
        // extMsg.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProgramResp.extMsg; // data returned by the mini program
            Log.d(StringDecoder.decode(""), StringDecoder.decode("") + extraData);
        }

    }


    private void initWebView() {
        //处理WebView===========
        webView = (X5WebView) findViewById(R.id.scanner_result_view);
        //如果是请求网页...
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         return super.shouldOverrideUrlLoading(view, url);
                                     }
                                 }

        );
        webView.setWebChromeClient(new WebChromeClient() {

                                       @Override
                                       public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                                           Toast.makeText(ScannerResultActivity.this, StringDecoder.decode("") + message + StringDecoder.decode("") + result.toString(), Toast.LENGTH_LONG).show();
                                           // Confirming lets the page's script continue as if the
                                           // alert were dismissed, and returning true stops the
                                           // web view from showing its own dialog.
                                           result.confirm();
                                           return true;
                                       }


                                       @Override
                                       public void onProgressChanged(WebView webView, int progress) {
                                           super.onProgressChanged(webView, progress);
                                       }
                                   }

        );
        loadResultPage();
    }

    private void loadResultPage() {
        try {
            if (payload != null) {
                // Payloads with this prefix are handed to WeChat without being parsed as JSON.
                if (payload.startsWith(StringDecoder.decode(""))) {
                    launchMiniProgram(payload);
                } else {
                    // A payload that is not JSON or lacks the type field throws JSONException,
                    // which the catch below reports.
                    String objType = new JSONObject(payload).getString(StringDecoder.decode(""));
                    String baseUrl = "";
                    // Posting message 3 defers starting RequestTask to a later pass of the main
                    // loop, and the task then does the network call off the main thread.
                    if (objType.equals(StringDecoder.decode(""))) {
                        Message message = resultHandler.obtainMessage();
                        message.what = 3;
                        resultHandler.sendMessage(message);
                        return;
                    }
                    // Uri.encode escapes the id for the query string, so an id of "a b&c" becomes
                    // "a%20b%26c".
                    String id = Uri.encode(new JSONObject(payload).getString(StringDecoder.decode("")));
                    if (objType.equals(StringDecoder.decode(""))) {
                        // Each known type has its own pair of base URLs, the first for debuggable
                        // builds and the second otherwise, with the encoded id appended.
                        baseUrl = CommonUtils.isDebuggable(this) ? StringDecoder.decode("") + id : StringDecoder.decode("") + id;
                    } else if (objType.equals(StringDecoder.decode(""))) {
                        baseUrl = CommonUtils.isDebuggable(this) ? StringDecoder.decode("") + id : StringDecoder.decode("") + id;
                    } else if (objType.equals(StringDecoder.decode(""))) {
                        baseUrl = CommonUtils.isDebuggable(this) ? StringDecoder.decode("") + id : StringDecoder.decode("") + id;
                    } else if (objType.equals(StringDecoder.decode(""))) {
                        baseUrl = CommonUtils.isDebuggable(this) ? StringDecoder.decode("") + id : StringDecoder.decode("") + id;
                    } else if (objType.equals(StringDecoder.decode(""))) {
                        baseUrl = CommonUtils.isDebuggable(this) ? StringDecoder.decode("") + id : StringDecoder.decode("") + id;
                    } else if (objType.equals(StringDecoder.decode(""))) {
                        baseUrl = CommonUtils.isDebuggable(this) ? StringDecoder.decode("") + id : StringDecoder.decode("") + id;
                    } else if (objType.equals(StringDecoder.decode(""))) {
                        baseUrl = CommonUtils.isDebuggable(this) ? StringDecoder.decode("") + id : StringDecoder.decode("") + id;
                    } else {
                        // An unknown type stops here, so no page is loaded.
                        Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The stored user and session ids are joined to the base URL with fixed
                    // separators.
                    String url = baseUrl + StringDecoder.decode("") + userId + StringDecoder.decode("") + sessionId;
                    Log.e(StringDecoder.decode(""), url);
                    webView.loadUrl(url);
                }

            } else {
                Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Shows the raw payload, so the user can see what was scanned when it could not be
            // read.
            Toast.makeText(this, StringDecoder.decode("") + payload, Toast.LENGTH_LONG).show();
            Log.i(StringDecoder.decode(""), e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Returns null and has no onPostExecute, so every outcome reaches the screen through
     * resultHandler.
     */
    class RequestTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            try {
                String objType = new JSONObject(payload).getString(StringDecoder.decode(""));
                // The id is sent unencoded here because it goes into a JSON body, not a URL.
                String id = new JSONObject(payload).getString(StringDecoder.decode(""));
                String baseUrl = StringDecoder.decode(CommonUtils.isDebuggable(ScannerResultActivity.this) ? "" : "");

                JSONObject requestJson = new JSONObject();
                requestJson.put(StringDecoder.decode(""), objType);
                requestJson.put(StringDecoder.decode(""), id);

                // The trailing true and secretKey are passed to HttpUtil, and a null reply is
                // treated as failure.
                String result = HttpUtil.httpSendWithHeader(requestJson.toString(), baseUrl, true, secretKey);
                if (result != null) {
                    // The reply is nested: one field of the outer object holds a JSON string,
                    // which is parsed again, and one value from it becomes the toast text.
                    String returnString = new JSONObject(result).getString(StringDecoder.decode(""));
                    String decodedString = new JSONObject(returnString).get(StringDecoder.decode("")).toString();
                    Message msg = resultHandler.obtainMessage();
                    msg.obj = decodedString;
                    msg.what = 1;
                    resultHandler.sendMessage(msg);
                } else {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 2;
                    resultHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultHandler.sendEmptyMessage(2);
            }
            return null;
        }
    }
}
