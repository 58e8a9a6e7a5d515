/*
 * Sends HTTP POST requests to the server set in the SYSTEM_CONFIG preferences and reports each
 * outcome to the caller's Handler. The constructor reads host, port, protocol, project name and
 * timeouts, falling back to the _V defaults, and builds the base URL and one OkHttpClient. Each
 * post method appends an action path and enqueues the call. The result arrives later on OkHttp's
 * worker thread as a Message whose what is an _V HTTP_POST_RESPONSE code and whose obj is a
 * String. The returned boolean only tells whether the request was built and queued.
 */
package cn.ralsavia.ansmip.util.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._V;
import cn.ralsavia.ansmip.util.waiting.AnsmipWaitingTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *	 ANSMIP HTTP 请求类
 */
public class AnsmipHttpConnection {

	/** 针对系统配置文件 */
	private Context context;
	/** 服务器 IP 地址 */
private String serverIp;
	/** 服务器端口 */
private String serverPort;
	/** 协议 */
private String serverProtocol;
	/** 工程名 */
private String serverPrjName;
	/** 请求地址 */
private String requestUrl;
	/** 消息主线程 */
private Handler responseHandle;
	/** 加载 View 框架模块 */
private AnsmipWaitingTools ansmipWaitingTools;
	/** OkHttpClient */
private  OkHttpClient httpClient;
	/** 读取服务器配置并创建 HTTP 客户端 */
	public AnsmipHttpConnection(Context context, Handler responseHandle, AnsmipWaitingTools ansmipWaitingTools) {
		// Both responseHandle and ansmipWaitingTools may be null, since every use is null-checked,
		// so a caller can send requests without a handler or waiting view.
		this.context = context;
		this.responseHandle = responseHandle;
		this.ansmipWaitingTools = ansmipWaitingTools;
		// 获取服务器配置文件相关属性并组装请求地址
		SharedPreferences sharedPref = context.getSharedPreferences("SYSTEM_CONFIG", Context.MODE_PRIVATE);
		// Stored values override the _V defaults. For example, a stored port "8080" and project
		// "ansmip" give protocol + host + ":8080/ansmip/" as the base that actions are appended
		// to.
		serverIp = sharedPref.getString("SERVER_IP", _V.SERVER_IP);
		serverPort = sharedPref.getString("SERVER_PORT", _V.SERVER_PORT);
		serverProtocol = sharedPref.getString("SERVER_PROTOCOL", _V.SERVER_PROTOCOL);
		serverPrjName = sharedPref.getString("SERVER_PRJ_NAME", _V.SERVER_PRJ_NAME);
		// 组装请求地址
		requestUrl = serverProtocol + serverIp + ":" + serverPort + "/" + serverPrjName + "/";
		// 获取服务器配置的其他属性
		long serverConnectionTimeout = sharedPref.getLong("SERVER_CONNECTION_TIMEOUT",_V.SERVER_CONNECTION_TIMEOUT);
		long serverReadTimeout = sharedPref.getLong("SERVER_READ_TIMEOUT",_V.SERVER_READ_TIMEOUT);
		long serverWriteTimeout = sharedPref.getLong("SERVER_WRITE_TIMEOUT",_V.SERVER_WRITE_TIMEOUT);
		// build client
		httpClient = new OkHttpClient.Builder()
				.retryOnConnectionFailure(true)
				.connectTimeout(serverConnectionTimeout,TimeUnit.SECONDS)
				.readTimeout(serverReadTimeout,TimeUnit.SECONDS)
				.writeTimeout(serverWriteTimeout,TimeUnit.SECONDS)
				.build();
	}

