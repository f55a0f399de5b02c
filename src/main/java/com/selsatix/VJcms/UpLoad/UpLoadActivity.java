/*
 * Shows the upload list: entries stored through FileInfoDao are loaded into an inner adapter,
 * which shows each one with its title, thumbnail and status text. Tapping a row hands that entry's
 * file to an external video player. The list is read once in init, which onCreate calls. The click
 * handler reloads the list with findAll and indexes that result by the clicked position. The back
 * method is meant as a layout onClick target and only closes the screen.
 */
package com.selsatix.VJcms.UpLoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.mycmsproject.R;

import java.util.ArrayList;

/**
 * 上传列表
 * 
 */
public class UpLoadActivity extends Activity implements AdapterView.OnItemClickListener{
	private String TAG =  "haha";
	private ListView upload_video_list;
	private VideoData videoData;
	private FileInfoDao dao;
    private UploadListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		init();
	}
	private void init(){
		upload_video_list=(ListView)findViewById(R.id.upload_video_list);
		upload_video_list.setOnItemClickListener(this);
		videoData = new VideoData();
		dao=new FileInfoDao(this);
        videoData.videoInfos = dao.findAll();
        // The adapter is attached only when there is at least one stored entry; a null or empty
        // result leaves the ListView with no adapter, so no rows are drawn and no clicks arrive.
        if(videoData.videoInfos != null && !videoData.videoInfos.isEmpty()){
	        adapter = new UploadListAdapter(this, videoData.videoInfos);
	        upload_video_list.setAdapter(adapter);
        }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		videoData.videoInfos = dao.findAll();
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		  Uri uri;
		  uri = Uri.parse(videoData.videoInfos.get(position).getFilePath());   
		  intent.setDataAndType(uri, "video/*");   
		  startActivity(intent);
		}
	class UploadListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<VideoData.VideoInfo> videoInfos;
		private Holder holder;
		public UploadListAdapter(Context context,ArrayList<VideoData.VideoInfo> videoInfos){
			this.videoInfos=videoInfos;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {		
			return videoInfos==null?0:videoInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return videoInfos==null?null:videoInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
	    	// Rows are recycled: a view is inflated and its children looked up only when no
	    	// convertView is given, and later calls reuse the Holder kept in the view's tag, so
	    	// the shared holder field matters only at creation.
	    	if(view==null){
	    		view = mInflater.inflate(R.layout.upload_list_item, parent,false);
	    		holder = new Holder();
	    		 holder.VideoName=(TextView)view.findViewById(R.id.VideoName);
	    		 holder.videoPhoto=(VideoThumbnail)view.findViewById(R.id.videoPhoto);
	    		 holder.videoTip=(TextView)view.findViewById(R.id.videoTip);
	    		 holder.videoComplet=(TextView)view.findViewById(R.id.videoComplet);
	    		 holder.upload_seekbar=(SeekBar)view.findViewById(R.id.upload_seekbar);
	    		view.setTag(holder);
	    	}	    	
	    	VideoData.VideoInfo info = videoInfos.get(position);
	    	Holder myholder =(Holder) view.getTag();
	    	myholder.VideoName.setText(info.getTitle());
			myholder.videoPhoto.fetchImage(info.id);
			// The completion label and progress bar are hidden on every bind, so a recycled row
			// never keeps them visible from an earlier entry.
			myholder.videoComplet.setVisibility(View.GONE);
			myholder.upload_seekbar.setVisibility(View.GONE);
			myholder.videoTip.setText(info.getStatus());
			return view;
		}
		/**
		 * Caches one row's child views so getView avoids repeated findViewById calls.
		 */
		public  class Holder{
			public  TextView VideoName;
			public  TextView videoTip;
			public  VideoThumbnail videoPhoto;
			public  TextView videoComplet;
			public  SeekBar upload_seekbar;
		}
	}
	public void back(View v){
		finish();
	}
	
}
