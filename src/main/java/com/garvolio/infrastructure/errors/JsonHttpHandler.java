/*
 * Turns each text response into a T with fastjson, reading T by reflection from the subclass's
 * generic argument. A Resp with a non-zero code goes to the server-error path, an empty result to
 * a no-data view, and anything else to onOk. Transport failures are split into server IO or no
 * network by checking connectivity at failure time. A weakly held ExceptionUiHost, supplied by
 * overriding getExceptionHandlerImpl, has its loading view switched between loading, error and
 * hidden, and optional toasts report errors. Subclasses learn the outcome through onOk, the
 * onFailedBy hooks and onProcessFinish.
 */
package com.garvolio.infrastructure.errors;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.common.ToastBuilder;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * HTTP response handler
 */
public abstract class JsonHttpHandler<T> extends TextHttpResponseHandler {
	public interface ExceptionUiHost {
		LoadingAndNoneView getLoadingView();
	}

	public static final int EXCEPTION_NO_NETWORK = 0;
	public static final int EXCEPTION_SERVERIO = 1;

	//--------------------------------

	protected Class<T> type; // 反射出来的T的Class实例
	/**
	 * Set to true by every onFailedBy hook and never reset in this class, so subclasses can read
	 * it to stop follow-up work.
	 */
	protected boolean isTerminateNextProgress = false;
	private WeakReference<ExceptionUiHost> mExceptionHandler;
	private String mResponseStr;
	private boolean isAutoToastServerError = true; // service errors
	private boolean isAutoToastNetError = false;   // net error

	protected JsonHttpHandler(String encoding) {
		super(encoding);

		initClassType();
		// Runs inside the constructor, so an override of getExceptionHandlerImpl sees the
		// subclass's own fields before their initializers have run.
		setUpExceptionHandler();
	}

	public boolean isAutoToastServerError() {
		return isAutoToastServerError;
	}

	public void setIsAutoToastServerError(boolean isAutoToastServerError) {
		this.isAutoToastServerError = isAutoToastServerError;
	}

	public boolean isAutoToastNetError() {
		return isAutoToastNetError;
	}

	public void setAutoToastNetError(boolean isAutoToastNetError) {
		this.isAutoToastNetError = isAutoToastNetError;
	}

	public String getResponseStr() {
		return mResponseStr;
	}

	protected JsonHttpHandler() {
		this("UTF-8");
	}

	/**
	 * The concrete class must extend JsonHttpHandler directly with a plain class argument. For new
	 * JsonHttpHandler<UserResp>() {} type becomes UserResp.class, while a raw or generic-typed
	 * argument makes these casts throw during construction.
	 */
	public void initClassType() {
		Type t = getClass().getGenericSuperclass();
		ParameterizedType pt = (ParameterizedType) t;
		type = (Class) pt.getActualTypeArguments()[0];
	}

	//---------------------------------------

	@Override
	public void onStart() {
		super.onStart();


		ExceptionUiHost obj = getExceptionUiObj();
		if (obj != null) {
			obj.getLoadingView().showLoading(true);
		}
	}

	/**
	 * Left empty; completion is reported through onProcessFinish, which the success and failure
	 * paths call themselves.
	 */
	@Override
	public void onFinish() {
	}

	public abstract void onOk(T t);

