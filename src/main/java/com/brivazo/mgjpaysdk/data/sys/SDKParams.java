/*
 * Immutable start-up values (server version, promotion source and CPS source), assembled through
 * the nested Builder and copied once in the private constructor. The class also hosts the UI
 * callback interface that runs before and after a network task.
 */
package com.brivazo.mgjpaysdk.data.sys;

public class SDKParams {
	private int version;
	private String source;//推广渠道
	private String cpsSource;


	/**
	 * Copies the builder's fields, so later setter calls on that builder do not change this
	 * object.
	 */
	private SDKParams(Builder builder) {
		this.version = builder.version;
		this.source = builder.source;
        this.cpsSource = builder.cpsSource;
	}

	public int getVersion() {
		return version;
	}

	public String getSource() {
		return source;
	}

	public String getCpsSource() {
		return cpsSource;
	}


	public static class Builder {
		private int version;
		private String source;
		private String cpsSource;


		public Builder() throws Exception {

		}

		public Builder setVersion(int version) {
			this.version = version;
			return this;
		}

		public Builder setSource(String source) {
			this.source = source;
			return this;
		}

		public Builder setCpsSource(String cpsSource) {
			this.cpsSource = cpsSource;
			return this;
		}

		public SDKParams build() {
			return new SDKParams(this);
		}
	}

	/**
	 * 网络异步任务UI控制接口：在网络请求开始前后提供的UI回调
	 *
	 */
	public interface AsyncNetTaskUICallback {
		public void beforeTask();
		public void afterTask();
	}
}
