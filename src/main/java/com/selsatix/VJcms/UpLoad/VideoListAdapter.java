/*
 * Adapts a list of VideoInfo entries into rows showing the title, a duration formatted by
 * ConversionTime, a thumbnail and the size in megabytes. Views are recycled through a Holder
 * stored in each row's tag, so child views are looked up only when a row is first inflated.
 */
package com.selsatix.VJcms.UpLoad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selsatix.MediaPlayer.ConversionTime;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Holder holder;
	private ArrayList<VideoData.VideoInfo> videoInfos;
	private DecimalFormat df=new DecimalFormat("#.00");
	private ConversionTime ct;

	public VideoListAdapter(Context context,
			ArrayList<VideoData.VideoInfo> videoInfos) {
		this.videoInfos = videoInfos;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ct = new ConversionTime();
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows.
		return videoInfos == null ? 0 : videoInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return videoInfos == null ? null : videoInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.video_file_list_item, parent,
					false);
			holder = new Holder();
			holder.fileName = (TextView) view.findViewById(R.id.fileName);
			holder.videoLogo = (VideoThumbnail) view
					.findViewById(R.id.videoLogo);
			holder.duration = (TextView) view.findViewById(R.id.duration);
			holder.videosize = (TextView) view.findViewById(R.id.videosize);
			view.setTag(holder);
		}

		VideoData.VideoInfo entry = videoInfos.get(position);
		Holder myholder = (Holder) view.getTag();
		myholder.fileName.setText(entry.getTitle());
		myholder.duration.setText(ct.getShowTime(entry.duration));
		// The thumbnail loads asynchronously, and VideoThumbnail cancels any earlier load on the
		// same view, so a recycled row ends up with this entry's image.
		myholder.videoLogo.fetchImage(entry.id);
		// The size string is parsed as a byte count and divided by 1048576. With the "#.00"
		// pattern, 5242880 shows as 5.00MB and 524288 as .50MB, with no leading zero. A
		// non-numeric size makes parseDouble throw.
		myholder.videosize.setText(df.format((Double.parseDouble(entry.getSize())/(1024*1024)))+"MB");
		return view;
	}

	public class Holder {
		public TextView fileName;
		public VideoThumbnail videoLogo;
		public TextView duration;
		public TextView videosize;
	}
}
