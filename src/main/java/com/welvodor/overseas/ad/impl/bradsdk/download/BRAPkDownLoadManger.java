package com.welvodor.overseas.ad.impl.bradsdk.download;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.impl.bradsdk.model.ApkInfo;

import java.io.File;

/**
 * 下载类广告的 APK 下载: keeps each download's progress in DownloadDBHelper so a stopped
 * download continues where it ended, and runs each download in its own DownLoadTask.
 */
public class BRAPkDownLoadManger {

    public static final String FILE_PATH = AdSdkInitializer.getInstance().getApplication()
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;

    private final DownloadDBHelper mHelper;
    private final OnApkDownloadListener mListener;

    public BRAPkDownLoadManger(DownloadDBHelper helper, OnApkDownloadListener listener) {
        this.mHelper = helper;
        this.mListener = listener;
    }

    /**
     * The stored record of a package; an empty ApkInfo when there is none.
     */
    public ApkInfo queryData(String packageName) {
        return mHelper.queryData(mHelper.getReadableDatabase(), packageName);
    }

    public void start(ApkInfo info) {
        if (info == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        info.setStop(false);
        if (mHelper.isExist(db, info)) {
            mHelper.updateData(db, info);
        } else {
            mHelper.insertData(db, info);
        }
        new DownLoadTask(info, mHelper, mListener).start();
    }
}
