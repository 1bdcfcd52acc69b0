/*
 * Sends HTTP requests and returns the trimmed response body as a string, or null when nothing
 * could be read. Form GET and POST go through the Apache client set up with the shared
 * defaultHttpParams from the static block, with a new client and a null cookie store on each call.
 * JSON POST uses HttpURLConnection: it adds lang and device_id from StadiaCacheMain to the
 * caller's map, writes the body, and checks the status before reading. Once inside their try
 * blocks, the methods log failures under the SC_FOR tag and return whatever they have read so far.
 */
package com.ixvorix.stvv.utils;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * BASIC GET METHOD
     * @param url url for call
     * @return response string
     * @throws IOException
     */
	public static String getUrl(String url) throws IOException {
		// Uses DEFAULT_MAX_RETRIES (3), which with the <= loop test below allows up to four
		// attempts.
		return getUrl(url, DEFAULT_MAX_RETRIES);
	}
	
	/**
	 * Runs a GET and retries only on SocketException. The test retries <= maxRetries allows
	 * maxRetries + 1 attempts, so 3 gives four tries. A reply with no entity leaves text null, so
	 * the loop sends again. Any other exception, and the SocketException rethrown on the last
	 * attempt, ends in the outer catch, so the caller gets null and not an exception.
	 */
	public static String getUrl(String url, int maxRetries) throws IOException {
		int retries = 0;
		String text = null;
		try {
			HttpClient httpClient = new DefaultHttpClient(defaultHttpParams);
			((DefaultHttpClient) httpClient).setCookieStore(null);
			HttpGet httpGet = new HttpGet(url);
			while (retries <= maxRetries && text == null) {
				retries++;
				try {
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// An empty body gives "" and stops the loop, while a missing entity leaves
						// text null and causes another attempt.
						text = EntityUtils.toString(entity).trim();
					}
				} catch (SocketException se) {
					// retried silently until the retries are used up
					if (retries > maxRetries) {
						throw se;
					}
				}
			}
		} catch (Exception e) {
			// All failures end here and are logged, so callers must check for null rather than
			// wait for an exception.
			Log.v("SC_FOR", "HttpUtils.getUrl: Exception: " + e.getMessage());
		}
		return text;
	}
	
	/**
	 * BASIC POST METHOD
	 * @param url url for call
	 * @param params post parameters
	 * @return response string
	 * @throws IOException
	 */
	public static String getUrlByPost(String url, Map<String, String> params, int maxRetries) throws IOException {
		// Passes null headers, so only the form body and the default client settings go out.
		return getUrlByPost(url, params, null, maxRetries);
	}

	public static String getUrlByPost(String url, Map<String, String> params) throws IOException {
		return getUrlByPost(url, params, DEFAULT_MAX_RETRIES);
	}

    /**
     * Sends params as a UTF-8 form-encoded body and sets each header entry on the request. The
     * test retries < maxRetries makes up to maxRetries attempts, and each SocketException is
     * logged before the next one. With maxRetries 0, nothing is sent and null is returned. Null
     * params give an empty form body.
     */
    public static String getUrlByPost(String url, Map<String, String> params, Map<String, String> headers, int maxRetries) throws IOException {
        int retries = 0;
        String text = null;
        try {
            HttpClient httpClient = new DefaultHttpClient(defaultHttpParams);
            ((DefaultHttpClient) httpClient).setCookieStore(null);
            UrlEncodedFormEntity urlParams = null;
            List<NameValuePair> valuePairs = new ArrayList<>();
            if(params != null){
                for (Entry<String, String> entry : params.entrySet()) {
                    valuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
            urlParams = new UrlEncodedFormEntity(valuePairs, UTF8);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(urlParams);
            if(headers != null){
                for (Entry<String, String> entry : headers.entrySet()) {
                    httpPost.setHeader(entry.getKey(), entry.getValue());
                }
            }
            while (retries < maxRetries && text == null) {
                retries++;
                try {
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        text = EntityUtils.toString(resEntity).trim();
                    }
                } catch (SocketException se) {
                    if (retries > maxRetries) {
                        throw se;
                    } else {
                        Log.v("SC_FOR", "HttpUtils.getUrlByPost: SocketException, retrying " + retries, se);
                    }
                }
            }
        } catch (Exception e) {
            Log.v("SC_FOR","HttpUtils.getUrlByPost: Exception: " + e.getMessage(), e);
        }
        return text;
    }
	
	/**
	 * https POST request
	 * @param httpsURL url for call
	 * @param postParameters parameters in json format
	 * @param maxRetries number of retries for the socket connection
	 * @return string response
	 * @throws IOException
	 */
	public static String getHttpsUrlByPostJson(String httpsURL, Map<String, String> postParameters, int maxRetries) throws IOException {
		// Defaults returnError to false, so any non-200 reply yields null.
		return getHttpsUrlByPostJson(httpsURL, postParameters, maxRetries, false);
	}
	
	/**
	 * https POST request
	 * @param httpsURL url for call
	 * @param postParameters parameters in json format
	 * @param maxRetries number of retries for the socket connection
	 * @param returnError whether a failed request returns the error wrapped in json instead of null
     * @return string response
	 * @throws IOException
	 */
	public static String getHttpsUrlByPostJson(String httpsURL, Map<String, String> postParameters, int maxRetries, boolean returnError) throws IOException {
		// Sends postParameters as one flat JSON object and returns the trimmed body of a 200
		// reply. The caller's map is changed in place: lang and device_id from StadiaCacheMain are
		// added when they are set there and missing from the map. A null map sends no body and
		// skips the status check, going straight to the read loop. A non-200 status returns null,
		// or with returnError an object such as {"success":false,"error":"bad"} for an error body
		// {"error":"bad"}.
		int retries = 0;
		String text = null;
		StringBuilder stringBuilder = null;
		// Parsing the URL and opening the connection sit outside the try, so a malformed URL or a
		// failure to open is thrown to the caller as an IOException.
		URL url = new URL(httpsURL);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		try {
			// A chunk length of 0 selects the default chunk size, so the body streams without a
			// preset Content-Length.
			urlConn.setChunkedStreamingMode(0);
            
			urlConn.setConnectTimeout(30 * 1000);
	        urlConn.setDoOutput(true);
	        urlConn.setDoInput(true);
	        // With redirects off, a 3xx status goes down the non-200 branch instead of being
	        // followed.
	        urlConn.setInstanceFollowRedirects(false);
	        urlConn.setRequestMethod("POST");
	        urlConn.setRequestProperty("Content-Type", "application/json");
	        urlConn.setRequestProperty("Accept-Charset", "UTF-8");
	        urlConn.setRequestProperty("charset", "utf-8");

	        urlConn.setUseCaches(false);

	        JSONObject json = new JSONObject();

	        if (postParameters != null) {
				if (StadiaCacheMain.LANGUAGE != null && !StadiaCacheMain.LANGUAGE.equals("") && !postParameters.containsKey("lang")) {
					postParameters.put("lang", StadiaCacheMain.LANGUAGE);
				}

				if (StadiaCacheMain.DEVICE_ID != null && !StadiaCacheMain.DEVICE_ID.equals("") && !postParameters.containsKey("device_id")) {
					postParameters.put("device_id", StadiaCacheMain.DEVICE_ID);
				}

				// Getting the output stream starts the request, so every setting and header above
				// must come before this line.
				DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, StandardCharsets.UTF_8));

				for (Map.Entry<String, String> entry : postParameters.entrySet()) {
					try {
						// A key that JSONObject rejects is logged and left out, and the other keys
						// are still sent.
						json.put(entry.getKey(), entry.getValue());
					} catch (JSONException e) {
						Log.v("SC_FOR", "HttpUtils.getHttpsUrlByPostJson: JSONException: " + e.getMessage(), e);
					}
				}

				writer.write(json.toString());

				// Closing the writer flushes the JSON through the wrapped streams, and the whole
				// body must be sent before the status is read.
				writer.close();
				wr.flush();
				wr.close();

				// getResponseCode waits for the reply, and the second call on the next line gets
				// the same status.
				if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.d("SC_FOR", "http response code is " + urlConn.getResponseCode());
					InputStream inputStream = urlConn.getErrorStream();
					String response = "";

					if (inputStream != null) {

						byte[] bytes = new byte[512];
						// Decoded once whole, so a character split across two reads stays whole
						ByteArrayOutputStream body = new ByteArrayOutputStream();

						// Read the error body from the server
						int i = 0;
						while ((i = inputStream.read(bytes)) > 0) {
							body.write(bytes, 0, i);
							bytes = new byte[512];
						}
						inputStream.close();
						response = body.toString();
						response = response.trim();
						// Only a non-blank body is parsed, and a body that is not JSON, or has no
						// error key, is kept as raw text.
						boolean empty = "".equals(response);

						if (!empty) {
							try {
								JSONObject jobj = new JSONObject(response);

								if (jobj.has("error")) {
									// Only the value of the error key is kept, so {"error":"bad"}
									// becomes bad.
									response = jobj.getString("error");
								}
							} catch (Exception e) {
								Log.e("SC_FOR", "HttpUtils.getHttpsUrlByPostJson: " + e.getMessage());
							}
						}
					}

					Log.d("SC_FOR", "http response error is " + response);

					if (returnError) {
						// A blank or literal null error text gives null even when returnError is
						// set.
						if (!"".equalsIgnoreCase(response) && !"null".equalsIgnoreCase(response)) {
							JSONObject jobj = new JSONObject();
							jobj.put("success", false);
							jobj.put("error", response);
							return jobj.toString();
						} else {
							return null;
						}
					} else {
						return null;
					}
				}
			}
	        
			// Tries up to maxRetries reads while stringBuilder is null. A null input stream leaves
			// it null and uses up an attempt, and maxRetries 0 reads nothing and returns null.
			while (retries < maxRetries && stringBuilder == null) {
				retries++;
				try {
					InputStream is = urlConn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

					if (is != null) {

						char[] chars = new char[512];

						stringBuilder = new StringBuilder();

						// Read the result from the server
						int i = 0;
						while ((i = reader.read(chars)) > 0) {
							// Appends only the i chars just read, so a short final read adds no
							// stale characters.
							stringBuilder.append(new String(chars, 0, i));
							chars =  new char[512];
						}

						reader.close();
					}
				} catch (SocketException se) {
					if (retries > maxRetries) {
						throw se;
					} else {
						Log.v("SC_FOR", "HttpUtils.getHttpsUrlByPostJson: SocketException, retrying " + retries, se);
					}
				}
			}
		} catch (Exception e) {
			Log.v("SC_FOR","HttpUtils.getHttpsUrlByPostJson: Exception: " + e.getMessage(), e);
		} finally {
			// Runs on every path, including the early error returns, so the connection is always
			// released.
			urlConn.disconnect();
		}

		// whatever was read so far is returned, even after a failure
		if (stringBuilder != null) {
			text = stringBuilder.toString().trim();
		}
		return text;
	}
	
	/**
	 * Sends the same JSON POST with Object values: each ArrayList value becomes a JSON array of
	 * its items, and other values go to JSONObject unchanged. The caller's map gains lang and
	 * device_id as in the String overload. The error body is not unwrapped. Text containing { is
	 * returned unchanged, other text is wrapped as {"success":false,"error":...}, and a blank or
	 * null body gives null. An empty 200 body gives "".
	 */
	public static String getHttpsUrlByPostJson(String httpsURL, Map<String, Object> postParameters, boolean returnError) throws IOException {
		int retries = 0;
		String text = null;
		URL url = new URL(httpsURL);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		try {
			urlConn.setConnectTimeout(30 * 1000);
	        urlConn.setDoOutput(true);
	        urlConn.setDoInput(true);
	        urlConn.setInstanceFollowRedirects(false);
	        urlConn.setRequestMethod("POST");
	        urlConn.setRequestProperty("Content-Type", "application/json");
	        urlConn.setRequestProperty("charset", "utf-8");

	        urlConn.setUseCaches(false);

	        JSONObject json = new JSONObject();

	        if (postParameters != null) {
				if (StadiaCacheMain.LANGUAGE != null && !StadiaCacheMain.LANGUAGE.equals("") && !postParameters.containsKey("lang")) {
					postParameters.put("lang", StadiaCacheMain.LANGUAGE);
				}

				if (StadiaCacheMain.DEVICE_ID != null && !StadiaCacheMain.DEVICE_ID.equals("") && !postParameters.containsKey("device_id")) {
					postParameters.put("device_id", StadiaCacheMain.DEVICE_ID);
				}

				DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, StandardCharsets.UTF_8));

				for (Map.Entry<String, Object> entry : postParameters.entrySet()) {
					try {
						// Only ArrayList values are converted, and other lists or arrays are
						// passed to JSONObject.put unchanged.
						if (entry.getValue() instanceof ArrayList) {
							ArrayList list = (ArrayList)entry.getValue();
							JSONArray jsonArray = new JSONArray();

							for (int i = 0; i < list.size(); i++) {
								jsonArray.put(list.get(i));
							}

							json.put(entry.getKey(), jsonArray);

						} else {

							json.put(entry.getKey(), entry.getValue());
						}
					} catch (JSONException e) {
						Log.v("SC_FOR", "HttpUtils.getHttpsUrlByPostJson: SocketException, retrying " + retries, e);
					}
				}

				writer.write(json.toString());

				writer.close();
				wr.flush();
				wr.close();

				if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.d("SC_FOR", "http response code is " + urlConn.getResponseCode());
					InputStream inputStream = urlConn.getErrorStream();
					String response = "";

					if (inputStream != null) {

						byte[] bytes = new byte[512];
						// Decoded once whole, so a character split across two reads stays whole
						ByteArrayOutputStream body = new ByteArrayOutputStream();

						// Read the error body from the server
						int i = 0;
						while ((i = inputStream.read(bytes)) > 0) {
							body.write(bytes, 0, i);
							bytes = new byte[512];
						}
						inputStream.close();
						response = body.toString();
					}

					Log.d("SC_FOR", "http response error is " + response);

					if (returnError) {
						if (!"".equalsIgnoreCase(response) && !"null".equalsIgnoreCase(response)) {
							// Any { is taken as a JSON body, so {"error":"bad"} is returned
							// unchanged, while plain bad becomes {"success":false,"error":"bad"}.
							if (!response.contains("{")) {
								JSONObject jobj = new JSONObject();

								jobj.put("success", false);
								jobj.put("error", response);

								return jobj.toString();
							} else {
								return response;
							}
						} else {
							return null;
						}
					} else {
						return null;
					}
				}
			}

			// Has no attempt count and repeats only while getInputStream returns null.
			while (text == null) {
				try {
					InputStream is = urlConn.getInputStream();
					if (is != null) {
						byte[] bytes = new byte[512];
						text = "";
						// Decoded once whole, so a character split across two reads stays whole
						ByteArrayOutputStream body = new ByteArrayOutputStream();

						// Read the result from the server
						int i = 0;
						while ((i = is.read(bytes)) > 0) {
							body.write(bytes, 0, i);
							bytes = new byte[512];
						}
						is.close();
						text = body.toString();
					}
				} catch (SocketException se) {
					Log.v("SC_FOR", "HttpUtils.getHttpsUrlByPostJson: SocketException, retrying " + retries, se);
					// The outer catch takes this rethrow, so the call ends and returns "" when the
					// read had begun, or null if it had not.
					throw se;
				}
			}
		} catch (Exception e) {
			Log.v("SC_FOR","HttpUtils.getHttpsUrlByPostJson: Exception: " + e.getMessage(), e);
		} finally {
			urlConn.disconnect();
		}

		if (text != null) {
			text = text.trim();
		}
		return text;
	}
	
	/**
	 * Charset name for the form entity in getUrlByPost.
	 */
	private static final String UTF8 = "UTF-8";

	/**
	 * Attempt count for the overloads without maxRetries, which gives four tries in getUrl and
	 * three in getUrlByPost.
	 */
	private static final int DEFAULT_MAX_RETRIES = 3;

	/**
	 * Built once in the static block and shared by every Apache client created in getUrl and
	 * getUrlByPost.
	 */
	private static final HttpParams defaultHttpParams;

    /**
     * Begins with &, so it fits only after a URL that already has a query string.
     */
    public final static String androidParamForWebViewsLinks = "&android=Y";
	
    static {
    	// Runs when the class loads, so defaultHttpParams is ready before any method runs, even
    	// though the field is declared below the methods.
    	defaultHttpParams = new BasicHttpParams();
    	// The user agent carries the device's Android release string from Build.VERSION.RELEASE.
    	defaultHttpParams.setParameter(CoreProtocolPNames.USER_AGENT, "FanApp; v.1.0.0; (Linux; U; Android " + Build.VERSION.RELEASE + ";)" );
        // Sets 10,000 ms for both connecting and waiting on socket data. A timeout is not a
        // SocketException, so in getUrl or getUrlByPost it skips the retry and ends in the outer
        // catch.
        HttpConnectionParams.setConnectionTimeout(defaultHttpParams, 10000);
        HttpConnectionParams.setSoTimeout(defaultHttpParams, 10000);
    }

}
