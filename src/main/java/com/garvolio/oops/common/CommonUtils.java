/*
 * Collects static helpers with no shared state. Most map numeric codes, such as levels, user
 * types, fund states, fan types and ranks, to drawable ids, colors or display strings. The rest
 * build per-user keys, share URLs and launcher shortcuts. The key builders and buildGroupUrl read
 * the signed-in uid from AccountManager, so their results change with the account. buildGroupUrl
 * encodes an id pair with SubstitutionCipher, and convertIdPair and isValidIdPair decode that
 * layout, splitting on the letter G. Resource lookups go through AppRuntime's application context
 * unless the method takes a Context.
 */
package com.garvolio.oops.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.util.SparseArray;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.CryptoUtil.SubstitutionCipher;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.pojo.User;

/**
 * 公用工具类
 */
public final class CommonUtils {

	/**
	 * 获取性别文本
	 * @param gender 性别（0女；1男）
	 * @return 性别文本
	 */
	public static String getGenderName(int gender) {
		// Only 0 maps to the female text; every other value, including negatives and unknown
		// codes, falls through to the male text.
		if (gender == 0) {
			return "女";
		} else {
			return "男";
		}
	}
	
	/**
	 * 获取用户等级图标
	 * @param level 等级
	 * @return 用户等级图标
	 */
	public static int getUserLevelDrawable(int level) {
		// Starts from the level-21 icon, so any level above 20 or below 0 keeps it; e.g. level 25
		// and level -1 both return userlevel_21.
		int levelResId = R.drawable.userlevel_21;
		switch (level) {
			// Levels 0 and 1 share the first icon, so level zero never gets an image of its own.
			case 0:
			case 1:
			{
				levelResId = R.drawable.userlevel_1;
			}
				break;
			case 2:
			{
				levelResId = R.drawable.userlevel_2;
			}
				break;
			case 3:
			{
				levelResId = R.drawable.userlevel_3;
			}
				break;
			case 4:
			{
				levelResId = R.drawable.userlevel_4;
			}
				break;
			case 5:
			{
				levelResId = R.drawable.userlevel_5;
			}
				break;
			case 6:
			{
				levelResId = R.drawable.userlevel_6;
			}
				break;
			case 7:
			{
				levelResId = R.drawable.userlevel_7;
			}
				break;
			case 8:
			{
				levelResId = R.drawable.userlevel_8;
			}
				break;
			case 9:
			{
				levelResId = R.drawable.userlevel_9;
			}
				break;
			case 10:
			{
				levelResId = R.drawable.userlevel_10;
			}
				break;
			case 11:
			{
				levelResId = R.drawable.userlevel_11;
			}
				break;
			case 12:
			{
				levelResId = R.drawable.userlevel_12;
			}
				break;
			case 13:
			{
				levelResId = R.drawable.userlevel_13;
			}
				break;
			case 14:
			{
				levelResId = R.drawable.userlevel_14;
			}
				break;
			case 15:
			{
				levelResId = R.drawable.userlevel_15;
			}
				break;
			case 16:
			{
				levelResId = R.drawable.userlevel_16;
			}
				break;
			case 17:
			{
				levelResId = R.drawable.userlevel_17;
			}
				break;
			case 18:
			{
				levelResId = R.drawable.userlevel_18;
			}
				break;
			case 19:
			{
				levelResId = R.drawable.userlevel_19;
			}
				break;
			case 20:
			{
				levelResId = R.drawable.userlevel_20;
			}
				break;
			default:
				break;
		}
		return levelResId;
	}
	
