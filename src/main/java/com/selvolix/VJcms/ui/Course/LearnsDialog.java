/*
 * Shows a dialog listing learning stages fetched from the server, with one extra final row meaning
 * all stages. It reports the chosen name and id to a listener, then closes. onCreate inflates the
 * list and starts LearnsAsync on the stored URL. The task's background step fills the shared list
 * field, and its UI-thread step turns the names into list rows. onItemClick reads that same field
 * to turn a tapped position into a stage or into the extra row.
 */
package com.selvolix.VJcms.ui.Course;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.ui.Course.Learn.Learns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LearnsDialog extends Dialog implements OnItemClickListener {
	private Context mContext;
	private LearnsDialogListener mListener;
	private ListView leanrlist;
	private String learnUrl = "videos/learns.json?access_token=";
	private List<Learns> list; 
	public LearnsDialog(Context context) {
		super(context);
		mContext=context;
	}
	public LearnsDialog(Context context, LearnsDialogListener listener,String IpURL) {  
		  super(context);  
		  mContext=context;
		  this.mListener = listener; 
		  // The server address is put in front of the relative path, so the task gets a full URL.
		  this.learnUrl=IpURL+learnUrl;
	}  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_dailog);
		leanrlist=(ListView) findViewById(R.id.leanrlist);
		leanrlist.setOnItemClickListener(this);
		// The item listener is set before the fetch starts, but rows only appear once
		// onPostExecute sets the adapter.
		new LearnsAsync(mContext).execute(learnUrl);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions 0 to size-1 are stages, and position size is the extra row added last in
		// onPostExecute. With 3 stages, tapping position 3 reports id "0".
		if (position!=list.size()) {
			mListener.getText(list.get(position).getName(),list.get(position).getId());
			dismiss();
		}else {
			mListener.getText("全部学段","0");
			dismiss();
		}
	}
	class LearnsAsync extends AsyncTask<String, Void, List<Learns>>{
		private Context mContext;
		public LearnsAsync(Context context) {
			mContext=context;
		}
		@Override
		protected List<Learns> doInBackground(String... params) {
			// The list starts out empty and not null, so a failed fetch still leaves onPostExecute
			// and onItemClick with a list whose size is 0. Then only the extra row appears.
			list=new ArrayList<Learns>();
			try {
				list=new HttpUtil(mContext).getLearns(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<Learns> mList) {
			List<HashMap<String, Object>> data=new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < mList.size(); i++) {
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("name", mList.get(i).getName());
				data.add(map);
			}
			// Added after every stage row, so its index always equals list.size().
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("name", "全部学段");
			data.add(map);
			SimpleAdapter adapter =new SimpleAdapter(mContext, data, R.layout.learn_item, new String[]{"name"}, new int[]{R.id.learn_tv});  
			leanrlist.setAdapter(adapter);
		}
	}
	public interface LearnsDialogListener{
		public void getText(String Learns,String id);
	}
}
