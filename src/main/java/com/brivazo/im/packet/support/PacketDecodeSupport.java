/*
 * Fills a Response object from a received byte stream by reflection. decode reads the Header
 * first. Only when the response accepts its service and command ids does it walk the response's
 * @PacketSerialized fields in serialId order 1..n, reading each one by its declared type. Strings
 * and byte arrays are length-prefixed, numbers are fixed-width big-endian, and ArrayList or
 * LinkedList fields are count-prefixed, with the element type taken from argumentType.
 * PacketCustomType classes are decoded by the same walk, recursively. The recursion depth and
 * debug log lines live in static fields, so every instance of this class shares them.
 */
package com.brivazo.im.packet.support;

import android.util.SparseArray;

import com.brivazo.im.log.PacketLogEntity;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.exception.PacketParseException;
import com.brivazo.im.packet.exception.PacketProtocolException;
import com.brivazo.im.packet.exception.PacketUnSupportTypeException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Response消息 解析器,默认每个Response的字段都是按照顺序标注序列化注解
 * 相对值所需要添加的信息是@PacketSerialized
 * isCollect  argumentType  需要配套使用
 */
public class PacketDecodeSupport<M extends Response> extends BaseSupport {

    /**
     * Stream being decoded; decode sets it and every nested decodeData call reads from it, so the
     * byte position carries across the recursion.
     */
    private  IMByteRecStream buffer;
    /**
     * Outermost response of the current decode; nested custom objects are filled separately, and
     * this one is named in error messages.
     */
    private  M mResponse;

    /**
     * Depth of the decodeData calls now active: 1 while reading the response itself, 2 inside a
     * custom type it contains, and so on; appendBlank turns it into log indentation.
     */
    private static int recurCount = 0;
    /**
     * Set once any custom type is decoded recursively, and it stays set until the next decode, so
     * later log lines go to debugList instead of straight out.
     */
    private static boolean hasRecur = false;

    /**
     * Log lines buffered during recursive decoding; printDebugLog prints them newest first and
     * then clears the list.
     */
    private static LinkedList<String> debugList = new LinkedList<>();

    public PacketDecodeSupport(M response) {
        mResponse = response;
        initSupportParams();
    }

    public void setResponse(M response){
        mResponse = response;
        initSupportParams();
    }


    public void decode(M response,IMByteRecStream dataBuffer) throws PacketProtocolException {
        mResponse = response;
        buffer = dataBuffer;
        // With a null response nothing is read from the buffer.
        if (mResponse != null) {
            Header ResponseQueryInfoHeader = new Header();
            ResponseQueryInfoHeader.decode(buffer);
            mResponse.setHeader(ResponseQueryInfoHeader);
            boolean isCorrectResp  = mResponse.isCorrectResponse(ResponseQueryInfoHeader.getServiceId(),
                                                                 ResponseQueryInfoHeader.getCommandId());
            // When the ids do not match, the header is still stored on the response but the body
            // bytes are left unread.
            if (isCorrectResp) {
                hasRecur = false; //避免递归下，多次进行该数据的反向打印
                decodeData((Class<M>)mResponse.getClass(), mResponse);
                // Runs only after every field, nested ones included, has been filled.
                mResponse.dealParseAfterData(); //解析完成后的处理

                //反向打印log
                if (isOpenDebugMode && hasRecur) {
                    printDebugLog();
                }
            }
        }
    }

