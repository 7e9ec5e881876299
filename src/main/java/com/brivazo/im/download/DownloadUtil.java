/*
 * Prepares a local target path for a multi-threaded download and hands it to DownloadThread: each
 * overload creates the directory if it is missing, joins dir and fileName with the platform
 * separator, and starts the thread without waiting for it.
 */
package com.brivazo.im.download;

import android.os.Handler;

import java.io.File;

/**
 * @Description:多线程下载工具
 */
public class DownloadUtil {
	
	/**
	 * @param downloadUrl:下载的URL
	 * @param downloadTN:下载的线程数
	 * @param dir:保存到本地的目录
	 * @param fileName:保存到本地目录的文件名（含扩展名）
	 */
	public static void download(String downloadUrl,int downloadTN,String dir,String fileName){
		
		File file = new File(dir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		String filePath = dir + File.separator + fileName;
		// No handler is passed, so DownloadThread sends no total size, progress, finish or failure
		// messages for this download.
		new DownloadThread(downloadUrl, downloadTN, filePath).start();
	}
	
	/**
	 * 
	 * @param downloadUrl:下载的URL
	 * @param downloadTN:下载的线程数
	 * @param dir:保存到本地的目录
	 * @param fileName:保存到本地目录的文件名（含扩展名）
	 * @param handler:用于回传下载状态信息
	 */
	public static void download(String downloadUrl,int downloadTN,String dir,String fileName,Handler handler){
		
		File file = new File(dir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		String filePath = dir + File.separator + fileName;
		new DownloadThread(downloadUrl, downloadTN, filePath, handler).start();
	}
}
