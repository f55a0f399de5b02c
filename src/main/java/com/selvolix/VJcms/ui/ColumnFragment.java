/*
 * Shows the server's navigation menu as a grid of icons and names, and opens a screen for the
 * tapped entry. onCreateView builds the menu url from the app's base address and starts
 * ColumnAsynTask. The task fills the fragment's navigation and iconUrl lists in the background,
 * then hands the names to ColumnListAdapter on the UI thread. The adapter reads icons by position
 * from iconUrl, and click handling reads unionid from navigation, so the three lists must stay
 * index-aligned. A failed or empty fetch shows a network toast and leaves the grid empty.
 */
package com.selvolix.VJcms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.Channel.LivingActivity;
import com.selvolix.VJcms.ui.Course.Course;
import com.selvolix.VJcms.ui.Ecourse.Ecourse;
import com.selvolix.VJcms.ui.NavigaViewPager.Navigate;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selvolix.VJcms.ui.News.NewsActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.List;

/*
 * 栏目
 * */
public class ColumnFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View view;
	private String TAG = "haha";
	/**
	 * Relative path: onCreateView prefixes the base address, and HttpUtil.getNavigation appends
	 * the token.
	 */
	private String url = "basic/menus.json?access_token=";
	private App app;
	private GridView column_grid;
	private List<Navigate.Naviga> navigation;
    private List<String> iconUrl;
	private int width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.column_fragment, container, false);
		column_grid = (GridView) view.findViewById(R.id.column_grid);
		app = (App) this.getActivity().getApplication();

		String fullUrl = app.getIPAdress() + url;
		WindowManager wm = getActivity().getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		new ColumnAsynTask(getActivity()).execute(fullUrl);
		column_grid.setOnItemClickListener(this);
		return view;
	}

	class ColumnAsynTask extends AsyncTask<String, Void, List<String>> {
		private Context mContext;
		/**
		 * Stays null if the fetch throws, so onPostExecute shows the network toast instead of
		 * building an adapter.
		 */
		private List<String> text; 
		public ColumnAsynTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				navigation = new HttpUtil(getActivity())
						.getNavigation(params[0]);
				text = new ArrayList<String>();
				iconUrl = new ArrayList<String>();
				// Both lists are filled in menu order, so text entry i and iconUrl entry i
				// describe navigation entry i.
				for (int i = 0; i < navigation.size(); i++) {
					text.add(navigation.get(i).getName());
					iconUrl.add(navigation.get(i).getPicture());
				}			
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			return text;
		}

		@Override
		protected void onPostExecute(List<String> data) {
			if (getActivity() == null) return;// 已离开界面
			// An empty menu is treated the same as a failed fetch.
			if (data != null && !data.isEmpty()) {
				ColumnListAdapter adapter = new ColumnListAdapter(
						getActivity(), data);
				column_grid.setAdapter(adapter);
			} else {
				ToastUtil.showShortToast(getActivity(), "请检查网络");
			}
		}

	}

	private class ColumnListAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> list;
		private ViewHolder mHolder;
		private LinearLayout.LayoutParams param;
        private ImageLoader imageLoader;

		public ColumnListAdapter(Context context, List<String> data) {
			this.mContext = context;
			list = data;
			imageLoader = new ImageLoader(context.getApplicationContext());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The row is inflated only when no recycled view is given, and its child views are
			// kept in a ViewHolder tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.column_grids_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.column_grids_img);
				mHolder.tTextView = (TextView) convertView
						.findViewById(R.id.column_grids_txt);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// The cast requires the image's parent in column_grids_item to be a LinearLayout.
			param = (LinearLayout.LayoutParams) mHolder.mImageView.getLayoutParams();
			// The icon is half of the screen width less 30 px, at a 16:9 ratio: for a width of
			// 1080 it is (1080-30)/2 = 525 wide and 1050*9/32 = 295 tall.
			param.width = (width - 30) / 2;
			param.height = (width - 30) * 9 / 32;
			mHolder.mImageView.setLayoutParams(param);
			// 用ImageLoader显示图标
            imageLoader.DisplayImage(iconUrl.get(position), mHolder.mImageView);
			// The icon for the same position comes from iconUrl just above, loaded by ImageLoader.
			mHolder.tTextView.setText(list.get(position));
			return convertView;
		}

		private class ViewHolder {
			ImageView mImageView;
			TextView tTextView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Dispatches on the tapped entry's unionid; "domains" and unknown ids do nothing, and a
		// null unionid throws NullPointerException in a String switch.
		switch (navigation.get(position).getUnionid()) {
		case "vko":
			startActivity(new Intent(getActivity(),Course.class));
			break;
		case "domains":
			
			break;
		case "jpkc":
			startActivity(new Intent(getActivity(),Ecourse.class));
			break;
		case "live":
			startActivity(new Intent(getActivity(),LivingActivity.class));
			break;
		case "news":
			startActivity(new Intent(getActivity(),NewsActivity.class));
			break;
		default:
			break;
		}
	}
}
