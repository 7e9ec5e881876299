/*
 * Verifies one extracted file by decrypting the stored md5 field with an RSA public key and
 * comparing the result with the file's actual MD5 hash. file and md5 must be filled in before the
 * check is called.
 */
package com.brivazo.webcontainer4android.core.entity;

import android.content.Context;

import com.brivazo.webcontainer4android.core.manager.CacheManager;
import com.brivazo.webcontainer4android.core.util.MD5Util;
import com.brivazo.webcontainer4android.core.util.RsaUtil;

import java.io.File;

import org.apache.cordova.LOG;

/**
 * 签名文件检验
 */
public class WebFileCert {

	private static final String TAG = "WebFileCert";
	public String file = "";
	public String md5 = "";

	/**
	 * 校验文件的签名
	 * 
	 * @param publicStr
	 *            指定的公钥
	 * @param folderName
	 *            文件夹名字
	 * @return 校验是否通过
	 */
	public boolean isTheFileRight(String publicStr, String folderName, Context mContext) {
		String encryptStr = "";// 解密串
		boolean isTrue = true;// 返回值
		try {
			// 解密出来的串
			if (publicStr != null && !publicStr.equals("")) {
				encryptStr = RsaUtil.decryptByPublic(publicStr, md5);// 如果指定了公钥，则使用指定公钥
			} else {
				encryptStr = RsaUtil.decryptByPublic(md5);// 没有指定公钥，那么使用默认公钥
			}

			// The path is built as the tmp cache dir, then folderName, then file, so both must be
			// relative: folder "m1" and file "js/a.js" give tmpdir/m1/js/a.js.
			File certfile = new File(CacheManager.getInstance(mContext).getTmpCacheDir().getPath() + "/"
					+ folderName + "/" + file);

			LOG.d(TAG, certfile.getPath() + ";folderName is " + folderName + "; path is" + file);

			String fileMD5 = MD5Util.getFileMD5String(certfile);
			// Exact string equality, so the decrypted text must match MD5Util's output character
			// for character.
			isTrue = fileMD5.equals(encryptStr);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage(), e);
			isTrue = false;
		}
		return isTrue;
	}
}
