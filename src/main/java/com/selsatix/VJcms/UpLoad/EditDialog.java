/*
 * Dialog offering two deletions on the fileInfo table through FileInfoDao: the record for the
 * fileID given at construction, or every record. After deleting, it reports "delete" or
 * "deleteAll" to the listener and dismisses itself. The three-argument constructor is the one that
 * supplies the listener, id and DAO that onClick uses.
 */
package com.selsatix.VJcms.UpLoad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.mycmsproject.R;

public class EditDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private DialogEventListener mListener;
	private RelativeLayout layout_deleted, layout_deleteAll;
	private long fileID;
	private FileInfoDao dao;
	
	public interface DialogEventListener {
		public void getText(String str);
	}

	public EditDialog(Context context) {
		super(context);
		mContext = context;
	}

	public EditDialog(Context context, DialogEventListener listener, long fileID) {
		super(context);
		mContext = context;
		mListener = listener;
		this.fileID = fileID;
		dao = new FileInfoDao(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog);
		layout_deleted = (RelativeLayout) findViewById(R.id.layout_deleted);
		layout_deleteAll = (RelativeLayout) findViewById(R.id.layout_deleteAll);
		layout_deleted.setOnClickListener(this);
		layout_deleteAll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_deleted:
			// 删除该视频
			dao.delete(fileID);
			// The row is already gone when the listener runs, so the listener can reload its list
			// straight away.
			mListener.getText("delete");
			EditDialog.this.dismiss();
			break;
		case R.id.layout_deleteAll:
			// 删除所有视频
			dao.deleteAll();
			mListener.getText("deleteAll");
			EditDialog.this.dismiss();
			break;

		default:
			break;
		}
	}

}
