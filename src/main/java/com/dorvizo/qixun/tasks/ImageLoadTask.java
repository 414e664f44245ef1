/*
 * Gets an image address from a service, then downloads that image in the background and delivers
 * the bitmap to a caller-supplied Handler under message code 1281. doInBackground chooses the
 * endpoint by whether the app is debuggable and requests JSON through HttpUtil. Only when the
 * response's code field is 1000 does it read the nested data object and its image path. A
 * non-empty path starts a separate thread for the download. Failures are only logged, and no
 * message is sent for them.
 */
package com.dorvizo.qixun.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvizo.qixun.StringDecoder;
import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoadTask extends AsyncTask {

    private Context context;

    /**
     * Receives message 1281 from the download thread. Which thread handles the message depends on
     * the Looper this Handler was built with.
     */
    private Handler handler;


    public ImageLoadTask(Context context,Handler handler) {
        this.context = context;
        this.handler = handler;
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        // http 请求获取图片路径.
        try {
            // One of two endpoint strings is chosen by CommonUtils.isDebuggable.
            String urlPath = CommonUtils.isDebuggable(this.context) ? StringDecoder.decode(""): StringDecoder.decode("");
            Log.i(StringDecoder.decode(""), urlPath);
            String response = HttpUtil.httpRequest(urlPath);
            if(response != null)
            {
                // The code field is read as a string and then parsed. Text that is not a number
                // makes Integer.valueOf throw NumberFormatException, which is not a JSONException,
                // so the catch below does not handle it.
                int code =  Integer.valueOf(new JSONObject(response).getString(StringDecoder.decode("")));
                if (code == 1000) {
                    // The response is parsed again here, and the string form of one of its fields
                    // is parsed as a separate JSON object that holds the image path.
                    JSONObject responseJson =  new JSONObject(new JSONObject(response).getString(StringDecoder.decode("")));
                    String imagePath = responseJson.get(StringDecoder.decode("")).toString();
                    // 图片 url 有可能为空.
                    if(!imagePath.isEmpty()) {

                        // 新建线程，开启获取图片信息
                        new Thread(() -> {
                            // This runs on its own thread, so doInBackground returns null before
                            // the download finishes and the bitmap reaches the caller only through
                            // the handler.
                            HttpURLConnection      conn   = null;
                            try {
                                URL url = new URL(imagePath);
                                conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod(StringDecoder.decode(""));
                                conn.setConnectTimeout(5000);
                                conn.setReadTimeout(5000);
                                // Only HTTP 200 sends message 1281. decodeStream may return null
                                // for unreadable data, and that null is still delivered.
                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    InputStream is = conn.getInputStream();
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1281; // 下载成功
                                    msg.obj = bitmap;
                                    handler.sendMessage(msg);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }).start();
                    }
                } else {
                    // Any code other than 1000 is only logged, and the handler is not told.
                    Log.i(StringDecoder.decode(""),""+code);
                }
            }
            else {
                // 请求接口失败
                Log.i(StringDecoder.decode(""),StringDecoder.decode(""));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always null, because results reach the caller only through the handler.
        return null;
    }
}
