/*
 * Shows a text news item. The title comes straight from the launching intent. A background task
 * fetches the item's JSON, extracts its HTML content and loads it into a WebView.
 */
package com.selvolix.VJcms.ui.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selsatix.VJcms.UpLoad.App;

import org.afinal.simplecache.ACache;

/**
 * 文字新闻页面
 */
public class TextNewsInfo extends Activity {
	
	private String TAG = "haha";
	private String url = "news/get.json?access_token=";
	private WebView mWebView;
	private App app;
	private String id;
	private String title;
	private TextView newsTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textnews);
		init();
	}

	private void init() {
		app = (App) getApplication();
		// Prefixes the server address; the cached token and the intent's id are appended to form
		// the request.
		url = app.getIPAdress()+url;
		mWebView = (WebView) findViewById(R.id.newsWebView);
		newsTitle = (TextView)findViewById(R.id.newsTitle);
		Intent intent = getIntent();
		id = intent.getStringExtra("URLID");//获取主Activity传递过来的ID
		title = intent.getStringExtra("newsTitle");//获取主Activity传递过来的标题
		newsTitle.setText(title);
		String TOKEN = ACache.get(this).getAsString("token");
		new NewsInfoAsyn(TextNewsInfo.this).execute(url+TOKEN+"&id="+id);
	}
	
	class NewsInfoAsyn extends AsyncTask<String, Void, String> {
		private String newsInfo;
		private Context mContext;

		public NewsInfoAsyn(Context context) {
			mContext = context;
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				String JsonResult = new HttpRequestor().doGet(params[0]);
				// If the request or parsing throws, newsInfo stays null and onPostExecute receives
				// that null.
				newsInfo = new HttpUtil().parseNewsInfoJSON(JsonResult).getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return newsInfo;
		}

		@Override
		protected void onPostExecute(String newsInfo) {
			if (newsInfo == null) {
				Toast.makeText(TextNewsInfo.this, "请确认网络可用", Toast.LENGTH_SHORT).show();
			}
			// Content is loaded as UTF-8 HTML with no base URL.
			mWebView.loadDataWithBaseURL(null, newsInfo, // 数据
				    "text/html", // MIME类型
				    "UTF-8", // 编码方式
				    null);
		}
	}
	
	/**
	 * 返回按钮
	 */
	public void back(View v){
		finish();
	}
}
