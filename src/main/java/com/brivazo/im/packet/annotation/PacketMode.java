/*
 * Runtime class marker that Packet reads before each encode and decode to switch debug output and
 * the body encode and decode steps.
 */
package com.brivazo.im.packet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PacketMode {
	boolean debug() default false;
	boolean openDecode() default true;
	boolean openEncode() default true;
}
