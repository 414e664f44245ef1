/*
 * Runs HTTP exchanges and hands back the response. postFormAsync builds an OkHttp multipart form
 * with an optional file and reports through HttpCallback from an OkHttp worker thread. The other
 * methods block on HttpURLConnection and return the body as a String for status 200, or null
 * otherwise. httpSend and httpSendWithHeader share configureConnection, which must run before the
 * connection opens. No state is shared between calls: each call opens its own connection and
 * disconnects it in finally, and on Android the blocking calls must stay off the main thread,
 * where network access is rejected.
 */
package com.dorvizo.qixun.utils;

import android.util.Log;

import com.dorvizo.qixun.StringDecoder;
import com.dorvizo.qixun.plugins.x5webview.X5WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    static {
        // 类加载时调用一次解码器
        StringDecoder.decode("");
    }

    /**
     * 统一配置 HttpURLConnection 的通用参数
     */
    private static void configureConnection(HttpURLConnection conn) {
        // setRequestMethod throws ProtocolException if the connection is already open or the
        // method is not accepted. The exception is printed and swallowed, so the caller carries on
        // with whatever was set before the failure.
        try {
            conn.setRequestMethod(StringDecoder.decode(""));
            // Each limit is 5000 ms, and the read limit applies to each blocking read, not to the
            // whole exchange.
            conn.setReadTimeout(5 * 1000); // 读取超时
            conn.setConnectTimeout(5 * 1000); // 连接超时
            // Without doOutput, the getOutputStream call in httpSend and httpSendWithHeader would
            // throw instead of letting them write the body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false); // 禁用缓存
            // 统一设置请求头
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }
    /**
     * Results of postFormAsync: onSuccess receives the request URL with one parameter value
     * appended, not the response body. onError receives either an exception message or the HTTP
     * status code as text.
     */
    public interface HttpCallback {
        void onSuccess(String url);
        void onError(String errorMsg);
    }

    /**
     * 异步提交表单数据到服务器，并回调结果。
     *
     * @param url 服务器地址
     * @param params 表单参数
     * @param file 上传文件
     * @param webView WebView 实例
     */
    public static void postFormAsync(String url, Map<String, Object> params, File file, X5WebView webView, final HttpCallback callback) {
        // A fresh client per call, so calls share no pool or dispatcher with each other. The
        // newBuilder client below shares this one's pool and dispatcher.
        OkHttpClient okHttpClient = new OkHttpClient();

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);

        // 表单参数添加
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are sent through toString(), so a null value in the map throws
                // NullPointerException before any request is queued.
                requestBody.addFormDataPart(entry.getKey(), entry.getValue().toString());
            }
        }

        // 文件添加
        if (file != null) {
            // A file body is read from disk when the request is written, not here, so the file
            // must still exist when the call runs.
            RequestBody requestFile = RequestBody.create(MediaType.parse(StringDecoder.decode("")), file);
            String fileName = file.getName();
            requestBody.addFormDataPart(StringDecoder.decode(""), fileName, requestFile);
        }

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody.build())
                .build();
        // 获取新的 Builder 对象，并配置超时设置
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        // callTimeout bounds the whole call, including connecting, uploading the file and reading
        // the answer. When 5000 ms pass, the call ends and the failure arrives in onFailure.
        builder.callTimeout(5000, TimeUnit.MILLISECONDS); // 设置超时为5秒

        // 获取新的 OkHttpClient 配置
        OkHttpClient newOkHttpClient = builder.build();
        // 发起异步请求
        newOkHttpClient.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp worker thread for network errors, timeouts and cancellation. The
            // callback must switch threads itself before touching views, and the message it
            // receives may be null.
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onError(e.getMessage());
                Log.d(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
                Log.i(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // Only the status code is used, so the body is closed at once to release the
                // connection; the code stays readable after closing.
                response.close();
                if (!response.isSuccessful()) {
                    callback.onError(String.valueOf(response.code()));
                    return;
                }
                // Example: url "u" and the value "x1" under the looked-up key give "ux1". With
                // params null, the URL comes back unchanged, and a missing key appends the text
                // "null".
                String result = url + (params != null ? params.get(StringDecoder.decode("")) : "");
                callback.onSuccess(result); // 成功响应，调用回调
            }
        });
    }

    /**
     * 请求指定地址，响应码为 200 时返回响应内容，否则返回 null
     */
    public static String httpRequest(String urlPath) {
        String response = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            // openConnection does not connect; getResponseCode below connects, sends the request
            // and reads the status line.
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(StringDecoder.decode(""));
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // Any other status, such as 201 or 404, leaves response null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1 at end of stream, holding the
                // whole body in memory.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                inputStream.close();
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                // Decodes with the platform default charset, UTF-8 on Android, whatever charset
                // the server declares.
                response = new String(output.toByteArray());
                Log.i(StringDecoder.decode(""), response);
            } else {
                Log.i(StringDecoder.decode(""), StringDecoder.decode("") + conn.getErrorStream());
            }
        } catch (IOException e) {
            Log.d(StringDecoder.decode(""), StringDecoder.decode("") + e);
            e.printStackTrace();
        } finally {
            // also closes the stream when a read breaks off or the answer is an error
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * Posts data as the body using the shared settings. It returns the body of a 200 answer; for
     * other codes, any error body is only logged and null is returned.
     */
    public static String httpSend(String data, String urlPath) {
        String response;
        Log.i(StringDecoder.decode(""), data);
        Log.i(StringDecoder.decode(""), urlPath);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            // Must come before getOutputStream, which connects, because method and headers cannot
            // change after that.
            configureConnection(conn);

            // 写入请求数据
            OutputStream outputStream = conn.getOutputStream();
            // Encodes with the default charset. A null data throws NullPointerException, which is
            // not an IOException, so it reaches the caller after finally disconnects.
            outputStream.write(data.getBytes());
            outputStream.flush();
            // Closing the stream completes the request body, and the status is read only after
            // this.
            outputStream.close();

            // 获取服务器返回值
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                inputStream.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray on the next line
                // still returns everything written.
                output.close();
                response = new String(output.toByteArray());
                Log.d(StringDecoder.decode(""), StringDecoder.decode("") + response);
                return response;
            } else {
                InputStream inputStream = conn.getErrorStream();
                // 服务器未返回错误内容时错误流为 null
                if (inputStream != null) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    inputStream.close();
                    output.close();
                    response = new String(output.toByteArray());
                    Log.d(StringDecoder.decode(""), StringDecoder.decode("") + response);
                }
                // null is returned even when an error body was read; that body goes only to the
                // log.
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after an IOException, since both branches above return.
        return null;
    }


    // 带请求头请求指定地址
    public static String httpRequestWithHeader(String urlPath, String data, String headerValue) {
        // data is written to the log only and is not sent as a body; the request method comes from
        // the decoder, as in httpRequest.
        String response = null;
        HttpURLConnection conn = null;
        try {
            Log.i(StringDecoder.decode(""), urlPath);
            Log.i(StringDecoder.decode(""), data);
            Log.i(StringDecoder.decode(""), headerValue);
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(StringDecoder.decode(""));
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // 添加请求头
            conn.setRequestProperty(StringDecoder.decode(""), headerValue);
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));

            // 获取服务器返回值
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                inputStream.close();
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                response = new String(output.toByteArray());
                Log.i(StringDecoder.decode(""), response);
            } else {
                // A non-200 status logs a fixed message only, and response stays null.
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * Same flow as httpSend, plus one optional header added after the shared ones. headerValue is
     * read only when needHeader is true.
     */
    public static String httpSendWithHeader(String data, String urlPath, boolean needHeader, String headerValue) {
        String response;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            // 设置请求参数
            configureConnection(conn);

            if (needHeader){
                Log.i(StringDecoder.decode(""), headerValue);
                // Set after configureConnection, so if this name matches a shared header name,
                // setRequestProperty replaces the shared value.
                conn.setRequestProperty(StringDecoder.decode(""), headerValue);
            }

            // 写入请求数据
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();

            // 获取服务器返回值
            Log.i(StringDecoder.decode(""), "" + conn.getResponseCode());
            // The second getResponseCode returns the code cached by the first call instead of
            // repeating the exchange.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                inputStream.close();
                output.close();
                response = new String(output.toByteArray());
                return response;
            } else {
                // Unlike httpSend, the error body of a non-200 answer is neither read nor logged.
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


}
