package com.brivazo.im.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * @Description: 多线程下载工具-下载线程类
 */
public class DownloadThread extends Thread {

	// 线程数
	private int threadNum = 5;

	private String urlStr;
	private Handler handler = null;
	private String fileName;
	private int downloadSizeMore;
	private int blockSize;

	// 常量
	private static final int HANDLER_TOTAL_SIZE = 0;
	private static final int HANDLER_CURRENT_SIZE = 1;
	private static final int HANDLER_DOWNLOAD_FINISH = 2;
	private static final int HANDLER_DOWNLOAD_FAILED = 3;

	public DownloadThread(String urlStr, int threadNum, String fileName) {
		this.urlStr = urlStr;
		this.threadNum = threadNum;
		this.fileName = fileName;
	}

	public DownloadThread(String urlStr, int threadNum, String fileName,
			Handler handler) {
		this.urlStr = urlStr;
		this.threadNum = threadNum;
		this.fileName = fileName;
		this.handler = handler;
	}

	/**
	 * Splits the file into threadNum ranges of fileSize / threadNum bytes each, the last range also
	 * taking the remainder. For example, 1003 bytes over 5 threads gives blockSize 200, ranges
	 * 0-199 up to 800-1002, and downloadSizeMore 3. A negative threadNum throws on the array below,
	 * before the try, so no failure message is
	 * sent.
	 */
	@Override
	public void run() {
		FileDownloadThread[] fds = new FileDownloadThread[threadNum];
		try {
			// getContentLength returns -1 when the server gives no length, and that is reported
			// as a failure. A threadNum of zero throws here on the division and is
			// reported as a failure.
			URL url = new URL(urlStr);
			// 获取连接对象
			URLConnection conn = url.openConnection();
			// 获取文件大小
			int fileSize = conn.getContentLength();
			if (fileSize < 0) {
				sendFailedMsg();
				return;
			}
			// 把文件总大小数据传递给Handler
			sendTotalSizeMsg(fileSize);
			// 每一个线程需要下载大小
			blockSize = fileSize / threadNum;
			// 平均分配后剩余的大小
			downloadSizeMore = (fileSize % threadNum);
			// 占位文件
			File file = new File(fileName);
			for (int i = 0; i < threadNum; i++) {
				// 开启线程进行下载
				FileDownloadThread fdt = new FileDownloadThread(url, file,
						blockSize * i, (i == threadNum - 1) ? fileSize - 1 : (i + 1) * blockSize - 1);
				fdt.setName("FileDownloadThread" + i);
				fdt.start();
				fds[i] = fdt;
			}

			// 是否下载完成
			boolean finished = false; 
			// Polls once a second. finished becomes true only when the file exists, and any part
			// thread still running sets it back to false.
			while (!finished) {
				int downloadedSize = 0;
				
				if (file.exists()) {
					finished = true;
				}

				for (int i = 0; i < fds.length; i++) {
					downloadedSize += fds[i].getDownloadSize();
					
					if (!fds[i].isFinished()) {
						finished = false;
					}
					if (fds[i].isFailed()) {
						sendFailedMsg();
						return;
					}
					
				}

				sendCurrentSizeMsg(downloadedSize);
				sleep(1 * 1000);
			}
			sendFinishMsg();
		} catch (Exception e) {
			e.printStackTrace();
			sendFailedMsg();
		} catch (Error e) {
			e.printStackTrace();
			sendFailedMsg();
		}
	}

	/**
	 *  发送文件总大小
	 * @param fileSize
	 */
	private void sendTotalSizeMsg(int fileSize) {
		// With the three-argument constructor the handler is null, and every status message is
		// dropped.
		if(handler != null){
			Message msg = new Message();
			msg.what = HANDLER_TOTAL_SIZE;
			msg.arg1 = fileSize;
			handler.sendMessage(msg);
		}
	}

	/**
	 *  发送当前下载的文件大小
	 * @param currentSize
	 */
	private void sendCurrentSizeMsg(int currentSize) {
		if(handler != null){
			Message msg = new Message();
			msg.what = HANDLER_CURRENT_SIZE;
			msg.arg1 = currentSize;
			handler.sendMessage(msg);
		}
	}

	/**
	 *  发送下载文件完成的消息
	 */
	private void sendFinishMsg() {
		if(handler != null){
			Message msg = new Message();
			msg.what = HANDLER_DOWNLOAD_FINISH;
			msg.obj = fileName;
			handler.sendMessage(msg);
		}
	}

	/**
	 *  发送下载文件失败的消息
	 */
	private void sendFailedMsg() {
		if(handler != null){
			Message msg = new Message();
			msg.what = HANDLER_DOWNLOAD_FAILED;
			handler.sendMessage(msg);
		}
	}

}
