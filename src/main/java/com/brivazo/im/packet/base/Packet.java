/*
 * Base for packet types. It pairs a request with a response whose class is Packet's type argument,
 * and drives their conversion through the encode and decode support helpers. Before each encode or
 * decode it rereads the subclass's PacketMode annotation to set the debug, encode-body and decode
 * switches. decode builds a fresh response by reflection and fills it from the stream. When
 * parsing fails or bytes are left over, it marks the packet illegal and drops the response.
 */
package com.brivazo.im.packet.base;

import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.codec.IMByteSendStream;
import com.brivazo.im.packet.exception.PacketProtocolException;
import com.brivazo.im.packet.support.PacketDecodeSupport;
import com.brivazo.im.packet.support.PacketEncodeSupport;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Packet<M extends Response> {
	private static final String TAG = "Packet";
	/**
	 * Request在这不具体做实例化，子类可自行处理
	 */
	protected Request mRequest;
	protected M mResponse;

	private PacketEncodeSupport mPacketEncodeSupport;
	private PacketDecodeSupport mPacketDecodeSupport;
	private String mPacketName;
	
	/**
	 * Starts true, and decode sets it false on a protocol error or on trailing bytes.
	 */
	protected boolean isLegalProtocol = true;
	protected boolean mNeedMonitor;
	
	private boolean isOpenPacketDebug = false; //是否输出打印开关
	private boolean isExecuteDecode = true; //decode开关
	private boolean isExecuteEncode = true; //encode开关
	
	public boolean isLegalProtocol() {
		return isLegalProtocol;
	}
	
	public boolean getNeedMonitor() {
		return mNeedMonitor;
	}

	public void setNeedMonitor(boolean mNeedMonitor) {
		this.mNeedMonitor = mNeedMonitor;
	}

	public M getResponse() {
		return mResponse;
	}

	public Request getRequest() {
		return mRequest;
	}

	public void setRequest(Request mRequest) {
		this.mRequest = mRequest;
	}

	/**
	 * 
	 * 方法描述的是：fill the request pkg to java bean obj to byte stream 
	 * @return IMByteSendStream
	 */
	public IMByteSendStream encode() {
		long start = System.currentTimeMillis();
		initPacketParams();
		PLog("=========================["+mPacketName+"]解析Encode开始=======================［isExecuteEncode："+isExecuteEncode);
		
		// The support helper is created once and then reused, with the current request swapped in
		// on each call.
		if(mPacketEncodeSupport == null) {
			mPacketEncodeSupport = new PacketEncodeSupport(mRequest);
		} else mPacketEncodeSupport.setRequest(mRequest);
		
		mPacketEncodeSupport.setHasEncodeBody(isExecuteEncode);
		// mRequest must be set before encode, because its runtime class drives the encoding.
		IMByteSendStream buffer = mPacketEncodeSupport.encode(mRequest.getClass());
		
		long end = System.currentTimeMillis();
		PLog("Encode总耗时:" + (end - start) + "ms");
		PLog("=========================["+mPacketName+"]解析Encode结束=======================");
		return buffer;
		
	}

	/**
	 * 
	 * 方法描述的是：get the response bytes stream to Java bean obj
	 * @param buffer
	 * void
	 */
	@SuppressWarnings({ "unchecked"})
	public void decode(IMByteRecStream buffer) {
		long start = System.currentTimeMillis();
		initPacketParams();
		PLog("=========================["+mPacketName+"]解析Decode开始=======================");
		try {
			// Each decode creates a new response object, so the result of an earlier decode is
			// never reused.
			mResponse = getResponseInstance();
			if(mPacketDecodeSupport == null) {
				mPacketDecodeSupport = new PacketDecodeSupport(mResponse);
			} else {
				mPacketDecodeSupport.setResponse(mResponse);
			}
			// With decoding switched off, the response stays an empty new instance.
			if(isExecuteDecode) {
				mPacketDecodeSupport.decode(mResponse, buffer);
				// Unread bytes mean the body did not match the expected layout, so the whole
				// response is rejected.
				if(buffer.available()>0) {
					isLegalProtocol = false;
					this.mResponse = null; 
				}
			}
			long end = System.currentTimeMillis();
			PLog("Decode总耗时:" + (end - start) + "ms");
			PLog("=========================["+mPacketName+"]解析Decode结束=======================");
		} catch(PacketProtocolException e) {
			e.printStackTrace();
			isLegalProtocol = false;
			this.mResponse = null;
			PLog("=========================["+mPacketName+"]解析Decode异常结束=======================[ exception msg:" + e.getMessage()+"]");
		}
	}

	// PACKET解析过程的日志输出，当前为空实现
	private void PLog(String log) {}

	/**
	 * 主要是控制些开关
	 */
	private void initPacketParams() {
		try {
			mPacketName =  this.getClass().getName();
			PacketMode tempMode = this.getClass().getAnnotation(PacketMode.class);
			// Without the annotation the switches keep their current values, which are false, true
			// and true on a fresh packet.
			if(tempMode != null) {
				isOpenPacketDebug =  tempMode.debug();
				isExecuteDecode = tempMode.openDecode();
				isExecuteEncode = tempMode.openEncode();
			}
		}  catch (IncompatibleClassChangeError e) {
			Logger.e(TAG, "Packet initPacketParams IncompatibleClassChangeError");
		}
		
	}
	/**
	 * 
	 * 方法描述的是：get the generice response class 
	 * @return M extends Response
	 */
	@SuppressWarnings("unchecked")
	public M getResponseInstance() {
		Type type = getClass().getGenericSuperclass();
		// For a class X extends Packet<R>, R is created through its no-arg constructor. A subclass
		// that does not extend Packet directly with a type argument, or a failed instantiation,
		// yields null.
		if (type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) type;
			Type[] typeArgs = pt.getActualTypeArguments();
			Class<M> target = (Class<M>) typeArgs[0];
			try {
				return target.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
