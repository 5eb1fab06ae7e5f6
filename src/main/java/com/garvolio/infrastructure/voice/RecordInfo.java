/*
 * Mutable holder for one finished recording's duration, path, source name and format.
 */
package com.garvolio.infrastructure.voice;

public final class RecordInfo {
	/** 录音时长（秒） */
	public int durationSeconds;
	/** 录音文件路径 */
  	public String filePath;
  	
  	public String sourceName;
  	
  	/** 录音格式 */
  	public String format;
}
