package com.brivazo.im.packet.support;

/**
 * 用户自定义类型，实现类必须要包含一个可以无参数调用的构造函数
 * 这是因为解析时需要通过反射进行递归调用
 */
public interface PacketCustomType {
}
