/*
 * Stores the download state of each APK in one SQLite table keyed by package name, so a stopped
 * download can resume with its file name, URL, total length and finished bytes. Callers pass in
 * the database handle on each call. Before writing, updateData and insertData run checkApkInfo and
 * skip any record that lacks a package name, file name or URL. Reads rebuild ApkInfo objects from
 * the rows. updateData only changes rows that an earlier insertData created.
 */
package com.welvodor.overseas.ad.impl.bradsdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvodor.overseas.ad.impl.bradsdk.model.ApkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储下载信息的帮助类
 * 注意：必须先执行下载的查询，发现没有，再进行插入操作覆盖。如果直接执行覆盖操作insert，
 * 无论是否存在，都会插入一条新数据。
 */

public class DownloadDBHelper extends SQLiteOpenHelper {


    /**
     * Table name used by every query, update, insert and delete below.
     */
    public static String TABLE = "br_download_table";


    public DownloadDBHelper(Context context) {
        // Opens the database file br_download.db at schema version 3. onUpgrade does nothing, so
        // raising the version leaves the existing table as it is.
        super(context, "br_download.db", null, 3);
    }


        /**
         * Returns true when the record cannot be stored: the info itself, or its package name,
         * file name or download URL, is null. Length and progress are ints and are not checked.
         * Callers return early on true.
         */
        private boolean checkApkInfo(ApkInfo info){
        if (info == null || info.getPackageName() == null || info.getFileName() == null || info.getDownloadUrl() == null ) {
            return true;
        } else {
            return false;
        }
    }

    public void resetData(SQLiteDatabase db, String pkName){
    }

    /**
     * Removes every row with the given package name. The query before the delete only decides
     * whether the delete runs, and any exception is dropped without logging.
     */
    public void deleteData(SQLiteDatabase db, String pkName){
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, "packageName = ?",
                    new String[] {pkName}, null, null, null, null);
            if (null != cursor){
                db.delete(TABLE, "packageName = ?",
                        new String[] {pkName});
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Overwrites file name, URL, length and progress on every row that matches the package name.
     * If no row matches, nothing is written and no row is added, so a new download must go through
     * insertData first.
     */
    public void updateData(SQLiteDatabase db, ApkInfo info){
            if(checkApkInfo(info)){
                return;
            }

        ContentValues values = new ContentValues();
        values.put("fileName", info.getFileName());
        values.put("downloadUrl", info.getDownloadUrl());
        values.put("length", info.getLength());
        values.put("finishedProgress", info.getFinishedProgress());

        db.update(TABLE, values, "packageName = ?",
                new String[] {info.getPackageName()});

    }

    /**
     * Adds a new row even when one for the package already exists, which is why callers check
     * isExist first.
     */
    public void insertData(SQLiteDatabase db, ApkInfo info){

            if(checkApkInfo(info)){
                return;
            }
        ContentValues values = new ContentValues();
        values.put("fileName", info.getFileName());
        values.put("downloadUrl", info.getDownloadUrl());
        values.put("length", info.getLength());
        values.put("finishedProgress", info.getFinishedProgress());
        values.put("packageName", info.getPackageName());
        db.insert(TABLE, null, values);
    }

    /**
     * Never returns null: a null name or no matching row gives a blank ApkInfo. If several rows
     * share the name, each pass of the loop overwrites the fields, so the last row read wins.
     */
    public ApkInfo queryData(SQLiteDatabase db, String pkName){
        ApkInfo app = new ApkInfo();

        if (pkName == null){
            return app;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, "packageName = ?",
                    new String[] {pkName}, null, null, null, null);

            if (null != cursor){

                while (cursor.moveToNext()) {

                    String fileName = cursor.getString(cursor
                            .getColumnIndex("fileName"));

                    String downloadUrl = cursor.getString(cursor
                            .getColumnIndex("downloadUrl"));
                    int length = cursor.getInt(cursor
                           .getColumnIndex("length"));

                    int finishedProgress = cursor.getInt(cursor
                            .getColumnIndex("finishedProgress"));

                    String  packageName = cursor.getString(cursor
                            .getColumnIndex("packageName"));




                    // Clears the stop flag, so a record read back here starts as not paused.
                    app.setStop(false);
                    app.setFileName(fileName);
                    app.setDownloadUrl(downloadUrl);
                    app.setPackageName(packageName);
                    app.setLength(length);
                    app.setFinishedProgress(finishedProgress);
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return app;
    }

    /**
     * True when at least one row has this package name. Invalid info or a query error gives false.
     */
    public boolean isExist(SQLiteDatabase db, ApkInfo apkInfo){

        if(checkApkInfo(apkInfo)){
        return false;
     }

        if(apkInfo.getPackageName() == null){
            return false;
        }
        Cursor cursor = null;
        try {
            boolean isExist = false;
            cursor = db.query(TABLE, null, "packageName = ?",
                    new String[] {apkInfo.getPackageName()}, null, null, null, null);

            if(cursor.moveToNext()){
                isExist = true;
            }
            cursor.close();

            return isExist;
        } catch (Exception e) {
            e.printStackTrace();

            return false;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns one ApkInfo per row, duplicates included, and an empty list when there are no rows
     * or an error occurs. Unlike queryData, it leaves the stop flag as the ApkInfo constructor
     * sets it.
     */
    public List<ApkInfo> queryAllData(SQLiteDatabase db){
        List<ApkInfo> mAppList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, null, null, null, null, null, null);

            if (null != cursor){

                while (cursor.moveToNext()) {
                    ApkInfo app = new ApkInfo();
                    String fileName = cursor.getString(cursor
                            .getColumnIndex("fileName"));

                    String downloadUrl = cursor.getString(cursor
                            .getColumnIndex("downloadUrl"));

                    String  packageName = cursor.getString(cursor
                            .getColumnIndex("packageName"));

                    int length = cursor.getInt(cursor
                            .getColumnIndex("length"));

                    int finishedProgress = cursor.getInt(cursor
                            .getColumnIndex("finishedProgress"));

                    app.setFileName(fileName);
                    app.setDownloadUrl(downloadUrl);
                    app.setPackageName(packageName);
                    app.setLength(length);
                    app.setFinishedProgress(finishedProgress);
                    mAppList.add(app);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mAppList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint on packageName, so duplicate rows are
        // possible. Every lookup above matches that column by plain equality.
        db.execSQL("create table br_download_table(" +
                        "packageName varchar" +
                        ",fileName varchar" +
                        ",downloadUrl varchar" +
                        ",length integer" +
                        ",finishedProgress integer" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