	/**
	 * 获取团等级图标
	 * @param level 等级
	 * @return 团等级图标
	 */
	public static int getGroupLevelDrawable(int level) {
		// Same table as getUserLevelDrawable but with group icons: 0 and 1 share grouplevel_1, 2
		// through 20 map one-to-one, and anything else, such as 21 or -3, keeps grouplevel_21.
		int levelResId = R.drawable.grouplevel_21;
		switch (level) {
			case 0:
			case 1:
			{
				levelResId = R.drawable.grouplevel_1;
			}
				break;
			case 2:
			{
				levelResId = R.drawable.grouplevel_2;
			}
				break;
			case 3:
			{
				levelResId = R.drawable.grouplevel_3;
			}
				break;
			case 4:
			{
				levelResId = R.drawable.grouplevel_4;
			}
				break;
			case 5:
			{
				levelResId = R.drawable.grouplevel_5;
			}
				break;
			case 6:
			{
				levelResId = R.drawable.grouplevel_6;
			}
				break;
			case 7:
			{
				levelResId = R.drawable.grouplevel_7;
			}
				break;
			case 8:
			{
				levelResId = R.drawable.grouplevel_8;
			}
				break;
			case 9:
			{
				levelResId = R.drawable.grouplevel_9;
			}
				break;
			case 10:
			{
				levelResId = R.drawable.grouplevel_10;
			}
				break;
			case 11:
			{
				levelResId = R.drawable.grouplevel_11;
			}
				break;
			case 12:
			{
				levelResId = R.drawable.grouplevel_12;
			}
				break;
			case 13:
			{
				levelResId = R.drawable.grouplevel_13;
			}
				break;
			case 14:
			{
				levelResId = R.drawable.grouplevel_14;
			}
				break;
			case 15:
			{
				levelResId = R.drawable.grouplevel_15;
			}
				break;
			case 16:
			{
				levelResId = R.drawable.grouplevel_16;
			}
				break;
			case 17:
			{
				levelResId = R.drawable.grouplevel_17;
			}
				break;
			case 18:
			{
				levelResId = R.drawable.grouplevel_18;
			}
				break;
			case 19:
			{
				levelResId = R.drawable.grouplevel_19;
			}
				break;
			case 20:
			{
				levelResId = R.drawable.grouplevel_20;
			}
				break;
			default:
				break;
		}
		return levelResId;
	}

	/**
	 * 生成“赞”的key
	 * @param targetId 赞对象（目标）的id
	 * @param type 赞对象类型
	 */
	public static String buildPraiseKey(int targetId, int type) {
		// Joins target id, type and the current uid with dashes, e.g. target 42, type 3 and uid 7
		// give praise-42-3-7, so the same target yields a different key for each account.
		StringBuilder key = new StringBuilder();
		key.append("praise-");
		key.append(String.valueOf(targetId));
		key.append("-");
		key.append(type);
		key.append("-");
		key.append(AccountManager.getInstance().getUid());
		return key.toString();
	}

    /**
     * 生成集资key
     */
    public static String buildRaiseFundKey(int fundId, int state) {
        // Same pattern as buildPraiseKey: fund 5 in state 1 for uid 7 becomes raise-fund-5-1-7, so
        // a change of state produces a new key.
        StringBuilder key = new StringBuilder();
        key.append("raise-fund-");
        key.append(fundId);
        key.append("-");
        key.append(state);
        key.append("-");
        key.append(AccountManager.getInstance().getUid());
        return key.toString();
    }


	/**
	 * 生成动态动画key
	 */
	public static String buildDynamicAnimalKey(int liveroomId) {
		// Scoped to both the live room and the signed-in uid, e.g. room 12 and uid 7 give
		// dynamic-animal-12-7.
		StringBuilder key = new StringBuilder();
		key.append("dynamic-animal-");
		key.append(liveroomId);
		key.append("-");
		key.append(AccountManager.getInstance().getUid());
		return key.toString();
	}

