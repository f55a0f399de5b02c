/*
 * Shows the signed-in user's viewing history as a list and lets the user delete entries from it.
 * init builds the request URLs from the application's server address, then HistoryImageAsyncTask
 * fetches and parses the history off the main thread, and onPostExecute installs a
 * HistoryListAdapter. Tapping a row opens PlayActivity at the saved position, or in edit mode
 * toggles the row's checkbox, whose listener keeps the selected id set and the adapter's position
 * map in step. Deletion is confirmed in a dialog, the joined ids are posted from a worker thread,
 * and the handler reloads the list on success.
 */
package com.selvolix.VJcms.ui.Mine;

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
import android.view.LayoutInflater;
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
import com.selsatix.MediaPlayer.ConversionTime;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.afinal.simplecache.ACache;

public class HistoryActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private ListView historyList;
	private LinearLayout his_loading_layout, his_list_layout, layout_select;
	private TextView his_edit, all_select, his_tip_tv, delete_his;
	private List<String> imageUrl;
	private Animation animation_edit_up, animation_edit_down;
	/**
	 * Relative paths; init prefixes them with the server address, so init must run once per
	 * instance or the prefix would be added twice.
	 */
	private String url = "users/historys.json?access_token=";
	private String deleteUrl = "users/historys/delete.json?access_token=";
	/**
	 * Stays null until the first load returns data, which is why every click path checks it before
	 * use.
	 */
	private HistoryListAdapter ListAdapter = null;
	private SharedPreferences mySharedPreferences;
	/**
	 * editMode and editButtonState are always switched together, 0 meaning off and 1 on; editMode
	 * is also read by the adapter to show or hide checkboxes.
	 */
	private int editMode = 0, editButtonState = 0, allSelected = 0;// 是否是在编辑状态，用来判断是否取消按钮，用来判断是否全选按钮
	/**
	 * Holds the server ids (getId) of checked rows, not list positions; joinIds turns it into the
	 * delete request's ids field.
	 */
	private Set<String> selected;
	private String ACCESS_TOKEN;
	private List<HistoryBean.HistoryList> userHistory;
	private ArrayList<String> listID;
	private App app;
	private String TAG = "haha";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		init();
	}

	private void init() {
		editMode = 0;
		mySharedPreferences = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		selected = new HashSet<String>();
		app = ((App) getApplication());
		url = app.getIPAdress() + url;
		deleteUrl = app.getIPAdress() + deleteUrl;
		historyList = (ListView) findViewById(R.id.historyList);
		his_edit = (TextView) findViewById(R.id.his_edit);
		all_select = (TextView) findViewById(R.id.all_select);
		his_tip_tv = (TextView) findViewById(R.id.his_tip_tv);
		delete_his = (TextView) findViewById(R.id.delete_his);
		layout_select = (LinearLayout) findViewById(R.id.layout_select);
		his_loading_layout = (LinearLayout) findViewById(R.id.his_loading_layout);
		his_list_layout = (LinearLayout) findViewById(R.id.his_list_layout);
		historyList.setOnItemClickListener(this);
		all_select.setOnClickListener(this);
		his_edit.setOnClickListener(this);
		delete_his.setOnClickListener(this);
		// The same cached token is appended to both the list and delete URLs.
		ACCESS_TOKEN = ACache.get(this).getAsString("token");
		animation_edit_up = AnimationUtils
				.loadAnimation(this, R.anim.push_bottom_in);
		animation_edit_down = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);

		// The uid falls back to an empty string when no id is stored in preferences.
		new HistoryImageAsyncTask(this).execute(url + ACCESS_TOKEN + "&uid="
				+ mySharedPreferences.getString("id", ""));
	}

	/**
	 * Writes its results into the outer fields imageUrl, listID and userHistory from the
	 * background thread, and onPostExecute then reads userHistory from them.
	 */
	class HistoryImageAsyncTask extends AsyncTask<String, Void, List<String>> {

		private Context mContext;

		public HistoryImageAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			String JsonResult;
			try {
				// Lists are rebuilt on every run, so the reload after a delete replaces the old
				// data.
				imageUrl = new ArrayList<String>();
				listID = new ArrayList<String>();
				JsonResult = new HttpRequestor().doGet(params[0]);
				userHistory = new HttpUtil().getHistory(JsonResult);

				for (int i = 0; i < userHistory.size(); i++) {
					imageUrl.add(userHistory.get(i).getIcon());
					listID.add(userHistory.get(i).getId());
				}
			} catch (Exception e) {
				// Returning null marks a failed request or parse, which onPostExecute tells apart
				// from an empty history.
				imageUrl = null;
			}
			return imageUrl;
		}

		@Override
		protected void onPostExecute(List<String> imgUrl) {
			// Null shows a network toast plus the empty tip; an empty list shows only the tip;
			// otherwise the list is shown.
			if (imgUrl == null || imgUrl.isEmpty()) {
				if (imgUrl == null) {
					ToastUtil.showShortToast(mContext, "请检查网络状况");
				}
				his_loading_layout.setVisibility(View.GONE);
				his_list_layout.setVisibility(View.VISIBLE);
				historyList.setVisibility(View.GONE);
				his_tip_tv.setVisibility(View.VISIBLE);// 设置textview显示
			} else {
				his_loading_layout.setVisibility(View.GONE);
				his_list_layout.setVisibility(View.VISIBLE);
				his_tip_tv.setVisibility(View.GONE);// 设置textview不显示

				historyList.setVisibility(View.VISIBLE);// 设置listview显示
				// The last argument is not used by the adapter constructor.
				ListAdapter = new HistoryListAdapter(
						mContext, userHistory,
						imgUrl, -1);
				historyList.setAdapter(ListAdapter);// 填充数据
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemLayout,
			int position, long id) {
		if (editMode == 0) {
			Intent it = new Intent(this, PlayActivity.class);
			it.putExtra("VideoType", "2");
			// Rows are read from the adapter's list, whose order matches the displayed positions.
			it.putExtra("CourseID", ListAdapter.mList.get(position).getVid());
			it.putExtra("courseName", ListAdapter.mList.get(position).getName());
			it.putExtra("Lasttime", ListAdapter.mList.get(position).getLasttime());
			startActivity(it);
		} else {
			if (itemLayout.getTag() instanceof HistoryListAdapter.ViewHolder) {
				HistoryListAdapter.ViewHolder holder = (HistoryListAdapter.ViewHolder) itemLayout
						.getTag();
				// Toggling fires the checkbox listener set in getView, which updates both
				// isSelected and selected.
				holder.history_check.toggle();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.his_edit:
			if (editButtonState == 0) {
				layout_select.startAnimation(animation_edit_up);
				layout_select.setVisibility(View.VISIBLE);
				editMode = 1;
				if (ListAdapter != null) {
					// Entering edit mode starts from a clean selection, clearing both the id set
					// and the position map.
					selected.clear();
					ListAdapter.configCheckMap(false);
					ListAdapter.notifyDataSetChanged();
				}
				allSelected = 0;
				all_select.setText("全选");
				his_edit.setText("退出编辑");
				editButtonState = 1;
			} else {
				layout_select.startAnimation(animation_edit_down);
				layout_select.setVisibility(View.GONE);
				editMode = 0;
				if (ListAdapter != null) {
					// Leaving edit mode clears the ids but not the position map; the next entry
					// resets the map with configCheckMap(false).
					selected.clear();
					ListAdapter.notifyDataSetChanged();
				}
				his_edit.setText("编辑");
				editButtonState = 0;
			}
			break;
		// configCheckMap only changes the map; ids reach selected only when getView rebinds a row
		// and setChecked fires its listener, so selected may hold just the bound rows.
		case R.id.all_select:
			if (allSelected == 0) {
				if (ListAdapter != null) {
					ListAdapter.configCheckMap(true);
					ListAdapter.notifyDataSetChanged();
				}

				all_select.setText("全不选");
				allSelected = 1;
			} else {
				if (ListAdapter != null) {
					ListAdapter.configCheckMap(false);
					ListAdapter.notifyDataSetChanged();
				}
				all_select.setText("全选");
				allSelected = 0;
			}
			break;
		case R.id.delete_his:
			if (selected == null || selected.isEmpty()) {
				ToastUtil
						.showShortToast(getApplicationContext(), "请选择要删除的视频");
			} else {
				dialog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a confirmation dialog; only the positive button leads to the delete request.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// In select-all mode the id set may be incomplete, so it is rebuilt from
						// the position map. For example, with 30 entries and 8 rows bound,
						// selected may hold 8 ids, while this loop collects all 30.
						if(allSelected==1){
							selected=new HashSet<String>();
							for(int i=0;i<userHistory.size();i++){
								if (Boolean.TRUE.equals(ListAdapter.getIsSelected().get(i))) {
									selected.add(userHistory.get(i).getId());
								}
							}
						}
						dialog.dismiss();
						iniview();
						
					}
				});
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Joins the ids with commas and no trailing comma, so {"3","7"} gives "3,7" or "7,3" because
	 * HashSet order is not defined; an empty set gives "".
	 */
	public String joinIds(Set<String> set) {
		String result = "";
		Iterator<String> it = set.iterator();
		for (int i = 0; i < set.size(); i++) {
			if (i == set.size() - 1) {
				result += it.next();
			} else {
				result += it.next() + ",";
			}
		}
		return result;

	}

	/**
	 * Runs the delete POST on a new thread and reports back through handler, with what=1 for
	 * success and -1 for an exception.
	 */
	public void iniview() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("ids", joinIds(selected));
				dataMap.put("uid",mySharedPreferences.getString("id", ""));
				dataMap.put("action", "0");
				try {
					// Success is decided only by the call not throwing; the response body is not
					// examined.
					new HttpRequestor().doPost(deleteUrl + ACCESS_TOKEN,dataMap);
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

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://删除成功
				Log.i(TAG, "成功");
				ToastUtil.showShortToast(getApplicationContext(), "删除成功");
				// Reloads the list, which builds a new adapter with all checks false; edit mode
				// itself is left as it is.
				new HistoryImageAsyncTask(HistoryActivity.this).execute(url
						+ ACCESS_TOKEN + "&uid="
						+ mySharedPreferences.getString("id", ""));
				selected.clear();
				allSelected = 0;
				all_select.setText("全选");
				break;
			case -1://删除失败
				Log.i(TAG, "失败");
				// Failure only hides the loading layout and shows no message.
				his_loading_layout.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Back in edit mode leaves edit mode and hides the bar instead of closing the screen; other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editButtonState == 0) {
				finish();
			} else {
				layout_select.startAnimation(animation_edit_down);
				layout_select.setVisibility(View.GONE);
				editMode = 0;
				if (ListAdapter != null) {
					ListAdapter.notifyDataSetChanged();
				}
				his_edit.setText("编辑");
				editButtonState = 0;
			}
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void back(View v) {
		finish();
	}

	/**
	 * getCount uses imgList, so imgList and mList must have the same length; both are filled in
	 * the same loop in doInBackground.
	 */
	private class HistoryListAdapter extends BaseAdapter {

		private Context mContext;

		private LayoutInflater inflater = null; // 一个动态布局的对象
		private List<HistoryBean.HistoryList> mList = new ArrayList<HistoryBean.HistoryList>();
		private List<String> imgList = new ArrayList<String>();
		private ViewHolder mHolder;
		private ImageLoader imageLoader;
		/**
		 * Maps row position to checked state so the checks survive when row views are recycled.
		 */
		private HashMap<Integer, Boolean> isSelected;

		public HistoryListAdapter(Context context, List<HistoryBean.HistoryList> list,
				List<String> imgUrl, int position) {
			this.mContext = context;
			this.mList = list;
			this.imgList = imgUrl;
			imageLoader = new ImageLoader(mContext.getApplicationContext());
			inflater = LayoutInflater.from(context);
			// 给HashMap赋值
			isSelected = new HashMap<Integer, Boolean>();
			configCheckMap(false);
		}

		/**
		 * Overwrites the entry for every position from 0 to imgList.size()-1.
		 */
		public void configCheckMap(boolean bool) {
			for (int i = 0; i < imgList.size(); i++) {
				isSelected.put(i, bool);
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		@Override
		public int getCount() {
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

		/**
		 * Reuses a recycled row's ViewHolder from its tag, or inflates a row and stores a new
		 * holder.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_history_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.history_image);
				mHolder.dTextView = (TextView) convertView
						.findViewById(R.id.duration_tv);
				mHolder.nTextView = (TextView) convertView
						.findViewById(R.id.history_name);
				mHolder.lTextView = (TextView) convertView
						.findViewById(R.id.lasttime_tv);
				mHolder.history_check = (CheckBox) convertView
						.findViewById(R.id.history_check);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			if (editMode == 1) {
				mHolder.history_check.setVisibility(View.VISIBLE);
			} else {
				mHolder.history_check.setVisibility(View.GONE);
			}

			HistoryBean.HistoryList data = mList.get(position); // 初始化数据
			// Appending "000" multiplies the value by 1000, so 90 becomes 90000 before formatting;
			// the watched time below is converted the same way.
			mHolder.dTextView
					.setText(new ConversionTime().getShowTime(Long
							.valueOf(data.getDuration() + "000")));
			mHolder.nTextView.setText(data.getName());
			mHolder.lTextView.setText("已看到"
					+ new ConversionTime().getShowTime(Long.parseLong(data
							.getLasttime() + "000")));

			imageLoader.DisplayImage(imgList.get(position), mHolder.mImageView);

			// The listener is replaced before setChecked, so restoring this row's state runs the
			// new listener for this position and not the one left from the recycled row.
			mHolder.history_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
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

			// 最关键的一步，要根据CheckBox的选中状况，来显示图案
			mHolder.history_check.setChecked(getIsSelected().get(position));

			return convertView;
		}

		private class ViewHolder {
			CheckBox history_check;
			ImageView mImageView;
			TextView dTextView, nTextView, lTextView;
		}

	}
}
