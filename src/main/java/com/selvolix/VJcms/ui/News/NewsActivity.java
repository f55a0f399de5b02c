/*
 * Shows a news screen: a grid of category names above a pull-to-refresh list of news rows, each
 * opening a detail screen chosen by its type. Every refresh reloads the categories and then either
 * the recommended list (status=1) or the chosen category's list (status=0 plus its cid), as
 * categoryShown says. Two AsyncTask classes fetch in the background and write shared fields such
 * as cid and the parallel news lists. Their onPostExecute methods then build fresh adapters, and
 * taps swap the list and recolor the labels.
 */
package com.selvolix.VJcms.ui.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.DensityUtil;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.ui.News.NewCategory.NewGoup;
import com.selvolix.VJcms.ui.News.NewsList.NewsData;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class NewsActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	public final String TAG = "haha";
	private ListView newsListview;
	ImageDownloader mDownloader;
	MyListAdapter myListAdapter;
	NewCategoryAdapter listAdapter;
	/**
	 * Filled by NewCateAsyncTask; cid keeps the ids in the same order as the names shown in the
	 * grid, so a grid position indexes cid directly.
	 */
	private List<NewGoup> category_news;// 新闻类型
	private List<String> cid;// 新闻cid
	private GridView grid_news;
	/**
	 * True while the recommended list is shown; a tap on the recommend text reloads only when this
	 * is false.
	 */
	private boolean ischeck = true;
	private String JsonResult;
	private List<NewsData> newslist;
	private List<String> newsID;
	private List<String> newsType;
	private List<String> newsTitle;
	private List<String> newsUrl;
	private SwipeRefreshLayout newsList_swip;
	/**
	 * Relative paths; findView prefixes the server address, and each request appends the token and
	 * its query parameters.
	 */
	private String categoryUrl = "news/categorys.json?access_token=";
	private String newsListUrl = "news/list.json?access_token=";
	private ACache mCache;
	private String ACCESS_TOKEN;
	private App app;
	private TextView recomtext;
	private Intent intent = null;
	/**
	 * 0 means the recommended list is shown, 1 means a category's list; onRefresh picks the
	 * request URL from this.
	 */
	private int categoryShown = 0;
	/**
	 * The grid position drawn in blue_color; every other category label is drawn in gray_color.
	 */
	private int selectedCategory = 10;
	/**
	 * Opaque ARGB colors used for the selected and unselected labels.
	 */
	private int blue_color = 0xFF00A1E9;
	private int gray_color = 0xFF666666;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		findView();
	}

	private void findView() {
		app = (App) getApplication();
		categoryUrl = app.getIPAdress() + categoryUrl;
		newsListUrl = app.getIPAdress() + newsListUrl;
		recomtext = (TextView) findViewById(R.id.recomtext);
		grid_news = (GridView) findViewById(R.id.grid_news);
		newsListview = (ListView) findViewById(R.id.newsList);
		newsList_swip = (SwipeRefreshLayout) findViewById(R.id.newsList_swip);
		newsList_swip.setOnRefreshListener(this);
		newsList_swip.setColorSchemeResources(
				android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		newsList_swip.setProgressViewOffset(false, 0,
				DensityUtil.dip2px(this, 24));
		// Shows the spinner and starts the first load; onRefresh posts its work with a 1500 ms
		// delay, so ACCESS_TOKEN is read from the cache below before any request URL is built.
		newsList_swip.setRefreshing(true);
		onRefresh();
		mCache = ACache.get(this);
		ACCESS_TOKEN = mCache.getAsString("token");
		grid_news.setOnItemClickListener(this);
		newsListview.setOnItemClickListener(new NewsListener());
		recomtext.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// cid is null until a category load has run, and empty if that load returned no
		// categories.
		if (cid == null || cid.isEmpty()) {
			Toast.makeText(this, "当前网络状态不佳",Toast.LENGTH_SHORT).show();
		} else {
			NewImageAsyncTask aa = new NewImageAsyncTask(this);
			// For example, if the cid at this position is "5", the request ends in
			// "&status=0&cid=5".
			aa.execute(newsListUrl + ACCESS_TOKEN + "&status=0&cid="
					+ cid.get(position));
			// myListAdapter stays null until a news list has loaded.
			if (myListAdapter != null) {
				myListAdapter.notifyDataSetChanged();
			}
			// Redraws the grid so the blue label follows selectedCategory.
			listAdapter.notifyDataSetChanged();
			// Stored so a later pull-to-refresh can rebuild the same category's URL.
			mCache.put("newListID", cid.get(position));
			ischeck = false;
			categoryShown = 1;
			selectedCategory = position;
			recomtext.setTextColor(gray_color);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomtext:
			// Reloads only when a category is currently shown, so repeated taps on the recommend
			// text do nothing.
			if (!ischeck) {
				new NewImageAsyncTask(this).execute(newsListUrl + ACCESS_TOKEN
						+ "&status=1");
				categoryShown = 0;
				selectedCategory = 10;
				ischeck = true;
				recomtext.setTextColor(blue_color);
				listAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	public void back(View v) {
		finish();
	}

	class NewCateAsyncTask extends AsyncTask<String, Void, List<String>> {

		private List<String> data;
		private Context mContext;

		public NewCateAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				// On an exception, data is left null or partly filled, and onPostExecute treats
				// null or empty as a network failure.
				category_news = new HttpUtil(mContext).getNewsCategory(params[0]);
				int size = category_news.size();
				data = new ArrayList<String>();
				// cid is replaced here on the worker thread, while the grid adapter is built from
				// data only in onPostExecute.
				cid = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					data.add(category_news.get(i).getName());
					cid.add(category_news.get(i).getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<String> data) {
			if (data == null || data.isEmpty()) {
				Toast.makeText(NewsActivity.this, "当前网络状态不佳", Toast.LENGTH_SHORT).show();
			}else{
				listAdapter = new NewCategoryAdapter(NewsActivity.this, data);
				grid_news.setAdapter(listAdapter);
			}
		}
	}

	class NewImageAsyncTask extends AsyncTask<String, Void, List<String>> {

		private List<String> imageUrl;
		/**
		 * Shadows the outer newslist, so each task's result stays its own.
		 */
		private List<NewsData> newslist;// 本次加载的新闻，加载失败时为null
		private Context mContext;

		public NewImageAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				// These outer lists are reset on every run, but only imageUrl and this task's
				// newslist reach the adapter.
				newsID = new ArrayList<String>();// URL的id
				newsType = new ArrayList<String>();// URL的类型
				newsTitle = new ArrayList<String>();// 页面的标题
				imageUrl = new ArrayList<String>();// URL里面图片的地址
				newsUrl = new ArrayList<String>();// URL视频的地址
				JsonResult = new HttpRequestor().doGet(params[0]);
				// If doGet or parsing throws, newslist stays null and onPostExecute shows the
				// network toast.
				newslist = new HttpUtil().parseNewsListJSON(JsonResult);
				for (int i = 0; i < newslist.size(); i++) {
					imageUrl.add(newslist.get(i).getIcon());
					newsID.add(newslist.get(i).getId());
					newsType.add(newslist.get(i).getType());
					newsTitle.add(newslist.get(i).getTitle());
					newsUrl.add(newslist.get(i).getVideourl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageUrl;
		}

		@Override
		protected void onPostExecute(List<String> imgUrl) {
			// The spinner stops whether the load worked or failed.
			newsList_swip.setRefreshing(false);
			if (newslist != null) {
				myListAdapter = new MyListAdapter(mContext, newslist,imgUrl);
				newsListview.setAdapter(myListAdapter);
			} else {
				Toast.makeText(NewsActivity.this, "当前网络状态不佳", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onRefresh() {
		// Every refresh runs both tasks after a 1500 ms delay; only the news URL depends on
		// categoryShown.
		newsList_swip.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (categoryShown == 0) {
					new NewCateAsyncTask(NewsActivity.this).execute(categoryUrl
							+ ACCESS_TOKEN);
					new NewImageAsyncTask(NewsActivity.this)
							.execute(newsListUrl + ACCESS_TOKEN + "&status=1");
				} else {
					new NewCateAsyncTask(NewsActivity.this).execute(categoryUrl
							+ ACCESS_TOKEN);
					new NewImageAsyncTask(NewsActivity.this)
							.execute(newsListUrl
									+ ACCESS_TOKEN
									+ "&status=0&cid="
									+ mCache.getAsString("newListID"));
				}
			}
		}, 1500);
	}

	private class NewsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads from the adapter's own list, not the outer fields, so the item matches the row
			// being shown.
			NewsData data = myListAdapter.mList.get(position);// 列表正显示的新闻
			// Type "0" opens text news with id and title, "1" opens pictures with only the id, and
			// "2" plays video with VideoType "4". Any other type does nothing.
			switch (data.getType()) {
			case "0":
				intent = new Intent(NewsActivity.this, TextNewsInfo.class);
				intent.putExtra("URLID", data.getId());
				intent.putExtra("newsTitle", data.getTitle());
				startActivity(intent);
				break;
			case "1":
				intent = new Intent(NewsActivity.this, PicNewsInfo.class);
				intent.putExtra("PicUrlID", data.getId());
				startActivity(intent);
				break;
			case "2":
				intent = new Intent(NewsActivity.this, PlayActivity.class);
				intent.putExtra("URLID", data.getId());
				intent.putExtra("newsTitle", data.getTitle());
				intent.putExtra("VideoType", "4");
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

	private class NewCategoryAdapter extends BaseAdapter {
		private ViewHolder mHolder;
		private List<String> item = new ArrayList<String>();

		private class ViewHolder {
			TextView name_tv;
		}

		public NewCategoryAdapter(Context context, List<String> item) {
			this.item = item;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view; recycled rows reuse the holder
			// kept in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.news_item,
						null);
				mHolder = new ViewHolder();
				mHolder.name_tv = (TextView) convertView
						.findViewById(R.id.news_category_txt);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Each row's color is set every time, because a recycled view may still carry the
			// previous row's color.
			if (selectedCategory == position) {
				mHolder.name_tv.setTextColor(blue_color);
			} else {
				mHolder.name_tv.setTextColor(gray_color);
			}
			mHolder.name_tv.setText(item.get(position));
			return convertView;
		}
	}

	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private List<NewsData> mList = new ArrayList<NewsData>();
		private List<String> imgList = new ArrayList<String>();
		private ViewHolder mHolder;
		public ImageLoader imageLoader;

		public MyListAdapter(Context context, List<NewsData> list, List<String> imgUrl) {
			mContext = context;
			mList = list;
			imgList = imgUrl;
			imageLoader=new ImageLoader(mContext.getApplicationContext());
		}

		@Override
		public int getCount() {
			// The count comes from imgList while rows read mList at the same position; both are
			// filled in one loop, so they have the same length when the load completes.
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.newlist_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.news_image);
				mHolder.tTextView = (TextView) convertView
						.findViewById(R.id.title_tv);
				mHolder.aTextView = (TextView) convertView
						.findViewById(R.id.addtime_tv);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			NewsData data = mList.get(position);
			mHolder.tTextView.setText(data.getTitle());
			mHolder.aTextView.setText(data.getAddtime());
			// A null or empty icon URL hides the image with GONE, so the row collapses around the
			// text.
			if (imgList.get(position) == null || imgList.get(position).length()<=0 ) {
				mHolder.mImageView.setVisibility(View.GONE);
			} else {
				mHolder.mImageView.setVisibility(View.VISIBLE);
				// Visibility is set on both paths, because a recycled row may have been hidden
				// before.
				imageLoader.DisplayImage(imgList.get(position),mHolder.mImageView);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tTextView;
			TextView aTextView;
			ImageView mImageView;
		}
	}

}
