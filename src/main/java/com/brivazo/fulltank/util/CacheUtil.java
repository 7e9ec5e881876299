/*
 * Maintains an age- and size-bounded file cache under a caller-supplied root directory. A shared,
 * synchronized, insertion-ordered map from absolute path to last-modified time gives the eviction
 * order: recordAllCachedFile rebuilds it from a directory walk and recordFile moves a path to the
 * end each time it is recorded. delLRUFile trims the earliest-recorded entries, first by file
 * count and then by total size on disk, while clearCache deletes files older than two days. Files
 * named with the LONG_SAVE prefix are never recorded, so count and size trimming skip them, though
 * age-based and whole-tree deletion still remove them.
 */
package com.brivazo.fulltank.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * cache工具类
 * 
 */
public class CacheUtil {

	public final static String LONG_SAVE = "longsave_"; //不需要删除的永久文件缓存

	/**
	 * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms; the cast makes the product long.
	 */
	private static long TIME_LIFE = (long) 1000 * 60 * 60 * 24 * 2; // 2天，cache的最大保存时间

	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes.
	 */
	private static long MAX_SIZE = (long) 1024 * 1024 * 4; // 4M，cache的最大空间

	private static int MAX_FILE_COUNT = 300; // 最大文件数量

	/**
	 * Iteration follows insertion order, so the first entries are the earliest recorded and are
	 * evicted first.
	 */
	private static Map<String,Long> mFileMap =Collections.synchronizedMap(new LinkedHashMap<String,Long>());// 存cache文件和访问时间
	
	
	/**
	 * 记录cache中所有的文件
	 */
	public static void recordAllCachedFile(File rootFile) {
		if(rootFile !=null && rootFile.exists()){
			// Clearing first drops entries for files that no longer exist before the walk records
			// what is there.
			mFileMap.clear();
			recordCachedFile(rootFile);
		}
	}

	private static void recordCachedFile(File rootFile) {
		if(rootFile ==null || !rootFile.exists()){
			return;
		}
		String[] fileNames = rootFile.list();
		for (int i = 0; i < fileNames.length; i++) {
			File f = new File(rootFile, fileNames[i]);
			// Only plain files are recorded; directories are walked into.
			if(f.isDirectory()){
				recordCachedFile(f);
			}else{
				recordFile(f);
			}
		}
	}

	/**
	 * 取cache目录的总大小
	 * 
	 * @return cache目录的大小
	 */
	public static long getAllCacheSize(File rootFile) {
		// Sums file lengths recursively; a null or missing root gives 0.
		return getFileLength(rootFile);
	}

	private static long getFileLength(File rootFile) {
		if(rootFile== null||!rootFile.exists()){
			return 0;
		}
		String[] fileNames = rootFile.list();
		long length=0;
		for (int i = 0; i < fileNames.length; i++) {
			File f = new File(rootFile, fileNames[i]);
			if(f.isDirectory()){
				length+=getFileLength(f);
			}else{
				length+=f.length();
			}
		}
		return length;
	}

	/**
	 * 清除单独某个cache
	 * 
	 * @param fileName
	 *            文件名
	 */
	public static void clearTheCache(String fileName,File rootFile) {
		File file = new File(rootFile,fileName);
		if(file.exists()){
			// Keyed by absolute path, matching how recordFile stores entries.
			mFileMap.remove(file.getAbsolutePath());
		}
		file.delete();
	}

	/**
	 * 清除全部cache
	 */
	public static void clearAllCache(File rootFile) {
		// A cutoff of 0 ms back means every file modified before now is deleted and subdirectories
		// are emptied and removed.
		clearAllFileInAFolderBefore(rootFile, 0);
		if(rootFile !=null && rootFile.exists()){
			rootFile.delete();
		}
	}

	/**
	 * 清除一定时间前的全部cache,如果删除后文件夹下没有文件，那么这个文件也删掉，回到初始状态
	 * 
	 * @param before
	 *            一段时间
	 */
	public static void clearAllCacheBefore(long before,File rootFile) {
		clearAllFileInAFolderBefore(rootFile, before);
		if (rootFile != null && rootFile.exists()) {
			// The root is removed only if it ended up empty, since File.delete does not remove a
			// non-empty directory.
			rootFile.delete();

		}
	}

