/*
 * Wraps OkHttp to send GET, POST, PUT and DELETE form requests, multipart uploads and resumable
 * downloads, either queued with enqueue or blocking with execute. The typed overloads parse the
 * response body with fastjson into a class the caller supplies and pass the result to a
 * DataCallback. setHttpConfig must run before any request, because it alone builds the
 * OkHttpClient and fixes the user agent. Queued calls go into requestHandleMap, keyed by URL
 * without its query string, so a new request to the same path can cancel the earlier one. Results
 * flow from MyHttpResponseHandler through sendCallback and CallbackMessage, either onto a thread
 * pool or onto the Handler.
 */
package com.app.model.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.app.controller.DataCallback;
import com.app.model.CustomerProgress;
import com.app.model.RuntimeData;
import com.app.thread.ThreadPoolManager;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.app.util.NUtil;

import io.progress.ProgressHelper;
import io.progress.ProgressUIListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.Handshake;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings({"rawtypes", "unused"})
public class HTTPCaller {

	// Stays null until setHttpConfig runs, so getCall needs that call first.
	private OkHttpClient client;

	// Backs Instance(). It is created on the first call and shared afterwards.
	private static HTTPCaller _instance;

	private Context context = null;


	// Calls are registered and removed from the caller's thread and from response callbacks, hence
	// the synchronized wrapper.
	private Map<String, Call> requestHandleMap = null;

	// Applied to every request in getCall: noStore and noCache make each call skip any HTTP cache
	// for both reading and writing.
	private CacheControl cacheControl = null;

	// Field initializers run before this body, so httpConfig and the Handler already exist here.
	// The Handler binds to the Looper of whichever thread runs this constructor.
	private HTTPCaller() {
		requestHandleMap = Collections
				.synchronizedMap(new HashMap<String, Call>());
		cacheControl = new CacheControl.Builder()
				.noStore()
				.noCache().build();
	}

	// Holds the timeouts, user agent, agent flag and common fields. setHttpConfig replaces the
	// whole object, so fields added earlier stay on the old one.
	private HttpConfig httpConfig = new HttpConfig();

	// Creates the shared instance on the first call and returns that same object after that.
	public static HTTPCaller Instance() {
		if (_instance == null) {
			_instance = new HTTPCaller();
		}

		return _instance;
	}

	// Gives a separate caller with its own config, client, call map and Handler. Its requests are
	// not cancelled by the shared instance's cancel().
	public static HTTPCaller newInstance() {
		return new HTTPCaller();
	}

	// Only stores the context and logs when it is null. Request methods in this class never read
	// it.
	public HTTPCaller setContext(Context context) {
		this.context = context;
		if (this.context == null) {
			Logger.error(httpConfig.getTagName(), "HTTPCaller的context是NULL");
		}
		return this;
	}

	// Must be called before any request, because it builds the client. Later calls rebuild the
	// client with the new timeouts, but calls already queued keep the old client.
	public HTTPCaller setHttpConfig(HttpConfig httpConfig) {
		this.httpConfig = httpConfig;
		// Writes the user agent into the given config object, which getCall later sends when the
		// caller's headers lack one.
		this.httpConfig.setUserAgent(ApkInstaller.buildUserAgent(RuntimeData.getInstance().getAppConfig()));
		// The timeouts are read from the config as seconds. Every EventListener override below
		// only calls its base method.
		this.client = new OkHttpClient.Builder().eventListener(new EventListener() {
			@Override
			public void callStart(Call call) {
				super.callStart(call);
			}

			@Override
			public void dnsStart(Call call, String domainName) {
				super.dnsStart(call, domainName);
			}

			@Override
			public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
				super.dnsEnd(call, domainName, inetAddressList);
			}

			@Override
			public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
				super.connectStart(call, inetSocketAddress, proxy);
			}

			@Override
			public void secureConnectStart(Call call) {
				super.secureConnectStart(call);
			}

			@Override
			public void secureConnectEnd(Call call, Handshake handshake) {
				super.secureConnectEnd(call, handshake);
			}

			@Override
			public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
				super.connectEnd(call, inetSocketAddress, proxy, protocol);
			}

