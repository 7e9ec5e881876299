/*
 * Shared base for packet codec helpers: a debug switch that gates logcat output under the tag
 * IMPacket, a log entity and buffer that subclasses fill, and a lookup of annotated fields keyed
 * by serial number.
 */
package com.brivazo.im.packet.support;

import android.util.Log;
import android.util.SparseArray;

import com.brivazo.im.log.PacketLogEntity;
import com.brivazo.im.packet.annotation.PacketSerialized;

import java.lang.reflect.Field;

public class BaseSupport {
    protected boolean  isOpenDebugMode = false;
    protected PacketLogEntity logEntity;
    protected StringBuilder logBuff = new StringBuilder();  //日志缓冲池
    public BaseSupport() {

    }

    public void setDebugMode(boolean open) {
        isOpenDebugMode = open;
    }

    protected void PLog(String info) {
        if (isOpenDebugMode) {
            Log.i("IMPacket", info);
        }
    }


    protected void initSupportParams() {
        // The log entity is fetched only when debug mode is already on, so setDebugMode must come
        // before this call for it to be set here.
        if (isOpenDebugMode) {
            logEntity = PacketLogEntity.getInstance();
        }
    }


    protected SparseArray<Field> getCorrectOrderFields(Field[] arrs) {
        SparseArray<Field> fieldSparseArray = new SparseArray<>();
        for (Field field : arrs) {
            field.setAccessible(true);
            PacketSerialized packetSeriAnta =field.getAnnotation(PacketSerialized.class);
            if (packetSeriAnta != null) {
                // A later field with the same serialId replaces the earlier one in the
                // SparseArray.
                fieldSparseArray.put(packetSeriAnta.serialId(), field); //按序列号装入，用于排序
            }
        }
        return fieldSparseArray;
    }

}
