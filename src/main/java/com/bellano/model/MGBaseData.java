package com.bellano.model;

/**
 * The envelope of every server response: {"status":{"code":1001,"msg":""},"result":...}. Each
 * response class extends this and adds its own "result" field; code 1001 means success.
 */
public class MGBaseData {
	public Status status;

	public static class Status {
		public int code;
		public String msg;
	}
}
