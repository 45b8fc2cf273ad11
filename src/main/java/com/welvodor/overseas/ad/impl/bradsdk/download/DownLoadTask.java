/*
 * Downloads an APK on a worker thread, resuming from a saved byte offset, and reports each state
 * change to a listener on the main thread. run first calls getLength, which sends one request to
 * learn the file size. It then sends a second request with a Range header that starts at the saved
 * progress, and writes the body into the file from that offset. The shared ApkInfo gets the new
 * progress after every chunk. When ApkInfo reports a stop, or when the body ends, the progress is
 * saved through DownloadDBHelper before the pause or finish signal is posted.
 */
package com.welvodor.overseas.ad.impl.bradsdk.download;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.impl.bradsdk.model.ApkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于下载任务的线程
 */

public class DownLoadTask extends Thread {

    private ApkInfo info;//下载文件的信息封装类
    private DownloadDBHelper helper;//缓存下载进度，不能每次都重新下载
    private SQLiteDatabase db;
    /**
     * Starts at zero, and run adds the saved offset to it, so it holds an absolute byte position
     * in the file rather than only the bytes read in this run.
     */
    private int finished = 0;//下载进度
    private OnApkDownloadListener listener;//下载的回调接口

    private static final int DOWNLOAD_IDLE = 17;
    private static final int DOWNLOAD_START = 18;
    private static final int DOWNLOAD_CONTINUE = 19;
    private static final int DOWNLOAD_FINISH = 20;
    private static final int DOWNLOAD_PAUSE = 21;
    private static final int UPDATE_PROGRESS = 22;
    private static final int DOWNLOAD_FAIL = 23;

