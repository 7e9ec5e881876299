/*
 * Reads the values of a received packet, in order, from an in-memory byte array, the counterpart
 * of IMByteSendStream. Multi-byte integers are read big-endian, and strings are read as UTF-8
 * bytes whose length the caller has already read. Each call advances the shared read position, so
 * reads must follow the order the sender wrote.
 */
package com.brivazo.im.packet.codec;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

public class IMByteRecStream extends ByteArrayInputStream {
	public IMByteRecStream(byte[] buf) {
		super(buf);
	}


    public byte readByte(){
        int value = this.read();
        return (byte)value;
    }

    public byte[] readBytes(int size){
        if (size < 0) {
            throw new IllegalArgumentException("size < 0");
        }
        byte[] dstBytes = new byte[size];
        this.read(dstBytes, 0, size);
        return dstBytes;
    }

	public int readInt() {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        // read() returns -1 once the array is used up, so the OR of the four results goes negative
        // only when a byte was missing; bytes 00 00 01 02 give 258.
        if ((ch1 | ch2 | ch3 | ch4) < 0){
            throw new IllegalArgumentException("readInt (ch1 | ch2 | ch3 | ch4) < 0");
        }
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

    public short readShort(){
        int ch1 = this.read();
        int ch2 = this.read();
        if ((ch1 | ch2) < 0){
            throw new IllegalArgumentException("readShort (ch1 | ch2) < 0");
        }
        return (short)( (ch1 << 8) + (ch2 << 0) );
    }

    public long readLong(){
        long n1 = ((long)this.read())<<56;
        long n2 = ((long)this.read())<<48;
        long n3 = ((long)this.read())<<40;
        long n4 = ((long)this.read())<<32;
        long n5 = ((long)this.read())<<24;
        long n6 = ((long)this.read())<<16;
        long n7 = ((long)this.read())<<8;
        long n8 = (long)this.read();
        return (n1 + n2 + n3 + n4 + n5 + n6 + n7 + n8);
    }



    public  char  readChar(){
        return (char)read();
    }

    public double readDouble(){
        throw new IllegalArgumentException("readDouble error");
    }


	public String readString(int size) {
        // A length of zero or less gives null, so an empty string written by writeString comes
        // back as null.
        if (size <= 0) {
            return null;
        }
		return new String(readBytes(size), Charset.forName("UTF-8"));
	}
}
