package com.brivazo.im.packet.base;

public class Response {
	protected Header mHeader;

	public Header getHeader() {
		return mHeader;
	}

	public void setHeader(Header mHeader) {
		this.mHeader = mHeader;
	}

	/**
	 * 方法描述的是：CHECK IF THE RESPONSE PKG IS NOT ERROR RESPONSE
	 * 
	 * @return boolean
	 */
	public boolean isCorrectResponse(int serviceId, int commandId) {
		// Returns false for any ids. A response counts as correct only where a subclass overrides
		// this method.
		return false;  //直接不验证,返回false
	}
	
	// 解析完成后的数据处理，供子类覆盖
	public void dealParseAfterData() {
	}
}
