/*
 * Holds the service configuration sent by the server on top of the inherited error fields:
 * per-module API base addresses, topic regular expressions, upgrade details and global feature
 * switches. Each nested group is a plain holder whose fields start from inline defaults, so a
 * field that is never assigned keeps its default. The four top-level references have no
 * initializer and stay null until set. In Settings, only show_post_at_start defaults to false; the
 * other switches default to true.
 */
package com.garvolio.oops.common.pojo;

import com.garvolio.infrastructure.app.AppRuntime;

/**
 * 服务器地址设置<br/>
 * 可通过该信息动态设置各个模块的服务器api地址
 *
 */
public class ServiceInfo extends Resp {
	/**
	 * 服务器api地址设置
	 */
	public Server server;
	/**
	 * 正则表达式设置
	 */
	public Regex regex;
	/**
	 * 升级相关设置
	 */
	public UpgradeInfo upload;
	/**
	 * 服务返回的全局设置
	 */
	public Settings settings;

	/**
	 * 全局属性设置
	 */
	public static class Settings {
		// 是否展示第三方登陆
		public boolean show_third_login = true;
		// 获取运行时设备工具（结果未使用）
		{
			// Instance initializers run in textual order with field initializers. This call
			// therefore runs on every new Settings, after show_third_login is assigned and before
			// the remaining switches are.
			AppRuntime.getDeviceUtils();
		}
		// 是否显示视频聊天
		public boolean show_video_chat = true;
		// 是否显示浏览器页面瓣按钮
		public boolean show_browser_opt = true;
		// 是否开启使用手机号注册
		public boolean use_phone_valid = true;
		// 是否开启进入画廊时弹出发帖
		public boolean show_post_at_start = false;
	}
	
	/**
	 * 正则表达式设置
	 */
	public static class Regex {
		/**
		 * 话题正则表达式
		 */
		public String topic_pattern_first = "#[^(\\s#]{1}[^\\s#/]{0,30}#(?!\\()";
		/**
		 * The first pattern needs a '#', then one character that is not '(', whitespace or '#',
		 * then up to 30 characters that are not whitespace, '#' or '/', then a closing '#' not
		 * followed by '('. So "#abc#" matches, with 1 to 31 characters between the hashes. This
		 * second pattern covers the "#(...)#" form, greedily running to the last ")#" on the line.
		 */
		public String topic_pattern_second = "#\\(.*\\)#";
	}

	/**
	 * 服务器api地址设置
	 */
	public static class Server {
		/**
		 * 粉丝服务器地址
		 */
		public String fans_url = "http://test.sdk.fanclub.example/";

		/**
		 * 通知服务器地址
		 */
		public String message_url = "http://test.sdk.fanclub.example/";

		/**
		 * 搜索服务器地址
		 */
		public String search_url = "http://test.sdk.fanclub.example/";

		/**
		 * 追星服务器地址
		 */
		public String track_url = "http://test.sdk.fanclub.example/";

		/**
		 * 明星服务器地址
		 */
		public String star_url = "http://test.sdk.fanclub.example/";

		/**
		 * 条码菜单服务器地址
		 */
		public String push_url = "http://test.sdk.fanclub.example/";

		/**
		 * 广场服务器地址
		 */
		public String square_url = "http://test.sdk.fanclub.example/";

		/**
		 * 动态服务器地址
		 */
		public String dynamic_url = "http://test.sdk.fanclub.example/";

		/**
		 * 福利服务地址
		 */
		public String welfare_url = "http://test.sdk.fanclub.example/";

		/**
		 * splash服务器地址
		 */
		public String splash_url = "http://test.sdk.fanclub.example/";

		/**
		 * profile服务器
		 */
		public String pofile_url = "http://test.sdk.fanclub.example/";

		/**
		 * 应援团的服务器
		 */
		public String group_url = "http://test.sdk.fanclub.example/";

		/**
		 * 相册服务器地址
		 */
		public String photo_url = "http://test.sdk.fanclub.example/";

		/**
		 * 发帖服务器地址
		 */
		public String post_url = "http://test.sdk.fanclub.example/";

		/**
		 * 任务服务器地址
		 */
		public String task_url = "http://test.sdk.fanclub.example/";

		/**
		 * 账号服务器地址
		 */
		public String account_url = "http://test.sdk.fanclub.example/";

		/**
		 * 个推服务器地址
		 */
		public String getui_url = "http://test.sdk.fanclub.example/";

		/**
		 * 接唱服务器地址
		 */
		public String fund_url = "http://test.sdk.fanclub.example/";

		/**
		 * 投票服务器地址
		 */
		public String vote_url = "http://test.sdk.fanclub.example/";

		/**
		 * 图片上传服务器
		 */
		public String img_upload_url = "http://test.sdk.fanclub.example/";

		/**
		 * 图片域名前缀
		 */
		public String img_prefix = "http://img.imagehost.example/";

		/**
		 * 裁剪图片的服务器前缀
		 */
		public String imageresizer = "http://pic.cdn.mediahost.example/imageproxy2/dimgm/scaleImage?url=";

		/**
		 * 单个web页面的域名前缀
		 */
		public String web_url = "http://web.fanclub.example/";

		/**
		 * 换钱服务器地址
		 */
		public String money_url = "http://test.sdk.fanclub.example/";

		/**
		 * 关注关系服务器地址
		 */
		public String follow_url="http://test.sdk.fanclub.example/";
		
		/**
		 * 视频大厅视频服务器
		 */
		public String video_hall_url="http://test.sdk.fanclub.example/";
		
		/**
		 * 视频用户服务器
		 */
		public String video_user_url="http://test.sdk.fanclub.example/";
		
		
		/**
		 * Unlike the other addresses, this value is a bare host and port with no scheme or
		 * trailing slash.
		 */
		public String video_gate_addr="test.sdk.fanclub.example:3014";
		
		/**
		 * 临时语音服务器上传地址
		 */
		public String audio_upload_url="http://test.sdk.fanclub.example/";
		
		/**
		 * Like the other module addresses, this default keeps the http scheme and the trailing
		 * slash.
		 */
		public String fund_raise_url = "http://test.sdk.fanclub.example/";
	}
}
