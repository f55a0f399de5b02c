/*
 * Fetches an OAuth access token in the background and stores it in the app cache until it expires.
 * getToken posts client-credentials form fields to the app's base address plus "token". The task
 * parses expires_in and access_token from the JSON reply on the UI thread. save writes the token
 * under the key "token", which HttpUtil later reads to authorize its requests.
 */
package com.selvolix.VJcms.tool;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;

public class GetToken {
	private Context mContext;
	private String result;
	private String expires_in;
	private String token;
	static final String TAG = "haha";
	public static final String url = "https://edu.demo.vendor.example/oauth2/token";

	public GetToken(Context context) {
		this.mContext = context;
	}

	public GetToken() {
	}

	public void getToken() {
		new TokenAsyncTask().execute(com.selsatix.VJcms.UpLoad.App.instance().getIPAdress() + "token");
	}

	// 异步加载
	class TokenAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("client_id", "YOUR_CLIENT_ID");
				dataMap.put("client_secret", "YOUR_CLIENT_SECRET");
				dataMap.put("grant_type", "client_credentials");
				dataMap.put("scope", "read");
				// If the post throws, result keeps its earlier value (null on a fresh instance)
				// and that value is returned.
				result = new HttpRequestor().doPost(params[0], dataMap);
				// 响应中含有token，不写入日志
				Log.i(TAG, "token response received");
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply means the request failed, so nothing is cached and any token
			// already cached stays in place.
			if (result != null && result.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					expires_in = jsonObject.getString("expires_in");
					token = jsonObject.getString("access_token");
					Log.i(TAG, "token过期，已成功获取");
					// Caching runs only when both keys parse; a missing key throws JSONException
					// and skips save.
					save(expires_in, token);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.i(TAG, "token为空，联网失败");
			}

		}
	}

	private void save(String expires_in, String token) {
		ACache mCache = ACache.get(mContext);
		// expires_in must be a decimal integer string, and ACache treats it as seconds, so "7200"
		// keeps the token for two hours; a non-numeric value throws NumberFormatException.
		mCache.put("token", token, Integer.parseInt(expires_in));
	}

}
