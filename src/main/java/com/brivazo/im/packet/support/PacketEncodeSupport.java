/*
 * Serializes a Request into an IMByteSendStream by reflection. encode walks the request class's
 * own declared fields in the order of their PacketSerialized serial positions from 1 upward and
 * writes each annotated value through the list writer or the single-value writer. It then puts a
 * header in front whose length covers the body. Single values are matched by declared type to the
 * stream's primitive, String and byte[] writers, and types that implement PacketCustomType
 * directly are written field by field into the same stream, recursively. The current request and
 * the body flag are kept as state and read by every encode call.
 */
package com.brivazo.im.packet.support;

import android.util.SparseArray;

import com.brivazo.im.log.PacketLogEntity;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.codec.IMByteSendStream;
import com.brivazo.im.packet.exception.PacketParseException;
import com.brivazo.im.packet.exception.PacketUnSupportTypeException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class PacketEncodeSupport extends BaseSupport{
    private Request mRequest;
    /**
     * When false, encode skips every field and emits only the header, whose length is then 36.
     */
    private boolean hasEncodeBody = true;

    public PacketEncodeSupport(Request request) {
        this.mRequest = request;
        initSupportParams();
    }

    public void setRequest(Request request) {
        this.mRequest = request;
        initSupportParams();
    }

    /**
     * requestClass supplies the fields that are read from mRequest; getDeclaredFields sees only
     * fields declared on that exact class, not inherited ones.
     */
    public IMByteSendStream encode(Class requestClass){

        IMByteSendStream outBuffer;
        if (hasEncodeBody)
        {
            outBuffer = new IMByteSendStream();
            Field[] requestFileds = requestClass.getDeclaredFields();

            SparseArray<Field> mFieldSparseArray = getCorrectOrderFields(requestFileds);


            // The loop looks up keys 1 through size(), so the ordered fields must be keyed without
            // gaps from 1. With keys 1, 2 and 4 the size is 3, so NO=3 finds nothing and the
            // exception below is thrown before key 4 is reached.
            for (int NO = 1;NO<=mFieldSparseArray.size();NO++)
            {
                // Cleared for each field so that the log row printed after the write holds only
                // this field's value.
                if (isOpenDebugMode)
                    logBuff.delete(0,logBuff.length());

                Field field = mFieldSparseArray.get(NO);
                if (field == null)
                {
                    throw new PacketParseException("IM请注意：**********Packet Encode Support 解析异常,请查看:\n[" + mRequest.getClass()
                            + "] \n类的序列化字段PacketSerialized的序列号是否出现断位，按照[1,n]自增规定添加。");
                }

                PacketSerialized packetSeriAnta = field.getAnnotation(PacketSerialized.class);
                // A field without the annotation writes no bytes but still uses up its serial
                // position.
                if (packetSeriAnta == null)
                    continue;

                //找到了对应字段，而且已经声明了序列化标准封装类型
                Class baseType = (Class) field.getType();

                // Collection fields use argumentType for their elements; all other fields are
                // written by their declared type.
                if (packetSeriAnta.isCollect())
                {
                    outBuffer = encodeCollectTypeBuffer(outBuffer, field,baseType,packetSeriAnta.argumentType());
                }
                else
                {
                    outBuffer = encodeUnCollectTypeBuffer(outBuffer, field, baseType);
                }

                pringLogData(NO,field.getName());
            }
            // The header needs the body size, so the body is built first. A new stream then holds
            // the header followed by the body; a 20-byte body gives a header length of 56.
            IMByteSendStream bodyBuffer = outBuffer;
            outBuffer = encodeHeader(bodyBuffer.size());
            outBuffer.writeSendStream(bodyBuffer);
        }
        else
        {
            outBuffer = encodeHeader(0);
        }

        return outBuffer;
    }

    /**
     * Sets the request header's length to the body size plus 36 and encodes the header. It returns
     * a stream presized for header plus body that already holds the header bytes, and encode
     * appends the body after them.
     */
    private IMByteSendStream encodeHeader(final int size)
    {
        Header header = mRequest.getHeader();
        //设置总长度
        header.setLength(size + 36);

        IMByteSendStream header_buff = header.encode();
        IMByteSendStream buffer = new IMByteSendStream(size+header_buff.size());
        buffer.writeSendStream(header_buff);

        return buffer;
    }

    /**
     * Runs only in debug mode: it fills the shared PacketLogEntity with the field number, the name
     * and the values gathered in logBuff, then prints them as one row.
     */
    private void pringLogData(final int NO,final String name)
    {
        if (isOpenDebugMode)
        {
            if (logEntity == null)
                logEntity = PacketLogEntity.getInstance();

            logEntity.setId(NO);
            logEntity.setName(name);
            logEntity.setValue(logBuff.toString());

            StringBuilder plogBuff = new StringBuilder();
            plogBuff.append(" || ")
                    .append(logEntity.getId())
                    .append("  ||  ")
                    .append(logEntity.getName())
                    .append("  ||  ")
                    .append(logEntity.getValue())
                    .append("  ||  ");

            PLog(plogBuff.toString());
        }
    }

    /**
     * Matches on the field's declared class only, so a field declared as List goes to the
     * unsupported branch even when it holds an ArrayList.
     */
    private IMByteSendStream encodeCollectTypeBuffer(IMByteSendStream buff,Field field,Class baseType,Class argumentType)
    {
        try
        {
            try
            {
                Object obj = field.get(mRequest);
                if (baseType == ArrayList.class)
                {
                    ArrayList arrayList = (ArrayList) obj;
                    buff = encodeListToDataBuffer(buff, arrayList,argumentType);
                }
                else if (baseType == LinkedList.class)
                {
                    LinkedList linkedList = (LinkedList) obj;
                    buff = encodeListToDataBuffer(buff, linkedList,argumentType);
                }
                else if (baseType == HashMap.class || baseType == TreeMap.class)
                {
                    // Map types are skipped without writing anything
                }
                else{

                    StringBuilder sb = new StringBuilder();
                    sb.append("********IM注意*******,当前Encode的解析集合未找到匹对类型，请检查类型:")
                            .append(field)
                            .append("序列化类型错误，请注意不要使用多态性。\n")
                            .append("如List a = new ArrayList<>() 请不要这么使用， 请使用ArrayList<> a = new ArrayList<>()")
                            .append("\n,目前只支持ArrayList,LinkedList两种集合类型，如需使用Map，请联系 @张三");
                    throw new PacketUnSupportTypeException(sb.toString());
                }
            }
            catch (IllegalAccessException e)
            {
                // An inaccessible field is only printed, and encoding continues without writing
                // it.
                e.printStackTrace();
            }

        }catch (Throwable e){
            // Any other failure, including the unsupported-type exception above, reaches the
            // caller wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }

        return buff;
    }

    /**
     * Writes the element count as an int and then each element with argumentType as its type; a
     * null or empty list becomes a single 0. For example, an ArrayList holding Integers 7 and 9
     * becomes the ints 2, 7, 9.
     */
    private IMByteSendStream encodeListToDataBuffer(IMByteSendStream buff,List list,Class argumentType)
    {
        if (list == null || list.size() == 0)
        {
            if (isOpenDebugMode)
                logBuff.append("{ size:[0] }");

            buff.writeInt(0);
        }
        else
        {
            buff.writeInt(list.size());

            if (isOpenDebugMode)
                logBuff.append("{ size:["+list.size()+"]");

            for (int i=0;i<list.size();i++)
            {
                // The return value is ignored because each element is written straight into buff.
                encodeUnCollectTypeBuffer(buff, list.get(i), argumentType);
            }

            if (isOpenDebugMode)
                logBuff.append(" }");
        }

        return buff;
    }

    /**
     * Reads the field's value from mRequest and writes it by its declared type; the primitive and
     * boxed forms of a type share one branch.
     */
    private IMByteSendStream encodeUnCollectTypeBuffer(IMByteSendStream buff, Field field, Class baseType)
    {
        try
        {
            try
            {
                Object obj = field.get(mRequest);
                // A null String or byte[] is sent as a 0 length; a null of any other type writes
                // nothing.
                if (obj == null)
                {
                    if (baseType == String.class || baseType == byte[].class)
                        buff.writeInt(0);
                }
                else
                {
                    if (isOpenDebugMode)
                        logBuff.append(obj);

                    if (baseType == int.class || baseType == Integer.class)
                        buff.writeInt((Integer) obj);
                    else if (baseType == long.class || baseType == Long.class)
                        buff.writeLong((Long) obj);
                    else if (baseType == String.class)
                        buff.writeString((String) obj);
                    else if (baseType == double.class || baseType == Double.class)
                        buff.writeDouble((Double) obj);
                    else if (baseType == short.class || baseType == Short.class)
                        buff.writeShort((Short) obj);
                    else if (baseType == byte.class || baseType == Byte.class)
                        buff.writeByte(((Byte) obj).intValue());
                    else if (baseType == char.class || baseType == Character.class)
                        buff.writeChar((char) obj);
                    else if (baseType == byte[].class)
                        buff.writeBytes((byte[]) obj);
                    else if (!recurDecodeOtherType(baseType, obj, buff)) {
                        // Reached only when the type is neither one of the listed simple types nor
                        // a direct implementer of PacketCustomType.
                        StringBuilder pste = new StringBuilder();
                        pste.append("非集合类型Encode解析未找到匹配类型，请检查")
                                .append("\n")
                                .append(mRequest.getClass().getName()).append("类的 [ ")
                                .append(field.getName()).append(" ] 字段是否类型序列化格式错误。\n")
                                .append("注意如果当前字段为集合类型，请要在PacketSerialized注解加上[ isCollect = true, argurmentType = XXX.class ]参数");

                        throw new PacketUnSupportTypeException(pste.toString());
                    }
                }

            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }

        }catch (Throwable e){
            throw new RuntimeException(e);
        }
        return buff;
    }

    /**
     * Element writer used for list items and custom-type fields. It dispatches the same way as the
     * field writer, but the value is passed in and each value is wrapped in the debug log. Callers
     * here ignore the returned reference, so a null that is not a String or byte[] adds no bytes.
     */
    private IMByteSendStream encodeUnCollectTypeBuffer(IMByteSendStream buff,Object obj,Class baseType)
    {
        if (obj == null)
        {
            if (baseType == String.class || baseType == byte[].class)
                buff.writeInt(0);
            else
                buff = null;
        }
        else
        {
            if (isOpenDebugMode)
                logBuff.append("value:{ "+obj+" },");

            if (baseType == int.class || baseType == Integer.class)
                buff.writeInt((Integer) obj);
            else if (baseType == long.class || baseType == Long.class)
                buff.writeLong((Long) obj);
            else if (baseType == String.class)
                buff.writeString((String) obj);
            else if (baseType == double.class || baseType == Double.class)
                buff.writeDouble((Double) obj);
            else if (baseType == short.class || baseType == Short.class)
                buff.writeShort((Short) obj);
            else if (baseType == byte.class ||baseType == Byte.class)
                buff.writeByte(((Byte) obj).intValue());
            else if (baseType == char.class || baseType == Character.class)
                buff.writeChar((char) obj);
            else if (baseType == byte[].class)
                buff.writeBytes((byte[]) obj);
            else if (!recurDecodeOtherType(baseType, obj, buff))
            {
                StringBuilder pste = new StringBuilder();
                pste.append("非集合类型Encode解析未找到匹配类型，请检查")
                        .append("\n")
                        .append(mRequest.getClass().getName()).append("类的字段，是否类型序列化错误。\n")
                        .append("注意，如何当前字段为集合类型，请要在PacketSerialized注解加上")
                        .append("isCollect = true, argurmentType = XXX.class")
                        .append("参数");

                throw new PacketUnSupportTypeException(pste.toString());
            }
        }
        return buff;
    }

    /**
     * Returns false when entityClass does not declare PacketCustomType itself, because
     * getInterfaces leaves out interfaces inherited from superclasses. Otherwise it writes the
     * value's fields in position order and returns true.
     */
    private boolean recurDecodeOtherType(Class entityClass, Object value, IMByteSendStream buff)
    {
        boolean isImplement = false;
        Class baseTypeInterfaces[] = entityClass.getInterfaces();
        for(Class interfaceClass : baseTypeInterfaces)
        {
            if (interfaceClass == PacketCustomType.class)
            {
                // Writes the value's serialized fields into the same stream, in serial-number order.
                SparseArray<Field> fields = getCorrectOrderFields(entityClass.getDeclaredFields());
                try
                {
                    for (int NO = 1; NO <= fields.size(); NO++)
                    {
                        Field field = fields.get(NO);
                        PacketSerialized packetSeriAnta = field.getAnnotation(PacketSerialized.class);
                        // Each field of a custom type is expected to carry PacketSerialized, and a
                        // nested custom type recurses back through the element writer.
                        if (packetSeriAnta.isCollect())
                            encodeListToDataBuffer(buff, (List) field.get(value), packetSeriAnta.argumentType());
                        else
                            encodeUnCollectTypeBuffer(buff, field.get(value), field.getType());
                    }
                }
                catch (IllegalAccessException e)
                {
                    // Access failures here are rethrown, whereas the top-level field writers only
                    // print them.
                    throw new RuntimeException(e);
                }
                isImplement = true;
                break;
            }
        }
        return isImplement;
    }

    public boolean isHasEncodeBody() {
        return hasEncodeBody;
    }

    /**
     * Set to false for header-only packets; the header length then becomes 36.
     */
    public void setHasEncodeBody(boolean hasEncodeBody) {
        this.hasEncodeBody = hasEncodeBody;
    }
}