	/**
	 * 网络异常(无有效网络，服务器IO异常）
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
		if (statusCode != EXCEPTION_NO_NETWORK || throwable != null) {
			Object[] logArgs = {errorResponse};
			LogHub.disableTrees();
			logArgs = new Object[]{getRequestURI()};
			LogHub.enableTrees();
		}

		// Connectivity is checked at failure time: connected means the server or IO failed,
		// otherwise the device had no usable network.
		if (NetworkUtil.isConnected(AppRuntime.getAppContext())) {
			if (isAutoToastNetError()) {
				ToastBuilder.with(AppRuntime.getAppContext())
						.setText(AppRuntime.getAppContext().getResources().getString(R.string.common_error_net_io)).show();
			}

			onFailedByServerIO();
		} else {
			if (isAutoToastNetError()) {
				ToastBuilder.with(AppRuntime.getAppContext())
						.setText(AppRuntime.getAppContext().getResources().getString(R.string.common_error_net_invalid)).show();
			}

			onFailedByNoValidNetwork();
		}

		onProcessFinish(false);
	}

	/**
	 * 正常数据请求到的数据
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {

		try {
			mResponseStr = responseString;

			T resp = parseJson(responseString, type);

			if (resp instanceof Resp) {
				Resp appRespDto = (Resp) resp;
				// Any non-zero code is a server error, and 604 also clears the stored sid. The
				// message comes from the local table first, then from the server. The toast falls
				// back to a generic string if both are blank, but the hook still receives the
				// possibly blank text.
				if (appRespDto.responseCode() != 0) {
					if( appRespDto.responseCode() == 604){
						AccountManager.getInstance().clearSid();
					}
					String errorMsg = translateErrorCode(appRespDto.responseCode());
					if (StringUtils.isBlank(errorMsg)) {
						errorMsg = appRespDto.responseMessage();
					}

					if (isAutoToastServerError()) {
						ToastBuilder.with(AppRuntime.getAppContext())
								.setText(StringUtils.isBlank(errorMsg) ? AppRuntime.getAppContext().getResources().getString(R.string.common_error_msg) : errorMsg)
								.show();
					}
					Object[] logArgs = {responseString};
					LogHub.disableTrees();
					logArgs = new Object[]{getRequestURI()};
					LogHub.disableTrees();
					onFailedByServerResponse(appRespDto.responseCode(), errorMsg, resp);
					// In this branch the failure hook runs before onProcessFinish(false); the
					// catch below calls them in the opposite order.
					onProcessFinish(false);

					return;
				}

				//----------------------------------
				// Got data

				if (isNullResult(resp)) {
					if( getExceptionUiObj() != null ) {
						getExceptionUiObj().getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickForRefresh();
							}
						});
					}

					onProcessFinish(false);
				} else {
					// onOk runs before onProcessFinish(true), and the loading view is hidden last.
					onOk(resp);
					onProcessFinish(true);
					if (getExceptionUiObj() != null) {
						getExceptionUiObj().getLoadingView().hideAll();
					}
				}
			} else {
				// This path reaches onProcessFinish(false) through the catch.
				throw new IllegalAccessException("The pojo [".concat(type.getName()).concat("] is not extends from Resp.class!"));
			}
		} catch (Throwable t) {
			// Reached by parse errors, a null or non-Resp result, and any exception thrown by onOk
			// or the hooks above, so onProcessFinish may already have run once. The hook gets code
			// -254 and a null resp.
			onProcessFinish(false);

			Object[] logArgs = {type.getName()};
			LogHub.disableTrees();
			logArgs = new Object[]{mResponseStr};
			LogHub.disableTrees();
			logArgs = new Object[]{getRequestURI()};
			LogHub.enableTrees();
			onFailedByServerResponse(-254, "内部服务错误", null);	// [JSON解析掉]也显示这个错误描述
		}
	}

	public T parseJson(String responseString, Class<T> type) {
		return JSON.parseObject(responseString, type);
	}

	protected String translateErrorCode(int errorCode) {

		return ErrorMessages.getMessage(errorCode);
	}

	public void clickForRefresh() {

	}

	/**
	 * Override this method, to avoid app even list is null
	 */
	public boolean isNullResult(T resp) {


		// By default no result counts as empty, so every zero-code Resp reaches onOk.
		return false;
	}

	/**
	 * 设置弱引用ExceptionUiHost对象
	 */
	private void setUpExceptionHandler() {
		ExceptionUiHost host = getExceptionHandlerImpl();
		if (host != null) {
			mExceptionHandler = new WeakReference<ExceptionUiHost>(host);
		}
	}

	/**
	 * 服务器IO异常
	 */
	public void onFailedByServerIO() {
		isTerminateNextProgress = true;
		handleException(EXCEPTION_SERVERIO);
	}

	/**
	 * 无有效网络
	 */
	public void onFailedByNoValidNetwork() {
		isTerminateNextProgress = true;
		handleException(EXCEPTION_NO_NETWORK);
	}

	/**
	 * 处理服务器返回异常
	 */
	public void onFailedByServerResponse(int errorCode, String errorMsg, T resp) {
		isTerminateNextProgress = true;
		// Shows the NET_INVALID error view whatever the code, and its retry click calls
		// clickForRefresh.
		ExceptionUiHost obj = getExceptionUiObj();
		if (obj != null) {
			obj.getLoadingView().showError(LoadingAndNoneView.ErrorType.NET_INVALID, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickForRefresh();
				}
			});
		}
	}

	public void onProcessFinish(boolean isSuccessful) {

	}

	protected ExceptionUiHost getExceptionHandlerImpl() {

		return null;
	}


	private ExceptionUiHost getExceptionUiObj() {
		// Returns null both when no host was supplied and when the host has been
		// garbage-collected, so every UI update is skipped in those cases.
		if( mExceptionHandler != null && mExceptionHandler.get() != null ) {
			return mExceptionHandler.get();
		}

		return null;
	}

	private void handleException(int exceptionType) {
		ExceptionUiHost obj = getExceptionUiObj();
		if (obj != null) {
			if (exceptionType == EXCEPTION_NO_NETWORK) {
				obj.getLoadingView().showError(LoadingAndNoneView.ErrorType.NET_INVALID, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickForRefresh();
					}
				});
			} else if (exceptionType == EXCEPTION_SERVERIO) {
				obj.getLoadingView().showError(LoadingAndNoneView.ErrorType.NET_IO, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickForRefresh();
					}
				});
			}
		}
	}

}
