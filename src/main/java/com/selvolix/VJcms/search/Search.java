/*
 * Search screen where the user types a keyword, taps a saved history entry or taps a hot word, and
 * each path ends in search(). search() rejects blank input, otherwise opens SearchVideos with the
 * keyword, stores it through HistoryDao and puts it at the top of the in-memory list behind the
 * history ListView. The hot word grid is filled by GetHotWordAsyn from the server, and its parsed
 * list hlist is what grid taps index into. Both lists get their height by measuring rows, the
 * history list capped at three rows.
 */
package com.selvolix.VJcms.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.DB.DatabaseHelper;
import com.selvolix.VJcms.DB.History;
import com.selvolix.VJcms.DB.HistoryDao;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.News.StationaryGridview;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;

public class Search extends Activity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener {
	private AutoCompleteTextView search_et;
	private ImageView search_cancel;
	private ListView history_lv;
	private StationaryGridview Hot_GirdView;
	private ImageButton search_btn;
	private TextView delete_txt;
	private final int GRAY = 0xffededed;
	/**
	 * Wraps data directly, so edits to data appear after notifyDataSetChanged.
	 */
	private ArrayAdapter<String> adapter = null;
	private List<String> data = null;
	private List<String> aar;
	private DatabaseHelper datahelper;
	private App app;
	private final String TAG = "haha";
	private String ACCESS_TOKEN = null;
	private Intent intent = null;
	private String url = "search/keys.json?access_token=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		init();
		showList();
	}

	/**
	 * Both cases attach the same listener, which copies the tapped entry from aar into the box and
	 * searches; any other id attaches nothing.
	 */
	protected void click(StationaryGridview grids, final int id) {
		switch (id) {
		case 0:
			grids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					search_et.setText(aar.get(position));
					search();
				}
			});
			break;
		case 1:
			grids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					search_et.setText(aar.get(position));
					search();
				}
			});
			break;
		}
	}

	// 重新定义GridView的高度
	public void setHeigh(StationaryGridview grid) {
		ListAdapter listAdapter = grid.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int col = 1;
		// Sums the heights of the first half of the items, one per step: 6 items add the rows at
		// positions 0, 1 and 2. The grid passed in is measured, but the height is written to
		// Hot_GirdView.
		for (int i = 0; i < grid.getCount() / 2; i += col) {
			View listItem = listAdapter.getView(i, null, grid);
			// measure(0, 0) requests the unconstrained size, which is then read back as the row
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = Hot_GirdView.getLayoutParams();
		params.height = totalHeight;
		Hot_GirdView.setLayoutParams(params);
	}

	private void showList() {
		List<History> hit = new ArrayList<History>();
		HistoryDao hd = new HistoryDao(this);
		// findAll returns newest first, so the list opens with the latest keyword on top.
		hit = hd.findAll();
		data = new ArrayList<String>();
		for (int i = 0; i < hit.size(); i++) {
			data.add(hit.get(i).getItem());
		}
		adapter = new ArrayAdapter<String>(this, R.layout.history_item,
				R.id.history_txt, data);
		setListViewHeightBasedOnChildren(adapter, history_lv);
		history_lv.setAdapter(adapter);
	}

	/**
	 * 重新计算listview的高度
	 * 
	 * @param listAdapter
	 *            : Listview对应的适配器
	 * @param listView
	 *            : Listview
	 */
	public void setListViewHeightBasedOnChildren(ListAdapter listAdapter,
			ListView listView) {
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Height covers at most three rows: 2 items give the sum of both, 5 items give the sum of
		// the first three, and 0 items give height 0.
		if (listAdapter.getCount() < 3) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

		} else {
			for (int i = 0; i < 3; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	private void init() {
		app = (App) getApplication();
		// Runs once per activity creation, so the server address is prepended exactly once here.
		url = app.getIPAdress() + url;
		search_et = (AutoCompleteTextView) findViewById(R.id.search_et);
		search_cancel = (ImageView) findViewById(R.id.search_cancel);
		history_lv = (ListView) findViewById(R.id.history_lv);
		Hot_GirdView = (StationaryGridview) findViewById(R.id.Hot_Grid);
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		delete_txt = (TextView) findViewById(R.id.delete_txt);
		// 设置输入框背景颜色,和activity背景一样.
		search_et.setBackgroundColor(GRAY);
		search_cancel.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		delete_txt.setOnClickListener(this);
		Hot_GirdView.setOnItemClickListener(this);
		search_et.addTextChangedListener(this);
		datahelper = new DatabaseHelper(this);
		// Opens the database at start, creating it if it does not yet exist.
		datahelper.getReadableDatabase();
		ACCESS_TOKEN = ACache.get(Search.this).getAsString("token");
		// The token is read from the same ACache key that the results fragment uses.
		new GetHotWordAsyn(Search.this).execute(url + ACCESS_TOKEN);
		// 点击历史记录时，用该记录重新搜索
		history_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes data, which holds the same strings in the same order as the adapter
				// rows.
				search_et.setText(data.get(arg2));
				search();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			search_et.setText("");
			break;
		case R.id.search_btn:
			search();
			break;
		case R.id.delete_txt:
			deleteAll();
			break;
		}
	}

	private void deleteAll() {
		HistoryDao hd = new HistoryDao(this);
		hd.deleteAll();
		// Clears the adapter's backing list as well, after which the height pass sets the list
		// height to 0.
		data.clear();
		setListViewHeightBasedOnChildren(adapter, history_lv);
		adapter.notifyDataSetChanged();
	}

	// 搜索方法
	private void search() {
		HistoryDao hd = new HistoryDao(this);
		String item = search_et.getText().toString().trim();
		// Blank or whitespace-only input only shows a toast; nothing is saved or opened.
		if (item.equals("")) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入搜索关键字");
		} else {
			intent = new Intent(Search.this,SearchVideos.class);
			intent.putExtra("word",item);
			// Request code 1; onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
			History history = new History(item);
			hd.save(history);
			// Index 0 keeps the newest keyword on top, matching the id-descending order findAll
			// gives after a reload.
			data.add(0, item);
			// Resized before notifying so the height covers up to three rows including the new
			// one.
			setListViewHeightBasedOnChildren(adapter, history_lv);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		switch (resultCode) {
		case RESULT_OK:
			// A RESULT_OK reply whose result extra is the string true reloads history from the
			// database, replacing the in-memory list and adapter.
			if(it.getStringExtra("result").equals("true")){
				showList();
			}
			break;
		}
	}

	// 输入框编辑之前
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 输入框内容正在改变时
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// 输入框编辑之后
	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon is visible only while the box holds text.
		if (s.length() == 0) {
			search_cancel.setVisibility(View.GONE);
		} else {
			search_cancel.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// hlist is set by GetHotWordAsyn, and its positions match the grid rows because hData is
		// built from it in the same order.
		search_et.setText(hlist.get(position).getName());
		search();
	}

	private List<HotWord.HotList> hlist;

	class GetHotWordAsyn extends AsyncTask<String, Void, List<HashMap<String, Object>>> {
		private Context mContext;
		private List<HashMap<String, Object>> hData;
		private String HotJson;

		public GetHotWordAsyn(Context context) {
			mContext = context;
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			try {
				HotJson = new HttpRequestor().doGet(params[0]);
				HttpUtil httpUtil = new HttpUtil(mContext);
				// Assigned on the background thread and read later on the UI thread when the grid
				// is tapped.
				hlist = httpUtil.parseHotWordJSON(HotJson);
				hData = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < hlist.size(); i++) {
					HashMap<String, Object> mList = new HashMap<String, Object>();
					mList.put("hot_id", hlist.get(i).getId());
					mList.put("hot_name", hlist.get(i).getName());
					hData.add(mList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null when the request or parsing fails before the list is created;
			// onPostExecute treats null like an empty result.
			return hData;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> hData) {
			// With no data the grid keeps whatever adapter it had and is not resized.
			if (hData == null || hData.isEmpty()) {
			} else {
				SimpleAdapter listAdapter = new SimpleAdapter(mContext, hData,
						R.layout.hot_grid_item, new String[] { "hot_id",
								"hot_name" }, new int[] { R.id.hot_id,
								R.id.hot_name });
				Hot_GirdView.setAdapter(listAdapter);
				// Resized only after the adapter is set, since setHeigh returns early when the
				// grid has no adapter.
				setHeigh(Hot_GirdView);
			}
		}
	}

	/**
	 * Closes the screen; the View parameter gives it the click-handler signature.
	 */
	public void back(View v) {
		finish();
	}
}
