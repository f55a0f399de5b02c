/*
 * Shows a picture news item. It takes the news id from the launching intent and fetches the item's
 * JSON on a background task. The picture list and title then go to the PicViewPager fragment for
 * paging. A comment bar under the pager switches, on focus changes, between a button that opens
 * CommitActivity and an edit field with a send button. Sending posts the trimmed text on a worker
 * thread and reports the outcome back through a main-thread Handler.
 */
package com.selvolix.VJcms.ui.News;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.Mine.Activitylogin;
import com.selvolix.VJcms.ui.Mine.Errcode;
import com.selsatix.VJcms.UpLoad.App;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;

/**
 * 细图新闻
 */
public class PicNewsInfo extends Activity implements View.OnClickListener, View.OnFocusChangeListener{

	private String TAG = "haha";
	/**
	 * Relative path; onCreate prefixes the server address, and each request appends the cached
	 * token and the id.
	 */
	private String url = "news/get.json?access_token=";

	private String NewsSumitUrl = "basic/comments/create.json?access_token=";
	private App app;

	/**
	 * One page layout per picture, filled by initialize in the same order as pics, so a page index
	 * matches a picture index.
	 */
	private List<LinearLayout> layout = new ArrayList<LinearLayout>();
	private TextView pic_commit;
	private Button pic_send_btn;
	private LineEditText pic_et_commit;
	private PicViewPager cycleViewPager;
	private String urlID;
	/**
	 * pics, imageUrl and newinfo are written by ImageAsyncTask on its background thread and read
	 * later on the main thread by onPostExecute and initialize.
	 */
	private List<NewsInfo.Pics> pics;
	private List<String> imageUrl;
	private NewsInfo newinfo;
	private SharedPreferences mySharedPreferences;
	/**
	 * Draft comment text, saved when the edit field loses focus and put back when it regains it.
	 */
	private String content_et = "";
	private Intent it = null;
	private InputMethodManager imm ;
	private View view ;
	/**
	 * 1 while the edit field holds focus, 0 otherwise; onKeyDown uses it to decide whether Back
	 * closes the page or only leaves the field.
	 */
	private int editFocus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picnews);

		app = (App) getApplication();
		mySharedPreferences = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		
		// The prefix is added once per Activity instance, so both URLs end in access_token= and
		// wait for the token.
		url = app.getIPAdress()+url;
		NewsSumitUrl =  app.getIPAdress()+NewsSumitUrl;

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		view = getWindow().peekDecorView();
		pic_commit = (TextView) findViewById(R.id.pic_commit);				//评论按钮
		pic_et_commit = (LineEditText) findViewById(R.id.pic_et_commit);	//评论编辑
		pic_send_btn = (Button) findViewById(R.id.pic_send_btn);			//发送按钮
		pic_commit.setOnClickListener(this);		//点击编辑
		pic_send_btn.setOnClickListener(this);		//点击评论按钮
		pic_et_commit.setOnFocusChangeListener(this);

		Intent intent = getIntent();
		urlID = intent.getStringExtra("PicUrlID");//获取主Activity传递过来的ID
		String TOKEN = ACache.get(PicNewsInfo.this).getAsString("token");
		// Example: with token abc and id 42 the request ends in
		// news/get.json?access_token=abc&id=42; a missing token is concatenated as the text null.
		new ImageAsyncTask(PicNewsInfo.this).execute(url+TOKEN+"&id="+urlID);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_commit:			//评论
			it = new Intent(this, CommitActivity.class);
			it.putExtra("NEWSID",urlID);
			startActivity(it);
			break;

		case R.id.pic_send_btn:			///提交评论
			// Posting needs a login, and blank or whitespace-only text is refused before any
			// network work starts.
			if(app.isLogin()){
				if(pic_et_commit.getText().toString().trim().equals("")){
					ToastUtil.showShortToast(getApplicationContext(), "评论内容不为空");
				}else{
					sendCommit();
				}
			}else{
				dialog();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 如果没有登录，则弹出提示框
	 */
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请先登录");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The login screen opens with type 0 while this page stays on the back stack
				// beneath it.
				Intent it = new Intent(PicNewsInfo.this, Activitylogin.class);
				it.putExtra("type", "0");
				startActivity(it);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Built in a field initializer, so it is bound to the main thread's looper and its messages
	 * run where views may be touched; what 1 means the comment was saved, -1 that the server
	 * answered an error or the post threw.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i(TAG, "成功");
				ToastUtil.showShortToast(getApplicationContext(), "评论成功");
				// The field is cleared only after success, so failed text remains for another try.
				pic_et_commit.setText("");
				break;

			case -1:
				Log.i(TAG, "失败");
				ToastUtil.showShortToast(getApplicationContext(), "评论失败");
				break;
			}
		}
	};

	private void sendCommit(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this worker thread its own looper; the replies still reach the main thread
				// through handler.
				Looper.prepare();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("rid", urlID);
				// rtype is the fixed value 3 for every comment sent from this page.
				dataMap.put("rtype", "3");
				// User id comes from the userInfo preferences; an absent id is sent as an empty
				// string.
				dataMap.put("uid", mySharedPreferences.getString("id", ""));
				try {
					// The text is URL-encoded before doPost gets it; if encoding throws, content
					// is left out of the map and the post still goes ahead.
					dataMap.put("content", URLEncoder.encode(pic_et_commit.getText().toString().trim(),"utf-8"));
				} catch (UnsupportedEncodingException e1) {
					Log.i(TAG, e1.toString());
				}

				try {
					// A reply without an errcode (the saved comment) or with errcode 0 is success;
					// an error reply, or an exception, leads to what -1.
					String result = new HttpRequestor().doPost(
							NewsSumitUrl+ACache.get(PicNewsInfo.this).getAsString("token"),
							dataMap);
					String errcode = new Gson().fromJson(result, Errcode.class).getErrcode();
					Message message = new Message();
					message.what = errcode == null || errcode.equals("0") ? 1 : -1;
					handler.sendMessage(message);
					
					Log.i(TAG, result);
				} catch (Exception e) {
					Message message = new Message();
					message.what = -1;
					handler.sendMessage(message);
					Log.i(TAG, e.toString());
				}
			}
		}).start();
	}
	
	//输入框获得焦点时显示发送按钮，失去焦点时收起键盘并显示评论按钮
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus restores the saved draft and swaps the comment button for the send button.
		if(hasFocus){
			pic_et_commit.setText(content_et);
			pic_commit.setVisibility(View.GONE);
			pic_send_btn.setVisibility(View.VISIBLE);
			editFocus = 1;
		}else{
			// Losing focus hides the keyboard, saves the trimmed draft and empties the field so
			// only the comment button shows.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			content_et = pic_et_commit.getText().toString().trim();
			pic_et_commit.setText("");
			pic_commit.setVisibility(View.VISIBLE);
			pic_send_btn.setVisibility(View.GONE);
		}
	}
	/**
	 * 关闭键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back while typing only drops focus, which runs onFocusChange; Back with no
			// focus finishes the Activity.
			if(editFocus==0){
				finish();
			}else{
				pic_et_commit.clearFocus();
				editFocus=0;
			}
		}
		return false;
	}
	
	/**
	 * 返回按钮
	 */
	public void back(View v){
		finish();
	}

	class ImageAsyncTask extends AsyncTask<String, Void, List<String>> {
		
		private Context mContext;
		public ImageAsyncTask(Context context) {
			mContext = context;
		}
		@Override
		protected List<String> doInBackground(String... params) {
			try {
				// The list is created before the request, so a failed fetch or parse returns an
				// empty list rather than null and onPostExecute shows the network toast.
				imageUrl = new ArrayList<String>();
				String JsonResult = new HttpRequestor().doGet(params[0]);
				Gson gson = new Gson();
				// A null pics list makes the loop throw, which is caught and leaves the list
				// empty.
				newinfo = gson.fromJson(JsonResult, NewsInfo.class);
				pics = newinfo.getPics();
				for (int i = 0; i < pics.size(); i++) {
					imageUrl.add(pics.get(i).getPicpath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageUrl;
		}

		@Override
		protected void onPostExecute(List<String> imageUrl) {
			if (imageUrl != null && !imageUrl.isEmpty()) {
				// The loader is configured before initialize, so it is ready when the page layouts
				// are built from picture paths.
				configImageLoader();
				initialize();
			} else {
				Toast.makeText(PicNewsInfo.this, "请确认网络可用", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void configImageLoader() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Images requested last load first, disk cache file names are MD5 hashes of the image URI,
		// and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				PicNewsInfo.this)
				.defaultDisplayImageOptions(options)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	private PicViewPager.ImageCycleViewListener mAdCycleViewListener = new PicViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(NewsInfo.Pics info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			}
		}

	};

	//初始化数据
	@SuppressLint("NewApi")
	private void initialize() {

		// The fragment is declared in the layout, so it exists once setContentView has run.
		cycleViewPager = (PicViewPager) getFragmentManager().findFragmentById(R.id.fragmnet_pic_viewpager);
		
		//layout的viewpager
		for(int i=0;i<pics.size();i++){
			// Layouts are appended to the field list, so they add to any left from an earlier
			// call.
			layout.add(PicFactory.getlayout(this, pics.get(i).getPicpath()));
		}

		// The first picture shows at index 0; setWheel afterwards sets isCycle to true inside the
		// fragment.
		cycleViewPager.setCycle(false);
		cycleViewPager.setData(layout, pics, mAdCycleViewListener,newinfo.getTitle());
		cycleViewPager.setWheel(false);
	}
}