    /**
     * Marks the info as downloading as soon as the task is built, before start() runs. It also
     * opens the database handle that run later passes to updateData.
     */
    public DownLoadTask(ApkInfo info, DownloadDBHelper helper, OnApkDownloadListener listener) {
        this.info = info;
        this.helper = helper;
        db = helper.getReadableDatabase();
        this.listener = listener;
        info.setDownLoading(true);
    }

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread even though run
     * posts from the worker thread. When the listener is null, each message does nothing.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_IDLE:
                    if (listener != null) {
                        listener.downloadIdle();
                    }
                    break;
                case DOWNLOAD_START:
                    if (listener != null) {
                        listener.downloadStart();
                    }
                    break;
                case DOWNLOAD_CONTINUE:
                    if (listener != null) {
                        listener.downloadContinue();
                    }
                    break;
                case DOWNLOAD_FINISH:
                    if (listener != null) {
                        listener.downloadFinish(info);
                    }
                    break;
                case DOWNLOAD_PAUSE:
                    if (listener != null) {
                        listener.downloadPause();
                    }
                    break;
                // arg1 carries the total length and arg2 the finished byte count, as run sets them
                // in the progress message.
                case UPDATE_PROGRESS:
                    if (listener != null) {
                        listener.updateProgress(msg.arg1, msg.arg2);
                    }
                    break;
                case DOWNLOAD_FAIL:
                    if (listener != null) {
                        listener.downloadFail();
                    }
                    break;
            }
        }
    };

    /**
     * 访问网络获取文件大小
     */
    private void getLength() {
        HttpURLConnection conn = null;
        try {
            //获取下载地址，创建url对象
            URL url = new URL(info.getDownloadUrl());
            //打开网络连接
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            //设置网络的连接超时时间
            conn.setConnectTimeout(3000);
            // Stays -1 unless the server answers 200. Any other status, or a missing
            // Content-Length, returns early and leaves the info's length unchanged.
            int len = -1;
            //获得相应码
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //在这一步获得文档的大小
                len = conn.getContentLength();
            }
            // 文档大小判断
            if (len <= 0) {
                return;
            }
            // 创建文件夹
            File dir = new File(BRAPkDownLoadManger.FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 将文件大小缓存起来，用终止下载之后重新开始
            info.setLength(len);
        } catch (Exception e) {
            // Failures are only logged. run still goes on and sends its own request.
            e.printStackTrace();
        } finally {
            if (null != conn) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void sendSingle(int what) {
        Message message = Message.obtain();
        message.what = what;
        mHandler.sendMessage(message);
    }

    /**
     * Same as the one-argument form, but also carries an integer in arg2 for the callback.
     */
    private void sendSingle(int arg2, int what) {
        Message message = Message.obtain();
        message.what = what;
        message.arg2 = arg2;
        mHandler.sendMessage(message);
    }

    @Override
    public void run() {
        // 获取文件大小
        getLength();
        // Declared outside the try so that the finally block closes both on every exit, including
        // the early return on pause.
        HttpURLConnection conn = null;
        RandomAccessFile mStream = null;
        try {
            //通知回调已经准备就绪
            sendSingle(DOWNLOAD_IDLE);
            //获取下载地址，创建url对象
            String urlPath = this.info.getDownloadUrl();
            URL url = new URL(urlPath);
            //打开网络连接
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            //设置网络的连接超时时间
            conn.setConnectTimeout(3000);

            //设置本次http请求所请求的数据位置
            int start = this.info.getFinishedProgress();

            // 获取和刷新开始状态
            if (start > 0) {
                sendSingle(DOWNLOAD_CONTINUE);
            } else {
                sendSingle(DOWNLOAD_START);
            }
            // With 1000 bytes saved and a length of 52000, the header reads bytes=1000-52000. With
            // an unknown length it reads bytes=1000-, which asks for everything from the offset
            // on.
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (this.info.getLength() > 0 ? String.valueOf(this.info.getLength()) : ""));

            //建立一个文件
            File file = new File(AdSdkInitializer.getInstance().getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), this.info.getFileName());
            // Mode "rwd" creates the file if it is missing and writes content synchronously to
            // storage, so a resumed download continues in the same file.
            mStream = new RandomAccessFile(file, "rwd");

            //把指针移动到指定位置，找到位置接着写入
            mStream.seek(start);
            //累加已完成的进度
            finished += this.info.getFinishedProgress();
            //获得相应码
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                //得到网络输入流
                InputStream is = conn.getInputStream();
                //设置每次读取到的数据量
                byte[] buffer = new byte[1024 << 2];
                //定义一个变量记录每次读取的字节数
                int len;
                //开始循环读取
                while ((len = is.read(buffer)) != -1) {
                    //写入文件中
                    mStream.write(buffer, 0, len);
                    //累加下载进度
                    finished += len;
                    //记录下载到的位置，方便取消下载之后继续下载
                    this.info.setFinishedProgress(finished);
                    // 刷新进度条
                    Message message = Message.obtain();
                    // One message is sent per read of up to 4096 bytes, so a 1 MB body gives about
                    // 256 progress callbacks.
                    message.what = UPDATE_PROGRESS;
                    message.arg1 = this.info.getLength();
                    message.arg2 = this.info.getFinishedProgress();
                    mHandler.sendMessage(message);

                    //暂停时把文件进度写入数据库中
                    if (this.info.isStop()) {
                        // The stop flag is checked only after a chunk is written, so a pause keeps
                        // every byte read and saves that offset. The return skips the finish
                        // signal, while finally still closes the stream and the connection.
                        this.info.setDownLoading(false);
                        this.helper.updateData(db, this.info);
                        //跳出循环
                        sendSingle(DOWNLOAD_PAUSE);
                        return;
                    }
                }
                //设置成空闲状态
                this.info.setDownLoading(false);
                this.helper.updateData(db, this.info);
                sendSingle(DOWNLOAD_FINISH);
            } else {
                // Any status other than 206 counts as a failure, including a plain 200 answer to
                // the Range request.
                sendSingle(DOWNLOAD_FAIL);
            }
        } catch (Exception e) {
            // Any exception, from a bad URL to a write error, posts the failure signal without
            // updating the saved progress in the database.
            sendSingle(DOWNLOAD_FAIL);
            e.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
            if (mStream != null) {
                try {
                    mStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
