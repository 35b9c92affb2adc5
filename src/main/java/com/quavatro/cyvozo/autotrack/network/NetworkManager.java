/*
 * Shared holder of an OkHttpClient that sends tracking requests asynchronously and hands parsed
 * results to callbacks. init must run first; until it has, both send methods log and return.
 * postAsyncHttp and getAsyncHttp differ only in how the body is read: the HTTP method and body
 * come from buildRequest, driven by the request's reqType and buildType. Replies are parsed into
 * the caller's AutoTrackResponse and passed to onSuccess; transport or read failures report code
 * 1001.
 */
package com.quavatro.cyvozo.autotrack.network;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.quavatro.cyvozo.autotrack.model.AutoTrackRequest;
import com.quavatro.cyvozo.autotrack.model.AutoTrackResponse;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
	private OkHttpClient mOkHttpClient;
	private static final NetworkManager ourInstance = new NetworkManager();


	public static NetworkManager getInstance() {
		return ourInstance;
	}

	private NetworkManager() {
	}

	public void init(Context context) {
		if (context == null) {
			AutoTrackLogger.e("please initAutoTrack first! context is NULL.");
			return;
		}

		AutoTrackLogger.i("AutoTrack NetworkManager init");
		File cachePath = null;
		// Prefers the external cache when external storage is mounted, else the internal cache,
		// and the files directory if either returns null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cachePath = context.getExternalCacheDir();
		} else {
			cachePath = context.getCacheDir();
		}

		if (null == cachePath)
			cachePath = context.getFilesDir();

		OkHttpClient httpClient = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS) //设置连接超时时间
				.writeTimeout(20, TimeUnit.SECONDS) //设置写的超时时间
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(cachePath.getAbsoluteFile(), 10 * 1024 * 1024))
				.build();
		init(httpClient);
	}

	public void init(OkHttpClient httpClient) {
		if (httpClient == null) {
			AutoTrackLogger.e("please initAutoTrack first! httpClient is NULL.");
			return;
		}
		mOkHttpClient = httpClient;
	}


	/**
	 * Parsing happens only when a callback is given. If the body is not valid JSON, parserBody is
	 * skipped and onSuccess receives whatever entity the response object already held.
	 */
	public <T extends AutoTrackResponse> void postAsyncHttp(AutoTrackRequest request, final T autoTrackResponse, final AutoTrackCallback callback) {
		if (mOkHttpClient == null) {
			AutoTrackLogger.e("please init NetworkManager first!");
			return;
		}

		Request httpRequest = null;
		try {
			httpRequest = buildRequest(request);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (httpRequest == null) {
			AutoTrackLogger.e("request can not be null!");
			return;
		}
		mOkHttpClient.newCall(httpRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onFailure(1001);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read in full on OkHttp's callback thread, so onSuccess also runs off
				// the main thread.
				String result = response.body().string();
				AutoTrackLogger.i(result);

				if (callback != null) {
					try {
						autoTrackResponse.parserBody(result, new JSONObject(result));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.onSuccess(autoTrackResponse.getResultEntity());
				}
			}
		});
	}

	/**
	 * Requests the whole body into the buffer, decodes with the Content-Type charset or UTF-8 by
	 * default, and reads from a clone; returns null if buffering fails.
	 */
	private String getResponseBody(Response response) {
		Charset charset = Charset.forName("UTF-8");
		ResponseBody responseBody = response.body();
		BufferedSource source = responseBody.source();
		try {
			source.request(Long.MAX_VALUE);
		} catch (IOException e) {
			e.printStackTrace();
			responseBody.close();
			return null;
		}
		Buffer buffer = source.buffer();
		MediaType contentType = responseBody.contentType();
		if (contentType != null) {
			try {
				charset = contentType.charset(charset);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		return buffer.clone().readString(charset);

	}

	public <T extends AutoTrackResponse> void getAsyncHttp(AutoTrackRequest request, final T autoTrackResponse, final AutoTrackCallback callback) {
		if (mOkHttpClient == null) {
			AutoTrackLogger.e("please init NetworkManager first!");
			return;
		}
		Request httpRequest = null;
		try {
			httpRequest = buildRequest(request);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (httpRequest == null) {
			AutoTrackLogger.e("request can not be null!");
			return;
		}
		mOkHttpClient.newCall(httpRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onFailure(1001);
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				String result = getResponseBody(response);
				// Closed once the text is extracted; a null result is reported with the same 1001
				// code as a transport failure.
				response.close();
				if (result == null) {
					if (callback != null) {
						callback.onFailure(1001);
					}
					return;
				}
				AutoTrackLogger.i("network---"+result);
				if (callback != null) {
					try {
						autoTrackResponse.parserBody(result, new JSONObject(result));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.onSuccess(autoTrackResponse.getResultEntity());
				}
			}
		});
	}

	/**
	 * Returns null for a null request or an unmatched reqType. GET uses only reqUrl. POST
	 * FORM_DATA sends form fields, BYTE sends the single extInfo byte array.
	 */
	private Request buildRequest(AutoTrackRequest request) {
		if (request == null) {
			return null;
		}
		Request.Builder builder = null;
		RequestBody body = null;
		switch (request.reqType) {
			case GET:
				builder = new Request.Builder().url(request.reqUrl);
				builder.method("GET", null);
				break;
			case POST:
				switch (request.buildType) {
					case FORM_DATA:
						FormBody.Builder formBodyBuilder = new FormBody.Builder();
						// Every field Gson serializes from the request becomes a string form
						// entry, then reqBody entries are appended; a JSON error stops the loop
						// and keeps entries added so far.
						String formJson = new Gson().toJson(request);
						AutoTrackLogger.d(formJson);
						JSONObject object = null;
						try {
							object = new JSONObject(formJson);
							Iterator<String> iterator = object.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								formBodyBuilder.add(key, object.getString(key));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(request.reqBody != null && request.reqBody.size() > 0){
							for(String bodykey : request.reqBody.keySet()){
								formBodyBuilder.add(bodykey,request.reqBody.get(bodykey));
							}
						}
						body = formBodyBuilder.build();
						break;
					case BYTE:
						body = byte2ForBody(request.extInfo);
						break;
					default:
						break;
				}
				builder = new Request.Builder().url(request.reqUrl).post(body);
				break;
			default:
				break;
		}
		return builder == null ? null : builder.build();
	}


	/**
	 * 接口文件
	 */
	public interface AutoTrackCallback<T> {

		/**
		 * onSuccess gets the parsed entity and onFailure a code, 1001 being the only one used
		 * here.
		 */
		void onSuccess(T result);
		void onFailure(int code);
	}

	public enum REQ_TYPE {
		GET,
		POST
	}


	public enum BUILD_TYPE {
		FORM_DATA,
		BYTE
	}

	/**
	 * At most one entry is allowed; more throws IllegalArgumentException, an empty map sends an
	 * empty body, and the single value must be a byte[] to pass the cast. Sent as text/plain
	 * UTF-8.
	 */
	public static RequestBody byte2ForBody(Map<String, Object> byteMap) {
		byte[] byteParam = new byte[0];
		Iterator<String> iterator = byteMap.keySet().iterator();
		if (byteMap.size() > 1) {
			throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
		}
		while (iterator.hasNext()) {
			byteParam = ((byte[]) byteMap.get(iterator.next()));
		}

		return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), byteParam);
	}
}
