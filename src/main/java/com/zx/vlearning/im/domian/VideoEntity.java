/*
 * Plain data holder for one video: its id, duration, title, size and file path.
 */
package com.zx.vlearning.im.domian;

//视频实体
public class VideoEntity
{
	public int ID;
	public int duration;
	public String title;
	public int size;
	public String filePath;
}