	/**
	 * 递归删除全部子文件夹，不保存文件夹本身
	 * 
	 * @param fileOrDirectory 要删除的文件或文件夹
	 */
	public static void deleteFile(File fileOrDirectory) {
		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			if (files == null || files.length == 0) {
				fileOrDirectory.delete();
			} else {
				// Children go first so the directory is empty by the time it is deleted.
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				fileOrDirectory.delete();
			}
		}

	}

	/**
	 * Copies a folder with everything in it; files already at the destination are replaced.
	 */
	public static void copyFolder(String src, String dst) throws IOException {
		File from = new File(src);
		File to = new File(dst);
		if (from.isDirectory()) {
			// mkdirs creates the whole destination path; an existing file at the destination is
			// truncated by FileOutputStream.
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; names != null && i < names.length; i++) {
				copyFolder(new File(from, names[i]).getPath(), new File(to, names[i]).getPath());
			}
		} else if (from.isFile()) {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buf = new byte[8192];
					// read returns -1 at end of stream, which ends the loop.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	/**
	 * 清除一定时间前的全部cache,不删除文件夹
	 * 
	 * @param before
	 *            一段时间
	 */
	private static void clearAllFileInAFolderBefore(File rootFile, long before) {
		if(rootFile ==null || !rootFile.exists()){
			return;
		}
		// Example: before = 86,400,000 deletes files last modified more than one day ago.
		long beforeTime = Calendar.getInstance().getTimeInMillis() - before;
		String[] fileNames = rootFile.list();
		for (int i = 0; i < fileNames.length; i++) {
			File f = new File(rootFile, fileNames[i]);
			if(f.isDirectory()){
				clearAllFileInAFolderBefore(f, before);
				// The subdirectory delete fails quietly if newer files are left inside it.
				f.delete();// 递归清除子文件夹下的所有缓存文件
			}else{
				long time = f.lastModified();
				if (time < beforeTime) {
					f.delete();
				}	
			}
		}
	}

	/**
	 * 清除过期的cache
	 * 
	 */
	public static void clearCache(File rootFile) {
		if(rootFile ==null || !rootFile.exists()){
			return;
		}
		String[] files = rootFile.list();
		for (String fileName : files) {
			File file = new File(rootFile, fileName);
			if(file.isFile()){
				delFile(file);
			}else{
				clearCache(file);
			}
		}
	}

	/**
	 * 删除过期文件
	 * 
	 * @param rootFile
	 *            需要删除的文件
	 */
	public static void delFile(File rootFile) {
		if(rootFile !=null && rootFile.exists() && rootFile.isFile()){
			long intervalTime = System.currentTimeMillis()
					- rootFile.lastModified();
			// Only files strictly older than TIME_LIFE are removed, and their map entry goes with
			// them.
			if (intervalTime > TIME_LIFE) {
				mFileMap.remove(rootFile.getAbsolutePath());
				rootFile.delete();
			}
		}
	}
	
	
	/**
	 * 删除最旧的文件
	 * @param rootFile ->cache的文件夹
	 */
	public static void delLRUFile(File rootFile){
		int count=mFileMap.size();
		if(count >= MAX_FILE_COUNT){
			// Example: 305 recorded entries removes the earliest six, leaving 299.
			removeToMaxCount(count);
		}
		
		// Measured on disk, so unrecorded LONG_SAVE files count toward the limit even though they
		// are never deleted here.
		long size=getAllCacheSize(rootFile);
		  
		if(size > MAX_SIZE){
			removeToMaxSize(size);
		}
	}

	private static void removeToMaxCount(int count){
		Iterator<Map.Entry<String,Long>> iterator= mFileMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,Long> entry =iterator.next();
			File file=new File(entry.getKey());
			if(file !=null && file.exists() && file.isFile()){
				count--;
				file.delete();
				iterator.remove();
				if(count < MAX_FILE_COUNT){
					break;
				}
			}else{
				// An entry whose file is gone or is not a file is dropped from the map and
				// trimming goes on.
				iterator.remove();
				// Stale entries count toward the limit, so removing them can end trimming without
				// deleting any file.
				count--;
				if(count < MAX_FILE_COUNT){
					break;
				}
			}
		}	
	}
	
	private static void removeToMaxSize(long size){
		Iterator<Map.Entry<String,Long>> iterator= mFileMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,Long> entry =iterator.next();
			File file=new File(entry.getKey());
			if(file !=null && file.exists() && file.isFile()){
				// Example: size 5,000,000 with oldest files of 600,000 and 300,000 bytes gives
				// 4,400,000 (still over 4,194,304), then 4,100,000, and trimming stops.
				size = size - file.length();
				file.delete();
				iterator.remove();
				if(size < MAX_SIZE){
					break;
				}
			}else{
				// A stale entry is dropped without changing the running size.
				iterator.remove();
			}
		}
	}

	/**
	 * 记录一个文件,有LONG_SAVE 的文件不渗入记录
	 * @param file
	 */
	public static void recordFile(File file){
		if(mFileMap !=null && !file.getName().startsWith(LONG_SAVE)){
			// Removing before put moves the path to the end, because put on an existing key keeps
			// its old position in a LinkedHashMap.
			if(mFileMap.containsKey(file.getAbsolutePath())){
				mFileMap.remove(file.getAbsolutePath());
			}
			mFileMap.put(file.getAbsolutePath(), file.lastModified());
		}
	}
}
