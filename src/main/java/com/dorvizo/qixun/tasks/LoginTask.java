/*
 * Logs a user in. It encrypts the trimmed username and password with Sm2Util, signs the request,
 * posts it through HttpUtil and reports the result to a caller-supplied Handler. On response code
 * 1000 it saves the entered credentials and the returned account details in PreferenceStore and
 * sends 1282. It sends 1283 instead, with a map holding a username and a token, when the account
 * must change its password. A different code, a null response or a JSONException each send 1284.
 */
package com.dorvizo.qixun.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvizo.qixun.StringDecoder;
import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.HttpUtil;
import com.dorvizo.qixun.utils.PreferenceStore;
import com.dorvizo.qixun.utils.HashUtil;
import com.dorvizo.qixun.utils.Sm2Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask {

    private Context context;
    private String username;
    private String password;

    private Handler handler;   // 用于返回主线程发送消息

    public LoginTask(Context context, Handler handler, Map<String,String> params){
        this.context = context;
        this.handler = handler;
        // Both values are read from the map once, here. A missing key leaves the field null, and
        // the trim calls in doInBackground then throw NullPointerException, which is outside the
        // JSONException catch.
        this.username = params.get(StringDecoder.decode(""));
        this.password = params.get(StringDecoder.decode(""));
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // 通过 context 获取是否为 开发环境.
        String loginUrl = CommonUtils.isDebuggable(this.context) ? StringDecoder.decode(""): StringDecoder.decode("");
        JSONObject obj = new JSONObject();
        try {
            // 加密数据生成
            String randomString = CommonUtils.randomString(16);
            String time = CommonUtils.getCurrentDate();
            String userPwd = password.trim();

            // The same 16-character random string is appended to the password here and to the
            // username below before each is encrypted. It is also sent as a field of its own and
            // hashed into the signature.
            String encryptPwd = Sm2Util.encrypt(userPwd+randomString, null);

            String encryptUserName = Sm2Util.encrypt(username.trim() + randomString, null);

            String param = randomString+time;

            // The signature is HashUtil.hash over fixed labels joined with the encrypted username,
            // the encrypted password and the random string, in that order. Changing the order or
            // any one part changes the signature.
            String sign = HashUtil.hash(StringDecoder.decode("")+encryptUserName+StringDecoder.decode("")+encryptPwd+StringDecoder.decode("")+ randomString);

            // The request has five fields: the encrypted username, the encrypted password, a false
            // flag, the random string and the signature.
            obj.put(StringDecoder.decode(""), encryptUserName);
            obj.put(StringDecoder.decode(""), encryptPwd);
            obj.put(StringDecoder.decode(""), false);
            obj.put(StringDecoder.decode(""), randomString);
            obj.put(StringDecoder.decode(""), sign);
            // A null result from httpSend is handled below as a failed request.
            String loginRes = HttpUtil.httpSend(obj.toString(), loginUrl);

            Log.d(StringDecoder.decode(""), StringDecoder.decode("") + loginRes);

            Message message;
            if (loginRes != null) {
                 // 请求接口成功.
                 int code =  Integer.valueOf(new JSONObject(loginRes).getString(StringDecoder.decode("")));
                 // The message field is also required. If it is missing, getString throws
                 // JSONException and the catch sends 1284.
                 String msg = new JSONObject(loginRes).getString(StringDecoder.decode(""));
                 Log.i(StringDecoder.decode(""), code +"");
                 Log.i(StringDecoder.decode(""), msg);
                 // 判断状态码
                if (code == 1000) {
                    // Every value is read before anything is saved, so a missing or malformed
                    // field throws JSONException and sends 1284 with PreferenceStore left
                    // untouched.
                    JSONObject responseJson =  new JSONObject(new JSONObject(loginRes).getString(StringDecoder.decode("")));
                    // This local username hides the field of the same name. this.username is the
                    // name the user typed, while this one is the name from the response, and both
                    // are stored below.
                    String username = responseJson.get(StringDecoder.decode("")).toString();
                    JSONObject userinfo = new JSONObject(new JSONObject(loginRes).getString(StringDecoder.decode("")));
                    JSONObject accountInfo =  new JSONObject(userinfo.get(StringDecoder.decode("")).toString());
                    String token = accountInfo.get(StringDecoder.decode("")).toString();
                    String portrait = accountInfo.get(StringDecoder.decode("")).toString();
                    String nickname = accountInfo.get(StringDecoder.decode("")).toString();
                    String status = accountInfo.get(StringDecoder.decode("")).toString();
                    boolean mustChangePassword = accountInfo.getBoolean(StringDecoder.decode(""));

                    // The typed username and password are saved first, then the values from the
                    // server, each one through PreferenceStore.getInstance(context).
                    PreferenceStore.getInstance(context).putString(StringDecoder.decode(""), this.username);
                    PreferenceStore.getInstance(context).putString(StringDecoder.decode(""), this.password);
                    PreferenceStore.getInstance(context).putString(StringDecoder.decode(""), username);
                    PreferenceStore.getInstance(context).putString(StringDecoder.decode(""), token);
                    PreferenceStore.getInstance(context).putString(StringDecoder.decode(""), portrait);
                    PreferenceStore.getInstance(context).putString(StringDecoder.decode(""), nickname);
                    PreferenceStore.getInstance(context).putString(StringDecoder.decode(""), status);

                    // The default success code 1282 carries no object. 1283 replaces it when a
                    // password change is required, and it attaches a map of username and token.
                    message = handler.obtainMessage();
                    message.what = 1282;
                    if (mustChangePassword) {
                        message.what = 1283;
                        Map<String, String> credentials = new HashMap<>();
                        // Puts the username from the server into the map, not the one the user
                        // typed.
                        credentials.put(StringDecoder.decode(""), username);
                        credentials.put(StringDecoder.decode(""), token);
                        message.obj = credentials;
                    }
                    handler.sendMessage(message);
                 } else {
                        // Logs another field of the response before sending 1284. If that field is
                        // missing, the catch sends 1284 instead.
                        Log.i(StringDecoder.decode(""),new JSONObject(loginRes).getString(StringDecoder.decode("")));
                        message = handler.obtainMessage();
                        message.what = 1284;
                        handler.sendMessage(message);
                     }
                 }
            else {
                 // 请求接口失败
                Log.i(StringDecoder.decode(""),StringDecoder.decode(""));
                 message = handler.obtainMessage();
                 message.what = 1284;
                 handler.sendMessage(message);
                 }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(StringDecoder.decode(""),e.getMessage());
            Message message;
            // Covers both building the request and reading the response. The handler gets 1284,
            // the same code as a rejected login or a failed request.
            message = handler.obtainMessage();
            message.what = 1284;
            handler.sendMessage(message);
        }
        // Always null, because results reach the caller only through the handler.
        return null;
    }
}
