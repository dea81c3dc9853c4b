/*
 * Reads the export directory and the download base URL from settings, and creates the directory
 * whenever its path is requested.
 */
package core.utils;

import java.io.File;

/**
 * 导出文件的存放目录与下载地址
 */
public class DownLoadPath {

	public static String getFileDownPath() {
		String path = PropertiesUtil.getPropByKey("file_down_path");
		new File(path).mkdirs();
		return path;
	}

	public static String getFileDownURL() {
		return PropertiesUtil.getPropByKey("file_down_url");
	}
}
