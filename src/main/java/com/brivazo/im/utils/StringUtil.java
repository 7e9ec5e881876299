/*
 * Groups string helpers for the chat UI: hashing and random IDs, image-link size parsing,
 * byte-counted truncation, and building Spannable text. In that text, a matched URL becomes a
 * clickable URLSpan and emoticons are rendered through Emoparser. Message text flows from
 * parserTextMessageContent through getUrlFromText into getLinkCharSequence. Most helpers catch
 * their own exceptions and return null or a fallback instead of throwing.
 */
package com.brivazo.im.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.brivazo.im.R;
import com.brivazo.im.config.SysConstant;
import com.brivazo.im.ui.tools.BubbleImageHelper;
import com.brivazo.im.ui.tools.Emoparser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static final String TAG = StringUtil.class.getName();
    /**
     * Value that getRandomNum returns for an unsupported type.
     */
    private static final int tmpLongId = -1;

    /**
     * Null or empty input, or a digest failure, gives null; the string's bytes use the platform
     * default charset.
     */
    public static String getMd5(String value){
		String resultMd5 = null;
		if(value != null && value.length() > 0 ){
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				byte[] bytes = value.getBytes();
				messageDigest.update(bytes,0, bytes.length);
				
				// Signum 1 keeps the digest positive, so the number is formatted without a minus
				// sign.
				BigInteger i = new BigInteger(1,messageDigest.digest());
				
				resultMd5 = String.format(SysConstant.MD5_KEY,i);
			} catch (Exception e) {
			}
		}
		
		return resultMd5;
	}
	
	public static String getUUID(){
		String uuid = UUID.randomUUID().toString();
		return uuid;
	}
	
	public static String getRandomNum(int timeNumType){
		long timeNum= tmpLongId;
		// Type 16 gives 1 to 1000 and type 17 gives 50000 to 80000, both inclusive, since
		// Math.random stays below 1 and rounding reaches the top value; any other type gives "-1".
		switch (timeNumType) {
			case 16:
				timeNum = Math.round(999*Math.random()+1);
				break;
			case 17:
				timeNum = Math.round(50000+30000*Math.random());
				break;
			default:
			    break;
		} 
		return String.valueOf(timeNum);
	}
	
	/**
	 * 获取图片链接的小图
	 * @param imgLink
	 * @return
	 */
	public static String getSmallerImageLink(String imgLink){
		// Appends the size suffix to whatever link is given, without checking for an existing one.
		return imgLink+"_160x160.jpg";
	}
	
	
	/**
	 * 根据url获取图片的宽和高
	 * @param imgLink
	 * @return
	 */
	public static BubbleImageHelper.ImageAttr getImageAttrFromBaseUrl(String imgLink){
		BubbleImageHelper.ImageAttr imgAttr = null;
		try{
			// 链接形如 xxx_宽x高.jpg
			int startIndex = imgLink.lastIndexOf("_");
			// "a_300x200.jpg" gives "300x200.jpg", then "300x200", then width 300 and height 200.
			String startImgLink = imgLink.substring(startIndex+1);
			
			int endIndex = startImgLink.lastIndexOf(".");
			// With no "." this throws, and, like a non-numeric size, falls to the catch, which
			// logs the URL.
			String imgAttrLink = startImgLink.substring(0, endIndex);
			String []imgWH = imgAttrLink.split("x");
			
			if(imgWH.length == 2){
				imgAttr = new BubbleImageHelper.ImageAttr();
				imgAttr.setWidth(Float.valueOf(imgWH[0]));
				imgAttr.setHeight(Float.valueOf(imgWH[1]));
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			imgAttr = null;
			//记录服务端传来的图片属性不正确的情况
			StatisticsUtil.eventLog("getImageAttrFromBaseUrl exception,url = "+imgLink);
		}
		
		// Any failure, or a size without exactly two parts, falls back to BubbleImageHelper's
		// minimum size, so the result is never null.
		if(imgAttr == null){
			imgAttr = new BubbleImageHelper.ImageAttr();
			imgAttr.setWidth(BubbleImageHelper.MIN_WIDTH);
			imgAttr.setHeight(BubbleImageHelper.MIN_HEIGHT);
		}
		
		return imgAttr;
	}
	
	/**
	 * @param desc
	 * @return
	 * 设置为空文本
	 */
	public static String setEmptyText(String desc){
		if(desc == null){
			desc = "";
		}
		return desc;
	}
	
	
	
	/**
	 * @param url
	 * @return
	 * 给文本中链接url设置颜色
	 */
	public static SpannableString getSpannableStringForUrlColor(String url){
		SpannableString spanString = null;
		try{
			
			String hurl = CommonUtil.matchUrl(url);
			if(TextUtils.isEmpty(hurl)){
				spanString = new SpannableString(url);
			}else {
				// Only the first occurrence of the matched URL in the text gets the URLSpan; no
				// colour span is added here.
				int startIndex = url.indexOf(hurl);
				int endIndex = startIndex+hurl.length();
				spanString = new SpannableString(url);

				URLSpan urlSpan = new URLSpan(hurl);
				spanString.setSpan(urlSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}catch(Exception ex){
			spanString = new SpannableString(url);
		}
		
		return spanString;
	}
	
	/**
	 * @param url
	 * @return
	 * 链接
	 */
	public static SpannableString getLinkString(String url){
		SpannableString spanString = null;
		try{
			spanString = new SpannableString(url);
			// An empty string gets no span; otherwise the whole text links to itself.
			if(!TextUtils.isEmpty(url)){
				int startIndex = 0;
				int endIndex = url.length();
				URLSpan urlSpan = new URLSpan(url);
				spanString.setSpan(urlSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}catch(Exception ex){
			spanString = new SpannableString(url);
		}
		
		return spanString;
	}
	
	
	/**
	 * 按字节截取字符串
	 * @param orignal
	 * @param count
	 * @return
	 */
	public static String subString(String orignal, int count) { 
		String result = null; 
		try{
	                // The "Unicode" charset writes UTF-16 big-endian with a two-byte byte-order
	                // mark. Each character is therefore two bytes with its high byte at an even
	                // index, and scanning starts at index 2, past the mark.
	                byte[] bytes = orignal.getBytes("Unicode"); 
	                int n = 0; // 表示当前的字节数 
	                int i = 2; // 要截取的字节数，从第3个字节开始 
	                // A character with a zero high byte, such as ASCII, counts 1, and any other
	                // character counts 2.
	                for (; i < bytes.length && n < count; i++) { 
	                    // 奇数位置，如3、5、7等，为UCS2编码中两个字节的第二个字节 
	                    if (i % 2 == 1) { 
	                            n++; // 在UCS2第二个字节时n加1 
	                    } else { 
	                            // 当UCS2编码的第一个字节不等于0时，该UCS2字符为汉字，一个汉字算两个字节 
	                            if (bytes[i] != 0) { 
	                                    n++; 
	                            } 
	                    } 
	                } 
	                // 如果i为奇数时，处理成偶数 
	                if (i % 2 == 1) { 
	                        // 该UCS2字符是汉字时，去掉这个截一半的汉字 
	                        if (bytes[i - 1] != 0) { 
	                                i = i - 1; 
	                        // 该UCS2字符是字母或数字，则保留该字符 
	                        } else { 
	                                i = i + 1; 
	                        } 
	                } 
	                // "ab中" with count 3 ends the loop at i = 7 with 中's high byte counted; since
	                // that byte is non-zero, i drops to 6 and the result is "ab". Count 4 also
	                // counts the low byte and returns "ab中".
	                result = new String(bytes, 0, i, "Unicode"); 
		}catch(Exception ex){
			// The fallback cuts by characters, not bytes.
			result = orignal.substring(0, count);
		}
		
        return result;
	}
	
	
	
	/**
	 * Tries CommonUtil.matchUrl first and falls back to matchUri when nothing is found.
	 */
	public static String getUrlFromText(String url){
		String hurl = null;
		hurl = CommonUtil.matchUrl(url);
		if(TextUtils.isEmpty(hurl)){
			hurl = CommonUtil.matchUri(url);
		}
		return hurl;
	}
	/**
	 * @param messageContent
	 * @return
	 */
	public static CharSequence parserTextMessageContent(Context context,String messageContent,boolean isSelfMessage){
		// Returns null for empty text or any exception; otherwise the text is emoticon-parsed,
		// with link handling when a URL is found.
		CharSequence hcmsg = null;
	    try{
	        String url = null;
	        
	        url = getUrlFromText(messageContent);
	        if(!TextUtils.isEmpty(url)){
	            hcmsg = getLinkCharSequence(context, messageContent, url,isSelfMessage);
	        }else {
	            if(!TextUtils.isEmpty(messageContent)){
	                SpannableString spannableString = new SpannableString(messageContent);
	                hcmsg = Emoparser.getInstance(context).emoCharsequence(spannableString);
	            }
	        }
	    }catch(Exception ex){
	       
	    }      
       
        return hcmsg;
	}
	
	public static CharSequence getLinkCharSequence(Context context,String messageContent,String url,boolean isSelfMessage){
        CharSequence resultCharSequence = null;
        try{
            String tmpMessageContent = messageContent;
            // Matches the first "[&...&]" marker, taking the shortest span, such as "[&shop&]".
            String regex = "\\[&[\\w\\W]+?&\\]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(tmpMessageContent);
            String resultStr = null;
            if(matcher.find()){
                String tmpResultStr = matcher.group();
                resultStr = tmpResultStr.substring(2, tmpResultStr.length()-2);
                tmpMessageContent = tmpMessageContent.replace(tmpResultStr, resultStr).replace(url, "");
            }
            
            SpannableString spannableString = new SpannableString(tmpMessageContent);
            
            if(!TextUtils.isEmpty(resultStr)){
                // Only the first occurrence of the inner text gets the link and colour spans;
                // isSelfMessage picks the mine or other colour resource.
                int start = tmpMessageContent.indexOf(resultStr);
                int end = start + resultStr.length();
                URLSpan urlSpan = new URLSpan(url);
                spannableString.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(isSelfMessage){
                    ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.im_mine_text_link_color));
                    spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.im_other_text_link_color));
                    spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
            }
            
            resultCharSequence = Emoparser.getInstance(context).emoCharsequence(spannableString);

        }catch(Exception ex){
        }

        return resultCharSequence;
    }
	
	
	/**
	 * Adds a colour span to the given SpannableString in place and returns that same object. It
	 * returns null for a null string, a negative bound, or a setSpan failure such as a bound past
	 * the end.
	 */
	public static SpannableString setTextViewCharHilighted(SpannableString ss,int spanStart,int spanEnd,int hilightColor){
		if(ss == null){
			return null;
		}
		if(spanStart < 0 || spanEnd < 0){
			return null;
		}
		try{
			ForegroundColorSpan span = new ForegroundColorSpan(hilightColor);
			Spannable spannable = ss; 
	        spannable.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch(Exception ex){
			ss = null;
		}

        return ss;
	}
	
	
}
