/*
 * Shows the saved download records in a list, runs the first record's download on a background
 * thread and keeps that record's stored status in step with what the user does. initview loads all
 * records through DownLoadDao. When the launching intent carries a real playUrl, it starts the
 * first record's download after a delay. DownloadTask builds a FileDownloader whose progress
 * callbacks reach UIHandler as messages. The handler sets the shared flags (isWait, isLoading,
 * isPause, isFlase, isExit) and asks the adapter to redraw. getView turns those flags into row
 * text, progress and the button label, and writes the resulting status back to the database.
 */
package com.selsatix.VJcms.Download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.DB.DownLoad;
import com.selvolix.VJcms.DB.DownLoadDao;
import com.selvolix.VJcms.tool.GetMemorySize;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.MediaPlayer.PlayActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView downLoadList;
	private DownloadListAdapter adapter = null;
	/**
	 * Records loaded from DownLoadDao. Index 0 is treated everywhere as the current download task,
	 * and the list is reloaded from the database before most decisions.
	 */
	private List<DownLoad> video;
	/** 下载失败 */
	private static final int FAILURE = -1;
	/** 更新列表中的进度和提示信息 */
	private static final int PROCESSING = 1;

	/**
	 * URL of the first record, set only when records exist. Both the delayed start and the button
	 * use it.
	 */
	private String path;
	/**
	 * Created on the download thread in DownloadTask.run. The UI thread reads it to stop the
	 * download and to get the file size shown in the progress bar.
	 */
	private FileDownloader loader;
	private DownloadTask task;
	private DownLoadDao fileInfo;
	private String filename;
	private String type;

	private File savDir;
	private int progress;// 通知handler当前的下载进度
	/**
	 * Scratch values for the percentage in getView: num is progress over file size, and result is
	 * that ratio times 100, cut to an int.
	 */
	private float num;
	private int result;

	private String TAG = "haha";

	private TextView useble_tv;
	private TextView remained_tv;
	private GetMemorySize memoryTool = new GetMemorySize();
	private TextView start_loading;

	/**
	 * Created with the activity, so on the main thread. Its messages therefore run there and may
	 * touch views.
	 */
	private Handler handler = new UIHandler();

	/** 是否正在下载 */
	private boolean isLoading = false;
	/** 是否点击了暂停 */
	private boolean isPause = false;
	/** 是否在等待下载 */
	private boolean isWait = true;
	/** 是否退出了下载 */
	private boolean isExit = false;
	/** 是否下载失败 */
	private boolean isFlase = false;
	/** 是否操作了删除 */
	private boolean isDelete = false;
	private int i = 0;

	/**
	 * Loads the layout, wires the views, starts any requested download in initview, then shows the
	 * storage figures.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		initview();
		memory();
	}

	/**
	 * 显示可用和总共存储空间
	 */
	private void memory() {
		// FormetFileSize turns the sizes from GetMemorySize into display text. This is called
		// again after completion and deletion, so the figures follow disk use.
		useble_tv.setText("可用空间  " + memoryTool.FormetFileSize(memoryTool.getAvailableInternalMemorySize()));
		remained_tv.setText("总共  " + memoryTool.FormetFileSize(memoryTool.getTotalInternalMemorySize()));
	}

	private void initview() {

		// Kept for the status writes made from getView and onDestroy.
		fileInfo = new DownLoadDao(DownloadActivity.this);
		downLoadList = (ListView) findViewById(R.id.downLoadList);
		useble_tv = (TextView) findViewById(R.id.useble_tv);
		remained_tv = (TextView) findViewById(R.id.remained_tv);
		start_loading = (TextView) findViewById(R.id.start_loading);

		video = new ArrayList<DownLoad>();
		video = new DownLoadDao(DownloadActivity.this).findAll();
		adapter = new DownloadListAdapter(DownloadActivity.this, video);
		downLoadList.setAdapter(adapter);
		downLoadList.setOnItemClickListener(this);
		start_loading.setOnClickListener(this);

		// playUrl carries the string "null" when the screen is opened just to view the list. Any
		// other value asks for the first record to be downloaded.
		Intent it = getIntent();
		type = it.getStringExtra("playUrl");
		if (video != null && !video.isEmpty()) {
			// The URL downloaded is the first record's, not the intent's playUrl. With no records,
			// path and savDir stay null.
			path = video.get(0).getVideoUrl();
			savDir = new File(Environment.getExternalStorageDirectory() + "/");
		}

		if (type.equals("null")) {
			start_loading.setText("下载");
		} else {
			filename = it.getStringExtra("playName");
			try {
				// The name is URL-encoded before it is handed to FileDownloader; for example, a
				// space becomes "+".
				filename = URLEncoder.encode(filename, "UTF-8");// 转码
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}
			/** 判断是否有外部存储设备sdcard */
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				savDir = new File(Environment.getExternalStorageDirectory() + "/");
				// The 1.5 s delay runs on the main thread's looper, and path and savDir are read
				// when the runnable fires.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						download(path, savDir);
					}
				}, 1500);
			} else {
				ToastUtil.showShortToast(getApplicationContext(), "没有sd卡");
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_loading:
				// Reloads the records so the button acts on the status last written by getView,
				// not on the list captured earlier.
				video = new ArrayList<DownLoad>();
				video = new DownLoadDao(getApplicationContext()).findAll();

				if (video != null && !video.isEmpty()) {
					// Paused, failed or waiting: start a fresh DownloadTask and flip the button to
					// pause. Clearing isExit lets the handler accept progress again.
					if (video.get(0).getVideoStatus().equals("已暂停") || video.get(0).getVideoStatus().equals("下载失败")
							|| video.get(0).getVideoStatus().equals("等待下载")) {
						download(path, savDir);
						start_loading.setText("暂停");
						isPause = false;
						isExit = false;
					} else if (video.get(0).getVideoStatus().equals("正在下载")) {
						// Currently downloading: stop the loader and set isPause. The redraw then
						// writes the paused status to the database through getView.
						exit();
						start_loading.setText("下载");
						isPause = true;
						isLoading = false;
						adapter.notifyDataSetChanged();
					} else if (video.get(0).getVideoStatus().equals("下载完成")) {
						// A completed first record means there is nothing left to run.
						ToastUtil.showShortToast(getApplicationContext(), "当前无下载任务");
					}
				} else {
					ToastUtil.showShortToast(getApplicationContext(), "当前无下载任务");
				}

				break;
		}
	}

	/**
	 * 退出下载
	 */
	private void exit() {
		// With no task yet this does nothing, and isExit stays false.
		if (task != null) {
			task.exit();
			// Once this is set, UIHandler drops further PROCESSING messages, so late callbacks
			// from the stopped loader do not redraw the row.
			isExit = true;
		}
	}

	/**
	 * 在新线程中开始下载
	 */
	private void download(String path, File savDir) {
		// Each call makes a new task and thread. task always points to the latest one, which is
		// the one exit acts on.
		task = new DownloadTask(path, savDir);
		new Thread(task).start();
	}

	/**
	 * Runnable for one download, with the path and folder fixed at creation.
	 */
	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * 退出下载
		 */
		public void exit() {
			// loader is the outer field, so this stops whichever FileDownloader was created last.
			if (loader != null) {
				loader.exit();
			}
		}

		/**
		 * Callback from the loader. It only packs the size into a PROCESSING message, so the UI
		 * work happens on the handler's thread.
		 */
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				handler.sendMessage(msg);
			}
		};

		@Override
		public void run() {
			try {

				// Uses the first record's video ID, matching the path taken from the same record.
				// An empty list throws here and is reported as FAILURE.
				DownLoad dl = video.get(0);
				/** 调用FileDownloader的download方法开始下载 */
				loader = new FileDownloader(getApplicationContext(), path, saveDir, 3, filename, dl.getVideoID());
				// loader is stored before download starts, so exit and getView can reach it while
				// this call runs.
				loader.download(downloadProgressListener);

			} catch (Exception e) {
				// Any exception, including one thrown by the downloader, ends in a FAILURE
				// message.
				e.printStackTrace();
				/** 通知主线程下载失败 */
				handler.sendMessage(handler.obtainMessage(FAILURE));

			}
		}
	}

	/**
	 * Turns worker messages into the shared flags, then redraws the list.
	 */
	private final class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case PROCESSING:
					// After exit, the message only clears isLoading and does not redraw.
					if (!isExit) {
						isWait = false;
						isPause = false;
						isLoading = true;
						/** 更新进度 */
						progress = msg.getData().getInt("size");
						adapter.notifyDataSetChanged();
						break;
					} else {

						isLoading = false;
						break;

					}

				// Failure clears the waiting, loading and pause flags, so getView's isFlase branch
				// applies and records the failed status.
				case FAILURE:
					isWait = false;
					isFlase = true;
					isLoading = false;
					isPause = false;
					adapter.notifyDataSetChanged();
					ToastUtil.showShortToast(getApplicationContext(), "下载失败");
					start_loading.setText("下载");
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Reloads the records, and ignores clicks while the first one is downloading.
		video = new DownLoadDao(DownloadActivity.this).findAll();
		/** 正在下载点击无效 */
		if (!video.get(0).getVideoStatus().equals("正在下载")) {
			DownLoadDialog custom = new DownLoadDialog(DownloadActivity.this, new DownLoadDialog.DialogEventListener() {

				@Override
				public void getText(String content) {
					switch (content) {

						// On delete, the list and adapter are rebuilt from the database and the
						// storage figures refreshed. isDelete makes row 0 show its stored status.
						case "delete":
							isDelete = true;
							isPause = false;

							video = new DownLoadDao(DownloadActivity.this).findAll();
							adapter = new DownloadListAdapter(DownloadActivity.this, video);
							downLoadList.setAdapter(adapter);
							adapter.notifyDataSetChanged();

							memory();

							break;
						case "play":
							// position indexes the list as loaded when the row was clicked, or the
							// reloaded list if a delete came first.
							String status = video.get(position).getVideoStatus();
							if (status.equals("下载完成")) {
								// Only completed files that still exist under external storage are
								// played.
								if (fileIsExists(video.get(position).getSaveName())) {
									Intent it = new Intent(DownloadActivity.this, PlayActivity.class);
									it.putExtra("VideoType", "3");
									it.putExtra("VideoPath", video.get(position).getSaveName());
									it.putExtra("VideoID", video.get(position).getVideoID());
									startActivity(it);
								} else {
									ToastUtil.showShortToast(getApplicationContext(), "找不到指定视频");
								}
							} else if (status.equals("下载失败")) {
								ToastUtil.showShortToast(getApplicationContext(), "无法播放此视频");
							} else {
								ToastUtil.showShortToast(getApplicationContext(), "视频正在下载中");
							}

							break;

						default:
							break;
					}

				}
			}, video.get(position).getVideoName());
			custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
			custom.show();
		}
	}

	/**
	 * Joins the external storage root with the saved name; for example, root "/sdcard" and "a.mp4"
	 * give "/sdcard/a.mp4". Any exception counts as the file not existing.
	 */
	public boolean fileIsExists(String name) {
		try {
			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + name);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 销毁的时候保存当前状态
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs only when a download may be running or pending. It stops the download and stores
		// the first record as paused, unless that record already finished or failed, so the next
		// visit offers to resume.
		if (isLoading || isWait == true) {
			exit();
			video = new ArrayList<DownLoad>();
			video = new DownLoadDao(getApplicationContext()).findAll();
			if (video != null && !video.isEmpty()) {
				if (video.get(0).getVideoStatus().equals("下载完成") || video.get(0).getVideoStatus().equals("下载失败")) {
				} else {
					DownLoad dl = video.get(0);
					dl.setVideoStatus("已暂停");
					fileInfo.update(dl);
				}
			}
		}
	}

	/**
	 * 返回键
	 */
	public void back(View v) {
		// Finishing leads to onDestroy, which pauses any running download.
		finish();
	}

	/**
	 * Draws each record. Row 0 mirrors the activity's live flags, while other rows show their
	 * stored status.
	 */
	class DownloadListAdapter extends BaseAdapter {
		private List<DownLoad> videoInfos = new ArrayList<DownLoad>();
		private LayoutInflater mInflater;
		private Context mContext;
		private ImageLoader imageLoader;

		/**
		 * Keeps the given list object itself. The delete path builds a new adapter instead of
		 * changing this one.
		 */
		public DownloadListAdapter(Context context, List<DownLoad> videoInfos) {
			this.videoInfos = videoInfos;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			imageLoader = new ImageLoader(mContext.getApplicationContext());
		}

		public int getCount() {
			// A null list gives an empty view rather than an error.
			return videoInfos == null ? 0 : videoInfos.size();
		}

		public Object getItem(int position) {
			return videoInfos == null ? null : videoInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 刷新列表项的下载状态和进度
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			DownLoad dl;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.download_list_item, parent, false);

				// holder is a field, but each getView call sets it before use and only uses it
				// within that call.
				holder = new Holder();
				holder.VideoName = (TextView) convertView.findViewById(R.id.download_Name);
				holder.videoPhoto = (ImageView) convertView.findViewById(R.id.videoImg);
				holder.videoTip = (TextView) convertView.findViewById(R.id.download_Tip);
				holder.download_percent = (TextView) convertView.findViewById(R.id.download_percent);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.down_progressBar);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			dl = videoInfos.get(position);
			holder.VideoName.setText(dl.getVideoName());

			imageLoader.DisplayImage(dl.getVideoIMG(), holder.videoPhoto);

			// Two modes, chosen by the intent: "null" means the screen was opened only to browse.
			if (type.equals("null")) {
				if (position == 0) {

					// Flags are checked in the order wait, loading, pause, failure, delete, and
					// the first true one decides the row.
					if (isWait) {
						Log.i(TAG, "11");

						holder.progressBar.setVisibility(View.GONE);
						holder.download_percent.setVisibility(View.GONE);
						if (dl.getVideoStatus().equals("下载完成")) {
							holder.videoTip.setText("下载完成");
						} else if (dl.getVideoStatus().equals("正在下载")) {
							Log.i(TAG, "22");
							// Nothing is running when the screen is opened to browse, so a stored
							// downloading status is rewritten as paused.
							holder.videoTip.setText("已暂停");
							dl.setVideoStatus("已暂停");
							start_loading.setText("下载");
							fileInfo.update(dl);

						} else {
							Log.i(TAG, "33");
							holder.videoTip.setText(dl.getVideoStatus());
						}
					} else if (isLoading) {
						Log.i(TAG, "44");

						holder.progressBar.setVisibility(View.VISIBLE);
						holder.download_percent.setVisibility(View.VISIBLE);
						// Progress uses the same unit as loader.getFileSize(). For example, 2500
						// of 10000 gives num 0.25, and the row shows 25%.
						holder.progressBar.setMax(loader.getFileSize());
						holder.progressBar.setProgress(progress);

						num = (float) holder.progressBar.getProgress() / (float) holder.progressBar.getMax();
						result = (int) (num * 100);
						holder.download_percent.setText(result + "%");
						holder.videoTip.setText("正在下载");
						dl.setVideoStatus("正在下载");
						// The status is written to the database on every progress redraw.
						fileInfo.update(dl);

						// Completion is detected when the reported size equals the file size. exit
						// then sets isExit, so later progress messages are dropped.
						if (progress == loader.getFileSize()) {
							Log.i(TAG, "55");

							holder.progressBar.setVisibility(View.GONE);
							holder.download_percent.setVisibility(View.GONE);
							holder.videoTip.setText("下载完成");
							start_loading.setText("下载");
							dl.setVideoStatus("下载完成");
							fileInfo.update(dl);
							memory();

							exit();
						}
					} else if (isPause) {
						Log.i(TAG, "66");

						holder.download_percent.setVisibility(View.GONE);
						holder.videoTip.setText("已暂停");
						dl.setVideoStatus("已暂停");
						start_loading.setText("下载");
						fileInfo.update(dl);
					} else if (isFlase) {
						Log.i(TAG, "77");

						holder.progressBar.setVisibility(View.GONE);
						holder.download_percent.setVisibility(View.GONE);
						holder.videoTip.setText("下载失败");
						dl.setVideoStatus("下载失败");
						fileInfo.update(dl);

					} else if (isDelete) {
						holder.progressBar.setVisibility(View.GONE);
						holder.download_percent.setVisibility(View.GONE);
						holder.videoTip.setText(dl.getVideoStatus());

					}
				} else {
					// Other rows just show their stored status, with no progress bar.
					if (dl.getVideoStatus().equals("已暂停")) {
						Log.i(TAG, "88");
						holder.videoTip.setText("已暂停");
						dl.setVideoStatus("已暂停");
						fileInfo.update(dl);
					} else {
						Log.i(TAG, "99");
						holder.videoTip.setText(dl.getVideoStatus());
					}

					Log.i(TAG, "00");
					holder.progressBar.setVisibility(View.GONE);
					holder.download_percent.setVisibility(View.GONE);
				}
			} else {
				if (position == 0) {
					// Before the first progress message arrives, the waiting row already shows
					// downloading at 0%.
					if (dl.getVideoStatus().equals("等待下载") && isWait == true) {
						Log.i(TAG, "a11");

						holder.download_percent.setText("0%");
						holder.videoTip.setText("正在下载");
					} else if (isLoading) {
						Log.i(TAG, "a22");

						holder.progressBar.setVisibility(View.VISIBLE);
						holder.progressBar.setMax(loader.getFileSize());
						holder.progressBar.setProgress(progress);

						num = (float) holder.progressBar.getProgress() / (float) holder.progressBar.getMax();
						result = (int) (num * 100);
						holder.download_percent.setText(result + "%");
						// A ProgressBar caps progress at its max, so this range test means the
						// download is still running. Otherwise, the equality check below confirms
						// completion.
						if (holder.progressBar.getProgress() >= 0 && holder.progressBar.getProgress() < holder.progressBar.getMax()) {
							Log.i(TAG, "a33");
							holder.download_percent.setVisibility(View.VISIBLE);
							holder.videoTip.setText("正在下载");
							dl.setVideoStatus("正在下载");
							start_loading.setText("暂停");
							fileInfo.update(dl);
						} else if (progress == loader.getFileSize()) {
							Log.i(TAG, "a44");
							holder.videoTip.setText("下载完成");
							start_loading.setText("下载");
							dl.setVideoStatus("下载完成");
							fileInfo.update(dl);
							// Clearing isWait keeps the waiting branch from being chosen on later
							// redraws.
							isWait = false;

							memory();
							exit();
							holder.progressBar.setVisibility(View.GONE);
							holder.download_percent.setVisibility(View.GONE);
						}
					} else if (isPause) {
						Log.i(TAG, "a55");
						holder.download_percent.setVisibility(View.GONE);
						holder.videoTip.setText("已暂停");
						dl.setVideoStatus("已暂停");
						start_loading.setText("下载");
						fileInfo.update(dl);
					} else if (isFlase) {
						Log.i(TAG, "a66");
						holder.progressBar.setVisibility(View.GONE);
						holder.download_percent.setVisibility(View.GONE);
						holder.videoTip.setText("下载失败");
						dl.setVideoStatus("下载失败");
						fileInfo.update(dl);

					} else if (isDelete) {
						holder.progressBar.setVisibility(View.GONE);
						holder.download_percent.setVisibility(View.GONE);
						holder.videoTip.setText(dl.getVideoStatus());
					}
				} else {
					// Rows after the first show only their stored status.
					Log.i(TAG, "a77");
					holder.progressBar.setVisibility(View.GONE);
					holder.download_percent.setVisibility(View.GONE);
					holder.videoTip.setText(dl.getVideoStatus());
				}
			}

			return convertView;
		}

		private Holder holder;

		/**
		 * Caches the row's views on the recycled convertView, so findViewById runs only when a row
		 * is first inflated.
		 */
		public class Holder {
			public TextView VideoName;
			public ImageView videoPhoto;
			public TextView videoTip;
			public TextView download_percent;
			public ProgressBar progressBar;
		}
	}
}
