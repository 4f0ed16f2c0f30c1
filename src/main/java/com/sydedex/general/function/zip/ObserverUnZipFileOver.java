package com.sydedex.general.function.zip;

/**
 * Callback that receives whether extraction finished without an abort or I/O error.
 */
public interface ObserverUnZipFileOver {
    void unZipFileOver(boolean result);// 解压缩完成通知
}
