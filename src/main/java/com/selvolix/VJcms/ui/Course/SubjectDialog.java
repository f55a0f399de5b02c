/*
 * Shows a dialog that lists subjects fetched from the server and reports the tapped choice through
 * SubjectDialogListener. The constructor prefixes the subject path with the given address, and
 * onCreate wires the list and starts SubjectAsync. SubjectAsync stores the result in the shared
 * list field and builds one row per subject, plus a final all-subjects row. A tap reports either
 * that subject's name and id, or the all-subjects label with id "0", and then dismisses the
 * dialog.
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
import com.selvolix.VJcms.ui.Course.Subject.Sub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubjectDialog extends Dialog implements OnItemClickListener {
	private Context mContext;
	private SubjectDialogListener mListener;
	private ListView subjectlist;
	private String subjectUrl = "videos/subjects.json?access_token=";
	/**
	 * Assigned by SubjectAsync. Rows exist only after onPostExecute, so onItemClick reads it only
	 * after the fetch has ended.
	 */
	private List<Sub> list;

	public SubjectDialog(Context context, SubjectDialogListener listener, String IpURL) {
		super(context);
		mContext = context;
		this.mListener = listener;
		this.subjectUrl = IpURL + subjectUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_dailog);
		subjectlist = (ListView) findViewById(R.id.subjectlist);
		subjectlist.setOnItemClickListener(this);
		new SubjectAsync(mContext).execute(subjectUrl);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The all-subjects row is appended after the fetched rows, so its position equals
		// list.size(). With 3 subjects, positions 0 to 2 are subjects and position 3 is all
		// subjects.
		if (position != list.size()) {
			mListener.getText(list.get(position).getName(), list.get(position).getId());
			dismiss();
		} else {
			mListener.getText("全部学科", "0");
			dismiss();
		}
	}

	class SubjectAsync extends AsyncTask<String, Void, List<Sub>> {
		private Context mContext;

		public SubjectAsync(Context context) {
			mContext = context;
		}

		@Override
		protected List<Sub> doInBackground(String... params) {
			// An empty list is set first, so a fetch that throws still leaves a list, and the
			// dialog shows only the all-subjects row.
			list = new ArrayList<Sub>();
			try {
				list = new HttpUtil(mContext).getListSub(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Sub> mList) {
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			// Rows follow mList order, which keeps each row position equal to its index in list.
			for (int i = 0; i < mList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", mList.get(i).getName());
				data.add(map);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", "全部学科");
			data.add(map);
			// SimpleAdapter copies each map's "name" value into the subject_tv view of one
			// subject_item row.
			SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.subject_item, new String[]{"name"}, new int[]{R.id.subject_tv});
			subjectlist.setAdapter(adapter);
		}
	}

	/**
	 * Gets the chosen subject name and id, once per tap and just before the dialog closes.
	 */
	public interface SubjectDialogListener {
		public void getText(String subject, String id);
	}
}
