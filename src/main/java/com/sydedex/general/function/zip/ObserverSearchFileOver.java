/*
 * Callback that receives whether the search found a matching name.
 */
package com.sydedex.general.function.zip;

public interface ObserverSearchFileOver {
    void searchFileOver(boolean isHadDataDir);// 查找文件完成通知
}