			@Override
			public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
				super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
			}

			@Override
			public void connectionAcquired(Call call, Connection connection) {
				super.connectionAcquired(call, connection);
			}

			@Override
			public void connectionReleased(Call call, Connection connection) {
				super.connectionReleased(call, connection);
			}

			@Override
			public void requestHeadersStart(Call call) {
				super.requestHeadersStart(call);
			}

			@Override
			public void requestHeadersEnd(Call call, Request request) {
				super.requestHeadersEnd(call, request);
			}

			@Override
			public void requestBodyStart(Call call) {
				super.requestBodyStart(call);
			}

			@Override
			public void requestBodyEnd(Call call, long byteCount) {
				super.requestBodyEnd(call, byteCount);
			}

			@Override
			public void responseHeadersStart(Call call) {
				super.responseHeadersStart(call);
			}

			@Override
			public void responseHeadersEnd(Call call, Response response) {
				super.responseHeadersEnd(call, response);
			}

			@Override
			public void responseBodyStart(Call call) {
				super.responseBodyStart(call);
			}

			@Override
			public void responseBodyEnd(Call call, long byteCount) {
				super.responseBodyEnd(call, byteCount);
			}

			@Override
			public void callEnd(Call call) {
				super.callEnd(call);
			}

			@Override
			public void callFailed(Call call, IOException ioe) {
				super.callFailed(call, ioe);
			}
		})
				.connectTimeout(httpConfig.getConnectTimeout(), TimeUnit.SECONDS)
				.writeTimeout(httpConfig.getWriteTimeout(), TimeUnit.SECONDS)
				.readTimeout(httpConfig.getReadTimeout(), TimeUnit.SECONDS)
				.build();

		return this;
	}

	// Uses RuntimeData's global headers. The returned Call is not put in requestHandleMap, so
	// cancel(url) cannot stop a download.
	public Call downloadFile(String url,
								  DownloadFileHandler fileHandler) {
		return downloadFile(url, RuntimeData.getInstance().getHeaders(),
				fileHandler);
	}

	// Returns null without calling the handler when checkAgent blocks the request.
	public Call downloadFile(String url, Header[] headers,
								  DownloadFileHandler fileHandler) {
		if (checkAgent()) {
			return null;
		}
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.get();
		// resume from the bytes already on disk
		if (fileHandler.isAppend) {
			// Example: with 1024 bytes already on disk the header is "bytes=1024-", asking the
			// server for everything from offset 1024 onward.
			builder.addHeader("Range","bytes=" + fileHandler.getFileLength() + "-");
		}
		return execute(builder, headers, fileHandler);
	}

	// Shared by every request path: it adds headers, then the user agent, then the cache policy,
	// and creates but does not start the Call.
	private Call getCall(Request.Builder builder, Header[] headers) {
		boolean flag = false;
		// With no headers the defaults are set. The flag stays false, so the configured user agent
		// is added below as well.
		if (headers == null) {
			builder.header("Accept-Language",
					"zh-Hans-CN;q=1, en-CN;q=0.9");
			builder.header("Accept", "*/*");
		} else {
			for (int i = 0, length = headers.length; i < length; i++) {
				Header header = headers[i];
				builder.header(header.getName(), header.getValue());
				// The match is exact and case-sensitive. Only a header named "User-Agent" stops
				// both agent headers below from being set; "user-agent" would not.
				if (!flag && header.getName().equals("User-Agent")) {
					flag = true;
				}
			}
		}
		// Example: headers {Accept: x} leave flag false, so both User-Agent and X-UserAgent take
		// httpConfig's value.
		if(!flag){
			builder.removeHeader("User-Agent").addHeader("User-Agent",httpConfig.getUserAgent());
			builder.removeHeader("X-UserAgent").addHeader("X-UserAgent",httpConfig.getUserAgent());
		}
		Request request = builder.cacheControl(cacheControl).build();
		return this.client.newCall(request);
	}

	// Queues the call. OkHttp invokes responseHandler on its own thread, and the Call is returned
	// for tracking or cancelling.
	private Call execute(Request.Builder builder,
								  Header[] headers, Callback responseHandler) {
		Call call = getCall(builder,headers);
		call.enqueue(responseHandler);
		return call;
	}

	// Blocks the current thread. Any exception comes back as a null result, and the status code is
	// not checked, so an error response's body is returned like a success body.
	private byte[] execute(Request.Builder builder,
								   Header[] headers) {
		Call call = getCall(builder,headers);
		byte[] body = null;
		try {
			body = call.execute().body().bytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	// Defaults to adding common fields to the URL.
	public Call delete(String url, Header[] headers,
							HttpResponseHandler responseHandler) {
		return delete(url, headers, responseHandler,true);
	}

	// Unlike the typed overloads, this one does not check for a proxy and does not register the
	// Call.
	public Call delete(String url, Header[] headers,
							HttpResponseHandler responseHandler,boolean withCommonFields) {
		String requestUrl = url;
		// withCommonFields decides only whether the URL is passed through NUtil.appendCommonFields
		// first.
		if(withCommonFields){
			requestUrl = NUtil.appendCommonFields(url);
		}
		Request.Builder builder = new Request.Builder();
		builder.url(requestUrl);
		builder.delete();
		return execute(builder,headers, responseHandler);
	}

	// Defaults withCommonFields to true.
	public Call get(String url, Header[] headers,
						 HttpResponseHandler responseHandler) {
		return get(url, headers, responseHandler, true);
	}

	// This overload leaves the URL unchanged, with no common fields added.
	public <T> T getSync(Class<T> clz, String url, Header[] headers) {
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.get();
		// A null body makes the String constructor throw. The catch below logs that and the method
		// returns null.
		byte[] body = execute(builder,headers);
		try {
			String str = new String(body, "utf-8");
			if (clz != null) {
				return JSON.parseObject(str, clz);
			}
		} catch (Exception e) {
			Logger.info("getSync HTTPCaller:"+e.toString());
		}
		return null;
	}

	// Adds common fields to the URL and returns the raw bytes, or null on failure.
	public byte[] getSync(String url, Header[] headers) {
		Request.Builder builder = new Request.Builder();
		builder.url(NUtil.appendCommonFields(url));
		builder.get();
		return execute(builder, headers);
	}

	// Uses the global headers and adds common fields to the URL.
	public <T> T getSync(Class<T> clz, String url) {
		Request.Builder builder = new Request.Builder();
		builder.url(NUtil.appendCommonFields(url));
		builder.get();
		byte[] body = execute(builder, RuntimeData.getInstance().getHeaders());
		if (body == null) {
			return null;
		}
		try {
			String str = new String(body, "utf-8");
			// An empty body or a null class gives null rather than a parse attempt.
			if (clz != null && !TextUtils.isEmpty(str)) {
				return JSON.parseObject(str, clz);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	// The URL is left unchanged. The common fields are added to the caller's own list, which is
	// then encoded as the form body.
	public <T> T postSync(Class<T> clz, String url,
								  List<NameValuePair> params) {
		FormBody.Builder formbody = new FormBody.Builder();
		NUtil.addCommonFields(params);
		for (NameValuePair pair : params) {
			// Entries with null values are left out of the form entirely, not sent as empty
			// strings.
			if (pair.getValue() == null) {
				continue;
			}
			formbody.add(pair.getName(), pair.getValue());
		}
		FormBody requestBody = formbody.build();
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.post(requestBody);
		byte[] body = execute(builder, RuntimeData.getInstance().getHeaders());
		if (body == null) {
			return null;
		}
		try {
			String str = new String(body, "utf-8");
			if (clz != null && !TextUtils.isEmpty(str)) {
				return JSON.parseObject(str, clz);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Sends only the given pairs, with no common fields added, and returns raw bytes or null.
	public byte[] postSync(String url, Header[] headers,
								   List<NameValuePair> params) {
		FormBody.Builder formbody = new FormBody.Builder();
		for (NameValuePair pair : params) {
			if (pair.getValue() == null) {
				continue;
			}
			formbody.add(pair.getName(), pair.getValue());
		}
		FormBody requestBody = formbody.build();
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.post(requestBody);
		return execute(builder, headers);
	}

	// Registers under tagName instead of the URL, with cancelable true, so a second request with
	// the same tag cancels the first.
	public void get(String tagName, String url, Header[] headers,
					HttpResponseHandler responseHandler, boolean withCommonFields) {
		add(tagName, get(url, headers, responseHandler, withCommonFields));
	}

	// Defaults to cancelable and global headers.
	public <T> void get(Class<T> clz, String url, DataCallback<T> callback) {
		get(clz, url, callback, true);
	}

	public <T> void get(Class<T> clz, String url,
							DataCallback<T> callback, boolean cancelable) {
		get(clz, url, RuntimeData.getInstance().getHeaders(), callback, cancelable);
	}

	// When the proxy check blocks the request, nothing is registered and the callback is never
	// invoked.
	public <T> void get(Class<T> clz, String url, Header[] headers,
							DataCallback<T> callback, boolean cancelable) {
		if (checkAgent()) {
			return;
		}
		// get may return null after URL validation fails. add then stores null, which cancel
		// tolerates.
		Call task = get(url, headers,
				new MyHttpResponseHandler(clz, url, callback));
		add(url, task, cancelable);
	}

	// tagName only decides cancelling here: a non-empty tag cancels an earlier call to the same
	// path. The key is always the URL.
	@Deprecated
	public <T> void get(Class<T> clz, String tagName, String url,
							Header[] headers, DataCallback<T> callback) {
		if (checkAgent()) {
			return;
		}
		Call task = get(url, headers, new MyHttpResponseHandler(clz, url,
				callback));
		add(url, task, !TextUtils.isEmpty(tagName));
	}

	// Returns null without calling the handler when the URL is empty or does not start with
	// "http".
	public Call get(String url, Header[] headers,
						 HttpResponseHandler responseHandler, boolean withCommonFields) {
		String requestUrl = url;
		if(withCommonFields){
			requestUrl = NUtil.appendCommonFields(url);
		}
		Request.Builder builder = new Request.Builder();
		// These checks run only after the optional NUtil.appendCommonFields step. Both return null
		// without calling the handler. The "http" prefix also admits "https".
		if (TextUtils.isEmpty(requestUrl)) {
			Logger.warn("HTTPCaller:url为空");
			return null;
		}
		if (!requestUrl.startsWith("http")) {
			Logger.warn("url不正确");
			return null;
		}
		builder.url(requestUrl);
		builder.get();
		return execute(builder,headers, responseHandler);
	}

	// Defaults withCommonFields to true.
	public Call post(String url, Header[] headers,
						  List<NameValuePair> params, HttpResponseHandler responseHandler) {
		return post(url, headers, params, responseHandler, true);
	}

	// Sends a form-encoded POST. Any exception while building it is reported through
	// responseHandler.onFailure with status -1.
	public Call post(String url, Header[] headers,
						  List<NameValuePair> params, HttpResponseHandler responseHandler,
						  boolean withCommonFields) {
		try {
			// A null list is treated as empty. A new list is created, so NUtil.addCommonFields never
			// receives null.
			if (params == null) {
				params = new ArrayList<NameValuePair>(2);
			}
			if (withCommonFields) {
				NUtil.addCommonFields(params);
			}
			FormBody.Builder formbody = new FormBody.Builder();
			for (NameValuePair pair : params) {
				if (pair.getValue() == null) {
					continue;
				}
				formbody.add(pair.getName(), pair.getValue());
			}
			FormBody requestBody = formbody.build();
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			builder.post(requestBody);
			return execute(builder,headers, responseHandler);
		} catch (Exception e) {
			// Failures here happen before the call is queued, so the handler is called on the
			// caller's thread rather than on OkHttp's.
			if (responseHandler != null) {
				responseHandler.onFailure(-1, e.getMessage().getBytes());
			}
		}
		return null;
	}

	// Defaults withCommonFields to true.
	public Call put(String url, Header[] headers,
						 List<NameValuePair> params, HttpResponseHandler responseHandler) {
		return put(url, headers, params, responseHandler, true);
	}

	// Same steps as post, except the form body is sent with PUT.
	public Call put(String url, Header[] headers,
						 List<NameValuePair> params, HttpResponseHandler responseHandler,
						 boolean withCommonFields) {
		try {
			if (params == null) {
				params = new ArrayList<NameValuePair>(2);
			}
			if (withCommonFields) {
				NUtil.addCommonFields(params);
			}

			FormBody.Builder formbody = new FormBody.Builder();
			for (NameValuePair nameValuePair : params) {
				if (nameValuePair.getValue() == null) {
					continue;
				}
				formbody.add(nameValuePair.getName(),nameValuePair.getValue());
			}
			FormBody requestBody = formbody.build();

			Request.Builder builder = new Request.Builder();
			builder.url(url);
			builder.put(requestBody);
			return execute(builder,headers, responseHandler);
		} catch (Exception e) {
			if (responseHandler != null) {
				responseHandler.onFailure(-1, e.getMessage().getBytes());
			}
		}
		return null;
	}

	// Registers under the URL with cancelable true, so a second upload to the same path cancels
	// the first one.
	public <T> void postFile(Class<T> clz, String url,
							 List<NameValuePair> params, DataCallback<T> callback) {
		Call task = postFile(url, RuntimeData.getInstance().getHeaders(), params,
				new MyHttpResponseHandler(clz, url, null, callback));
		add(url, task);
	}

	// myProgress receives upload progress through MyHttpResponseHandler.onProgress.
	public <T> void postFile(Class<T> clz, String url, Header[] headers,
							 List<NameValuePair> params, CustomerProgress myProgress,
							 DataCallback<T> callback) {
		Call task = postFile(url, headers, params, new MyHttpResponseHandler(
						clz, url, myProgress, callback));
		add(url, task);
	}

	// The whole byte array becomes one "upload_file" part. Registration works as in the other
	// postFile overloads.
	public <T> void postFile(Class<T> clz, String tagName, String url,
							 Header[] headers, byte[] body, CustomerProgress myProgress,
							 DataCallback<T> callback) {
		Call task = postFile(url, headers, body, new MyHttpResponseHandler(
				clz, url, myProgress, callback));
		add(url, task);
	}

	// Removes file entries from the caller's list as it works, so afterwards the list holds only
	// the plain fields and the common fields.
	public Call postFile(String url, Header[] headers,
							  List<NameValuePair> params, HttpResponseHandler callback) {
		try {
			MultipartBody.Builder builder  =new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);

			MediaType MEDIA_TYPE_OCTET_STREAM = MediaType
					.parse("application/octet-stream");
			// file parts are moved out of params; the rest is sent as plain form fields
			for (int i = params.size() - 1; i >= 0; i--) {
				// The loop runs from the end so that remove(i) shifts only entries that have
				// already been visited.
				NameValuePair pair = params.get(i);
				// A non-empty byte array is checked first. Such a part uses the field name as its
				// filename too.
				if (pair.getBytes() != null && pair.getBytes().length > 0) {
					builder.addFormDataPart(
							pair.getName(),
							pair.getName(),
							RequestBody.create(MEDIA_TYPE_OCTET_STREAM,
									pair.getBytes()));
					params.remove(i);
				} else if (pair.getName().startsWith("upload_file")
						|| pair.getAlias().startsWith("upload_file")
						|| pair.isFile()) {
					// The pair's value is used as a file path. A path that does not exist adds no
					// part, yet the entry is still removed below.
					File file = new File(pair.getValue());
					if (file.exists()) {
						String alias = file.getName();
						builder.addFormDataPart(
								pair.getName(),
								alias,
								RequestBody.create(MEDIA_TYPE_OCTET_STREAM,
										file));
					}
					// Removes the entry whether or not a part was added, so a missing file is left
					// out of the request without any error.
					params.remove(i);
				}
			}
			// Common fields are added only after file entries are gone, so they are always sent as
			// plain text parts.
			NUtil.addCommonFields(params);
			for (NameValuePair pair : params) {
				builder.addFormDataPart(pair.getName(),pair.getValue());
			}
			// Wraps the body so upload progress reaches callback.onProgress. ProgressHelper's UI
			// listener decides which thread reports it.
			RequestBody filebody = ProgressHelper.withProgress(builder.build(), new ProgressUIListener() {
				@Override
				public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
					callback.onProgress(numBytes,totalBytes,percent,speed);
				}
			});

			Request.Builder httpBuilder  = new Request.Builder();
			httpBuilder.url(url);
			httpBuilder.post(filebody);
			return execute(httpBuilder,headers,callback);
		} catch (Exception e) {
			if (Logger.debug) {
				e.printStackTrace();
			}
			Logger.error("mira", e.toString());
			if (callback != null) {
				callback.onFailure(-1, e.getMessage().getBytes());
			}
		}
		return null;
	}

	// Sends a single part named "upload_file" with an empty filename, followed by the common
	// fields.
	public Call postFile(String url, Header[] headers,
							  byte[] body, HttpResponseHandler callback) {
		try {
			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

			multipartBuilder.setType(MultipartBody.FORM);
			MediaType MEDIA_TYPE_OCTET_STREAM = MediaType
					.parse("application/octet-stream");
			// This body is not wrapped by ProgressHelper, so this overload reports no upload
			// progress.
			multipartBuilder.addFormDataPart("upload_file", "",
					RequestBody.create(MEDIA_TYPE_OCTET_STREAM,
							body));


			// The list starts empty, so the only extra fields are whatever it holds after
			// NUtil.addCommonFields.
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			NUtil.addCommonFields(params);
			for (NameValuePair pair : params) {
				multipartBuilder.addFormDataPart(pair.getName(), pair.getValue());
			}

			MultipartBody mBody = multipartBuilder.build();
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			builder.post(mBody);
			return execute(builder,headers,callback);
		} catch (Exception e) {
			if (Logger.debug) {
				e.printStackTrace();
				Log.e("XX", e.toString());
			}
			if (callback != null) {
				callback.onFailure(-1, e.getMessage().getBytes());
			}
		}
		return null;
	}
	// Returns true, meaning skip the request, only when the agent flag is off and the system
	// reports a default proxy host with a port of 0 or more. Only the downloadFile and typed
	// get/post overloads call it.
	private boolean checkAgent() {
		// Turning agent on with setAgent(true) disables the proxy check entirely.
		if(httpConfig.isAgent()){
			return false;
		}
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		if (host == null || port < 0) {
			return false;
		}
		Log.i(httpConfig.getTagName(), "有代理,不能访问");
		return true;
	}

	// Uses the global headers and cancels any earlier request to the same path.
	public <T> void post(Class<T> clz, String url,
		List<NameValuePair> params, DataCallback<T> callback) {
		post(clz, url, RuntimeData.getInstance().getHeaders(), params, callback, true);
	}

	public <T> void post(Class<T> clz, String url,
						 List<NameValuePair> params, DataCallback<T> callback, boolean cancelable) {
		post(clz, url, RuntimeData.getInstance().getHeaders(), params, callback, cancelable);
	}

	// A non-empty tagName makes the call cancel an earlier call to the same path. An empty one
	// keeps both calls running.
	public <T> void post(Class<T> clz, String tagName, String url,
								 Header[] headers, List<NameValuePair> params,
								 DataCallback<T> callback) {
		if (checkAgent()) {
			return;
		}
		// post returns null when building the body fails. That null still replaces any existing
		// map entry for the path.
		add(url, post(url, headers, params, new MyHttpResponseHandler(
				clz, url, callback)), !TextUtils.isEmpty(tagName));
	}

	// With cancelable false, put() overwrites the map entry, so the older call keeps running and
	// can no longer be cancelled by URL.
	public <T> void post(Class<T> clz, String url, Header[] headers,
			List<NameValuePair> params, DataCallback<T> callback, boolean cancelable) {
		if (checkAgent()) {
			return;
		}
		add(url,
				post(url, headers, params, new MyHttpResponseHandler(clz, url,
						callback)), cancelable);
	}

	// No proxy check. The call always cancels an earlier call to the same path.
	public <T> void put(Class<T> clz, String tagName, String url,
								Header[] headers, List<NameValuePair> params,
								DataCallback<T> callback) {
		add(url, put(url, headers, params, new MyHttpResponseHandler(
				clz, url, callback)));
	}

	// No proxy check. The call always cancels an earlier call to the same path, and common fields
	// are added to the URL.
	public <T> void delete(Class<T> clz, String tagName, String url,
								   Header[] headers, DataCallback<T> callback) {
		add(url, delete(url, headers, new MyHttpResponseHandler(
				clz, url, callback)));
	}

	public void cancel(String url) {
		String urlNoQueryString = getUrlNoQueryString(url);
		Call requestHandle = requestHandleMap.remove(urlNoQueryString);
		if (requestHandle != null) {
			requestHandle.cancel();
		}
	}

	private void add(String url, Call requestHandle) {
		add(url, requestHandle, true);
	}

	private void add(String url, Call requestHandle,
					 boolean cancelable) {
		if (!TextUtils.isEmpty(url)) {
			String urlNoQueryString = getUrlNoQueryString(url);
			// Cancels and removes the earlier call first, so put() below never drops a call that
			// is still running.
			if (cancelable) {
				cancel(urlNoQueryString);
			}
			// Stores one Call per path. The newest call wins, and an empty URL is never tracked.
			requestHandleMap.put(urlNoQueryString, requestHandle);
		}
	}

	// Called on failures and parse errors. It has no body, so it has no effect.
	private void addError(String url, int status, byte[] body) {
	}

	// Runs when a tracked call completes, so a later cancel() of that path finds nothing.
	private void removeRequest(String url) {
		requestHandleMap.remove(getUrlNoQueryString(url));
	}

	private String getUrlNoQueryString(String url) {
		return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
	}

	// The common-field methods below act on the current httpConfig object.
	public void updateCommonField(String key, String value) {
		httpConfig.updateCommonField(key, value);
	}

	public void removeCommonField(String key) {
		httpConfig.removeCommonField(key);
	}

	public void addCommonField(String key, String value) {
		httpConfig.addCommonField(key, value);
	}

	public String getCommonFieldString() {
		return httpConfig.getCommonFieldString();
	}

	public List<NameValuePair> getCommonField() {
		return httpConfig.getCommonField();
	}

	// Passing true stops checkAgent from blocking requests.
	public void setAgent(boolean isAgent) {
		httpConfig.setAgent(isAgent);
	}

	// Adapts raw OkHttp results to a DataCallback. It runs on OkHttp's thread and hands delivery
	// to sendCallback.
	private class MyHttpResponseHandler<T> extends HttpResponseHandler {
		private Class<T> clz;
		private String url;
		private DataCallback<T> callback;
		private CustomerProgress progress;

		public MyHttpResponseHandler(Class<T> clz, String url,
										 DataCallback<T> callback) {
			this.clz = clz;
			this.url = url;
			this.callback = callback;
		}

		public MyHttpResponseHandler(Class<T> clz, String url,
									 CustomerProgress myProgress, DataCallback<T> callback) {
			this.clz = clz;
			this.url = url;
			this.callback = callback;
			this.progress = myProgress;
		}

		/**
		 * The real status is only logged. The callback gets status -1 with no data, which
		 * CallbackMessage turns into dataCallback(null).
		 */
		@Override
		public void onFailure(int statusCode, byte[] body) {
			super.onFailure(statusCode, body);
			// Removes the entry for this path so it no longer counts as in flight.
			removeRequest(url);
			Logger.info("mira", "Http请求  失败了,status:" + statusCode);
			addError(url, statusCode, body);
			if (Logger.debug) {
				try {
					String str = new String(body, "utf-8");
					Logger.info(httpConfig.getTagName(), url+" "+statusCode + " " + str);
				} catch (Exception e) {

				}
			}
			sendCallback(callback);
		}

		/**
		 * The response is decoded as UTF-8 JSON into clz. Any exception, including a parse
		 * failure, is handled like a failure.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			removeRequest(url);
			try {
				String str = new String(body, "utf-8");
				if (Logger.debug) {
					Logger.info(httpConfig.getTagName(),  url+" "+statusCode + " "
							+ str);
				}
				// If parsing yields null, CallbackMessage calls dataCallback(null), the same as on
				// failure.
				T t = JSON.parseObject(str, clz);
				sendCallback(statusCode, t, body, callback);
			} catch (Exception e) {
				if (Logger.debug) {
					Logger.error("mira", "HTTPCaller onSuccess:" + e.toString());
				}
				addError(url, statusCode, body);
				sendCallback(callback);
			}
		}

		/**
		 * Progress counts are narrowed to int, so they are exact only up to Integer.MAX_VALUE
		 * bytes.
		 */
		@Override
		public void onProgress(long uploaded, long total, float percent, float speed) {
			if (progress != null) {
				progress.onProgress((int)uploaded, (int)total);
			}
		}
	}

	// The failure form: status -1 and null data and body, which makes CallbackMessage call the
	// one-argument dataCallback.
	private <T> void sendCallback(DataCallback<T> callback) {
		sendCallback(-1, null, null, callback);
	}

	// Chooses the delivery thread. Callbacks marked async run on the shared thread pool, and all
	// others are posted to the Handler.
	private <T> void sendCallback(int statusCode, T result, byte[] body, DataCallback<T> callback) {
		CallbackMessage<T> msgData = new CallbackMessage<T>();
		msgData.body = body;
		msgData.status = statusCode;
		msgData.data = result;
		msgData.callback = callback;
		if (callback != null && callback.isAsync()) {
			ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					msgData.callback();
				}
			});
		} else {
			// A null callback still takes this branch, and CallbackMessage then does nothing.
			Message mMessage = handler.obtainMessage();
			mMessage.obj = msgData;
			handler.sendMessage(mMessage);
		}
	}

	// Created with no Looper argument, so it uses the Looper of the thread that constructs
	// HTTPCaller, and non-async callbacks run on that thread.
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("rawtypes")
			CallbackMessage callbackMessage = (CallbackMessage) msg.obj;
			callbackMessage.callback();
		}
	};

	// Carries one result from the network thread to the delivery thread.
	@SuppressWarnings({ "rawtypes", "hiding" })
	private class CallbackMessage<T> {
		public int status;
		public T data;
		public byte[] body;
		public DataCallback<T> callback;

		@SuppressWarnings("unchecked")
		public void callback() {
			// Null data always means the one-argument dataCallback(null), even with a real status.
			// Example: an onSuccess whose parse gave null lands here.
			if (data == null && callback != null) {
				callback.dataCallback(null);
				return;
			}
			if (callback != null) {
				callback.dataCallback(status, data, body);
			}
		}
	}
}
