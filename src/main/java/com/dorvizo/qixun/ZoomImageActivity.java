/*
 * Shows one image from a URL in a zoomable view, with a back button. onCreate reads the URL from
 * the launching intent. A background thread then downloads and decodes the image and gives the
 * bitmap to a main-thread Handler under message code 1, and the Handler sets it on the view.
 * Download failures are only printed, and the view is left unchanged.
 */
package com.dorvizo.qixun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dorvizo.qixun.utils.ZoomImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZoomImageActivity extends AppCompatActivity {
    private ZoomImageView imageView;
    private String imageUrl;
    private ImageView backButton;

    /**
     * This Handler is created on the main thread while the fields are initialized, so
     * handleMessage runs on the main looper, where changing imageView is allowed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 下载成功，更新图片
                Bitmap bitmap = (Bitmap) msg.obj;
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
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
        setContentView(R.layout.zoom_image_activity_layout);

        imageView = (ZoomImageView) findViewById(R.id.zoomImageView);
        Intent intent = getIntent();
        if (intent != null) {
            // imageUrl stays null if the extra is missing. new URL(null) then throws
            // MalformedURLException, which is an IOException, and the catch below only prints it.
            imageUrl = intent.getStringExtra(StringDecoder.decode(""));
        }
        backButton = findViewById(R.id.back_to_home1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 创建并启动一个线程来下载图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(imageUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(StringDecoder.decode(""));
                    // Both timeouts are 5000 ms, so a stalled connect or read fails after about
                    // five seconds instead of holding the thread.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Only HTTP 200 posts a message, and any other status leaves the view as it
                    // was. decodeStream returns null for data it cannot decode, and that null is
                    // still sent.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);

                        Message msg = handler.obtainMessage();
                        msg.what = 1; // 下载成功
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect runs on every path, including after an exception.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
