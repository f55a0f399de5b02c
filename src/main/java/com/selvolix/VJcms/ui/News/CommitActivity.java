/*
 * Comment screen for one news item, whose id arrives in the NEWSID intent extra. On creation and
 * on each pull-to-refresh, it runs GetNewsCommentAsyn with the list URL, the cached token, rtype=3
 * and rid. That task fetches the JSON in the background, parses it with HttpUtil and collects the
 * avatar URLs. On the UI thread it then fills the ListView through CommentListAdapter, or shows
 * tip_tv when the list is empty. Sending runs on a worker thread that posts the comment and
 * reports 1 or -1 to handler, which shows a toast and clears the input on success. The send button
 * is visible only while the input has focus.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.Mine.Activitylogin;
import com.selvolix.VJcms.ui.Mine.CommentBean;
import com.selvolix.VJcms.ui.Mine.Errcode;
import com.selsatix.VJcms.UpLoad.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;

public class CommitActivity extends Activity implements View.OnFocusChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

	
	private EditText commit_et;
	private SwipeRefreshLayout commit_swip;
	private ListView news_commit_list;
	// 发送按钮
	private Button send_bt;
	// 失去焦点时保存的输入内容
	private String content;
	// 新闻ID
	private String NewsID ;
	// 提示tv
	private TextView tip_tv;
	// 共享对象
	private SharedPreferences mySharedPreferences;
	// app对象	
	private App app;
	// 新闻评论地址
	private String NewsCommitUrl = "basic/comments.json?access_token=";
	// 发送评论地址
	private String NewsSumitUrl = "basic/comments/create.json?access_token=";
	
	// 用于测试的TAG
	private String TAG = "haha";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit);
		
		init();
	}
	
	private void init() {
		// 共享对象
		mySharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		app = (App) getApplication();
		
		// Both URL fields start as relative paths and become absolute here. For an address A, the
		// list URL becomes A + "basic/comments.json?access_token=", and the token is appended at
		// each request.
		NewsCommitUrl = app.getIPAdress()+NewsCommitUrl;
		NewsSumitUrl = app.getIPAdress()+NewsSumitUrl;
		
		//获取前一个activity发送过来的新闻id
		NewsID = getIntent().getStringExtra("NEWSID");
		// 提示tv
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		// 评论输入框
		commit_et = (EditText) findViewById(R.id.commit_et);
		// 刷新框架布局
		commit_swip = (SwipeRefreshLayout) findViewById(R.id.commit_swip);
		// 发送按钮
		send_bt = (Button) findViewById(R.id.send_bt);
		// 显示新闻评论的ListView
		news_commit_list = (ListView) findViewById(R.id.news_commit_list);
		
		// The activity itself handles input focus, pull-to-refresh and the send button click.
		commit_et.setOnFocusChangeListener(this);
		commit_swip.setOnRefreshListener(this);
		send_bt.setOnClickListener(this);
		
		//设置SwipeRefreshLayout的显示样式
		commit_swip.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// 第一次进入时刷新数据
		new GetNewsCommentAsyn(this).execute(NewsCommitUrl+ACache.get(this).getAsString("token")+"&rtype=3"+"&rid="+NewsID);
		Log.i(TAG, "&rtype=3"+"&rid="+NewsID);
	}
	
	// 下拉刷新
	@Override
	public void onRefresh() {
		// The Handler is created on the main thread, so after 2000 ms the runnable starts a new
		// fetch there. The spinner stops right away, before the fetch finishes.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 刷新数据
				new GetNewsCommentAsyn(CommitActivity.this).execute(NewsCommitUrl+ACache.get(CommitActivity.this).getAsString("token")+"&rtype=3"+"&rid="+NewsID);
				commit_swip.setRefreshing(false);
			}
		}, 2000);
	}
	
	/**
	 * 发送按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		// 判断是否已登录
		if(app.isLogin()){
			// Whitespace-only input counts as empty after trimming.
			if (commit_et.getText().toString().trim().equals("")) {
				ToastUtil.showShortToast(getApplicationContext(), "评论内容不为空");
			}else{
				// 发送评论到服务端
				sendCommit();
			}
		}else{
			// 提示登录
			dialog();
		}
		
	}
	
	/**
	 * 提示登录
	 */
	protected void dialog() {
		// Confirm opens Activitylogin with type "0" and closes the dialog, while cancel only
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请先登录");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(CommitActivity.this,Activitylogin.class);
				it.putExtra("type", "0");
				startActivity(it);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		builder.create().show();
	}
	
	// 发送评论到服务端
	private void sendCommit() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				Looper.prepare();
				// The map carries rid, rtype "3", uid from preferences (an empty string when no id
				// is stored) and the URL-encoded, trimmed input text under Content.
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// 要评论的新闻id
				dataMap.put("rid", NewsID);
				// 评论类型
				dataMap.put("rtype", "3");
				// 当前用户id
				dataMap.put("uid", mySharedPreferences.getString("id", ""));
				try {
					// 提交评论内容
					dataMap.put("Content", URLEncoder.encode(commit_et.getText().toString().trim(), "utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					HttpRequestor connection = new  HttpRequestor();
					String result = connection.doPost(NewsSumitUrl+ACache.get(CommitActivity.this).getAsString("token"), dataMap);
					// 服务端的错误回复（带非0的errcode）算作失败
					String errcode = new Gson().fromJson(result, Errcode.class).getErrcode();
					Message message = new Message();
					// A null errcode or "0" means success (1), and anything else means failure
					// (-1). For example, a reply with errcode "5" gives -1, and a reply with no
					// errcode field gives 1. A reply that is not JSON throws and goes to the catch
					// block, which also sends -1.
					message.what = errcode == null || errcode.equals("0") ? 1 : -1;
					handler.sendMessage(message);
					Log.i(TAG, result);

			} catch (Exception e) {
					Message message = new Message();
					message.what=-1;
					handler.sendMessage(message);
					Log.i(TAG, e.toString());
				}
				
			}
		}).start();
	}
	/**
	 * Bound to the main thread at construction, so its toasts and the input clear run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(){
		
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			switch (msg.what) {
			case -1:
				Log.i(TAG, "失败");
				ToastUtil.showShortToast(getApplicationContext(), "评论失败");
				break;
			case 1:
				Log.i(TAG, "成功");
				ToastUtil.showShortToast(getApplicationContext(), "评论成功");
				commit_et.setText("");
				break;

			default:
				break;
			}
			
		}
	};
	/**
	 * 监听commit_ed获得焦点时改变样式
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus shows the send button and restores the stashed text. Losing focus stashes
		// the trimmed text, clears the field, hides the button and hides the soft keyboard using
		// the decor view's window token.
		if (hasFocus) {
            // 得到焦点，显示“发送”按钮
			send_bt.setVisibility(View.VISIBLE);
			// 恢复保存的内容
			commit_et.setText(content);
        } else {
            // 失去焦点时保存内容
        	content = commit_et.getText().toString().trim();
        	// 清空输入框
            commit_et.setText("");
          
            // 隐藏“发送”按钮
            send_bt.setVisibility(View.GONE);
            // 隐藏键盘
                	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getWindow().peekDecorView();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
		
	}
	
/**
 * 返回按钮
 * @param v
 */
