/*
 * Reports whether the volume holding external storage has at least length bytes available to apps;
 * an exact match counts as enough.
 */
package com.sydedex.general.function.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 工具类
 */
public class Utils {

	/**
	 * 外部存储是否还有 length 字节的空间
	 */
	public static boolean scan(long length) {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return sf.getAvailableBytes() >= length;
	}
}
