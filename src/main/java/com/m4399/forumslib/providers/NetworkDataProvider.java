/*
 * Runs one API request at a time and reports it to an OnProviderLoadListener. setApi picks the
 * ApiRequest and host type. loadData then either runs a background local load, serves stored cache
 * content, or sends a GET or POST through the async HTTP client. Responses come back through
 * MyTextHttpResponseHandler, which parses them into the ApiRequest and calls onLoadEnd followed by
 * onLoadSuccess or onLoadFailure; in the online environment a failed request is resent once to the
 * web URL. LocalCacheResultHandler delivers cache read asynchronously and records it in
 * lastCacheData so that an identical server reply is ignored, and each HTTP and cache callback
 * drops its result once the RequestTrackable has finished.
 */
package com.m4399.forumslib.providers;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.KeyValueStore;
import com.m4399.forumslib.UrlResolver;
import com.m4399.forumslib.exception.ForumException;
import com.m4399.forumslib.exception.ForumsException;
import com.m4399.forumslib.exception.WrappedRuntimeException;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.http.HostType;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.forumslib.http.RequestType;
import com.m4399.forumslib.http.StatusCode;
import com.m4399.forumslib.core.RequestTrackable;
import com.m4399.forumslib.model.HttpEnvironment;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;
import com.m4399.forumslib.utils.AsyncHttpUploadImageClientUtil;
import com.m4399.forumslib.utils.AsyncTaskCompat;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.NetworkUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forums.utils.UrlUtils;

import java.util.Locale;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 网络数据获取工具类
 * 
 */
public class NetworkDataProvider {
	protected static final String TAG = "NetworkDataProvider";
	/**
	 * Receives all load events; loadData calls it without a null check on the network path, so it
	 * has to be set before loading a remote API.
	 */
	OnProviderLoadListener listener;
	/**
	 * Cache text last delivered by LocalCacheResultHandler; onSuccess skips a server body equal to
	 * it, and handlers reset it to null after parsing or releasing.
	 */
	String lastCacheData = "";
	/**
	 * 当前的API请求类{@link ApiRequest}类型的实例
	 */
	protected ApiRequest currentApi;
	/**
	 * 数据API请求类{@link ApiRequest}类型的实例
	 */
	protected ApiRequest dataApi;
	/**
	 * 请求管理操作类{@link RequestTrackable}类型的实例
	 */
	RequestTrackable requestManager;
	/**
	 * Handle of the latest request; it is replaced on a failover retry and cancelled before a new
	 * send when needToCancelPrevious is true.
	 */
	private RequestHandle currentRequest;
	private boolean needToCancelPrevious;
	/**
	 * Base URL used by the in-flight request; onFailure compares it with the web URL to tell
	 * whether the domain failover has already been tried.
	 */
	private String currentUrl;

	/**
	 * HttpClient实例
	 */
	private AsyncHttpClientUtil httpClient;
	/**
	 * URL解析类
	 */
	private UrlResolver domainManager;

	/**
	 * HostType实例
	 */
	protected HostType domainSource;

	/**
	 * Required whenever the current API has caching enabled and the cache applies; loadData throws
	 * ForumsException if it is missing.
	 */
	private OnLoadCacheListener cacheListener;

	/**
	 * 数据源方式
	 */
	public enum DataSourceMethod {
		/**
		 * 本地
		 */
		LOCAL,
		/**
		 * HTTP
		 */
		HTTP,
		/**
		 * 数据库
		 */
		DATABASE;
	}

	/**
	 * 用来初始化请求管理操作类{@link RequestTrackable}类型的实例
	 * 
	 * @param requestManager
	 *            请求管理操作类{@link RequestTrackable}类型的实例
	 */
	public NetworkDataProvider(RequestTrackable requestManager) {
		// Passes a null api, so setApi returns early and currentApi stays null until setApi or
		// loadData(api) supplies one.
		this(requestManager, null);
	}