	/** HTTP POST 下载文件*/
	public boolean postDownloadFile(String action) {
		// This stays true once the call is queued, even if the download fails later; failures
		// after queuing reach only the Handler.
		boolean result = true;
		try {
			// The form has no fields, so the POST carries an empty body and the action path is the
			// only input sent.
			FormBody.Builder builer = new FormBody.Builder();
			FormBody form = builer.build();
			Request request = new Request.Builder()
					.url(requestUrl + action)
					.post(form)
					.build();
			Call call = httpClient.newCall(request);
			// enqueue returns at once, and the callbacks below run on an OkHttp background thread,
			// so results reach the caller through the Handler.
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					JSONObject obj = _F.createResponseJsonObj(false, "无法连接到服务端！", "");
					Message msg = new Message();
					// FAIL covers both transport errors and non-2xx replies, because onResponse
					// forwards those here. obj carries a fixed JSON error text, not the exception
					// message.
					msg.what = _V.HTTP_POST_RESPONSE_FAIL;
					msg.obj = obj.toString();
					if (responseHandle != null)
						responseHandle.sendMessage(msg);
					if (ansmipWaitingTools != null)
						ansmipWaitingTools.hide();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// A non-2xx response is closed to release its connection and treated as a
					// failure; for example, a 404 becomes IOException("HTTP 404") passed to
					// onFailure.
					if (!response.isSuccessful()) {
						response.close();
						onFailure(call, new IOException("HTTP " + response.code()));
						return;
					}
					// The file name is fixed, so each download overwrites the same file in the
					// external storage root.
					String fileName = "test0001.jpg";
					File file = new File(Environment.getExternalStorageDirectory(),fileName);
					byte[] buf = new byte[2048];
					long sum = 0;
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						long total = response.body().contentLength();
						is = response.body().byteStream();
						fos = new FileOutputStream(file);
						int len;
						while ((len = is.read(buf)) != -1) {
							sum += len;
							fos.write(buf, 0, len);
						}
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
						// 下载或写入文件失败时按请求失败通知
						onFailure(call, e);
						// Returning here stops a SUCCESS message from following the FAIL, and the
						// finally block still closes both streams first.
						return;
					} finally {
						// Errors while closing are ignored, so a finished copy is not reported as
						// failed.
						try {
							if (is != null)
								is.close();
							if (fos != null)
								fos.close();
						}catch (IOException e){
							// 关闭流失败时忽略
						}
					}
					// 通知主线程Handle
					Message msg = new Message();
					msg.what = _V.HTTP_POST_RESPONSE_SUCCESS;
					// Unlike the other methods, obj here is the fixed text "OK" rather than the
					// response body.
					msg.obj = "OK";
					if (responseHandle != null)
						responseHandle.sendMessage(msg);
					if (ansmipWaitingTools != null)
						ansmipWaitingTools.hide();
				}
			});
		} catch (Exception e) {
			// 通知主线程Handle
			JSONObject obj = _F.createResponseJsonObj(false, "无法连接到服务端！", "");
			// This is reached only for errors thrown while building or queuing the request, such
			// as an invalid URL; these use NET_PROBLEM, so the Handler can tell them apart from
			// FAIL.
			Message msg = new Message();
			msg.what = _V.HTTP_POST_RESPONSE_NET_PROBLEM;
			msg.obj = obj.toString();
			if (responseHandle != null)
				responseHandle.sendMessage(msg);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/** HTTP POST json 数据类型请求*/
	public boolean postJson(JSONObject jsonObj) {
		boolean result = true;
		try {
			MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
			RequestBody requestBody = RequestBody.create(mediaType, jsonObj.toString());
			// The object's eventAction value picks the path appended to the base URL, and the
			// whole object, that field included, is the body. If eventAction is missing, getString
			// throws JSONException, which lands in the catch below and yields NET_PROBLEM and
			// false.
			Request request = new Request.Builder()
					.url(requestUrl+jsonObj.getString("eventAction"))
					.post(requestBody)
					.build();
			Call call = httpClient.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					JSONObject obj = _F.createResponseJsonObj(false, "无法连接到服务端！", "");
					Message msg = new Message();
					msg.what = _V.HTTP_POST_RESPONSE_FAIL;
					msg.obj = obj.toString();
					if (responseHandle != null)
						responseHandle.sendMessage(msg);
					if (ansmipWaitingTools != null)
						ansmipWaitingTools.hide();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (!response.isSuccessful()) {
						response.close();
						onFailure(call, new IOException("HTTP " + response.code()));
						return;
					}
					// body().string() reads the whole body into memory and closes it, so it can be
					// read only once.
					String result =response.body().string();
					// 通知主线程Handle
					Message msg = new Message();
					msg.what = _V.HTTP_POST_RESPONSE_SUCCESS;
					msg.obj = result;
					if (responseHandle != null)
						responseHandle.sendMessage(msg);
					if (ansmipWaitingTools != null)
						ansmipWaitingTools.hide();
				}
			});
		} catch (Exception e) {
			// 通知主线程Handle
			JSONObject obj = _F.createResponseJsonObj(false, "无法连接到服务端！", "");
			Message msg = new Message();
			msg.what = _V.HTTP_POST_RESPONSE_NET_PROBLEM;
			msg.obj = obj.toString();
			if (responseHandle != null)
				responseHandle.sendMessage(msg);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/** HTTP POST (key-value)类型请求*/
	public boolean postSimpleForm(Map<String, String> map, String action) {
		boolean result = true;
		try {
			FormBody.Builder builer = new FormBody.Builder();
			// A null or empty map sends nothing: the IllegalArgumentException below is caught by
			// this method's own catch, which posts NET_PROBLEM and returns false.
			if (map != null && map.size() > 0) {
				for (String key : map.keySet())
					builer.add(key, map.get(key));
				FormBody form = builer.build();
				Request request = new Request.Builder()
						.url(requestUrl + action)
						.post(form)
						.build();
				Call call = httpClient.newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						JSONObject obj = _F.createResponseJsonObj(false, "网络连接发生错误！", "");
						Message msg = new Message();
						msg.what = _V.HTTP_POST_RESPONSE_FAIL;
						msg.obj = obj.toString();
						if (responseHandle != null)
							responseHandle.sendMessage(msg);
						if (ansmipWaitingTools != null)
							ansmipWaitingTools.hide();
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (!response.isSuccessful()) {
							response.close();
							onFailure(call, new IOException("HTTP " + response.code()));
							return;
						}
						String result = response.body().string();
						// 通知主线程Handle
						Message msg = new Message();
						msg.what = _V.HTTP_POST_RESPONSE_SUCCESS;
						msg.obj = result;
						if (responseHandle != null)
							responseHandle.sendMessage(msg);
						if (ansmipWaitingTools != null)
							ansmipWaitingTools.hide();
					}
				});
			} else {
				throw new IllegalArgumentException("表单参数为空");
			}
		} catch (Exception e) {
			// 通知主线程Handle
			JSONObject obj = _F.createResponseJsonObj(false, "连接服务端发生错误！", "");
			Message msg = new Message();
			msg.what = _V.HTTP_POST_RESPONSE_NET_PROBLEM;
			msg.obj = obj.toString();
			if (responseHandle != null)
				responseHandle.sendMessage(msg);
			// The waiting view is hidden here because no callback will run to hide it.
			if (ansmipWaitingTools != null)
				ansmipWaitingTools.hide();
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
