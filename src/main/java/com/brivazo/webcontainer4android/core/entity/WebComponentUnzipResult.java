/*
 * Holds a folder name and a correctness flag that defaults to true.
 */
package com.brivazo.webcontainer4android.core.entity;

public class WebComponentUnzipResult {
	public String folderName = "";
	public boolean isCorrect = true;
}
