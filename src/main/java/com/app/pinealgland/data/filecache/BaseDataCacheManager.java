/*
 * The list and single-object methods both read and write getFileName() in the internal files
 * directory through Java object streams. Each method also remembers the last value it read or
 * wrote in a field, and a read that finds nothing to load can fall back on that value.
 */
package com.app.pinealgland.data.filecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Caches data by Java serialization to a file in the app's internal files directory, named by
 * getFileName(). Stored objects must be Serializable. The list and single-object methods share one
 * file, so a subclass should use only one form.
 */
public abstract class BaseDataCacheManager<T> {
    protected abstract String getFileName();

    public Context mContext;

    public BaseDataCacheManager(Context context) {
        mContext = context;
    }

    /**
     * The last list or object seen by this instance, returned by the getters when they have
     * nothing new to read.
     */
    private List<T> mListDatas;
    private T mModleDatas;

    public List<T> getDatas() {
        ObjectInputStream ois = null;
        try {
            File modelFile = new File(mContext.getFilesDir(),
                    getFileName());
            // When the file is missing, the method returns the list held from an earlier call,
            // which is null on a fresh instance.
            if (modelFile.exists()) {
                ois = new ObjectInputStream(new FileInputStream(modelFile));
                // The cast is unchecked, so a file holding some other type only fails later, when
                // elements are used.
                mListDatas = (List<T>) ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a corrupt file or a class that no longer matches, returns null
            // rather than the remembered list.
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mListDatas;
    }

    public void setDatas(List<T> listData) {
        this.mListDatas = listData;
        // FileOutputStream truncates any existing file, and try-with-resources closes the streams
        // even when writing throws.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
                new File(mContext.getFilesDir(),
                        getFileName())))) {
            oos.writeObject(mListDatas);
            oos.flush();
        } catch (Exception e) {
            // Failures are only logged; the field was set first, so this instance still returns
            // the new value while the file may hold nothing usable.
            e.printStackTrace();
        }
    }

    public T getDatasByOj() {
        ObjectInputStream ois = null;
        try {
            // Unlike getDatas there is no existence check: a missing file throws, the exception is
            // logged, and the previous mModleDatas is returned.
            ois = new ObjectInputStream(new FileInputStream(
                    new File(mContext.getFilesDir(),
                            getFileName())));
            mModleDatas = (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mModleDatas;
    }

    /**
     * A List argument picks the list overload, since List<T> is more specific than the unbounded
     * T.
     */
    public void setDatas(T modleData) {
        this.mModleDatas = modleData;
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
                new File(mContext.getFilesDir(),
                        getFileName())))) {
            oos.writeObject(mModleDatas);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
