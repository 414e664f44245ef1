/*
 * Downloads one URL into the public Downloads folder under the name and type given by the setters,
 * which have to be called first. downLoadFile blocks for the whole transfer, so it belongs off the
 * main thread; it returns the saved file or null, and logs the reason for a failure.
 */
package com.dorvizo.qixun.utils.download;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到公共下载目录, 文件名为 名称.类型.
 */
public class DownLoadFile {
    private static final String TAG = DownLoadFile.class.getSimpleName();
    private String downLoadFileUrl;
    private String downLoadFileName;
    private String downLoadFileType;

    public void setDownLoadFileUrl(String downLoadFileUrl) {
        this.downLoadFileUrl = downLoadFileUrl;
    }

    public void setDownLoadFileName(String downLoadFileName) {
        this.downLoadFileName = downLoadFileName;
    }

    public void setDownLoadFileType(String downLoadFileType) {
        this.downLoadFileType = downLoadFileType;
    }

    /**
     * 下载文件, 返回保存的文件; 失败时返回 null.
     */
    public File downLoadFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file name is joined as name + "." + type; an existing file with that name is
        // overwritten.
        File file = new File(dir, downLoadFileName + "." + downLoadFileType);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downLoadFileUrl).openConnection();
            // The connect and the read timeouts are 10 s each; the read timeout applies to each
            // wait for data, not to the whole download.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any answer other than 200 returns null before the folder is created or the file
            // opened, so nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download failed: " + conn.getResponseCode());
                return null;
            }
            // The folder is created only once the server has answered 200; the result is ignored
            // and a failure surfaces when the file is opened.
            dir.mkdirs();
            // try-with-resources closes both streams even when the copy throws, before the catch
            // below deletes the file.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB blocks until read returns -1 at the end of the stream.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file;
        } catch (IOException e) {
            Log.w(TAG, e);
            // Removes a partly written file, so a failed download never leaves a file behind.
            file.delete();
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 answer.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
