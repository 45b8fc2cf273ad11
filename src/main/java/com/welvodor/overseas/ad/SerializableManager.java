/*
 * Persists one Serializable object in a file in app-private storage using Java object streams.
 * saveSerializable writes on the IO executor from ThreadPoolUtils, readSerializable reads on the
 * calling thread, and removeSerializable deletes the file. Failures are printed and swallowed: a
 * failed read returns null, and the other two return normally. Because the save is asynchronous, a
 * read right after it may find the previous file or none.
 */
package com.welvodor.overseas.ad;

import android.content.Context;

import com.welvodor.overseas.ad.thread.ThreadPoolUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableManager {
    /**
     * 读取序列化文件
     * @param context the context
     * @param fileName the fileName
     * @param <T> the <T>
     * @return 读取到的对象，失败时为null
     */
    public static <T extends Serializable> T readSerializable(Context context, String fileName) {
        Serializable object = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // Any failure lands in the Throwable catch and leaves object null, including a missing
            // file, an unknown class or a corrupt stream.
            object = (Serializable) ois.readObject();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if(ois!=null){
                    ois.close();
                }
                if(fis!=null){
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The cast is unchecked. If the stored object is not a T, the ClassCastException surfaces
        // at the caller's assignment, not here.
        return (T) object;
    }


    public static void removeSerializable(Context context, String fileName) {
        try {
            // deleteFile returns false for a missing name rather than throwing, so removing an
            // absent file does nothing.
            context.deleteFile(fileName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存序列化文件
     * @param object the object
     * @param context the context
     * @param fileName the fileName
     * @param <T> the <T>
     */
    public static <T extends Serializable> void saveSerializable(Context context, T object, String fileName) {
        // The object is serialized when the task runs, not when this method is called. Changes
        // made to it after this call returns may still be written.
        ThreadPoolUtils.getInstance().getIOExecuter().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(object);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(fos!=null){
                            fos.close();
                        }
                        if(oos!=null){
                            oos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
