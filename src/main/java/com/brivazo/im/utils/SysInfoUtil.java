/*
 * Returns the default locale's language code, or "zh" if reading it throws.
 */
package com.brivazo.im.utils;

import java.util.Locale;

public class SysInfoUtil {

	//获取当前设置的默认语言
	public static String getLoacalLanguage() {
        String language = "zh";
        try{
            language = Locale.getDefault().getLanguage();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return language;

    }
}
