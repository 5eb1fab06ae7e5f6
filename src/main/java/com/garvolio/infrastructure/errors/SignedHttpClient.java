/*
 * Builds signed HTTP requests and uploads for the app's API through AsyncHttpClient. resolveUrl
 * turns relative API paths into full URLs, and sign adds an MD5 signature to the parameters. send
 * starts each GET or POST on a shared pool and waits up to three seconds for its RequestHandle.
 * Identical in-flight requests are collapsed through a static map keyed by the final URL, which a
 * wrapping handler clears when the request finishes. Every create or getInstance call returns a
 * new client, but the pools and the in-flight map are static and shared by all clients.
 */
package com.garvolio.infrastructure.errors;

import android.content.Context;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.task.TaskExecutors;
import com.garvolio.infrastructure.util.Md5Util;
import com.garvolio.infrastructure.util.RandomTokens;
import com.garvolio.oops.common.ServiceInfoManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SignedHttpClient {
	private static final String CLASS_NAME = SignedHttpClient.class
			.getName();
	private boolean sendingFlag = false;
	private int duplicateCount = 0;
	/**
	 * Shared by every instance: it runs the callable that starts each request in send, and each
	 * client's AsyncHttpClient is also set to run its requests on it.
	 */
	private final static ExecutorService threadPool = TaskExecutors.newThreadPool();
	/**
	 * Maps a final request URL to its handle while that request is in flight. It is synchronized
	 * because entries are added on the caller's thread and removed on the request thread when the
	 * request finishes.
	 */
	private static final Map<String, RequestHandle> inFlightRequests = Collections.synchronizedMap(new HashMap<String, RequestHandle>());
	private static ExpiringDiskCache responseCache = new ExpiringDiskCache(
			new File(AppRuntime.getStoragePaths().cacheDir),
			new File(AppRuntime.getStoragePaths().internalCacheDir),
			new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
	private AsyncHttpClient httpClient = new AsyncHttpClient();
	/**
	 * A single thread, so the file-upload methods start their posts one at a time, in the order
	 * they were submitted.
	 */
	private static ExecutorService uploadExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Each request waits up to 15 seconds, is retried once with 1500 ms between tries, and follows
	 * redirects, including relative and circular ones. URL encoding is off, so the query strings
	 * built in send carry parameter values as they are.
	 */
	private SignedHttpClient() {
		httpClient.setThreadPool(threadPool);
		httpClient.setTimeout(15000);
		httpClient.setMaxRetriesAndTimeout(1, 1500);
		httpClient.setEnableRedirects(true, true, true);
		httpClient.setURLEncodingEnabled(false);
	}

	public static SignedHttpClient create() {
		return new SignedHttpClient();
	}

	public static SignedHttpClient getInstance() {
		return create();
	}

	public final RequestHandle get(String url, CommonParams params,
			AsyncHttpResponseHandler responseHandler) {
		return send(AppRuntime.getAppContext(), false, url, params,
				responseHandler);
	}

	public final RequestHandle request(String url, CommonParams params,
			AsyncHttpResponseHandler responseHandler) {
		return get(url, params, responseHandler);
	}

	public final RequestHandle request(Context context, String url,
			JSONObject message, AsyncHttpResponseHandler responseHandler) {
		return postJson(context, url, message, responseHandler);
	}

	/**
	 * Sends a GET with a fresh CommonParams whose pending values are cleared and whose params are
	 * closed; sign adds signature fields only while isParamsOpen() is true.
	 */
	public final RequestHandle getSimple(String url,
			BufferedResponseHandler responseHandler) {
		CommonParams params = new CommonParams();
		params.clearPending();
		params.closeParams();
		return send(AppRuntime.getAppContext(), false, url, params,
				responseHandler);
	}

	/**
	 * Signs the params, which changes them in place, and returns the full GET URL with an
	 * unencoded query string, without sending anything.
	 */
	public static String signedUrl(String url, CommonParams commonParams) {
		commonParams = sign(commonParams);
		return AsyncHttpClient.getUrlWithQueryString(false, resolveUrl(url),
				commonParams);
	}

	/**
	 * Every GET and POST here goes through this method. It signs the params in place, resolves the
	 * URL and builds the final URL with its query, and that string is both the request URL and the
	 * dedup key. If the key is already in flight, the existing handle is returned and the new
	 * handler gets no callbacks. Otherwise the request is started on threadPool and this thread
	 * blocks up to three seconds for its handle. It returns null when the start fails, times out
	 * or yields a cancelled handle.
	 */
	private RequestHandle send(Context context, boolean usePost, String url,
			final CommonParams commonParams,
			final AsyncHttpResponseHandler responseHandler) {
		sign(commonParams);
		// The callable reads the context through a weak reference, so if the context has been
		// collected by then, the JSON post gets a null context.
		final WeakReference<Context> contextRef = new WeakReference<Context>(
				context);
		url = resolveUrl(url);
		String realRequestPath = AsyncHttpClient.getUrlWithQueryString(
				httpClient.isUrlEncodingEnabled(), url, commonParams);
		// A POST whose params have signing disabled is keyed and sent on the bare URL, without the
		// query string.
		if (usePost && !commonParams.isSignEnabled()) {
			realRequestPath = url;
		}
		// For signed requests the key includes sign_time and sign_random, so two calls collide
		// only when those values match as well.
		RequestHandle reqHandle = inFlightRequests.get(realRequestPath);
		if (reqHandle != null) {
			// A duplicate gets the handle of the request already running, and responseHandler is
			// never called for this call.
			duplicateCount++;
			LogHub.disableTrees();
		} else {
			final String cacheKey = realRequestPath;
			final boolean isPost = usePost;
			final AtomicBoolean finishedFlag = new AtomicBoolean(false);
			final ResponseHandlerInterface sendHandler = new ProcessBeforeHandler(responseHandler) {

				@Override
				public void onPreProcessResponseBefore(
						ResponseHandlerInterface instance, HttpResponse response) {

				}

				@Override
				public void onPostProcessResponseBefore(
						ResponseHandlerInterface instance, HttpResponse response) {

				}

				@Override
				public void onFailureProcessBefore(int statusCode,
						Header[] headers, byte[] responseBody, Throwable error) {

				}

				// Of the four hooks, only this one does any work. It frees the dedup key, so a
				// later identical request is sent again instead of being handed this handle.
				@Override
				public void onFinishBefore() {
					finishedFlag.set(true);
					if (cacheKey != null) {
						inFlightRequests.remove(cacheKey);
					}
				}
			};
			FileHelper.configureClient(AppRuntime.getAppContext(), httpClient);
			LogHub.disableTrees();
			FutureTask<RequestHandle> reqHandleFuture = new FutureTask<RequestHandle>(
					new Callable<RequestHandle>() {

						@Override
						public RequestHandle call() throws Exception {
							RequestHandle reqHandle;
							// JSON posts, whose params are marked finished, send the entity that
							// sign built from sign_post, with the signature in the URL. Other
							// posts send the params as a form body to the same URL. GETs carry
							// everything in the key URL.
							if (isPost) {
								if (commonParams.isFinished()) {
									reqHandle = httpClient.post(contextRef.get(),
											cacheKey, commonParams.getEntity(),
											"application/json", sendHandler);
								} else {
									reqHandle = httpClient.post(cacheKey,
											commonParams, sendHandler);
								}
							} else {
								reqHandle = httpClient.get(cacheKey,
										sendHandler);
							}
							return reqHandle;
						}
					});
			threadPool.submit(reqHandleFuture);
			RequestHandle tempReqHandle = null;
			try {
				// This waits at most three seconds for the request to be started, not for the
				// response. A cancelled handle is treated the same as no handle.
				tempReqHandle = reqHandleFuture.get(3, TimeUnit.SECONDS);
				if (tempReqHandle != null && !tempReqHandle.isCancelled()) {
					LogHub.uprootAll();
				} else {
					LogHub.uprootAll();
					tempReqHandle = null;
				}
			} catch (Exception e) {
				// On a timeout, an interruption or an exception from the callable, the start is
				// cancelled. The caller's own handler, not the wrapper, then gets a failure with
				// status 18 and the exception. Nothing is put in the dedup map.
				reqHandleFuture.cancel(true);
				LogHub.enableTrees();
				responseHandler.sendFailureMessage(
						18, null, null, e);
			}
			reqHandle = tempReqHandle;
			if (reqHandle != null) {
				// The handle is registered only after it exists, so the request may already have
				// finished. finishedFlag catches that case and removes the key at once; otherwise
				// the key would stay and hand every later identical request this dead handle.
				inFlightRequests.put(realRequestPath, reqHandle);
				if (finishedFlag.get()) {
					inFlightRequests.remove(realRequestPath);
				}
			}
		}
		return reqHandle;
	}

	/**
	 * Leaves http and https URLs unchanged and maps a relative API path to a base URL from service
	 * info. The switch matches the whole string exactly, so a path with a leading slash or a query
	 * string falls through to fans_url. The join leaves exactly one slash: base "b/" with "/api/x"
	 * and base "b" with "api/x" both give "b/api/x".
	 */
	private static String resolveUrl(String url) {
		if (url == null)
			throw new IllegalArgumentException("url can not be null!");
		if (!URLUtil.isNetworkUrl(url)) {
			String api = null;
			switch (url) {
			case "api/fans/serviceinfo":
				api = AppRuntime.getDeviceUtils().serviceInfoUrl;
				break;
			case "api/fans/message/get":
			case "api/fans/message/send":
			case "api/fans/message/group_send":
				api = ServiceInfoManager.getInstance().getServiceInfo().server.message_url;
				break;
			case "api/fans/live/user/getusers":
				api = ServiceInfoManager.getInstance().getServiceInfo().server.video_user_url;
				break;
			case "api/fans/raise/fund/add":
			case "api/fans/raise/fund/list":
			case "api/fans/raise/fund/end":
			case "api/fans/raise/fund/get":
			case "api/fans/raise/fund/info":
			case "api/fans/raise/fund/update":
			case "api/fans/raise/fund/user/list":
			case "api/fans/raise/fund/praise/set":
			case "api/fans/raise/fund/alipay/get":
			case "api/fans/raise/fund/cash/confirm":
			case "api/fans/raise/fund/organizer/get":
			case "api/fans/raise/fund/refund/apply":
			case "api/fans/raise/fund/order/create":
			case "api/fans/raise/fund/order/pay":
			case "api/fans/raise/fund/record/add":
			case "api/fans/raise/fund/record/delete":
			case "api/fans/raise/fund/complaint":
				api = ServiceInfoManager.getInstance().getServiceInfo().server.fund_raise_url;
				break;
			default:
				api = ServiceInfoManager.getInstance().getServiceInfo().server.fans_url;
				break;
			}
			if (url.startsWith("/")) {
				if (api.endsWith("/")) {
					url = api.concat(url.substring(1));
				} else {
					url = api.concat(url);
				}
			} else {
				if (api.endsWith("/")) {
					url = api.concat(url);
				} else {
					url = api.concat("/").concat(url);
				}
			}

		}
		return url;
	}

	/**
	 * Builds the entity and starts the post on the single upload thread, waiting up to five
	 * seconds for the handle. On a timeout or failure it prints the exception and returns null
	 * without calling responseHandler. Progress is reported only when the handler is a
	 * PictureUploader.UploadHandler.
	 */
	public final RequestHandle uploadImage(final Context context,
			final File file,
			final AsyncHttpResponseHandler responseHandler)
			throws FileNotFoundException {
		FutureTask<RequestHandle> reqHandleFuture = new FutureTask<RequestHandle>(
				new Callable<RequestHandle>() {

					@Override
					public RequestHandle call() throws Exception {
						ProgressFileEntity entity = new ProgressFileEntity(file,
								"application/octet-stream");
						if (responseHandler instanceof PictureUploader.UploadHandler) {
							entity.setProgressListener((PictureUploader.UploadHandler) responseHandler);
						}
						// The upload path is appended straight to the upload base, so that base
						// must end with a slash. The URL is then signed with an empty sign_post.
						RequestHandle reqHandle = httpClient.post(
								context,
								signPostUrl(ServiceInfoManager.getServer().img_upload_url.concat("api/fans/image/upload")),
								entity, "image/jpeg", responseHandler);
						return reqHandle;
					}
				});
		uploadExecutor.execute(reqHandleFuture);
		RequestHandle reqHandle = null;
		try {
			reqHandle = reqHandleFuture.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			LogHub.enableTrees();
		}
		return reqHandle;
	}

	/**
	 * Works like uploadImage, but w and h are added to the URL and covered by the signature.
	 */
	public final RequestHandle uploadImageResized(final Context context,
			final File file,
			final AsyncHttpResponseHandler responseHandler, int w, int h)
			throws FileNotFoundException {
		final int width = w;
		final int height = h;
		FutureTask<RequestHandle> reqHandleFuture = new FutureTask<RequestHandle>(
				new Callable<RequestHandle>() {

					@Override
					public RequestHandle call() throws Exception {
						ProgressFileEntity entity = new ProgressFileEntity(file,
								"application/octet-stream");
						if (responseHandler instanceof PictureUploader.UploadHandler) {
							entity.setProgressListener((PictureUploader.UploadHandler) responseHandler);
						}
						RequestHandle reqHandle = httpClient.post(
								context,
								signResizedUrl(
                                        ServiceInfoManager.getServer().img_upload_url.concat("api/fans/image/upload"),
										width, height), entity, "image/jpeg",
								responseHandler);
						return reqHandle;
					}
				});
		uploadExecutor.execute(reqHandleFuture);
		RequestHandle reqHandle = null;
		try {
			reqHandle = reqHandleFuture.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			LogHub.enableTrees();
		}
		return reqHandle;
	}

	/**
	 * Works like uploadImage for an AAC file, sent to the audio upload base.
	 */
	public final RequestHandle uploadAudio(final Context context,
			final File file,
			final AsyncHttpResponseHandler responseHandler)
			throws FileNotFoundException {
		FutureTask<RequestHandle> reqHandleFuture = new FutureTask<RequestHandle>(
				new Callable<RequestHandle>() {

					@Override
					public RequestHandle call() throws Exception {
						ProgressFileEntity entity = new ProgressFileEntity(file,
								"audio/aac");
						if (responseHandler instanceof PictureUploader.UploadHandler) {
							entity.setProgressListener((PictureUploader.UploadHandler) responseHandler);
						}
						RequestHandle reqHandle = httpClient.post(
								context,
								signPostUrl(ServiceInfoManager.getServer().audio_upload_url.concat("api/fans/audio/upload")),
								entity, "audio/aac", responseHandler);
						return reqHandle;
					}
				});
		uploadExecutor.execute(reqHandleFuture);
		RequestHandle reqHandle = null;
		try {
			reqHandle = reqHandleFuture.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			LogHub.enableTrees();
		}
		return reqHandle;
	}

	/**
	 * Unlike the file uploads, this builds and starts the post on the calling thread with a null
	 * context. The entity sends at most size bytes of the stream, or reads until the stream ends
	 * when size is negative.
	 */
	public final RequestHandle uploadImageStream(InputStream stream,
			final long size, AsyncHttpResponseHandler responseHandler)
			throws FileNotFoundException {
		ProgressStreamEntity entity = new ProgressStreamEntity(stream, size);
		if (responseHandler instanceof PictureUploader.UploadHandler) {
			entity.setProgressListener((PictureUploader.UploadHandler) responseHandler);
		}
		RequestHandle reqHandle = httpClient.post(
				null,
				signPostUrl(ServiceInfoManager.getServer().img_upload_url.concat("api/fans/image/upload")),
				entity, "image/jpeg", responseHandler);
		return reqHandle;
	}

	/**
	 * The streaming counterpart of uploadImageResized; w and h are signed into the URL.
	 */
	public final RequestHandle uploadImageStreamResized(InputStream stream,
			final long size, AsyncHttpResponseHandler responseHandler, int w,
			int h) throws FileNotFoundException {
		ProgressStreamEntity entity = new ProgressStreamEntity(stream, size);
		if (responseHandler instanceof PictureUploader.UploadHandler) {
			entity.setProgressListener((PictureUploader.UploadHandler) responseHandler);
		}
		RequestHandle reqHandle = httpClient.post(
				null,
				signResizedUrl(ServiceInfoManager.getServer().img_upload_url.concat("api/fans/image/upload"), w, h),
				entity, "image/jpeg", responseHandler);
		return reqHandle;
	}

	/**
	 * Marks the params finished, so sign strips the empty sign_post from the query but still puts
	 * "sign_post=&" into the signed text. The query is URL-encoded here, unlike in send. The
	 * signature fields appear only if some other parameter remains after sign_post is removed.
	 */
	private static String signPostUrl(String url) {
		CommonParams commonParams = new CommonParams();
		commonParams.put("sign_post", "");
		commonParams.markFinished();
		url = AsyncHttpClient.getUrlWithQueryString(true, url,
				sign(commonParams));
		LogHub.disableTrees();
		return url;
	}

	private static String signResizedUrl(String url, int w, int h) {
		CommonParams commonParams = new CommonParams();
		commonParams.put("sign_post", "");
		commonParams.put("w", String.valueOf(w));
		commonParams.put("h", String.valueOf(h));
		commonParams.markFinished();
		url = AsyncHttpClient.getUrlWithQueryString(true, url,
				sign(commonParams));
		LogHub.disableTrees();
		return url;
	}

	/**
	 * Sends message as the JSON body. Marking the params finished makes sign pull sign_post out of
	 * the params, fold it into the signature and turn it into the request entity.
	 */
	public final RequestHandle post(Context context, String url, String message,
			AsyncHttpResponseHandler responseHandler)
			throws UnsupportedEncodingException {
		CommonParams commonParams = new CommonParams();
		commonParams.markFinished();
		commonParams.put("sign_post", message);
		return send(context, true, url, commonParams, responseHandler);
	}

	/**
	 * Works like post with a String, using the JSONObject's toString as the body.
	 */
	public final RequestHandle postJson(Context context, String url,
			JSONObject message, AsyncHttpResponseHandler responseHandler) {
		CommonParams commonParams = new CommonParams();
		commonParams.markFinished();
		commonParams.put("sign_post", message.toString());
		return send(context, true, url, commonParams, responseHandler);
	}

	public final RequestHandle postJson(Context context, String url,
			String message, AsyncHttpResponseHandler responseHandler)
			throws UnsupportedEncodingException {
		return post(context, url, message, responseHandler);
	}

	public final RequestHandle post(Context context, String url,
			JSONObject message, AsyncHttpResponseHandler responseHandler) {
		return postJson(context, url, message, responseHandler);
	}

	/**
	 * The params are signed and sent form-encoded.
	 */
	public final RequestHandle post(String url, CommonParams params,
			AsyncHttpResponseHandler responseHandler) {
		return send(AppRuntime.getAppContext(), true, url, params,
				responseHandler);
	}

	/**
	 * Signs open params in place and returns the same object; null or closed params come back
	 * unchanged. Keys are sorted with a US collator and joined as k=v&, with null values written
	 * as empty. For finished params, sign_post is taken out and appended after the keys, followed
	 * by sign_time, sign_random and the fixed sign_key. The MD5 hex of that text becomes
	 * sign_signature. Example: a=1 and b=2 with body {} sign
	 * "a=1&b=2&sign_post={}&sign_time=T&sign_random=R&sign_key=...".
	 */
	private static CommonParams sign(CommonParams commonParams) {
		if (commonParams != null && commonParams.isParamsOpen()) {
			String post = "";
			if (commonParams.isFinished()) {
				post = commonParams.getUrlParams().get("sign_post");
				commonParams.remove("sign_post");
			}
			List<String> keys = new ArrayList<String>(commonParams
					.getUrlParams().keySet());
			// The server must order the keys the same way, so changing the collator or its
			// strength changes every signature.
			Collator collator = Collator.getInstance(Locale.US);
			collator.setStrength(Collator.NO_DECOMPOSITION);
			Collections.sort(keys, collator);
			String value = null;
			StringBuilder result = new StringBuilder();
			for (String k : keys) {
				value = commonParams.getUrlParams()
						.get(k);
				result.append(k)
						.append("=")
						.append(value == null ? "" : commonParams.getUrlParams()
								.get(k)).append("&");
			}
			// Nothing is signed when no key remains, as when sign_post was the only parameter. The
			// params then lack all three sign fields and, if finished, have no entity.
			if (result.length() > 1) {
				if (commonParams.isFinished()) {
					result.append("sign_post=").append(post).append("&");
					// A null sign_post is still signed as "sign_post=null&", but no entity is set.
					if (post != null) {
						try {
							commonParams.setEntity(new StringEntity(post,
									"UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
							LogHub.enableTrees();
						}
					}
				}
				long time = System.currentTimeMillis();
				String random = RandomTokens.randomString();
				result.append("sign_time=").append(String.valueOf(time))
						.append("&sign_random=").append(random)
						.append("&sign_key=SIGN_KEY_PLACEHOLDER");
				new StringBuilder("dev 加密之前 :  ").append(
						result.toString());
				LogHub.logDetail();
				// getBytes uses the platform default charset, which is UTF-8 on Android, so the
				// server must hash non-ASCII values in the same encoding.
				String signed = Md5Util.md5Hex(result.toString().getBytes());
				// These are added after hashing, so they are sent but are not among the sorted
				// keys; calling sign again on the same params would include them.
				commonParams.put("sign_time", time);
				commonParams.put("sign_random", random);
				commonParams.put("sign_signature", signed);
				new StringBuilder("dev 加密之后 :  ").append(commonParams
						.toString());
				LogHub.logDetail();
			}
		}
		return commonParams;
	}
	/**
	 * Hands every call on to the caller's handler, and runs the hooks below first. The request
	 * is sent with this in place of the handler, so the finish hook runs on the request thread
	 * before the handler's finish message is posted.
	 */
	private static class ProcessBeforeHandler implements ResponseHandlerInterface {
		private final ResponseHandlerInterface handler;

		ProcessBeforeHandler(ResponseHandlerInterface handler) {
			this.handler = handler;
		}

		/**
		 * The four hooks do nothing here. Subclasses override the ones they need, and each runs
		 * just before the matching call is forwarded.
		 */
		public void onPreProcessResponseBefore(
				ResponseHandlerInterface instance, HttpResponse response) {
		}

		public void onPostProcessResponseBefore(
				ResponseHandlerInterface instance, HttpResponse response) {
		}

		public void onFailureProcessBefore(int statusCode,
				Header[] headers, byte[] responseBody, Throwable error) {
		}

		public void onFinishBefore() {
		}

		@Override
		public void sendResponseMessage(HttpResponse response) throws IOException {
			handler.sendResponseMessage(response);
		}

		@Override
		public void sendStartMessage() {
			handler.sendStartMessage();
		}

		@Override
		public void sendFinishMessage() {
			onFinishBefore();
			handler.sendFinishMessage();
		}

		@Override
		public void sendProgressMessage(long bytesWritten, long bytesTotal) {
			handler.sendProgressMessage(bytesWritten, bytesTotal);
		}

		@Override
		public void sendCancelMessage() {
			handler.sendCancelMessage();
		}

		@Override
		public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
			handler.sendSuccessMessage(statusCode, headers, responseBody);
		}

		@Override
		public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			onFailureProcessBefore(statusCode, headers, responseBody, error);
			handler.sendFailureMessage(statusCode, headers, responseBody, error);
		}

		@Override
		public void sendRetryMessage(int retryNo) {
			handler.sendRetryMessage(retryNo);
		}

		@Override
		public URI getRequestURI() {
			return handler.getRequestURI();
		}

		@Override
		public void setRequestURI(URI requestURI) {
			handler.setRequestURI(requestURI);
		}

		@Override
		public Header[] getRequestHeaders() {
			return handler.getRequestHeaders();
		}

		@Override
		public void setRequestHeaders(Header[] requestHeaders) {
			handler.setRequestHeaders(requestHeaders);
		}

		@Override
		public boolean getUseSynchronousMode() {
			return handler.getUseSynchronousMode();
		}

		@Override
		public void setUseSynchronousMode(boolean useSynchronousMode) {
			handler.setUseSynchronousMode(useSynchronousMode);
		}

		@Override
		public boolean getUsePoolThread() {
			return handler.getUsePoolThread();
		}

		@Override
		public void setUsePoolThread(boolean usePoolThread) {
			handler.setUsePoolThread(usePoolThread);
		}

		@Override
		public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
			onPreProcessResponseBefore(instance, response);
			handler.onPreProcessResponse(instance, response);
		}

		@Override
		public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
			onPostProcessResponseBefore(instance, response);
			handler.onPostProcessResponse(instance, response);
		}

		@Override
		public Object getTag() {
			return handler.getTag();
		}

		@Override
		public void setTag(Object tag) {
			handler.setTag(tag);
		}
	}
}
