/*
 * Holds the fixed 36-byte header of a protocol packet and converts it to and from byte streams.
 * encode writes the fields in one fixed order and decode reads them back in that same order, so
 * the two must change together. buildHeader fills the fields a fresh request needs. It leaves
 * length, the server numbers, client handle, user id and server timestamp for other code to set.
 */
package com.brivazo.im.packet.base;

import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.codec.IMByteSendStream;
import com.brivazo.im.utils.SequenceNumberMaker;

public class Header {
	private static final String TAG = "Header";

    private int length;// int( 4)   bytes
    private short version;// short (2)
    private short flag;// short(   2)
    /**
     * Kept as an int but sent as a 2-byte short, because encode casts it, so only the low 16 bits
     * reach the stream.
     */
    private int serviceId;//int(     2)
    /**
     * The same 16-bit narrowing as serviceId applies when encoding.
     */
    private int commandId;//int(     2)
    private short serverNO;// short(  2)
    private short innerServerNO;//short 2)
    private int clientHandle;// int(  4)
    private int userId; // int(      4)
    private int serverTimestamp;// int(     4)
    private int reserved; // int(          4)
    private int seqNO;//    int(           4)
    

    public Header() {
        this.length = 0;
        this.version = 0;
        this.flag = 0;
        this.serviceId = 0;
        this.commandId = 0;
        this.serverNO = 0;
        this.innerServerNO = 0;
        this.clientHandle = 0;
        this.userId = 0;
        this.serverTimestamp = 0;
        this.reserved = 0;
        this.seqNO = 0;
    }

    public int getReserved(){
    	return reserved;
    }    
    
    public void setReserved(int value){
    	reserved = value;
    }        
    
    /**
     * 
     * 方法描述的是：FILL Header OBJ TO BYTE STREAM
     * @return IMByteSendStream
     */
    public IMByteSendStream encode(){
    	// The sum of the field widths, six 2-byte shorts and six 4-byte ints: 12 + 24 = 36 bytes.
    	final int HEADER_LEN = 4 +2 +2 + /*service id*/2 +/* cmd id*/2 + 2 + 2 + 4 + 4 + 4 + 4 +4;
        IMByteSendStream os = new IMByteSendStream(HEADER_LEN);
        
        os.writeInt(length);
        os.writeShort(version);
        os.writeShort(flag);
        os.writeShort((short) serviceId);
        os.writeShort((short) commandId);
        os.writeShort(serverNO);
        os.writeShort(innerServerNO);
        os.writeInt(clientHandle);
        os.writeInt(userId);
        os.writeInt(serverTimestamp);
        // seqNO is written before reserved, the reverse of the declaration order, and decode reads
        // them in this same order.
        os.writeInt(seqNO);
        os.writeInt(reserved);
        
        return os;
    }
    
  /**
  *
  * 方法描述的是：BYTE STREAM TO OBJ 
  * @param recStream
  * void
  */
    public void decode(IMByteRecStream recStream) {
        // A null or empty stream leaves every field unchanged.
        if(null != recStream && recStream.available() > 0){
            try {
                this.length = recStream.readInt();
                this.version = recStream.readShort();
                this.flag = recStream.readShort();
                this.serviceId = recStream.readShort();
                this.commandId = recStream.readShort();
                this.serverNO = recStream.readShort();
                this.innerServerNO = recStream.readShort();
                this.clientHandle = recStream.readInt();
                this.userId = recStream.readInt();
                this.serverTimestamp = recStream.readInt();
                this.seqNO = recStream.readInt();
                this.reserved = recStream.readInt();
            }catch (Exception ex){
            	// A read failure is only printed. Fields read before it keep their new values, the
            	// rest keep their old ones, and the caller gets no signal.
            	ex.printStackTrace();
            }
        }
    }

    //Getters && Setters
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public short getFlag() {
        return flag;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public short getServerNO() {
        return serverNO;
    }

    public void setServerNO(short serverNO) {
        this.serverNO = serverNO;
    }

    public short getInnerServerNO() {
        return innerServerNO;
    }

    public void setInnerServerNO(short innerServerNO) {
        this.innerServerNO = innerServerNO;
    }

    public int getClientHandle() {
        return clientHandle;
    }

    public void setClientHandle(int clientHandle) {
        this.clientHandle = clientHandle;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(int serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public int getSeqNO() {
        return seqNO;
    }

    public void setSeqNO(int seqNO) {
        this.seqNO = seqNO;
    }   
    
    /**
     * 方法描述的是: MAKE THE HEADER TO REQUEST PACKET,FEW PARTS ARE FULL
     * FILLED IN THIS METHOD,THE OTHER PARTS MAY BE FILLED BY THE OTHER METHOD
     * 
     * @return void
     */
    public void buildHeader(int serviceId, int commandId){
        // Version and flag are fixed for every header built here. The sequence number is drawn
        // fresh on each call, so rebuilding a header gives it a new number.
        setVersion((short)0x80);
        setFlag((short)0);
        setServiceId(serviceId);
        setCommandId(commandId);
        int seqNO = SequenceNumberMaker.getInstance().make();
        setSeqNO(seqNO);
        setReserved(0);
    }
}