	/**
	 * 获取当前的API请求类{@link ApiRequest}类型的实例
	 * 
	 * @return 当前的API请求类{@link ApiRequest}类型的实例
	 */
	public ApiRequest getCurrentApi() {
		return currentApi;
	}

	/**
	 * 获取数据API请求类{@link ApiRequest}类型的实例
	 * 
	 * @return 数据API请求类{@link ApiRequest}类型的实例
	 */
	public ApiRequest getDataApi() {
		return dataApi;
	}

	/**
	 * 判定当前的API请求是否下载完成
	 * 
	 * @return 是否下载完成
	 */
	public boolean isDownloaded() {
		return currentApi.isLoaded();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Once the tracking owner has finished, nothing is started and no listener event fires.
		if (requestManager != null && requestManager.isFinished()) {
			MyLog.v(TAG, "网络请求管理器已销毁,直接返回");
			return;
		}

		// LOCAL APIs skip the path, network and cache steps; the background task's handle is
		// tracked like an HTTP request so the owner can cancel it.
		if (currentApi != null && currentApi.getDataSourceMethod() == DataSourceMethod.LOCAL) {
			currentRequest = loadLocalData();
			if (requestManager != null) {
				requestManager.trackRequest(currentRequest);
			}
			return;
		}

		if (currentApi == null) {
			return;
		}

		// A non-null API with an empty path fails fast instead of sending a request to the bare
		// host.
		if (TextUtils.isEmpty(currentApi.getPath())) {
			throw new ForumsException("Illegal URL, should not be empty");
		}
		// APIs that need no network end here before onLoadStart, so listeners see no events at
		// all.
		if (!currentApi.needsNetwork()) {
			return;
		}

		listener.onLoadStart(currentApi);

		RequestParams requestParams = currentApi.buildRequestParams();
		MyLog.debug("requestUrl={}, params={}", currentApi.getPath(), requestParams.toString());
		boolean isAvaiable = NetworkUtils.isNetworkAvailable();
		// The cache is consulted only when the API has no data yet or allows async refresh. With a
		// network the cache is read asynchronously and the HTTP request still goes out; without
		// one, the cached text is parsed synchronously and the no-network failure below is still
		// reported.
		if (currentApi.isCacheEnabled() && (currentApi.isEmpty() || currentApi.isAsyncAllowed())) {
			if (cacheListener == null) {
				throw new ForumsException("Please implements OnLoadCacheListener first if the api isCacheable!");
			}

			if (isAvaiable) {
				MyLog.d(TAG, "networkAvailable : {} , async load data from db cache", isAvaiable);
				currentApi.loadCache(new LocalCacheResultHandler(this));
			} else {
				MyLog.d(TAG, "networkAvailable : {} , sync load data from db cache", isAvaiable);
				// Synchronous read; a null result skips parsing, and the flow still falls through
				// to the no-network failure.
				String result = currentApi.getCachedContent();
				if (result != null) {
					try {
						currentApi.setFromCache(true);
						currentApi.parseResponse(result);
						listener.onLoadEnd(currentApi);
						cacheListener.onLoadCache(currentApi);
					} catch (JSONException e) {
						MyLog.e(e);
						listener.onLoadEnd(currentApi);
						listener.onLoadFailure(e, currentApi);
					}
				}
			}
		}

		// Reached after any cache delivery, so an offline caller with cache gets onLoadEnd and
		// onLoadCache, then onLoadEnd and onLoadFailure with NO_NETWORK.
		if (!isAvaiable) {
			StatusCode error = StatusCode.HTTP_STATUS_CODE_NO_NETWORK;
			currentApi.setCode(error.getCode());
			currentApi.setMessage(error.getMessage());
			listener.onLoadEnd(currentApi);
			listener.onLoadFailure(new ForumException(error.getMessage()), currentApi);
			return;
		}

		// Only the request held in currentRequest is cancelled; with the flag off, requests can
		// overlap and each handler reports on its own.
		if (needToCancelPrevious) {
			if (currentRequest != null) {
				currentRequest.cancel(true);
				currentRequest = null;
			}
		}

		// Each send gets a fresh handler that captures this API and its params, so a failover
		// retry can resend the same parameters.
		MyTextHttpResponseHandler handler = new MyTextHttpResponseHandler(currentApi);
		handler.setParams(requestParams);
		handler.setOuterDataProvider(this);

		// httpClient comes from getInstance and can be reused by other providers, so headers left
		// by an earlier API are cleared before this API's headers are added.
		httpClient.removeAllHeaders();
		if (currentApi.getHeaders() != null) {
			httpClient.addHeaders(currentApi.getHeaders());
		}
		// The first attempt uses the API URL for the host type; onFailure may switch to the web
		// URL.
		currentUrl = domainManager.resolveApiUrl(domainSource);
		currentRequest = sendRequest(currentApi.getMethod(), currentUrl, currentApi.getPath(), requestParams, handler);
		if (requestManager != null) {
			requestManager.trackRequest(currentRequest);
		}
	}

