/*
 * Extracts a ZIP archive into a directory on a background thread while a progress dialog counts
 * the entries. run() posts ZIP_START, empties the target directory, calls unZip(), then posts
 * ZIP_OVER. The handler shows the dialog, sets its progress from currentSize, and at the end
 * dismisses it and passes isUnZipOver to the observer. Setting zipTerminal from another thread
 * stops copying after the current buffer and ends the entry loop. Messages are handled on the
 * thread that built the object, which needs a Looper and is where the dialog is created.
 */
package com.sydedex.general.function.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydedex.general.function.file.FileManager;
import com.sydedex.general.function.zip.ObserverUnZipFileOver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipFile implements Runnable {

    private static final int ZIP_OVER = 45;// 解压缩成功
    protected static final int ZIP_START = 46;// 解压缩开始
    protected static final int UPDATE_PROGRESS = 47;// 更新进度条

    private ObserverUnZipFileOver unZipFileOver;// 解压缩完成后后通知
    private Context mContext;
    /**
     * Checked after each buffer write and after each entry; unZip clears it at the start of every
     * extraction.
     */
    public boolean zipTerminal = false;// 解压缩中止标志
    private String zipFilePath;//解压缩应用包文件路径
    private String zipDataFilePath;//解压缩应用包文件图源文件解压缩目录
    private boolean isUnZipOver = false;  //解压缩结果返回
    /**
     * Number of entries reached so far. The handler reads it later, so the progress shown can lag
     * behind the real count.
     */
    int currentSize = 0;

    private ProgressDialog zipProgressDialog;// 进度条

    public UnZipFile(ObserverUnZipFileOver fileOver, Context context, String zipFilePath, String zipDataFilePath) {
        this.mContext = context;
        this.unZipFileOver = fileOver;
        this.zipDataFilePath = zipDataFilePath;
        this.zipFilePath = zipFilePath;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZIP_OVER:// 解压缩结束
                    if (zipProgressDialog != null)
                        zipProgressDialog.dismiss();
                    if (unZipFileOver != null)
                        unZipFileOver.unZipFileOver(isUnZipOver);
                    break;
                case ZIP_START:// 解压开始
                    zipProgressDialog = getPD(mContext);
                    zipProgressDialog.show();
                    break;
                case UPDATE_PROGRESS:// 更新进度
                    zipProgressDialog.setProgress(currentSize);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void run() {
        // The message is only queued, so zipProgressDialog can still be null when unZip reaches
        // setMax, and in that case setMax is skipped.
        handler.sendEmptyMessage(ZIP_START);
        // 解压缩路径的目录为最新数据，这里先清空
        File zippedDir = new File(zipDataFilePath);
        Log.e("UnZipFile", "解压缩文件存放的目录：" + zipDataFilePath);
        // Emptying the target first means no files from an earlier extraction remain beside the
        // new ones.
        FileManager.deleteFile(zippedDir);
        unZip(zipFilePath, zipDataFilePath);
        handler.sendEmptyMessage(ZIP_OVER);
    }

    /**
     * 将ZIP文件解压到指定目录
     */

    public void unZip(String file, String path) {
        // The trailing slash makes path plus entry name form a child path: "out" and "a.txt"
        // become "out/a.txt", not "outa.txt".
        if (!path.endsWith("/"))
            path = path + "/";
        Log.e("UnZipFile", "==========path======" + path);
        Log.e("UnZipFile", "==========file======" + file);
        byte buf[] = new byte[1024];
        @SuppressWarnings("resource")
        InputStream is = null;
        OutputStream os = null;
        ZipFile zipFile = null;
        ZipEntry zipEntry = null;
        int len = 0;
        this.zipTerminal = false;// 清除中止标志
        currentSize = 0;
        try {
            zipFile = new ZipFile(new File(file));
            if (zipProgressDialog != null)
                zipProgressDialog.setMax(zipFile.size());
            Log.e("UnZipFile", "压缩文件的条目数：" + zipFile.size());
            // Canonical form with a trailing separator is used in the prefix check below. With
            // path "/d/x/", an entry "../y" resolves to "/d/y" and is skipped. The separator also
            // stops "/d/x2/f" from passing as a child of "/d/x".
            String destPath = new File(path).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // Counted before the skip check, so skipped entries still move the progress bar
                // forward.
                currentSize++;
                handler.sendEmptyMessage(UPDATE_PROGRESS);
                zipEntry = entries.nextElement();
                File loadFile = new File(path + zipEntry.getName());
                // 跳过会写到目标目录之外的条目
                if (!loadFile.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) { // 获取的是一个目录，在zipfile中这个目录也是zip文件，所以在不存在后创建这个目录
                    loadFile.mkdirs();
                } else {
                    // File entries can come before their directory entries, so the parent
                    // directories are created here when needed.
                    if (loadFile.getParentFile().exists() == false) { // 判断要写入的文件是否存在，不存在就创建文件所在的目录
                        loadFile.getParentFile().mkdirs();
                    }
                    os = new FileOutputStream(loadFile);
                    is = zipFile.getInputStream(zipEntry); // zipfile
                    // 根据条目获取输入流
                    while ((len = is.read(buf)) > 0 && !this.zipTerminal) { // 将文件输出到指定的目录下
                        os.write(buf, 0, len);
                    }
                    os.close();
                    is.close();
                }
                if (zipTerminal)
                    break;
            }
            // True only when every entry was processed without an abort. An IOException sets it
            // false instead.
            isUnZipOver = !zipTerminal;
        } catch (IOException e) {
            e.printStackTrace();
            isUnZipOver = false;
        } finally {
            // Closes any streams left open when an exception interrupted an entry. Errors while
            // closing are ignored.
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
                if (zipFile != null)
                    zipFile.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * 初始化显示进度条的dialog
     */
    private ProgressDialog getPD(Context activity) {
        // The horizontal style shows progress out of the maximum, which unZip sets to the number
        // of entries.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // 进度条样式
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 标题窗口标题
        progressDialog.setTitle("正在解压...");
        return progressDialog;
    }
}