    private  <T> T decodeData(Class<T> clazz, T obj)  {
        //递增解析次数，当使用递归进行数据解析时，则需要对前缀开销进行累加
        recurCount ++;
        // Only fields declared on this class itself take part in the walk; fields inherited from a
        // superclass are not read.
        Field[] arrs = clazz.getDeclaredFields();
        SparseArray<Field> fieldSparseArray = getCorrectOrderFields(arrs); //按序列号装入，用于排序
        // Serial ids must run 1..n without gaps. With ids 1, 2 and 4 the array holds 3 entries, so
        // the loop asks for 1, 2 and 3, and id 3 is missing. Ids that start at 0 fail the same way
        // at n.
        for (int i = 1; i <= fieldSparseArray.size(); i++) {
            if (isOpenDebugMode && logBuff != null) {
                // Cleared for each field so that the logged value holds only this field's text.
                logBuff.delete(0, logBuff.length());
            }
            Field field = fieldSparseArray.get(i);
            if (field == null) {
                StringBuilder ppe = new StringBuilder();
                ppe.append("IM请注意：**********Packet Decode Support 解析异常,请查看:\n[")
                    .append(mResponse.getClass())
                    .append("\n ]类的序列化字段PacketSerialized的序列号是否出现断位，按照[1,n]自增规定添加。");
                throw new PacketParseException(ppe.toString());  //抛出异常终止解析
            }
            PacketSerialized packetSeriAnta =field.getAnnotation(PacketSerialized.class);
            if (packetSeriAnta != null) {
                Class fieldType =  field.getType();
                // Whether a field is a collection comes from the annotation, not from its Java
                // type, so isCollect and argumentType must be set together.
                if (packetSeriAnta.isCollect()) {  //集合类型,目前支持ArrayList、LinkedList
                    decodeDataBufferToCollectType(buffer, field, fieldType, packetSeriAnta.argumentType(), obj);
                }else { //非集合类型，包含基本数据类型, String、byte[] ,PacketCustomType
                    decodeDataBufferToUnCollectType(buffer, field, fieldType, obj);
                }
            }
            // Logged after the read, so logBuff already holds the value just decoded.
            pringLogData(i, field.getName());
        }
        //递减解析次数，用于判定当前解析是否在处于递归状态中
        recurCount --;
        return obj;
    }


    private void pringLogData(int id, String fieldName) {
        if (isOpenDebugMode) {
            // Fetched here too, because initSupportParams sets it only when debug mode was on at
            // that time.
            if (logEntity == null) {
                logEntity = PacketLogEntity.getInstance();
            }
            logEntity.setId(id);
            logEntity.setName(fieldName);
            logEntity.setValue(logBuff.toString());

            StringBuilder plogBuff = new StringBuilder();
            appendBlank(plogBuff).append("|| ").append(logEntity.getId()).append(" || ").
                    append(logEntity.getName()).append(" || ").append(logEntity.getValue()).append(" || ");
            // Before any recursion, lines are printed at once; after it they are collected. A
            // custom field's own line is produced only after the lines of its nested fields.
            if (!hasRecur) { //未处于递归流程中
                PLog(plogBuff.toString());
            }else {
                debugList.add(plogBuff.toString());
            }
        }
    }

    private StringBuilder appendBlank(StringBuilder buff) {
        // Depth 1 adds nothing, depth 2 adds two dashes and depth 3 adds four: the loop runs from
        // 2 up to 2 * depth - 1.
        if (recurCount > 1) {
            for (int y = 2; y < recurCount * 2; y++) {
                buff.append("-");
            }
        }
        return buff;
    }


    private void printDebugLog() {
        // Walks from the last added line to the first, so lines print in the reverse of the order
        // they were collected.
        for (int y = debugList.size() - 1; y >= 0; y--) {
            PLog(debugList.get(y));
        }
        debugList.clear();
    }

    /**
     * 按集合类型分发解析，HashMap、TreeMap暂不解析
     * @throws com.brivazo.im.packet.exception.PacketUnSupportTypeException
     */
    private <T,F> void
        decodeDataBufferToCollectType(IMByteRecStream buff, Field field,Class<T> fieldType, Class<F> arguments, Object obj) throws PacketProtocolException {
        // Matching is on the exact declared class, so a field declared as List, or as a subclass
        // of ArrayList, falls through to the exception.
        if (fieldType == ArrayList.class) {
            decodeDataBufferToArrayList(buff, field, arguments, obj);
        }else if (fieldType == LinkedList.class) {
            decodeDataBufferToLinkedList(buff, field, arguments, obj);
        }else if (fieldType != HashMap.class && fieldType != TreeMap.class) {
            StringBuilder sb = new StringBuilder();
            sb.append("********IM注意*******,当前Encode的解析集合未找到匹对类型，请检查类型:")
              .append(field)
              .append("序列化类型错误，请注意不要使用多态性。\n")
              .append("如List a = new ArrayList<>() 请不要这么使用， 请使用ArrayList<> a = new ArrayList<>()")
              .append("\n,目前只支持ArrayList,LinkedList两种集合类型，如需使用Map，请联系 @小明");
            throw new PacketUnSupportTypeException(sb.toString());
        }
    }


