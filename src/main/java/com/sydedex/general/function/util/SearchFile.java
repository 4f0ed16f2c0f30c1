/*
 * Searches a directory tree on a background thread for any file or directory whose name contains a
 * given substring, then reports the result to the observer. run() calls isHadFile(), which starts
 * the recursive searchFile() only when the root path exists; the isHadFile field carries the
 * result between them. The Handler is created with the object, so the callback runs on the
 * constructing thread, which needs a Looper.
 */
package com.sydedex.general.function.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sydedex.general.function.zip.ObserverSearchFileOver;

import java.io.File;

/**
 * 查找文件
 */
public class SearchFile implements Runnable {

    /**
     * Message codes that only need to differ from each other inside this handler.
     */
    private static final int EXIST = 23;// 已存在
    private static final int NO_EXIST = 24;// 不存在
    private ObserverSearchFileOver searchFileOver;// 查找文件完成后通知
    private String fileName = null;// 需要查找的文件名
    private String zipFilePath;//文件需要解压到的目的路径
    /**
     * Shared result of the recursive search: starts false and becomes true on the first match.
     */
    private boolean isHadFile = false;

    /**
     * @param zipDataDirPath 文件需要解压到的目的路径
     */
    public SearchFile(Context context, ObserverSearchFileOver fileOver, String zipDataDirPath, String fileName) {
        this.searchFileOver = fileOver;
        this.fileName = fileName;
        this.zipFilePath = zipDataDirPath;
    }

    /**
     * 接受到消息后处理
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIST:
                    if (searchFileOver != null)
                        searchFileOver.searchFileOver(true);
                    break;
                case NO_EXIST:
                    if (searchFileOver != null)
                        searchFileOver.searchFileOver(false);
                    break;
            }
        }
    };

    @Override
    public void run() {
        isHadFile();
        if (isHadFile) {
            mHandler.sendEmptyMessage(EXIST);
        } else {
            mHandler.sendEmptyMessage(NO_EXIST);
        }
    }

    /**
     * 是否有该文件
     *
     * @return
     */
    private boolean isHadFile() {
        File path = new File(zipFilePath);
        if (path.exists()) {
            searchFile(path);
        }
        return isHadFile;
    }

    /**
     * 递归方法查找
     *
     * @param f 要索引的目录
     */
    public void searchFile(File f) {
        // listFiles returns null when f is not a readable directory, and then this call leaves the
        // result unchanged.
        File[] fs = f.listFiles();
        if (fs != null) {
            for (File fi : fs) {
                if (!fi.isDirectory()) {
                    try {
                        // This is a substring test, so a fileName of "data" matches "mydata.db".
                        // The break only ends this directory's loop; the calling levels keep
                        // scanning, but the flag stays true.
                        if (fi.getName().indexOf(fileName) > -1) {
                            isHadFile = true;
                            break;
                        }
                    } catch (Exception e) {
                        isHadFile = false;
                    }
                } else {
                    // A directory is matched by its own name before the search goes down into it.
                    if (fi.getName().indexOf(fileName) > -1) {
                        isHadFile = true;
                        break;
                    }
                    searchFile(fi);
                }

            }
        }
    }
}
