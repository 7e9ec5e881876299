/*
 * Builds an outgoing packet by appending values to a growing in-memory byte buffer, in the
 * big-endian layout that IMByteRecStream reads back. Strings go out as a 4-byte length followed by
 * their UTF-8 bytes, and writeSendStream appends another stream's bytes. IOExceptions from the
 * inherited write(byte[]) are printed and swallowed.
 */
package com.brivazo.im.packet.codec;

import android.text.TextUtils;

import com.brivazo.im.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 消息编码器
 */
public class IMByteSendStream extends ByteArrayOutputStream {
	public IMByteSendStream() {
		super();
	}

	public IMByteSendStream(int size) {
		super(size);
	}

    public void writeByte(int data) {
		this.write(data);
	}


    /**
     * 写入字节数组，不写入长度
     */
	@Override
	public void writeBytes(byte[] bs) {
		// Null or zero-length arrays are rejected, which is why writeString checks the length
		// before calling here.
		if (bs == null || bs.length <= 0) {
			throw new IllegalArgumentException("writeBytes bs size < 0");
		}
        try {
            this.write(bs);
        }catch (IOException e){
            e.printStackTrace();
        }
	}

	public void writeInt(int data) {
         byte[] bt = new byte[4];
        try {
            // Each byte takes the next 8 bits from the top, so 258 becomes 00 00 01 02.
            bt[0] = (byte)((data >> 24) & 0xFF);
            bt[1] = (byte)((data >> 16) & 0xFF);
            bt[2] = (byte)((data >>  8) & 0xFF);
            bt[3] = (byte)(data  & 0xFF);
            this.write(bt);
        }catch (IOException e){
            e.printStackTrace();
        }

	}

	public void writeString(String data) {
        if (TextUtils.isEmpty(data)) {
            // Null and empty strings both become a length of 0 with no bytes after it.
            writeInt(0);
        }else {
            byte[] b = data.getBytes(Charset.forName("UTF-8"));
            int len = b.length;
            writeInt(len);
            if (len > 0) {
                writeBytes(b);
            }
        }
	}

    public void writeShort(short c){
        this.write((c >> 8) & 0xFF );
        this.write(c & 0xFF);
    }

    public void writeChar(char c) {
        // Only the low 8 bits of the char are stored, as one byte, which matches readChar reading
        // one byte.
        this.write(c);
    }

    /*8个字节*/
    public void writeLong(long data){
        for (int i = 0; i < 8; i++) {
            // i = 0 shifts by 56 and i = 7 by 0, so the most significant byte goes first.
            this.write((byte) ((data >> 8 * (7 - i)) & 0xFF));
        }
    }

    public void writeDouble(double data) {
        throw new IllegalArgumentException("writeDouble error");
    }

    public void writeSendStream(IMByteSendStream sendStream) {
        if (sendStream != null && sendStream.size() > 0) {
            try {
                sendStream.writeTo(this);
            }catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Logger.e("IMByteSendStream", "writeSendStream# sendStream Illegal");
        }
    }
}
