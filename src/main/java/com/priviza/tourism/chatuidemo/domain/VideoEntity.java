package com.priviza.tourism.chatuidemo.domain;

/**
 * Plain holder for one video file; public fields, set and read directly.
 */
public class VideoEntity {

	public int ID;//文件ID
	public String title;//文件名
	public int size;//大小
	public String filePath;//路径
	public int duration;//时长

}
