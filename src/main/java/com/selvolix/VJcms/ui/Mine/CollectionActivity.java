/*
 * Shows the user's saved favourites and lets them delete selected entries. init adds the server
 * address to both endpoint paths, reads the token from ACache and the user id from the launching
 * Intent, then starts CollectImageAsyncTask. That task fetches and parses the list in the
 * background and hands it to UserListAdapter. The Edit button switches on checkboxes, and each
 * checked row adds its id to the shared selected set. Delete asks for confirmation, then posts the
 * joined ids on a worker thread whose result comes back through handler, which reloads the list on
 * success.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selvolix.VJcms.ui.News.TextNewsInfo;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.afinal.simplecache.ACache;

/**
 * 我的收藏
 */
public class CollectionActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private App app;
	// 获取收藏信息
	private String url = "users/favs.json?access_token=";

	// 删除收藏信息接口
	private String deleteUrl = "users/favs/delete.json?access_token=";

	private String TAG = "haha";

	private TextView coll_tip_tv2, coll_edit, coll_all_select, delete_coll;

	// 编辑按钮状态；是否处于编辑模式(1)；是否已全选(1)
	private int editButtonState = 0, editMode = 0, allSelected = 0;

	/**
	 * Intent that opened this screen; its "userID" extra is read again on every load and every
	 * delete.
	 */
	private Intent it = null;

	private ListView collectList;

	/**
	 * Icon URLs in list order, which also set the adapter's row count; null after a failed load.
	 */
	private List<String> imageUrl;

	/**
	 * Stays null until a load returns at least one item, so the button handlers check it before
	 * use.
	 */
	private UserListAdapter ListAdapter = null;

	private String ACCESS_TOKEN;

	/**
	 * Parsed favourites, index-aligned with imageUrl because both are filled in the same loop.
	 */
	private List<CollectionBean.UserCollect> userList;

	private Animation animation_edit_up, animation_edit_down;

	private LinearLayout select_layout, coll_loading_layout, list_layout;

	// 勾选的所有ID
	private Set<String> selected;

	private List<String> collectionType, collectionRID, collectionTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);

		init();
	}

	/**
	 * Created as a field of the activity, so it binds to the main thread's Looper; the worker in
	 * iniview reports here with what 1 for success and -1 for an exception.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				Log.i(TAG, "成功");
				ToastUtil.showShortToast(getApplicationContext(), "删除成功");
				// Reloads from the server so deleted rows disappear; onPostExecute builds a new
				// adapter with all rows unchecked, so the selection and the select-all label are
				// reset here to match.
				new CollectImageAsyncTask(CollectionActivity.this).execute(url
						+ ACCESS_TOKEN + "&uid=" + it.getStringExtra("userID"));
				selected.clear();
				allSelected = 0;
				coll_all_select.setText("全选");
				break;
			}

			case -1: {

				Log.i(TAG, "失败");
				// On failure only the loading layout is hidden; the list and the current selection
				// are left as they were.
				coll_loading_layout.setVisibility(View.GONE);
				break;
			}
			}
		}
	};

	private void init() {

		// 为了获取ip地址对象
		app = (App) getApplication();

		// Each endpoint is prefixed exactly once here, so init must run only once per activity.
		url = app.getIPAdress() + url;

		deleteUrl = app.getIPAdress() + deleteUrl;

		selected = new HashSet<String>();

		collectList = (ListView) findViewById(R.id.collectList);

		coll_tip_tv2 = (TextView) findViewById(R.id.coll_tip_tv2);

		coll_edit = (TextView) findViewById(R.id.coll_edit);

		coll_all_select = (TextView) findViewById(R.id.coll_all_select);

		delete_coll = (TextView) findViewById(R.id.delete_coll);

		select_layout = (LinearLayout) findViewById(R.id.select_layout);

		coll_loading_layout = (LinearLayout) findViewById(R.id.coll_loading_layout);

		list_layout = (LinearLayout) findViewById(R.id.list_layout);

		collectList.setOnItemClickListener(this);

		coll_edit.setOnClickListener(this);

		coll_all_select.setOnClickListener(this);

		delete_coll.setOnClickListener(this);

		ACCESS_TOKEN = ACache.get(this).getAsString("token");

		animation_edit_up = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		animation_edit_down = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);

		it = getIntent();

		// First load; concatenating the empty string has no effect on the URL.
		new CollectImageAsyncTask(this).execute(url + ""
				+ ACCESS_TOKEN + "&uid=" + it.getStringExtra("userID"));

	}

	public void onClick(View v) {

		switch (v.getId()) {
		// 点击编辑按钮
		case R.id.coll_edit:

			// Entering edit mode shows the tip only when there is nothing to edit, and clears
			// every check so each edit session starts with nothing selected.
			if (editButtonState == 0) {
				if (imageUrl != null && !imageUrl.isEmpty()) {

					coll_tip_tv2.setVisibility(View.GONE);

				} else {

					coll_tip_tv2.setVisibility(View.VISIBLE);

				}
				select_layout.startAnimation(animation_edit_up);
				select_layout.setVisibility(View.VISIBLE);
				editMode = 1;
				if (ListAdapter != null) {
					selected.clear();
					ListAdapter.configCheckMap(false);
					ListAdapter.notifyDataSetChanged();

				}
				allSelected = 0;
				coll_all_select.setText("全选");

				coll_edit.setText("退出编辑");
				editButtonState = 1;

			} else {

				// Leaving edit mode keeps the checked states and selected; getView only hides the
				// checkboxes because editMode is 0.
				select_layout.startAnimation(animation_edit_down);
				select_layout.setVisibility(View.GONE);
				editMode = 0;
				if (ListAdapter != null) {

					ListAdapter.notifyDataSetChanged();

				}

				coll_edit.setText("编辑");
				editButtonState = 0;

			}

			break;

		// 点击全选按钮
		case R.id.coll_all_select:
			// Setting every flag and redrawing makes getView call setChecked, whose listener adds
			// ids. That happens only for rows actually drawn, so ids of rows off screen are
			// missing from selected; dialog makes up for this when allSelected is 1.
			if (allSelected == 0) {

				if (ListAdapter != null) {
					ListAdapter.configCheckMap(true);
					ListAdapter.notifyDataSetChanged();

				}

				coll_all_select.setText("全不选");
				allSelected = 1;

			} else {
				if (ListAdapter != null) {
					ListAdapter.configCheckMap(false);
					ListAdapter.notifyDataSetChanged();

				}

				coll_all_select.setText("全选");
				allSelected = 0;

			}

			break;

		case R.id.delete_coll:

			// The confirmation opens only when at least one id is selected.
			if (selected != null && !selected.isEmpty()) {

				dialog();

			} else {

				ToastUtil
						.showShortToast(getApplicationContext(), "请选择要删除的视频");

			}

			break;

		}

	}

	private void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定删除吗？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Rebuilds selected from the adapter's flags, because select-all only added ids
				// for rows that had been drawn.
				if (allSelected == 1) {// 如果是全选状态

					selected = new HashSet<String>();

					for (int i = 0; i < userList.size(); i++) {

						// Boolean.TRUE.equals treats a missing flag (null) as unchecked.
						if (Boolean.TRUE.equals(ListAdapter.getIsSelected().get(i))) {
							selected.add(userList.get(i).getId());
						}

					}

				}

				dialog.dismiss();

				iniview();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}

		});
		builder.create().show();

	}

	/**
	 * Joins with commas and no trailing comma, e.g. {"a","b"} gives "a,b" in HashSet iteration
	 * order; an empty set gives "".
	 */
	public String joinIds(Set<String> set) {

		String a = "";

		// 使用迭代器
		Iterator<String> itr = set.iterator();
		for (int i = 0; i < set.size(); i++) {
			if (i == set.size() - 1) {
				a = a + itr.next();
			} else {
				a = a + itr.next() + ",";
			}
		}
		return a;
	}

	/**
	 * Posts the fields ids, uid and action "0" to deleteUrl off the main thread. Any exception
	 * sends -1; otherwise 1 is sent whatever the response text says, since the result is only
	 * logged.
	 */
	public void iniview() {

		new Thread(new Runnable() {

			public void run() {
				Looper.prepare();

				String result;

				Map<String, Object> dataMap = new HashMap<String, Object>();

				// id以，隔开
				dataMap.put("ids", joinIds(selected));

				dataMap.put("uid", it.getStringExtra("userID"));

				// 删除
				dataMap.put("action", "0");

				try {

					result = new HttpRequestor().doPost(deleteUrl
							+ ACCESS_TOKEN, dataMap);

					Log.i(TAG, result);

					Message message = new Message();

					message.what = 1;

					handler.sendMessage(message);

				} catch (Exception e) {
					Log.i(TAG, e.toString());
					Message message = new Message();

					message.what = -1;

					handler.sendMessage(message);

				}

			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode Back only leaves edit mode, the same as tapping the Edit button again,
		// instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (editButtonState == 0) {

				finish();

			} else {

				select_layout.startAnimation(animation_edit_down);
				select_layout.setVisibility(View.GONE);
				editMode = 0;
				if (ListAdapter != null) {

					ListAdapter.notifyDataSetChanged();

				}

				coll_edit.setText("编辑");
				editButtonState = 0;

			}

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * In normal mode a row opens by rtype: "0" goes to PlayActivity as VideoType "1" and "1" goes
	 * to TextNewsInfo, while any other type does nothing. In edit mode the tap toggles the row's
	 * checkbox, whose listener updates the flags and selected.
	 */
	public void onItemClick(AdapterView<?> parent, View itemLayout,
			int position, long id) {

		// 不是编辑模式时
		if (editMode == 0) {

			switch (ListAdapter.mList.get(position).getRtype()) {

			case "0":

				// This local Intent hides the field it for the rest of this case.
				Intent it = new Intent(this, PlayActivity.class);

				it.putExtra("VideoType", "1");

				it.putExtra("CourseID", ListAdapter.mList.get(position).getRid());

				it.putExtra("courseName", ListAdapter.mList.get(position).getName());

				startActivity(it);

				break;

			case "1":

				Intent intent = new Intent(this, TextNewsInfo.class);

				intent.putExtra("URLID", ListAdapter.mList.get(position).getRid());

				intent.putExtra("newsTitle", ListAdapter.mList.get(position).getName());

				startActivity(intent);

				break;

			}

			// 编辑模式时
		} else {

			Object obj = itemLayout.getTag();

			if (obj instanceof UserListAdapter.ViewHolder) {
				UserListAdapter.ViewHolder holder = (UserListAdapter.ViewHolder) itemLayout
						.getTag();
				holder.collection_check.toggle();

			} else {
				return;
			}
		}
	}

	public void back(View v) {

		finish();

	}

	/**
	 * Rows are counted from imgList but their data comes from mList; the two stay the same length
	 * because the task fills them together.
	 */
	private class UserListAdapter extends BaseAdapter {
		private Context mContext;
		private List<CollectionBean.UserCollect> mList = new ArrayList<CollectionBean.UserCollect>();
		private List<String> imgList = new ArrayList<String>();
		private ViewHolder mHolder;
		private ImageLoader imageLoader;
		/**
		 * Checked state by position, kept here because recycled row views do not keep their own
		 * checkbox state.
		 */
		private HashMap<Integer, Boolean> isSelected;

		public UserListAdapter(Context context, List<CollectionBean.UserCollect> list,
				List<String> imgUrl) {
			mContext = context;
			mList = list;
			imgList = imgUrl;
			imageLoader = new ImageLoader(mContext.getApplicationContext());
			isSelected = new HashMap<Integer, Boolean>();

			configCheckMap(false);

		}

		public void configCheckMap(boolean bool) {

			for (int i = 0; i < imgList.size(); i++) {

				isSelected.put(i, bool);

			}

		}

		public HashMap<Integer, Boolean> getIsSelected() {

			return isSelected;

		}

		public int getCount() {
			return imgList.size();
		}

		public Object getItem(int position) {
			return imgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row view gets a ViewHolder stored as its tag; a recycled one reuses it, and
			// mHolder just points at the current row's holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.collection_list_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.collect_image);
				mHolder.tTextView = (TextView) convertView
						.findViewById(R.id.collect_name);
				mHolder.aTextView = (TextView) convertView
						.findViewById(R.id.collect_addtime);
				mHolder.collection_check = (CheckBox) convertView
						.findViewById(R.id.collection_check);

				convertView.setTag(mHolder);

			} else {
				mHolder = (ViewHolder) convertView.getTag();

			}

			if (editMode == 1) {

				mHolder.collection_check.setVisibility(View.VISIBLE);
			} else {
				mHolder.collection_check.setVisibility(View.GONE);

			}

			final CollectionBean.UserCollect data = mList.get(position);

			// addtime is read as epoch milliseconds; a non-numeric value makes parseLong throw out
			// of getView.
			String date = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss")
					.format(new Date(Long.parseLong(data.getAddtime())));

			mHolder.tTextView.setText(data.getName());

			mHolder.aTextView.setText(date);

			// Entries of rtype "3" show no icon.
			if (data.getRtype().equals("3")) {

				mHolder.mImageView.setVisibility(View.GONE);

			} else {

				// 复用的条目可能之前被隐藏了图片
				mHolder.mImageView.setVisibility(View.VISIBLE);

				imageLoader.DisplayImage(imgList.get(position),
						mHolder.mImageView);

			}

			// The listener is replaced before setChecked, so the recycled view's old listener
			// cannot write to its previous position. setChecked then restores the state from
			// isSelected, and if the state changes it fires this listener, which adds or removes
			// the id in selected.
			mHolder.collection_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							isSelected.put(position, isChecked);

							if (isChecked) {

								selected.add(mList.get(position).getId());

							} else {

								selected.remove(mList.get(position).getId());

							}

						}
					});

			// Every position has a flag set by configCheckMap in the constructor, so unboxing here
			// does not meet null.
			mHolder.collection_check.setChecked(getIsSelected().get(position));

			return convertView;
		}

		private class ViewHolder {
			ImageView mImageView;
			TextView tTextView;
			TextView aTextView;
			CheckBox collection_check;
		}
	}

	/**
	 * Loads the favourites list: it downloads and parses in the background, then swaps the loading
	 * view for the list or the empty tip on the UI thread.
	 */
	class CollectImageAsyncTask extends AsyncTask<String, Void, List<String>> {

		private Context mContext;

		public CollectImageAsyncTask(Context context) {
			mContext = context;

		}

		@Override
		protected List<String> doInBackground(String... params) {

			// The four lists are fields replaced on every run, so a reload discards the previous
			// data.
			try {
				// 初始化集合
				collectionRID = new ArrayList<String>();

				// 收藏模块类型标志(视频，新闻...等)
				collectionType = new ArrayList<String>();

				// 新闻标题和视频名称
				collectionTitle = new ArrayList<String>();

				// 列表图标
				imageUrl = new ArrayList<String>();

				// 得到返回来的json数据
				String JsonResult = new HttpRequestor().doGet(params[0]);

				userList = new HttpUtil().getCollection(JsonResult);

				for (int i = 0; i < userList.size(); i++) {

					imageUrl.add(userList.get(i).getIcon());

					collectionRID.add(userList.get(i).getRid());

					collectionType.add(userList.get(i).getRtype());

					collectionTitle.add(userList.get(i).getName());

				}

			} catch (Exception e) {

				// Any failure, network or parsing, is reported as null, which onPostExecute shows
				// as a network warning.
				imageUrl = null;
			}

			return imageUrl;
		}

		protected void onPostExecute(List<String> imgUrl) {

			// Null shows a toast plus the empty tip, while an empty list shows only the tip and
			// keeps the previous adapter attached but hidden.
			if (imgUrl == null || imgUrl.isEmpty()) {

				if (imgUrl == null) {
					ToastUtil.showShortToast(mContext, "请检查网络状况");
				}

				coll_loading_layout.setVisibility(View.GONE);

				list_layout.setVisibility(View.VISIBLE);

				collectList.setVisibility(View.GONE);

				coll_tip_tv2.setVisibility(View.VISIBLE);

			} else {

				coll_loading_layout.setVisibility(View.GONE);

				list_layout.setVisibility(View.VISIBLE);

				coll_tip_tv2.setVisibility(View.GONE);

				collectList.setVisibility(View.VISIBLE);

				ListAdapter = new UserListAdapter(mContext, userList, imgUrl);

				collectList.setAdapter(ListAdapter);

			}

		}

	}
}
