/*
 * Shows video search results for one keyword in a pull-to-refresh list and opens the player for a
 * tapped entry. The keyword comes from the fragment arguments and is URL-encoded once; each
 * refresh starts a RateAsyncTask 1.5 seconds later that downloads and parses the result JSON. The
 * task fills parallel lists of icons, IDs and names indexed like the parsed videos. Back on the UI
 * thread it installs a new RateAdapter and hands the ID and name lists to the fragment, where
 * onItemClick reads them by list position.
 */
package com.selvolix.VJcms.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.DensityUtil;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class RateFragment extends Fragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private View view;
	private ListView rate_list;
	private TextView rate_noSearch_tv;
	private List<String> VideoID;
	private List<String> VideoName;
	private String word;
	private App app;
	/**
	 * Relative path; intView prepends the server address from the application object before any
	 * request is made.
	 */
	private String url = "search/videos.json?access_token=";
	private final String TAG = "haha";
	private String ACCESS_TOKEN;
	private SwipeRefreshLayout rate_swip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ratefragment, container, false);
		intView();
		return view;
	}

	private void intView() {
		app = (App) getActivity().getApplication();
		// The field outlives the view, so when the view is recreated this check keeps the address
		// from being prepended a second time.
		if (!url.startsWith(app.getIPAdress())) {
			url = app.getIPAdress() + url;
		}
		ACCESS_TOKEN = ACache.get(getActivity()).getAsString("token");
		rate_list = (ListView) view.findViewById(R.id.rate_list);
		rate_noSearch_tv = (TextView) view.findViewById(R.id.rate_noSearch_tv);
		rate_swip = (SwipeRefreshLayout) view.findViewById(R.id.rate_swip);
		rate_swip.setColorSchemeResources(
				android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		rate_swip.setOnRefreshListener(this);
		rate_swip.setProgressViewOffset(false, 0,
				DensityUtil.dip2px(getActivity(), 36));
		// Shows the spinner at once, since the first load is started here rather than by a user
		// pull.
		rate_swip.setRefreshing(true);
		rate_list.setOnItemClickListener(this);
		Bundle bundle = getArguments();
		// The keyword is read from key str first, and from key word only when str is absent.
		word = bundle.getString("str");
		if (word == null) {
			word = bundle.getString("word");
		}
		try {
			// Encoded so spaces and non-ASCII text fit in the key query parameter; for example a
			// space becomes a plus sign.
			word = URLEncoder.encode(word, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Each call, from a pull or from intView, queues a fresh task 1500 ms later; order=1 and
		// the encoded keyword are appended after the token.
		rate_swip.postDelayed(new Runnable() {
			@Override
			public void run() {
				new RateAsyncTask(view.getContext()).execute(url + ACCESS_TOKEN
						+ "&order=1&key=" + word);
			}
		}, 1500);
	}

	class RateAsyncTask extends AsyncTask<String, Void, List<String>> {
		private Context mContext;
		private List<String> rateVideoImg;
		private List<RateBean.RateVideos> rlist;
		// 本次结果的ID和名称，列表换上新适配器时才交给点击事件
		private List<String> VideoID;
		private List<String> VideoName;

		public RateAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				rateVideoImg = new ArrayList<String>();
				VideoID = new ArrayList<String>();
				VideoName = new ArrayList<String>();
				// Runs off the UI thread; any failure is caught below and leaves the lists holding
				// whatever was added before it.
				String result = new HttpRequestor().doGet(params[0]);
				HttpUtil httpUtil = new HttpUtil();
				rlist = httpUtil.parseRateJSON(result);
				for (int i = 0; i < rlist.size(); i++) {
					rateVideoImg.add(rlist.get(i).getIcon());
					VideoID.add(rlist.get(i).getId());
					VideoName.add(rlist.get(i).getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the icon list is returned; its size decides on the UI thread whether anything
			// was found.
			return rateVideoImg;
		}

		@Override
		protected void onPostExecute(List<String> rateVideoImg) {
			// With no results the old adapter and the fragment's ID and name lists stay as they
			// were, and only the no-result text is shown.
			if (rateVideoImg.size() == 0) {
				rate_noSearch_tv.setVisibility(View.VISIBLE);
			} else {
				rate_noSearch_tv.setVisibility(View.GONE);
				RateFragment.this.VideoID = VideoID;
				RateFragment.this.VideoName = VideoName;
				RateAdapter adapter = new RateAdapter(mContext, rlist,
						rateVideoImg);
				rate_list.setAdapter(adapter);
			}
			// Stops the spinner in both branches.
			rate_swip.setRefreshing(false);
		}
	}

	class RateAdapter extends BaseAdapter {

		private Context mContext;
		private List<RateBean.RateVideos> mList;
		private List<String> imgUrl;
		private ImageLoader imageLoader;

		public RateAdapter(Context context, List<RateBean.RateVideos> rateList,
				List<String> mlist) {
			this.mContext = context;
			this.mList = rateList;
			this.imgUrl = mlist;
			imageLoader = new ImageLoader(mContext.getApplicationContext());
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated only when no recycled view is passed in; the holder kept in the
			// view tag avoids repeating the findViewById lookups.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.rate_list_item, null);
				mHolder = new ViewHolder();
				mHolder.mrImageView = (ImageView) convertView
						.findViewById(R.id.search_rate_img);
				mHolder.nrTextView = (TextView) convertView
						.findViewById(R.id.rate_title);
				mHolder.arTextView = (TextView) convertView
						.findViewById(R.id.rate_addtime);
				mHolder.urTextView = (TextView) convertView
						.findViewById(R.id.rate_uname);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			RateBean.RateVideos rVideos = mList.get(position);
			mHolder.nrTextView.setText(rVideos.getName());
			mHolder.arTextView.setText(rVideos.getAddtime());
			mHolder.urTextView.setText(rVideos.getUname());
			// The image URL list is indexed in step with mList, since both were filled from the
			// same parsed results in the same order.
			imageLoader.DisplayImage(imgUrl.get(position), mHolder.mrImageView);
			return convertView;
		}

		private ViewHolder mHolder;

		private class ViewHolder {
			ImageView mrImageView;
			TextView nrTextView;
			TextView arTextView;
			TextView urTextView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent it = new Intent(getActivity(), PlayActivity.class);
		// The position indexes the lists handed over by the last task that found results, which
		// match the adapter's rows.
		it.putExtra("CourseID", VideoID.get(position));
		it.putExtra("VideoType", "1");
		it.putExtra("courseName", VideoName.get(position));
		startActivity(it);
	}
}
