/*
 * Deletes a file by path; a null path is ignored and the result of delete is discarded.
 */
package com.u6u.client.bargain.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/** 删除文件，路径为空或文件不存在时不做处理 */
	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
