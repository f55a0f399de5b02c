/*
 * Lists local videos obtained from FetchVideo and lets the user queue one for upload. A row click
 * opens a confirmation dialog. On confirm, the choice is rejected if App reports an upload in
 * progress or FileInfoDao already holds that id. Otherwise a copy of the entry is saved with an
 * in-progress status, the string "4" is posted on the default EventBus, and the screen closes.
 * finish is overridden so that every exit path plays the close animation.
 */
package com.selsatix.VJcms.UpLoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.ToastUtil;

import de.greenrobot.event.EventBus;

public class VideoActivity extends Activity implements AdapterView.OnItemClickListener{
	private String TAG =  "haha";
	private ListView video_listview;
	private VideoListAdapter adapter;
	private  VideoData videoData;
	 private App app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		app=(App) getApplication();
		video_listview=(ListView)findViewById(R.id.video_listview);
		video_listview.setOnItemClickListener(this);
		videoData=FetchVideo.fetch(this);
		adapter=new VideoListAdapter(this, videoData.videoInfos);
		video_listview.setAdapter(adapter);
	}
	@Override  
    public void finish()   
    {  
        overridePendingTransition(R.anim.activity_close,0);  
        super.finish();  
    } 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	public void back(View v){
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		dialog(position);
	}
	/**
	 * location is final so that the anonymous listener can still read it when a button is pressed,
	 * long after this method has returned.
	 */
	private void dialog(final int location){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定上传吗");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FileInfoDao fileInfo= new FileInfoDao(VideoActivity.this);
				// The busy check comes first, so while App reports a running upload no video is
				// queued, even one that is not yet in the list.
				if(app.isUpload()){
					ToastUtil.showShortToast(VideoActivity.this, "有视频正在上传");
				 }else if(fileInfo.find(videoData.videoInfos.get(location).id)){
					ToastUtil.showShortToast(VideoActivity.this, "视频已在上传列表里");
				}else{
			    // A new entry is built from the listed one, copying only id, title, path and size,
			    // with the in-progress status text added; that status is what the upload list
			    // later shows.
			    VideoData.VideoInfo video=new VideoData.VideoInfo(videoData.videoInfos.get(location).id, videoData.videoInfos.get(location).getTitle(), videoData.videoInfos.get(location).getFilePath(), videoData.videoInfos.get(location).getSize(), "正在上传");
			    fileInfo.save(video);					
				dialog.dismiss();
				EventBus.getDefault().post("4");
				finish();				
			}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
