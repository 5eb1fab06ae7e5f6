package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 相册权限
 */
public class GroupPhotoPower extends Resp {

	/**
	 * dm_error and error_msg are declared here as well as any fields Resp carries, so parsing
	 * fills them on this object directly.
	 */
	public int dm_error;
	public String error_msg;	//错误信息
	/**
	 * Flags are ints rather than booleans: 1 enables, 0 disables.
	 */
	public int is_official_watermark;	//是否强制水印  1-强制水印  0-不强制
	public int photo_download;	//是否允许下载图片  1-可以下载  0-不能下载
	public String photo_watermark_pic;	//水印图片URL
	public String photo_watermark_text;	//文字水印

}
