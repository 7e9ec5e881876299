/*
 * Runtime field marker that gives a serialization id, whether the field is a collection, and its
 * value type, which is String unless set.
 */
package com.brivazo.im.packet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PacketSerialized {
	/**
	 * 1参数序列化id
	 */
	int serialId();
	/**
	 * 2是否是集合，默认非集合
	 */
	boolean isCollect() default false;
	/**
	 * 3对应的属性类型，默认为String
	 */
	Class argumentType() default String.class;
}
