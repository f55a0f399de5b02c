/*
 * Shows a two-choice dialog for one downloaded video. Play sends "play" to the caller's listener
 * and closes the dialog. Delete closes it and opens a confirmation alert. If the user confirms,
 * the alert removes the video's record through DownLoadDao, sends "delete" to the listener and
 * shows a toast.
 */
package com.selsatix.VJcms.Download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.DB.DownLoadDao;
import com.selvolix.VJcms.tool.ToastUtil;

public class DownLoadDialog extends Dialog implements View.OnClickListener{

		private Context mContext;
		private DialogEventListener mListener; //回调事件
		private RelativeLayout layout_delete,layout_play;
		private String videoName;
		private DownLoadDao dao;
		/**
		 * Sets only the context, leaving the listener, videoName and dao null; both click paths
		 * use them, so they need the three-argument constructor.
		 */
		public DownLoadDialog(Context context) {
			super(context);
			this.mContext = context;
		}
		//传入实现的接口
		public DownLoadDialog(Context context,DialogEventListener listener,String videoName) {
			super(context);
			this.mContext = context;
			mListener = listener;
			this.videoName = videoName;
			dao=new DownLoadDao(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		 	setContentView(R.layout.down_dialog);
		 	layout_delete=(RelativeLayout)findViewById(R.id.layout_delete);
		 	layout_play=(RelativeLayout)findViewById(R.id.layout_play);
		 	layout_delete.setOnClickListener(this);
		 	layout_play.setOnClickListener(this);
		 	
			
		}
		
		@Override
		public void onClick(View v) {
			// Only the two layouts register this listener, so these are the only ids that reach
			// here.
			switch(v.getId()){
			case R.id.layout_play:
				mListener.getText("play");
				dismiss();
				break;
			case R.id.layout_delete:
				// The alert is built on mContext rather than this dialog, so dismissing this
				// dialog right after does not close it.
				dialog();
				dismiss();
				break;
			}
			
		}
		//在主entity里面写上一个相应的接口方法, 而后通过DialogEventListener的实现类返回数据
		public static interface DialogEventListener {
			
			void getText(String text);//返回数据
		
		}
		private void dialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示：删除记录不会删除本地缓存");
			builder.setMessage("确定删除吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The record is deleted before the listener hears "delete", so its handler
					// runs after the removal.
					dao.delete(videoName);
					mListener.getText("delete");
					dialog.dismiss();
					ToastUtil.showShortToast(mContext, "删除成功");
					
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
			builder.create().show();
		}
	}
