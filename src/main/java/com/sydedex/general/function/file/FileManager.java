package com.sydedex.general.function.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>文件操作</p>
 */
public class FileManager {
	/**
	 * <p>写文件</p>
	 * @param path 文件路径
	 * @param data 写入的数据
	 * @param append 是否追加到文件末尾
	 */
	public static void writeFileData(String path, String data, boolean append) throws IOException {
		// The stream is opened before try, so a constructor failure leaves nothing to close.
		FileOutputStream fos = new FileOutputStream(path, append);
		try {
			fos.write(data.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	/**
	 * <p>删除文件，是目录时连同其下所有文件</p>
	 * @param file 文件或目录
	 */
	public static void deleteFile(File file) {
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because delete fails on a non-empty directory.
		File[] fs = file.listFiles();
		if (fs != null) {
			for (File f : fs)
				deleteFile(f);
		}
		file.delete();
	}
}
