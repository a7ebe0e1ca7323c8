/*
 * Runs blocking HTTP GET and POST requests over HttpURLConnection and turns the responses into
 * JSON objects, JSON arrays or raw strings. Failures surface as RequestError with a user-facing
 * message and the URL that failed. build_api turns a Bundle into a query string, and the endpoint
 * helpers join a base address, an ApiConfig path and that query, then call httpGet. The user
 * helpers also check a statusCode inside the response before returning it. No connection is kept
 * between calls.
 */
package http;

import android.os.Bundle;
import android.util.Log;

import core.Base64;
import core.RequestError;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttp {
	/**
	 * Milliseconds, applied separately to the connect phase and the read phase, so a single
	 * request can take up to about twenty seconds.
	 */
	public static final int HttpTimeOut=10000;
	/**
	 * Base for the statistics endpoints; USERURL is the base for the account and feedback
	 * endpoints.
	 */
	public static String URL="http://203.0.113.20:8211/";
	public static String USERURL="http://203.0.113.10:7101/";
	
	/**
	 * Cuts everything from the first '?', so "a/GetPmRank?city=x" becomes "a/GetPmRank". Query
	 * parameters such as login fields stay out of the log.
	 */
	private static String withoutQuery(String urlString) {
		int index = urlString.indexOf('?');
		return index < 0 ? urlString : urlString.substring(0, index);
	}
	
	/**
	 * Reads the whole body line by line and parses it as a single JSON object. A parse failure is
	 * not caught here, so it reaches the caller as JSONException rather than RequestError.
	 */
	public static JSONObject httpGet(String urlString) throws RequestError,JSONException {
		StringBuilder document = new StringBuilder();
		HttpURLConnection httpurlconnection = null;
		try {
			URL url = new URL(urlString);
			Log.i("Util-HttpGet", withoutQuery(urlString));
			httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setRequestMethod("GET");
			// 以下两行设置网络连接timeout
			httpurlconnection.setConnectTimeout(HttpTimeOut);
			httpurlconnection.setReadTimeout(HttpTimeOut);
			// A 404 raises a RequestError before any body is read.
			if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new RequestError("连接失败");
			}
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(
					httpurlconnection.getInputStream()));
			String line = null;
			// readLine drops line terminators, so a multi-line body is joined without newlines;
			// this is harmless for JSON.
			while ((line = bufferedreader.readLine()) != null)
				document.append(line);
			bufferedreader.close();
			// An empty body is reported as a service error instead of being passed to the JSON
			// parser.
			if(document.toString().equals("")){
				throw new RequestError("服务异常或返回格式有误",urlString);
			}
			Log.i("Util-HttpGet", "done");
			return new JSONObject(document.toString());
		} catch (FileNotFoundException e) {
				throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e,urlString);
		} catch (MalformedURLException e) {
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e,urlString);
		} catch (IOException e) {
			throw new RequestError("无法连接服务,请刷新重试！", e,urlString);
		}finally{
			httpurlconnection.disconnect();
		}
	}
	
	/**
	 * Same flow as httpGet, but the body must be a JSON array. Parse errors and any other
	 * exception fall into the final catch and become a RequestError.
	 */
	public static JSONArray httpGet2(String urlString) throws RequestError,JSONException{
		StringBuilder document = new StringBuilder();
		HttpURLConnection httpurlconnection = null;
		try {
			URL url = new URL(urlString);
			httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setRequestMethod("GET");
			// 以下两行设置网络连接timeout
			httpurlconnection.setConnectTimeout(HttpTimeOut);
			httpurlconnection.setReadTimeout(HttpTimeOut);
			// Unlike httpGet, a 404 is turned into an IOException, so it is reported with the
			// generic cannot-connect message.
			if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new IOException();
			}
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(
					httpurlconnection.getInputStream()));
			String line = null;
			while ((line = bufferedreader.readLine()) != null)
				document.append(line);
			bufferedreader.close();
			if(document.toString().equals("")){
				throw new RequestError("服务异常或返回格式有误",new Exception(),urlString);
			}
			Log.i("Util-HttpGet", "done");
			return new JSONArray(document.toString());
		} catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e,urlString);
		} catch (MalformedURLException e) {
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e,urlString);
		} catch (IOException e) {
			throw new RequestError("无法连接服务,请刷新重试！", e,urlString);
		}catch (Exception e) {
			throw new RequestError("未知异常", e,urlString);
		}finally{
			// Any exception from disconnect is swallowed so it cannot replace the RequestError
			// thrown from the try block.
			try{
				httpurlconnection.disconnect();
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Returns the raw body text unparsed; the caller decides how to read it.
	 */
	public static String httpGet3(String urlString) throws RequestError,JSONException {
		StringBuilder document = new StringBuilder();
		HttpURLConnection httpurlconnection = null;
		try {
			URL url = new URL(urlString);
			Log.i("Util-HttpGet", withoutQuery(urlString));
			httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setRequestMethod("GET");
			// 以下两行设置网络连接timeout
			httpurlconnection.setConnectTimeout(HttpTimeOut);
			httpurlconnection.setReadTimeout(HttpTimeOut);
			if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new IOException();
			}
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(
					httpurlconnection.getInputStream()));
			String line = null;
			while ((line = bufferedreader.readLine()) != null)
				document.append(line);
			bufferedreader.close();
			if(document.toString().equals("")){
				throw new RequestError("服务异常或返回格式有误",urlString);
			}
			Log.i("Util-HttpGet", "done");
			return document.toString();
		} catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e,urlString);
		} catch (MalformedURLException e) {
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e,urlString);
		} catch (IOException e) {
			throw new RequestError("无法连接服务,请刷新重试！", e,urlString);
		}finally{
			httpurlconnection.disconnect();
		}
	}
	
	/**
	 * Sends params as a URL-encoded form body and parses a 200 response as a JSON object. A
	 * non-200 status or an IOException does not throw; it yields {"httpstatus":false}, so callers
	 * must check for that key.
	 */
	public static JSONObject http_Post(String urlPath, Bundle params) throws JSONException,RequestError {
		JSONObject json=null;
		HttpURLConnection httpurlconnection = null;
		// Built up front so both the non-200 path and the IOException path can return the same
		// marker object.
		JSONObject httperror=null;
		try{
			httperror=new JSONObject();
			httperror.put("httpstatus",false);
		}catch(JSONException e1){
			
		}
		Log.i("Util-HttpsGet", urlPath);
		try {
			StringBuffer sBuffer = new StringBuffer();
			if (null != params) {
				for (String s : params.keySet()) {
					// Keys for which getString gives null are left out of the form entirely.
					if (null != params.getString(s)) {
						sBuffer.append(s).append("=").append(URLEncoder.encode(params.getString(s))).append("&");
					}
				}
			}
			// Drops the trailing '&': keys a="1", b="2" give "a=1&b=2". An empty or null Bundle
			// gives an empty body.
			String form = sBuffer.length() == 0 ? "" : sBuffer.substring(0, sBuffer.length() - 1);
			byte[] myData = form.getBytes();
			URL url = new URL(urlPath);
			httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setDoInput(true);
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setUseCaches(false);
			httpurlconnection.setRequestMethod("POST");
			httpurlconnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// The byte count of the encoded form, which matches exactly what is written below.
			httpurlconnection.setRequestProperty("Content-Length",
						String.valueOf(myData.length));
			// 以下两行设置网络连接timeout
			httpurlconnection.setConnectTimeout(HttpTimeOut);
			httpurlconnection.setReadTimeout(HttpTimeOut);
			// The body must be written and closed before getResponseCode, which sends the request
			// and waits for the status.
			OutputStream ds = httpurlconnection.getOutputStream();
			ds.write(myData, 0, myData.length);
			ds.flush();
			ds.close();
			if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = httpurlconnection.getInputStream();
				StringBuffer b = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				// Reads one UTF-8 character at a time until end of stream.
				for (int ch; (ch = reader.read()) != -1; b.append((char) ch));
				json = new JSONObject(b.toString());
				is.close();
			}else{
				json=httperror;
			}
		} catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!",urlPath);
		} catch (MalformedURLException e) {
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～",urlPath);
		} catch (IOException e) {
			json=httperror;
		} catch(Exception e){
			throw new RequestError("服务异常或返回格式有误", e, urlPath);
		}finally{
			if (httpurlconnection != null) {
				httpurlconnection.disconnect();
			}
		}
		return json;
	}
	
	/**
	 * Same form POST as http_Post, but a 200 body is passed through core Base64.decode and
	 * toString before it is parsed as JSON.
	 */
	public static JSONObject http_Post2(String urlPath, Bundle params) throws JSONException,RequestError {
		JSONObject json=null;
		HttpURLConnection httpurlconnection = null;
		JSONObject httperror=null;
		try{
			httperror=new JSONObject();
			httperror.put("httpstatus",false);
		}catch(JSONException e1){
			
		}
		Log.i("Util-HttpsGet", urlPath);
		try {
			StringBuffer sBuffer = new StringBuffer();
			if (null != params) {
				for (String s : params.keySet()) {
					if (null != params.getString(s)) {
						sBuffer.append(s).append("=").append(URLEncoder.encode(params.getString(s))).append("&");
					}
				}
			}
			String form = sBuffer.length() == 0 ? "" : sBuffer.substring(0, sBuffer.length() - 1);
			byte[] myData = form.getBytes();
			URL url = new URL(urlPath);
			httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setDoInput(true);
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setUseCaches(false);
			httpurlconnection.setRequestMethod("POST");
			httpurlconnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			httpurlconnection.setRequestProperty("Content-Length",
						String.valueOf(myData.length));
			// 以下两行设置网络连接timeout
			httpurlconnection.setConnectTimeout(HttpTimeOut);
			httpurlconnection.setReadTimeout(HttpTimeOut);
			OutputStream ds = httpurlconnection.getOutputStream();
			ds.write(myData, 0, myData.length);
			ds.flush();
			ds.close();
			if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = httpurlconnection.getInputStream();
				StringBuffer b = new StringBuffer();
				// Each byte is cast straight to a char, so the body is treated as single-byte text
				// before decoding.
				for (int ch; (ch = is.read()) != -1; b.append((char) ch));
				json = new JSONObject(Base64.decode(b.toString()).toString());
				is.close();
			}else{
				json=httperror;
			}
		} catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!",urlPath);
		} catch (MalformedURLException e) {
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～",urlPath);
		} catch (IOException e) {
			json=httperror;
		} catch(Exception e){
			throw new RequestError("服务异常或返回格式有误", e, urlPath);
		}finally{
			if (httpurlconnection != null) {
				httpurlconnection.disconnect();
			}
		}
		return json;
	}
	
	/**
	 * Appends '?' unless api already ends with it, then "key=encodedValue&" for each key in the
	 * Bundle's own iteration order. For example, api "b/GetPmRank" with city="a b" gives
	 * "b/GetPmRank?city=a+b&"; the trailing '&' is kept. A null Bundle gives just "b/GetPmRank?".
	 */
	public static String build_api(String api, Bundle params) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(api);
		if (!api.endsWith("?")) {
			sBuffer.append("?");
		}
		if (null != params) {
			for (String s : params.keySet()) {
				if (null != params.getString(s)) {
					sBuffer.append(s).append("=")
							.append(URLEncoder.encode(params.getString(s)))
							.append("&");
				}
			}
		}
		return sBuffer.toString();
	}
	
	/**
	 * Each statistics helper joins URL, its ApiConfig path and the query, and returns the parsed
	 * object without further checks.
	 */
	public static JSONObject getIndexHome(Bundle params) throws JSONException,RequestError{
		String api=URL+ApiConfig.getIndexHome;
		return httpGet(build_api(api,params));
	}
	
	public static JSONObject getHotWord(Bundle params) throws JSONException,RequestError{
		String api=URL+ApiConfig.getHotWord;
		return httpGet(build_api(api,params));
	}
	
	public static JSONObject getIndexTrend(Bundle params) throws JSONException,RequestError{
		String api=URL+ApiConfig.getIndexTrend;
		return httpGet(build_api(api,params));
	}
	
	public static JSONObject getPmRank(Bundle params) throws JSONException,RequestError{
		String api=URL+ApiConfig.getPmRank;
		return httpGet(build_api(api,params));
	}
	
	/**
	 * Requires a "questionResult" object in the response; if it is missing, getJSONObject throws
	 * JSONException.
	 */
	public static JSONObject register(Bundle params) throws JSONException,RequestError{
		String api=USERURL+ApiConfig.register;
		JSONObject obj=httpGet(build_api(api,params));
		JSONObject ob=obj.getJSONObject("questionResult");
		// Success does nothing extra; any other statusCode throws a RequestError carrying the
		// server's message. The account helpers below follow the same check.
		if(ob.getInt("statusCode")==200){
			
		}else{
			throw new RequestError(ob.getString("message"));
		}
		return obj;
	}
	
	public static JSONObject checkLoingId(Bundle params) throws JSONException,RequestError{
		String api=USERURL+ApiConfig.checkLoginid;
		JSONObject obj=httpGet(build_api(api,params));
		JSONObject ob=obj.getJSONObject("questionResult");
		if(ob.getInt("statusCode")==200){
			
		}else{
			throw new RequestError(ob.getString("message"));
		}
		return obj;
	}
	
	public static JSONObject login(Bundle params) throws JSONException,RequestError{
		String api=USERURL+ApiConfig.login;
		JSONObject obj=httpGet(build_api(api,params));
		JSONObject ob=obj.getJSONObject("questionResult");
		if(ob.getInt("statusCode")==200){
			
		}else{
			throw new RequestError(ob.getString("message"));
		}
		return obj;
	}
	
	public static JSONObject sendFeedBack(Bundle params) throws JSONException,RequestError{
		String api=USERURL+ApiConfig.feedBack;
		JSONObject obj=httpGet(build_api(api,params));
		JSONObject ob=obj.getJSONObject("questionResult");
		if(ob.getInt("statusCode")==200){
			
		}else{
			throw new RequestError(ob.getString("message"));
		}
		return obj;
	}
}