	/**
	 * 加载本地数据
	 * @return 请求句柄
	 */
	public RequestHandle loadLocalData() {
		// Events fire only when a listener is set; onLoadStart runs on the calling thread before
		// the task is queued.
		if (listener != null) {
			listener.onLoadStart(currentApi);
		}

		AsyncTask<Object, Void, Object> asyncTask = new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... voids) {
				try {
					// Exceptions are returned rather than thrown, so that onPostExecute on the
					// main thread can route them to onLoadFailure; any other result, including the
					// default null, is stored with setData as a success.
					return loadInBackground();
				} catch (Exception e) {
					MyLog.e(e);
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					if (result instanceof Throwable) {
						listener.onLoadEnd(currentApi);
						listener.onLoadFailure(((Throwable) result), currentApi);
					} else {
						currentApi.setData(result);
						listener.onLoadEnd(currentApi);
						listener.onLoadSuccess(currentApi);
					}
				}
			}
		};
		AsyncTaskCompat.executeParallel(asyncTask);

		// return a dummy handle like we didnt use AsyncTask
		return new RequestHandle(null) {
			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				// Cancelling the handle cancels the AsyncTask, and AsyncTask then skips
				// onPostExecute, so no events follow.
				return asyncTask.cancel(mayInterruptIfRunning);
			}

			@Override
			public boolean isFinished() {
				return AsyncTask.Status.FINISHED.equals(asyncTask.getStatus());
			}

			@Override
			public boolean isCancelled() {
				return asyncTask.isCancelled();
			}
		};
	}

	/**
	 * Per-request callback that holds the API, provider and params until release() clears them.
	 * After release, any later callback returns at the outerProvider null check, so a handler
	 * reports at most once.
	 */
	private static class MyTextHttpResponseHandler extends TextHttpResponseHandler {
		private ApiRequest api;
		private NetworkDataProvider outerProvider;
		private Object tag;
		private RequestParams requestParams;

		public MyTextHttpResponseHandler(ApiRequest api) {
			this.api = api;
			// The extra is captured at send time and put back onto the API before parsing, so the
			// result carries the extra that was current when this request was issued.
			tag = api.getExtra();
		}

		public void setOuterDataProvider(NetworkDataProvider outerProvider) {
			this.outerProvider = outerProvider;
		}

		public void setParams(RequestParams requestParams) {
			this.requestParams = requestParams;
		}

		@Override
		public void onSuccess(int i, Header[] headers, String s) {
			try {
				if (outerProvider == null) {
					MyLog.v(TAG, "mOuterDataProvider is null,直接返回");
					return;
				}
				if (outerProvider.requestManager != null && outerProvider.requestManager.isFinished()) {
					MyLog.v(TAG, "onSuccess() 网络请求管理器已销毁,直接返回");
					return;
				}

				api.setExtra(tag);
				api.setFromCache(false);

				MyLog.verbose("handle data from server statusCode:{},header:{},\ndata:{}", i, headers, s);
				OnProviderLoadListener listener = outerProvider.listener;

				// A blank body, or a body identical to the cache already shown, ends with
				// onLoadEnd only, so listeners keep the cached data and get neither success nor
				// failure.
				if (StringUtils.isBlank(s) || s.equals(outerProvider.lastCacheData)) {
					MyLog.d(TAG, "server data response is null or equals cache, call onLoadEnd , ignore result");
					if (listener != null) {
						listener.onLoadEnd(api);
					}
					return;
				}

				// Cleared so that later comparisons only match a newer cache delivery.
				outerProvider.lastCacheData = null;
				try {
					api.parseResponse(s);
					if (listener != null) {
						listener.onLoadEnd(api);
					}

					// If the API still reports loading after parsing, the result is abandoned
					// after onLoadEnd, with no success or failure event.
					if (api.isLoading()) {
						MyLog.w(TAG, "api abort result");
						release();
						return;
					}

					// The parsed body code decides the outcome: 100 gives onLoadSuccess. Any other
					// value, for example HTTP 200 with code 101, gives onLoadFailure carrying the
					// API message.
					if (api.getCode() != 100) {
						if (listener != null) {
							listener.onLoadFailure(new WrappedRuntimeException(api.getMessage()), api);
						}
					} else {
						if (listener != null) {
							listener.onLoadSuccess(api);
						}
					}
				} catch (JSONException e) {
					MyLog.w(TAG, e);
					if (listener != null) {
						// A parse error overwrites the API code and message with INVALID_JSON, but
						// only when a listener is present.
						StatusCode error = StatusCode.INVALID_JSON;
						api.setCode(error.getCode());
						api.setMessage(error.getMessage());
						listener.onLoadEnd(api);
						listener.onLoadFailure(e, api);
					}
				}
			} finally {
				// Runs on every path, early returns included. The library's onFinish also calls
				// release, which then finds the fields already null.
				release();
			}
		}

		/**
		 * Drops the references to the provider, API and params so the HTTP library's callback no
		 * longer reaches them after completion, and resets the provider's lastCacheData.
		 */
		private void release() {
			if (outerProvider != null) {
				outerProvider.lastCacheData = null;
				outerProvider = null;
			}
			api = null;
			tag = null;
			requestParams = null;
		}

		@Override
		public void onFinish() {
			super.onFinish();

			release();
		}

		@Override
		public void onCancel() {
			super.onCancel();
			release();
		}

		@Override
		public void onFailure(int status, Header[] headers, String responseString,
							  Throwable error) {
			try {
				if (outerProvider == null) {
					MyLog.v(TAG, "mOuterDataProvider is null,直接返回");
					return;
				}

				// 网络请求管理器是否存在
				if (outerProvider.requestManager != null && outerProvider.requestManager.isFinished()) {
					MyLog.v(TAG, "网络请求管理器已销毁,直接返回");
					return;
				}

				api.setExtra(tag);
				// The HTTP status is mapped through StatusCode.fromCode; on final failure, that
				// code and message replace the API's.
				StatusCode error2 = StatusCode.fromCode(status);
				MyLog.verbose("status:{}, responseString:{}, error:{}, headers:{}", status, responseString, error, headers);

				ApplicationBase applicationBase = ApplicationBase.getApplication();
				String httpEnvironment = applicationBase.getFeatureFlags().getChannelName();
				// Failover applies only when the channel name from the feature flags maps to the
				// ONLINE environment.
				boolean isOnlineHostEnv = (HttpEnvironment.fromValue(httpEnvironment) == HttpEnvironment.ONLINE);
				boolean failoverForDomain = isOnlineHostEnv;
				// 线上环境请求失败时切换域名重试
				if ((headers == null || status < 200 || status >= 400) && failoverForDomain) {
					String webUrl = outerProvider.domainManager.resolveWebUrl(outerProvider.domainSource);
					// The retry sets currentUrl to the web URL, so if the retry also fails this
					// check is false and the failure is reported: at most one failover per
					// loadData.
					if (!webUrl.equals(outerProvider.currentUrl)) {
						outerProvider.currentUrl = webUrl;
						// The retry needs its own handler because this one is released in finally
						// right after the return.
						MyTextHttpResponseHandler retryHandler = new MyTextHttpResponseHandler(api);
						retryHandler.setParams(requestParams);
						retryHandler.setOuterDataProvider(outerProvider);
						outerProvider.currentRequest = outerProvider.sendRequest(api.getMethod(), webUrl, api.getPath(),
								requestParams, retryHandler);
						if (outerProvider.requestManager != null) {
							outerProvider.requestManager.trackRequest(outerProvider.currentRequest);
						}
						return;
					} else {
						MyLog.e(TAG, "请求彻底失败了（包括切换域名）,failureType = " + error2 + "throwable = " + error);
					}
				}

				// The final failure reports onLoadEnd, then onLoadFailure with the library's
				// Throwable.
				OnProviderLoadListener listener = outerProvider.listener;
				if (listener != null) {
					api.setCode(error2.getCode());
					api.setMessage(error2.getMessage());
					listener.onLoadEnd(api);
					listener.onLoadFailure(error, api);
				}
			} finally {
				release();
			}
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			if (outerProvider == null) {
				MyLog.v(TAG, "mOuterDataProvider is null,直接返回");
				return;
			}

			if (outerProvider.requestManager != null && outerProvider.requestManager.isFinished()) {
				MyLog.v(TAG, "网络请求管理器已销毁,直接返回");
				return;
			}

			OnProviderLoadListener listener = outerProvider.listener;
			if (listener != null) {
				// Progress is forwarded to the listener as int byte counts before the base class
				// handles it.
				listener.onLoading(api, (int) bytesWritten, (int) totalSize);
			}
			super.onProgress(bytesWritten, totalSize);
		}
	}

	/**
	 * Single-use callback for the asynchronous cache read; it drops its provider reference on
	 * every path, so any later call returns immediately.
	 */
	private static class LocalCacheResultHandler implements KeyValueStore.ValueCallback {
		private NetworkDataProvider provider;

		public LocalCacheResultHandler(NetworkDataProvider provider) {
			this.provider = provider;
		}

		@Override
		public void handle(String result) {
			if (provider == null) {
				return;
			}

			if (provider.requestManager != null && provider.requestManager.isFinished()) {
				MyLog.v(TAG, "handle() 网络请求管理器已销毁,直接返回");
				this.provider = null;
				return;
			}

			MyLog.v(TAG, "handle data from db cache:{}", result);
			if (StringUtils.isBlank(result)) {
				provider = null;
				return;
			}

			ApiRequest requestUrl = provider.currentApi;
			// Once the API holds server data and does not allow async refresh, the cache is
			// ignored so stale content cannot overwrite it.
			if (requestUrl != null && (requestUrl.isEmpty() || requestUrl.isAsyncAllowed())) {
				// Recorded before parsing so that onSuccess can skip a later server body identical
				// to it.
				provider.lastCacheData = result;
				try {
					requestUrl.setFromCache(true);
					requestUrl.parseResponse(result);
					// Cached data produces onLoadEnd then onLoadCache, never onLoadSuccess.
					provider.listener.onLoadEnd(requestUrl);
					provider.cacheListener.onLoadCache(requestUrl);
				} catch (JSONException e) {
					MyLog.w(TAG, e);
					if (provider.listener != null) {
						provider.listener.onLoadEnd(requestUrl);
						provider.listener.onLoadFailure(e, requestUrl);
					}
					return;
				} finally {
					provider = null;
				}
			} else {
				MyLog.d(TAG, "api已从服务器获得数据并解析, ignore");
				provider = null;
				return;
			}

		}
	}

	/**
	 * 重新设置当前的API类
	 * @param api
	 *            当前的API类
	 */
	public void setApi(ApiRequest api) {
		// A null api is ignored and the previous API stays current.
		if (api == null) {
			return;
		}
		// dataApi keeps the first API given unless setDataApi replaces it, while currentApi
		// follows every call.
		if (dataApi == null) {
			dataApi = api;
		}
		currentApi = api;
		domainSource = currentApi.getHostType();

		// Image uploads switch to the upload client; no later setApi call switches back to the
		// default client.
		if (api.getRequestType() == RequestType.UploadImage) {
			httpClient = AsyncHttpUploadImageClientUtil.getInstance();
		}
	}

	/**
	 * 设置数据API类
	 * @param api
	 *            数据API类
	 */
	public void setDataApi(ApiRequest api) {
		dataApi = api;
	}

	/**
	 * 设置取消上一个请求
	 * @param cancel
	 *            是否取消上一个请求
	 */
	public void setNeedToCancelPreviousRequest(boolean cancel) {
		needToCancelPrevious = cancel;
	}

	/**
	 * 设置请求数据缓存监听器
	 * @param listener
	 *            缓存监听器
	 */
	public void setOnLoadCacheListener(OnLoadCacheListener listener) {
		this.cacheListener = listener;
	}

	/**
	 * 设置请求数据监听器
	 * @param listener
	 *            请求数据监听器
	 */
	public void setOnProviderListener(OnProviderLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * 重载初始化
	 * @param requestManager
	 *            请求管理操作类{@link RequestTrackable}类型的实例
	 * @param api
	 *            当前的API类
	 */
	public NetworkDataProvider(RequestTrackable requestManager, ApiRequest api) {
		// The client and resolver are set before setApi, because setApi may replace the client for
		// upload APIs.
		this.requestManager = requestManager;
		httpClient = AsyncHttpClientUtil.getInstance();
		domainManager = ApplicationBase.getApplication().getUrlResolver();
		setApi(api);
	}

	/**
	 * 发送请求
	 * @param method
	 *            HTTP请求类型
	 * @param targetDomain
	 *            目标URL
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 * @param handler
	 *            响应处理器
	 * @return 请求句柄
	 */
	private RequestHandle sendRequest(HttpMethod method, String targetDomain, String url, RequestParams params,
									  ResponseHandlerInterface handler) {
		// With a base domain, the URL is the base joined with currentApi's path, e.g. base B and
		// path P give "BP"; the url argument is used as is only when targetDomain is empty.
		if (!TextUtils.isEmpty(targetDomain)) {
			url = String.format(Locale.CHINA, "%s%s", targetDomain, currentApi.getPath());
		}
		RequestHandle currentRequest = null;
		if (method == HttpMethod.POST) {
			// Each POST URL gets a random UUID parameter through UrlUtils.addParam, so no two POST
			// URLs are the same; GET URLs are sent unchanged along with params.
			String requestUrl = UrlUtils.addParam(url, UUID.randomUUID().toString());
			MyLog.d(TAG, "发起了Post请求，请求地址是：" + requestUrl);
			currentRequest = httpClient.post(requestUrl, params, handler);
		} else {
			MyLog.d(TAG, "发起了Get请求，请求地址是：" + url);
			currentRequest = httpClient.get(url, params, handler);
		}
		return currentRequest;
	}

	/**
	 * 重新设置当前API并加载数据
	 * @param api
	 *            当前的API类
	 */
	public void loadData(ApiRequest api) {
		// A null api leaves the current API in place, and that API is loaded.
		this.setApi(api);
		loadData();
	}

	/**
	 * 在后台加载本地数据
	 * @return 加载的数据
	 */
	protected Object loadInBackground() {
		// Override point for LOCAL APIs; this default yields null, which onPostExecute stores
		// through setData and reports as a success.
		return null;
	}
}
