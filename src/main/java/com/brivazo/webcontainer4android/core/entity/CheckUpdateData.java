/*
 * Response model for the update check: a result holding a list of module entries, each with an id,
 * name, version, required flag, md5 and url.
 */
package com.brivazo.webcontainer4android.core.entity;

import com.bellano.model.MGBaseData;

import java.util.List;

public class CheckUpdateData extends MGBaseData {

	public Result result;

	public class Result {
		public List<ModuleInfo> moduleInfos;
		// required 1、0 是否必需
	}

	public class ModuleInfo {
		/** 静态资源模块ID */
		public String id;
		public String staticName;
		public String version;
		public int required;
		public String md5;
		public String url;

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			ModuleInfo that = (ModuleInfo)o;
			// Equality and hashCode use only id, so two entries with the same id but different
			// versions are equal in sets or list removal.
			return id != null ? id.equals(that.id) : that.id == null;
		}

		@Override
		public int hashCode() {
			return id != null ? id.hashCode() : 0;
		}

		public boolean isRequired() {
			// Only the value 1 counts as required; 0 or any other number does not.
			return required == 1;
		}
	}
}
