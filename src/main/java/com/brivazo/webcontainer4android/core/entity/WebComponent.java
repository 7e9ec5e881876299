/*
 * Mutable description of a web module; its string fields default to empty rather than null, while
 * maps starts as null.
 */
package com.brivazo.webcontainer4android.core.entity;

import java.util.HashMap;

public class WebComponent {
	public String uid = "";// 模块id
	public String title = "";// 描述模块名
	public String version = "";// 版本号
	public String description="";// 描述
	public boolean isReady = false;
	public String enter = "";// 入口路径
	public String dir = "";// 本地存放目录

	public HashMap<String, String> maps;
}