	/** 检查是否有lancher快捷方式 */
	public static boolean hasLauncherShortcut(Context context, String appName) {
		// Stays false unless the query returns at least one row; a null cursor or an exception
		// during the query also leaves it false.
		boolean isInstallShortcut = false;
		String url = "content://";
		String AUTHORITY = "com.android.launcher.settings";
		// Picks the launcher settings authority by SDK level: launcher2 when DeviceUtils reports
		// SDK 8 or later, the older launcher authority otherwise.
		if (DeviceUtils.isSdkAtLeast8()) {
			AUTHORITY = "com.android.launcher2.settings";
		}
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// Matches favorites whose title equals appName exactly, so any shortcut with that
			// title counts, whatever it points to.
			cursor = cr.query(Uri.parse(url + AUTHORITY + "/favorites?notify=true"),
					new String[] { "title", "iconResource" }, "title=?",
					new String[] { appName }, null);
			if (cursor != null && cursor.getCount() > 0) {
				isInstallShortcut = true;
			}
		} catch (Exception e) {
			String.valueOf(e);
			LogHub.e();
		} finally {
			// Closing runs in its own try, so a failure while closing is logged and the result
			// already computed is still returned.
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				String.valueOf(e);
				LogHub.e();
			}
		}
		return isInstallShortcut;
	}

	/** 创建快捷方式lancher */
	public static void createShortcut(Context context, String appName, int groupId,
                                      Parcelable resourceImg, boolean isResImg) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		String url = "oops://group=" + groupId;
		Uri uri = Uri.parse(url);
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
		shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shortcutIntent.setData(uri);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		// isResImg decides which extra carries resourceImg: the icon-resource extra when true,
		// which expects a ShortcutIconResource, or the icon extra when false, which expects a
		// Bitmap, so the caller must pass the matching type.
		if (isResImg) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, resourceImg);
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, resourceImg);
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra("duplicate", false);// 是否重复创建
		context.sendBroadcast(shortcut);// 发送创建快捷方式的广播
	}

	/** 转换idpair */
	public static String convertIdPair(String idPair) {

		// Returns an empty string unless the input splits on G into exactly two parts; each part
		// is decoded separately and the two are rejoined with G. idPair must not be null, since
		// split is called on it.
		String decodeId = "";
		String[] idpairarray = idPair.split("G");

		// String.split drops trailing empty parts, so input ending in G yields one part and is
		// rejected, as is input containing two or more G separators.
		if (idpairarray != null && idpairarray.length == 2) {
			decodeId = SubstitutionCipher.decode(idpairarray[0]) + "G"
					+ SubstitutionCipher.decode(idpairarray[1]);
		}

		return decodeId;
	}
	
	/**
	 * 将字符串copy到剪贴板
	 * @param context 上下文
	 * @param text 要copy到剪贴板的字符串
	 */
	public static void copyToClipboard(Context context, String text) {
		// Uses the android.text ClipboardManager, which stores plain text; if the clipboard
		// service is unavailable the call does nothing.
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setText(text);
		}
	}

	/**
	 * 获取剪贴板字符内容
	 * @param context 上下文
	 */
	public static String getClipboardText(Context context) {
		// Returns null, not an empty string, when the clipboard service is unavailable or holds no
		// text, so callers must handle null.
		String text = null;
		ClipboardManager clipboard = (ClipboardManager) context
	            .getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
		  CharSequence cs = clipboard.getText();
		  if (cs != null) text = cs.toString();
		}
		return text;
	}

	/** 生成组url */
	public static String buildGroupUrl(int groupId) {
		// Encodes groupId and the current uid separately and joins them with G, the layout that
		// convertIdPair and isValidIdPair expect, then places the pair after g/ on the server's
		// web_url.
		int uid = AccountManager.getInstance().getUid();
		String idPair = SubstitutionCipher.encode(String.valueOf(groupId)) + "G"
				+ SubstitutionCipher.encode(String.valueOf(uid));
		// No separator is added before g/, so the final URL depends on how web_url ends.
		String groupUrl = ServiceInfoManager.getServer().web_url + "g/" + idPair;
		return groupUrl;
	}

	/** 生成动态url */
	public static String buildDynamicUrl(int dynamicId) {
		// Unlike buildGroupUrl, the dynamic id is appended unencoded and without a uid, e.g. id 88
		// gives web_url followed by sd/88.
		String dynamicUrl = ServiceInfoManager.getServer().web_url + "sd/" + dynamicId;
		return dynamicUrl;
	}

	/**
	 * 检查是否为合法的id pair
	 * @param idPair id
	 */
	public static boolean isValidIdPair(String idPair) {
		// Validates in two stages: the raw string must split on G into two parts, then the decoded
		// result must also split on G into two parts that parse to positive numbers.
		if (!StringUtils.isBlank(idPair)) {
			int index = idPair.indexOf("G");
			if (index >= 0) {
				String[] idpairarray = idPair.split("G");
				if (idpairarray.length == 2) {
					String decodeId = convertIdPair(idPair);
					if (!StringUtils.isBlank(decodeId)) {
						index = decodeId.indexOf("G");
						if (index >= 0) {
							String[] idPairs = decodeId.split("G");
							if (idPairs.length == 2) {
								// StringUtils.parseInt turns the decoded halves into ids; a result
								// of zero or below for either half makes the check fail.
								int groupId = StringUtils.parseInt(idPairs[0]);
								int uid = StringUtils.parseInt(idPairs[1]);

								if (groupId > 0 && uid > 0) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/** 获取app版本号 */
	public static String getAppVersionName(Context context) {
		// Falls back to an empty string when the version name is null or empty, or when the
		// package lookup throws, so the result is never null.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			if (version == null || version.length() <= 0) {
				version = "";
			}
		} catch (Exception e) {
			e.getMessage();
			LogHub.d();
		}
		return version;
	}
	
	/**
	 * 获取排行榜top图标
	 * @param index 排名
	 * @return 图标
	 */
	public static int getRankTopIcon(int index) {
		// The index is zero-based: 0 gives the top1 icon, 1 the top2 icon, and every other index,
		// including 2 and above or negatives, shares the top3 icon.
		int iconResId = R.drawable.global_rank_pupu_top3;
		switch (index) {
			case 0: {
				iconResId = R.drawable.global_rank_pupu_top1;
			}
				break;
			case 1: {
				iconResId = R.drawable.global_rank_pupu_top2;
			}
				break;
		}
		return iconResId;
	}
	
	/**
	 * 获取举报理由
	 */
	public static SparseArray<String> getReportReasons() {
	    // A new array is built on each call, so a caller's changes never affect other callers;
	    // keys run from 1 to 7, with 7 as the "other" reason.
	    SparseArray<String> reasons = new SparseArray<String>();
        reasons.put(1, "涉黄");
        reasons.put(2, "反动");
        reasons.put(3, "广告");
        reasons.put(4, "版权");
        reasons.put(5, "辱骂");
        reasons.put(6, "水贴");
        reasons.put(7, "其他");
	    return reasons;
	}
	
	/**
	 * 获取选择模式文本
	 * @param selectMode：选择模式 :0单选，1多选
	 */
	public static String getSelectModeName(int selectMode) {
		// 0 and 1 map to single-choice and multiple-choice text; any other mode falls back to the
		// single-choice text.
		switch (selectMode) {
			case 0:
				return "单选";
			case 1:
				return "多选";
		}
		return "单选";
	}

	/**
	 * 获取type颜色值
	 *
	 * @param userType    用户类型
	 * @param normalColor 普通用户颜色资源id
	 */
	public static int getTypeColor(int userType, int normalColor) {
		// Only userType 3 replaces the caller's color with oops_2; normalColor must be a color
		// resource id, not a color value, because it is passed to getColor.
		return AppRuntime.getAppContext().getResources().getColor(userType == 3 ? R.color.oops_2 : normalColor);
	}

	/**
	 * 设置用户badge图标
	 *
	 * @param userType 用户类型
	 * @param txt      显示名字的控件
	 */
	public static void applyBadgeIcon(TextView txt, int userType) {
		// A null TextView is ignored; when the type has no badge the compound drawables are
		// cleared, so an earlier badge on the same view is removed.
		if (txt != null) {
			int iconId = getBadgeIcon(userType);
			if (iconId > 0) {
				Drawable drawable = AppRuntime.getAppContext().getResources()
						.getDrawable(iconId);
				// Draws the badge at two thirds of its intrinsic size with integer division, e.g.
				// a 36 by 24 pixel icon becomes 24 by 16.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2 / 3, drawable.getIntrinsicHeight() * 2 / 3);
				txt.setCompoundDrawablePadding(ScreenUtil
						.dpToPx(AppRuntime.getAppContext(), 3.0f));
				txt.setCompoundDrawables(drawable, null, null, null);
			} else {
				txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	/**
	 * 获取用户icon
	 *
	 * @param userType 1:官方, 2:认证, 3:明星
	 */
	public static int getBadgeIcon(int userType) {
		// Zero means no badge, and applyBadgeIcon clears the icon in that case; every type other
		// than 1, 2 and 3 returns it.
		int icon = 0;
		
		if (userType == 1) {
			icon = R.drawable.global_official;
		} else if (userType == 2) {
			icon = R.drawable.global_verity;
		} else if (userType == 3) {
			icon = R.drawable.global_star;
		}
		return icon;
	}
	
	/**
	 * 获取应援类型名称
	 * @param type 类型
	 * @return 名称
	 */
	public static String getSupportTypeName(int type) {
		// Type 1 and any unknown type, including 0, produce the same name, because the starting
		// value equals the case 1 text.
		String name = "团票";
		switch (type) {
			case 1: {
				name = "团票";
			}
			break;
			case 2: {
				name = "投票";
			}
			break;
			case 3: {
				name = "接机";
			}
			break;
			case 4: {
				name = "送偶像礼物";
			}
			break;
			case 5: {
				name = "演唱会应援";
			}
			break;
			case 6: {
				name = "生日应援";
			}
			break;
			case 7: {
				name = "剧组应援";
			}
			break;
			case 8: {
				name = "其他";
			}
			break;
		}
		return name;
	}

	/**
	 * 获取集资状态文本
	 * @param state 集资状态 0待审核 1审核通过 2审核失败
	 * @param currentId 与ownerId相同时显示提款相关状态
	 * @param ownerId 与currentId比较的id
	 */
	public static String getRaiseFundStateText(int state, int currentId, int ownerId) {
		// States 3, 4, 5 and 7 show withdrawal text only when currentId equals ownerId; other
		// viewers see the audit-passed text instead. Unknown states fall back to the auditing
		// text, the same as state 0.
		String name;
		switch (state) {
			case 0: {
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_auditing);
			}
			break;
			case 1: {
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_audit_pass);
			}
			break;
			case 2: {
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_audit_fail);
			}
			break;
			case 3: {
				// E.g. state 3 with currentId 7 and ownerId 7 shows the terminate-and-fetch-cash
				// text, while currentId 8 with the same owner shows the audit-passed text.
				name = currentId == ownerId
						? AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_terminate_fetch_cash)
						: AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_audit_pass);
			}
			break;
			case 4: {
				name = currentId == ownerId
						? AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_reach_fetch_cash)
						: AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_audit_pass);
			}
			break;
			case 5: {
				name = currentId == ownerId
						? AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_cash_fetching)
						: AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_audit_pass);
			}
			break;
			case 6: {
				// States 6, 8, 9 and 10 show the same text to every viewer, whatever the ids.
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_cash_fetch_succeed);
			}
			break;
			case 7: {
				name = currentId == ownerId
						? AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_cash_fetch_fail)
						: AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_audit_pass);
			}
			break;
			case 8: {
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_cash_expire);
			}
			break;
			case 9: {
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_refund_succeed);
			}
			break;
			case 10: {
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_end);
			}
			break;
			default: {
				name = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_state_auditing);
			}
			break;
		}
		return name;
	}
	
	/**
	 * 获取集资详情提交按钮text
	 * @param status 集资状态
	 * @param isMyRaiseFund 是否是我的集资
	 * @return text
	 */
	public static String getRaiseFundDetailSubmitText(int status, boolean isMyRaiseFund) {
		String text;
		// The owner sees the contribution text for states 1 and 3 through 8, while others see it
		// only for 1, 3 and 4. State 0 shows the auditing text to both, and every other state,
		// such as 2 or 9, shows the finish text. E.g. state 6 reads as contribution for the owner
		// but as finish for anyone else.
		if (isMyRaiseFund) {
			switch (status) {
				case 1: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 3: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 4: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 5: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 6: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 7: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 8: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 0: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_auditing);
				}
				break;
				default: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_finish);
				}
				break;
			}
		} else {
			//其他人的集资
			switch (status) {
				case 1: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 3: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 4: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
				}
				break;
				case 0: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_auditing);
				}
				break;
				default: {
					text = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_finish);
				}
				break;
			}
		}
		return text;
	}

	public static int getFansTextColor(int fansType){
		// The switch picks only a resource id; it is resolved to a color value through the
		// application context on return. Unknown fan types, including negatives and values above
		// 10, use fans_10_40_alpha.
		int textColor=0;
		switch (fansType) {
			case 0: {
				textColor = R.color.fans_8;
			}
			break;
			case 1: {
				textColor = R.color.fans_7;
			}
			break;
			case 2: {
				textColor = R.color.fans_10_60_alpha;
			}
			break;
			case 3: {
				textColor = R.color.fans_3;
			}
			break;
			case 4: {
				textColor = R.color.fans_3;
			}
			break;
			case 5: {
				textColor = R.color.fans_7;
			}
			break;
			case 6: {
				textColor = R.color.fans_6;
			}
			break;
			case 7: {
				textColor = R.color.fans_10_60_alpha;
			}
			break;
			case 8: {
				textColor = R.color.fans_7;
			}
			break;
			case 9: {
				textColor = R.color.fans_10_60_alpha;
			}
			break;
			case 10: {
				textColor = R.color.fans_10_60_alpha;
			}
			break;
			default: {
				textColor =R.color.fans_10_40_alpha ;
			}
		}
		return AppRuntime.getAppContext().getResources().getColor(textColor);
	}

	/**
	 * 获取颜色值
	 * @param type 类型
	 */
    public static int getFansColor(Context context, int type){
        // Same type-to-color table as getFansTextColor, except that types 2, 7, 9 and 10 and the
        // default use the gray fans colors. Colors resolve through the given context rather than
        // the application context.
        int color = 0;
        switch (type) {
            case 0: {
                color = context.getResources().getColor(R.color.fans_8);
            }
            break;
            case 1: {
                color = context.getResources().getColor(R.color.fans_7);
            }
             break;
            case 2: {
               color = context.getResources().getColor(R.color.fans_gray_60_alpha);
            }
             break;
            case 3: {
                color = context.getResources().getColor(R.color.fans_3);
            }
             break;
            case 4: {
                color = context.getResources().getColor(R.color.fans_3);
            }
            break;
            case 5: {
                color = context.getResources().getColor(R.color.fans_7);
            }
            break;
            case 6: {
                color = context.getResources().getColor(R.color.fans_6);
            }
            break;
            case 7: {
                color = context.getResources().getColor(R.color.fans_gray_60_alpha);
            }
            break;
            case 8: {
                color = context.getResources().getColor(R.color.fans_7);
            }
            break;
            case 9: {
                color = context.getResources().getColor(R.color.fans_gray_60_alpha);
            }
            break;
            case 10: {
                color = context.getResources().getColor(R.color.fans_gray_60_alpha);
            }
            break;
            default: {
                color =context.getResources().getColor(R.color.fans_gray_40_alpha) ;
            }
            break;
        }
        return color;
    }

	/** 获取用户昵称颜色值 */
	public static int getUserNameColor(User user){
		// Gives oops_2 only when the user's create_user_type is 100; a null user or any other type
		// gets oops_5.
		int color = R.color.oops_5;
		if(user != null){
			color = user.create_user_type == 100 ? R.color.oops_2:R.color.oops_5;
		}
		color = AppRuntime.getAppContext().getResources().getColor(color);
		return color;
	}
	/** 获取用户昵称颜色值 */
	public static int getUserNameColorByType(int type){

		// Same rule as getUserNameColor, applied to a bare type value for callers without a User
		// object.
		int color = type == 100 ? R.color.oops_2:R.color.oops_5;

		color = AppRuntime.getAppContext().getResources().getColor(color);
		return color;
	}

	/** 获取用户星标图标 **/
	public static Drawable getUserStarDrawable(User user) {
		// Returns null for a null user or for any create_user_type other than 100, so callers must
		// check the result before using it.
		int starDrawid = 0;
		if(user != null){
			starDrawid = user.create_user_type == 100 ? R.drawable.user_star:0;
		}
		if(starDrawid == 0){
			return null;
		}

		Drawable drawable = AppRuntime.getAppContext().getResources()
				.getDrawable(starDrawid);
		if(drawable!=null){
			// Both bounds use the scaled width, so the star is drawn square at 70 percent of its
			// intrinsic width whatever its height, e.g. 40 pixels wide becomes 28 by 28.
			int w =(int)(drawable.getIntrinsicWidth() * 0.7f);
			drawable.setBounds(0, 0, w, w);
		}
		return drawable;
	}

	/** 获取用户星标图标 **/
	public static Drawable getUserStarDrawableByType(int type) {
		// Type-only variant of getUserStarDrawable: the same rule on 100, the same null result,
		// and the same square bounds at 70 percent.
		int starDrawid = 0;
		starDrawid = type == 100 ? R.drawable.user_star:0;

		if(starDrawid == 0){
			return null;
		}

		Drawable drawable = AppRuntime.getAppContext().getResources()
				.getDrawable(starDrawid);
		if(drawable!=null){
			int w =(int)(drawable.getIntrinsicWidth() * 0.7f);
			drawable.setBounds(0, 0, w, w);
		}
		return drawable;
	}
}
