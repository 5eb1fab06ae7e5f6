/*
 * Collects client, device and account fields into a private map when an instance is constructed.
 * It copies them into the inherited URL parameters the first time the request's parameters are
 * read, so a caller's own values and the shared ones travel together. Switching signing off leaves
 * the shared fields out. The open, pending and finished flags and the entity are only stored and
 * handed back for callers to act on. A static helper renders the same fields as a query string.
 */
package com.garvolio.infrastructure.errors;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.AccountManager;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommonParams extends RequestParams {

	private boolean pending = false;
	private boolean signed = false;
	private boolean paramsOpen = true;
	private boolean signEnabled = true;
	private boolean finished = false;
	private HttpEntity entity;

	protected ConcurrentHashMap<String, String> commonParams;

	public CommonParams() {
		super();


		pending = false;
		signed = false;
		paramsOpen = true;
		signEnabled = true;
		finished = false;
		// This map is filled before any merge, and putParam skips null values, so if getUid()
		// returns null no uid key is sent at all.
		commonParams = new ConcurrentHashMap();

		AppRuntime.getDeviceUtils();
		putParam("cv", "OOPS2.8.1.00_A4.0"); // 客户端版本
		putParam("cc", "TG76860"); // 客户端通道号

		putParam("ua", AppRuntime.getDeviceInfo().userAgent);  		// user-agent
		putParam("uid", AccountManager.getInstance().getUid());            // uid
		putParam("sid", AccountManager.getInstance().getSid());            // sid
		putParam("devi", AppRuntime.getDeviceInfo().deviceId);       // device id
		putParam("imsi", AppRuntime.getDeviceInfo().imsi);
		putParam("imei", AppRuntime.getDeviceInfo().imei);
		putParam("ct", NetworkUtil.getNetworkType().getTypeName()); 	// 客户端链接类型
		putParam("sm", AppRuntime.getDeviceInfo().sm);    // sm标志

		//渠道参数
		if( StringUtils.isNotBlank(AppRuntime.defaultTag)){
			// invite_code is added only when the default tag has non-blank text.
			putParam("invite_code",AppRuntime.defaultTag);
		}


	}

	public final HttpEntity getEntity() {
		return entity;
	}

	public final boolean isSignEnabled() {
		return signEnabled;
	}

	public final void setSignEnabled(boolean signEnabled) {
		this.signEnabled = signEnabled;
	}

	public final boolean isParamsOpen() {
		return paramsOpen;
	}

	public final void closeParams() {
		paramsOpen = false;
	}

	public final void clearPending() {
		pending = false;
	}

	private void mergeCommonParams() {
		// The signed flag makes the copy happen once per instance. Because putAll overwrites, a
		// caller's own value for a shared key such as uid is replaced by the common one.
		if (this.signEnabled && !signed) {
			signed = true;
			urlParams.putAll(this.commonParams);
		}
	}

	private void putParam(String key, Object value) {
		if (value != null) {
			this.commonParams.put(key, String.valueOf(value));
		}
	}

	public final static String buildQueryString() {
		String paramsStr = "";
		CommonParams params = new CommonParams();

		StringBuffer sBuffer = new StringBuffer();
		// A fresh instance is built so the values reflect the current account and device. Values
		// are not URL-encoded, and key order follows the map rather than insertion, so {cv=a,
		// uid=7} gives cv=a&uid=7 or uid=7&cv=a.
		for (Map.Entry<String, String> entry : params.commonParams.entrySet()) {
			String tvalue = String.valueOf(entry.getValue() == null ? "" : entry.getValue());
			sBuffer.append(entry.getKey()).append("=")
					.append(tvalue)
					.append("&");
		}

		// Drops the trailing ampersand; an empty map leaves paramsStr as initialised.
		if (sBuffer.length() > 0) {
			paramsStr = sBuffer.substring(0, sBuffer.length() - 1);
		}

		return paramsStr;
	}

	// ------------------------

	@Override
	public final List<BasicNameValuePair> getParamsList() {
		mergeCommonParams();

		return super.getParamsList();
	}

	public final Map<String, String> getUrlParams() {
		mergeCommonParams();

		return urlParams;
	}

	public final CommonParams markFinished() {
		finished = true;

		return this;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

}
