/*
 * Dialog that lists the grades for one learning stage and returns the chosen grade's name and id
 * through GradesDialogListener. onCreate starts GradesAsync, which downloads the full grade list
 * into the shared list field. It keeps only the part for the stage label passed in, adds an
 * all-grades row, and sizes the ListView before setting the adapter. onItemClick maps the tapped
 * row back to an index in the full list using the same stage offsets, so the two methods must stay
 * in step.
 */
package com.selvolix.VJcms.ui.Course;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GradeDialog extends Dialog implements AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView gradelist;

	/**
	 * Relative path; the four-argument constructor puts the given server address in front of it.
	 */
	private String gradeUrl = "videos/grades.json?access_token=";

	/**
	 * 定义回调事件，用于dialog的点击事件到主界面的传值
	 */
	public interface GradesDialogListener {
		void getText(String grades, String id);
	}

	private GradesDialogListener mListener;

	private String learns;

	/**
	 * Full grade list from the server, written by GradesAsync and read by onItemClick to turn a
	 * row into a name and id.
	 */
	private List<Grade.Grades> list;


	/**
	 * Leaves the listener and stage unset; onCreate and onItemClick depend on the values that the
	 * four-argument constructor supplies.
	 */
	public GradeDialog(Context context) {
		super(context);
		mContext = context;
	}

	public GradeDialog(Context context, GradesDialogListener listener, String lerans, String url) {
		super(context);
		mContext = context;
		mListener = listener;
		learns = lerans;
		gradeUrl = url + gradeUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.grade_dailog);

		gradelist = (ListView) findViewById(R.id.gradelist);
		gradelist.setOnItemClickListener(this);

		new GradesAsync(mContext).execute(gradeUrl);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Row positions are offsets into the part of the list built in onPostExecute: 初中 rows
		// start at index 6 and 高中 rows at 9, so tapping row 1 under 初中 returns list entry 7. The
		// last row is always the added all-grades entry, reported with id "0".
		switch (learns) {
			case "大学":
				// For this stage the rows are the placeholder and the all-grades row, and any tap
				// returns all grades.
				mListener.getText("全部年级", "0");
				dismiss();

				break;
			case "高中":
				if (position != parent.getCount() - 1) {
					mListener.getText(list.get(position + 9).getName(), list.get(position + 9).getId());
					dismiss();
				} else {
					mListener.getText("全部年级", "0");
					dismiss();
				}
				break;
			case "初中":
				if (position != parent.getCount() - 1) {
					mListener.getText(list.get(position + 6).getName(), list.get(position + 6).getId());
					dismiss();
				} else {
					mListener.getText("全部年级", "0");
					dismiss();
				}
				break;
			case "小学":
				if (position != parent.getCount() - 1) {
					mListener.getText(list.get(position).getName(), list.get(position).getId());
					dismiss();
				} else {
					mListener.getText("全部年级", "0");
					dismiss();
				}
				break;
			case "全部学段":
				// With every grade shown plus the extra row, list.size() is the index of that last
				// row.
				if (position != list.size()) {
					mListener.getText(list.get(position).getName(), list.get(position).getId());
					dismiss();
				} else {
					mListener.getText("全部年级", "0");
					dismiss();
				}
				break;
			// Any other stage label ignores the tap and leaves the dialog open.
			default:
				break;
		}
	}

	/**
	 * 动态设置listview的高度
	 */
	public void setListViewHeightBasedOnChildren(ListAdapter listAdapter, ListView listView) {
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// Adds up the measured heights of at most the first six rows, so a longer list gets a
		// six-row-tall view and scrolls.
		if (listAdapter.getCount() < 6) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		} else {
			for (int i = 0; i < 6; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}


		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	class GradesAsync extends AsyncTask<String, Void, List<Grade.Grades>> {
		private Context mContext;

		public GradesAsync(Context context) {
			mContext = context;
		}

		@Override
		protected List<Grade.Grades> doInBackground(String... params) {
			// This empty list is kept if the request throws, so onPostExecute shows only the
			// all-grades row, plus the placeholder for an unknown stage.
			list = new ArrayList<Grade.Grades>();
			try {
				list = new HttpUtil(mContext).getListGrade(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Grade.Grades> mList) {
			//加载适配器
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

			if (learns.equals("小学")) {
				// The stages take these parts of the list: 小学 indices 0–5, 初中 6–8, 高中 9–11. The
				// size check shortens a part when fewer grades arrive.
				for (int i = 0; i < 6 && i < mList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", mList.get(i).getName());
					data.add(map);
				}
			} else if (learns.equals("初中")) {
				for (int i = 6; i < 9 && i < mList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", mList.get(i).getName());
					data.add(map);
				}
			} else if (learns.equals("高中")) {
				for (int i = 9; i < 12 && i < mList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", mList.get(i).getName());
					data.add(map);
				}
			} else if (learns.equals("全部学段")) {
				for (int i = 0; i < mList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", mList.get(i).getName());
					data.add(map);
				}
			} else {
				for (int i = 0; i < 1; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", "暂无数据");
					data.add(map);
				}
			}

			// Always added last, which is why onItemClick treats the final position as all grades.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", "全部年级");
			data.add(map);

			SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.grade_item, new String[]{"name"}, new int[]{R.id.grade_tv});
			// The height is set from the adapter before the adapter is attached, measuring the
			// rows directly against the list view.
			setListViewHeightBasedOnChildren(adapter, gradelist);

			gradelist.setAdapter(adapter);
		}
	}

}
