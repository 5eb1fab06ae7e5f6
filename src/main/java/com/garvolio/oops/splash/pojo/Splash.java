/*
 * One splash advertisement entry: id, title, image, link and display duration in seconds.
 */
package com.garvolio.oops.splash.pojo;

public class Splash{

	/**
	 * flash广告ID
	 */
	public int    id;
	/**
	 * flash广告标题
	 */
	public String title;
	/**
	 * flash广告图片
	 */
	public String pic;
	/**
	 * flash广告链接地址
	 */
	public String link;
	/**
	 * 展示多少秒
	 */
	public int    delay;

}