    /*******************************************Collection Decode Type*****************************************************************/

    /**
     * 主要用于处理ArrayList,填充字段中已有的列表
     */
    private <F,E> void decodeDataBufferToArrayList(IMByteRecStream buff,Field field, Class<F> arguments,  E obj) throws PacketProtocolException {
        try {
            // Any list already in the field is reused, so decoded elements are appended after what
            // it holds; a null field gets a new list.
            ArrayList<F>  arrayList =  (ArrayList)field.get(obj);
            // The element count comes first as a 4-byte int; a zero or negative count reads no
            // elements.
            int len = buff.readInt();
            if (len == 0) {
                logBuff.append("{ size : 0 }");
            }
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            for (int i = 0; i < len; i++) {
                fillDecodeListData(buff,arrayList, arguments);
            }
            // Written back because the list may have been created here.
            field.set(obj,arrayList);
        }catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new PacketProtocolException("PacketDecodeSupport 中 decodeDataBufferToArrayList方法出现错误:");
        }
    }



    /**
     * 主要用于处理LinkedList,填充字段中已有的列表
     */
    private <F,E> void decodeDataBufferToLinkedList(IMByteRecStream buff,Field field, Class<F> arguments,  E obj) throws PacketProtocolException {
        try {
            LinkedList<F> linkedList =  (LinkedList)field.get(obj);
            int len = buff.readInt();
            if (len == 0) {
                logBuff.append("{ size : 0 }");
            }
            if (linkedList == null) {
                linkedList = new LinkedList<>();
            }
            for (int i = 0; i < len; i++) {
                fillDecodeListData(buff,linkedList, arguments);
            }
            field.set(obj,linkedList);
        }catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new PacketProtocolException("PacketDecodeSupport 中 decodeDataBufferToArrayList方法出现错误:");
        }
    }



    /**
     * 填充列表数据
     */
    private  <F> void fillDecodeListData(IMByteRecStream dataBuffer, List<F> list, Class type)  {
        // Each element uses the same encoding as a single field of that type: a String element is
        // an int length plus UTF-8 bytes, and a length of 0 adds null to the list.
        if (type == String.class) {
            int strLen = dataBuffer.readInt();
            String strContainer = dataBuffer.readString(strLen);
            logBuff.append(strContainer);
            list.add((F)strContainer);
        }else if (type == int.class || type == Integer.class) {
            int value = dataBuffer.readInt();
            logBuff.append(value);
            list.add((F)Integer.valueOf(value));
        }else if (type == long.class || type == Long.class) {
            long value = dataBuffer.readLong();
            logBuff.append(value);
            list.add((F)Long.valueOf(value));
        }else if (type == double.class || type == Double.class) {
            double  value = dataBuffer.readDouble();
            logBuff.append(value);
            list.add((F)Double.valueOf(value));
        }else if (type == short.class || type == Short.class) {
            short   value = dataBuffer.readShort();
            logBuff.append(value);
            list.add((F)Short.valueOf(value));
        }else if (type == byte.class || type == Byte.class) {
            byte value = dataBuffer.readByte();
            logBuff.append(value);
            list.add((F)Byte.valueOf(value));
        }else if (type == char.class || type == Character.class) {
            char value = dataBuffer.readChar();
            logBuff.append(value);
            list.add((F)Character.valueOf(value));
        }else if (type == byte[].class) {
            int len = dataBuffer.readInt();
            byte[] value = dataBuffer.readBytes(len);
            // append(Object) adds the array's default toString, not its contents.
            logBuff.append("{ len: ").append(len).append(", msg:[").append(value).append("] }");
            list.add((F)value);
        }else { //自定义类型，通过递归进行调用
           // For a type that does not directly implement PacketCustomType, nothing is read and
           // nothing is added.
           Object value = recurDecodeOtherType(type);
           if (value != null) {
               list.add((F)value);
           }
        }
    }




    /******************************************UnCollection Decode Type*****************************************************************/
    /**
     * 处理非集合类型,仅针对内部的各个类型，填充数据
     */
    private <T> void  decodeDataBufferToUnCollectType(IMByteRecStream buff,  Field field, Class<T> cls, Object obj)  throws PacketProtocolException{
        try {
            if (cls == String.class) {
                // A length of zero or less sets the field to null without reading any further
                // bytes.
                int strLen = buff.readInt();
                String strContainer = buff.readString(strLen);
                logBuff.append(strContainer);
                field.set(obj,strContainer);
            }else if (cls == int.class || cls == Integer.class) {
                int value  = buff.readInt();
                logBuff.append(value);
                // Field.set unboxes the Integer for an int field, so primitive and boxed fields
                // share one branch.
                field.set(obj,value);
            }else if (cls == long.class || cls == Long.class) {
               long  value = buff.readLong();
                logBuff.append(value);
                field.set(obj,value);
            }else if (cls == double.class || cls == Double.class) {
                double  value = buff.readDouble();
                logBuff.append(value);
                field.set(obj,value);
            }else if (cls == short.class || cls == Short.class) {
                short  value = buff.readShort();
                logBuff.append(value);
                field.set(obj,value);
            }else if (cls == byte.class || cls == Byte.class) {
               byte  value = buff.readByte();
                logBuff.append(value);
                field.set(obj,value);
            }else if (cls == char.class || cls == Character.class) {
              char  value = buff.readChar();
                logBuff.append(value);
                field.set(obj,value);
            }else if (cls == byte[].class) {
                int len = buff.readInt();
                byte[] value = buff.readBytes(len);
                logBuff.append("{ len: ").append(len).append(", msg:[").append(value).append("] }");
                field.set(obj,value);
            }else{
                Object value = recurDecodeOtherType(cls);
                // Unlike in a list, an unsupported type here stops decoding with an exception.
                if (value == null) {
                    StringBuilder pste = new StringBuilder();
                    pste.append("非集合类型Decode解析未找到匹配类型，请检查\n").
                            append(mResponse.getClass().getName()).append(", 类的:").
                            append(field.getName()).append("字段是否类型序列化错误。\n")
                            .append("注意如何当前字段为集合类型，请要在PacketSerialized注解加上 [ isCollect = true, argurmentType = XXX.class ] 参数");
                    throw new PacketUnSupportTypeException(pste.toString());
                }
                field.set(obj,value);
            }
        }catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new PacketProtocolException("PacketDecodeSupport 中 decodeDataBufferToArrayList方法出现错误:");
        }
    }


    /**
     * 递归解析实现了PacketCustomType的自定义类型
     */
    @SuppressWarnings("unchecked")
    private <T> Object  recurDecodeOtherType(Class<T> valueClass) {
            // getInterfaces lists only the interfaces named directly on this class. A class that
            // gets PacketCustomType from a superclass or a sub-interface is not matched, and null
            // is returned.
            Class[] interfaces = valueClass.getInterfaces();
            for (Class singleInterface : interfaces) {
                if (singleInterface == PacketCustomType.class) {  //递归解析自定义类型
                    try {
                        hasRecur = true;
                        // newInstance needs an accessible no-argument constructor. The new object
                        // is then filled by the same ordered field walk, reading on from the
                        // current stream position.
                        Object obj = decodeData(valueClass, valueClass.newInstance());
                        return obj;
                    }catch (InstantiationException e) {
                        e.printStackTrace();
                        throw new PacketParseException("PacketDecodeSupport 中 recurDecodeOtherType方法出现错误:" + valueClass.getName());
                    }catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new PacketParseException("PacketDecodeSupport 中 recurDecodeOtherType方法出现错误:" + valueClass.getName());
                    }
                }
            }
        return null;
    }

}