public void back(View v) {
	// Closes the screen, wired as a click handler that takes the clicked view.
	finish();
	
}
/**
 * 异步获取新闻评论
 * 参数为评论列表的url，返回结果为评论头像的url集合
 */
class GetNewsCommentAsyn extends AsyncTask<String, Void, List<String>>{

	
	
	/**
	 * Each load creates a new task, so these fields belong to one fetch only.
	 */
	private List<String> CommentImgUrl;
	private String CommentJson;
	private Context mContext;
	private List<CommentBean.CommentList> clist;
	public GetNewsCommentAsyn(Context context) {
		mContext = context;
	}
	
	/**
	 * If the request or parsing throws, clist keeps whatever it held (null if parsing never
	 * finished). The list returned holds the avatar URLs collected before the failure.
	 */
	@Override
	protected List<String> doInBackground(String... params) {
		CommentImgUrl = new ArrayList<String>();
		try {
			CommentJson = new HttpRequestor().doGet(params[0]);
			clist = new HttpUtil(mContext).getCommnetList(CommentJson);
			for (int i = 0; i < clist.size(); i++) {
				CommentImgUrl.add(clist.get(i).getUicon());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return CommentImgUrl;
	}
	
	@Override
	protected void onPostExecute(List<String> CommentImgUrl) {
		// An adapter is set only for a non-empty list. Otherwise only the tip is shown, and any
		// adapter set by an earlier load stays in place.
		if (clist!=null && clist.size()>0) {
			CommentListAdapter adapter = new CommentListAdapter(mContext, clist, CommentImgUrl);
			news_commit_list.setAdapter(adapter);
			tip_tv.setVisibility(View.GONE);
		}else {
			tip_tv.setVisibility(View.VISIBLE);
		}
	}
	
}

/**
 * Pairs each comment in mList with the avatar URL at the same index in imgList. Both lists are
 * built in the same order from the same clist, so their sizes match.
 */
private class CommentListAdapter extends BaseAdapter{

	private Context mContext;
	private ViewHolder mHolder;
	private List<CommentBean.CommentList> mList = new ArrayList<CommentBean.CommentList>();
	private List<String> imgList = new ArrayList<String>();
	public ImageLoader imageLoader;
	public CommentListAdapter(Context context, List<CommentBean.CommentList> list, List<String> imgUrl){
		this.mContext = context;
		this.mList = list;
		this.imgList = imgUrl;
		// The image loader gets the application context rather than the activity.
		imageLoader = new ImageLoader(mContext.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		// The row count comes from the avatar list, whose length equals the comment count.
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row view is inflated once and its child views are cached in a ViewHolder stored as
		// the tag. Recycled rows fetch the holder back instead of looking up their views again.
		if (convertView==null) {
			convertView = getLayoutInflater().inflate(R.layout.commit_list_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView.findViewById(R.id.user_img);
				mHolder.tTextView = (TextView) convertView.findViewById(R.id.user_name);
				mHolder.aTextView = (TextView) convertView.findViewById(R.id.commit_time);
				mHolder.cTextView = (TextView) convertView.findViewById(R.id.user_content);
				convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CommentBean.CommentList list = mList.get(position);
		// A null or empty user name falls back to a fixed placeholder name.
		if (list.getUname()!=null && list.getUname().length()>0) {
			mHolder.tTextView.setText(list.getUname());
		} else {
			mHolder.tTextView.setText("路人甲");
		}
		mHolder.aTextView.setText(list.getAddtime());
		mHolder.cTextView.setText(list.getContent());
		// An empty or null avatar URL sets the default drawable, so a recycled row does not keep
		// the previous user's image in that case.
		if (imgList.get(position)!=null && imgList.get(position).length()>0) {
			imageLoader.DisplayImage(imgList.get(position), mHolder.mImageView);
		} else {
			mHolder.mImageView.setImageResource(R.drawable.user_no_image);
		}
		return convertView;
	}

	private class ViewHolder{
		ImageView mImageView;
		TextView tTextView,aTextView,cTextView;
		
	}
}

}
