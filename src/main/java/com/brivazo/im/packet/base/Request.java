/*
 * Request base that owns a header and creates it lazily, so buildHeader can be called on a fresh
 * request before any setHeader.
 */
package com.brivazo.im.packet.base;

public class Request {
    private Header mHeader;

    
    public Header getHeader() {
        return mHeader;
    }

    public void setHeader(Header header) {
        this.mHeader = header;
    }

    /**
     * 
     * 方法描述的是：buildHeader
     * void
     */
    public void buildHeader(int serviceId, int commandId){
    	if(mHeader == null) {
    		mHeader = new Header();
    	}
    	mHeader.buildHeader(serviceId, commandId);
    }
}
