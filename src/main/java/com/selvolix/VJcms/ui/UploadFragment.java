/*
 * Displays the local list of queued videos and uploads the first record over a raw TCP socket,
 * showing its progress in row 0. Pressing the start button or opening the fragment with a matching
 * argument first posts to an HTTP endpoint for a session id and a host:port string. A worker
 * thread then runs ClientConnect, which sends a connect packet, then an upload request, then the
 * file in chunks of up to 8192 bytes, each step starting from the server's reply. The socket,
 * progress and status flags are shared fields; worker threads set them and post() makes getView
 * read them on the handler's thread, writing each status change back through FileInfoDao.
 */
package com.selvolix.VJcms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.StringTokenTool;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.Mine.Activitylogin;
import com.selvolix.VJcms.ui.Mine.Errcode;
import com.selsatix.VJcms.UpLoad.App;
import com.selsatix.VJcms.UpLoad.EditDialog;
import com.selsatix.VJcms.UpLoad.FileInfoDao;
import com.selsatix.VJcms.UpLoad.VideoActivity;
import com.selsatix.VJcms.UpLoad.VideoData;
import com.selsatix.VJcms.UpLoad.VideoThumbnail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

public class UploadFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private View view;
	private TextView startUpalod;
	private ListView upload_list;
	private String TAG = "haha";
	private SharedPreferences mySharedPreferences;
	/**
	 * Relative endpoint; init prefixes it with the app's server address, and getSessionId appends
	 * the cached token.
	 */
	private String url = "videos/my/upload.json?access_token=";
	/**
	 * Host:port string from the session reply, split by Connection to open the socket.
	 */
	private String urlString;
	private App app;
	private Errcode emsg;
	private String str;
	private UploadListAdapter adapter = null;
	private VideoData videoData;
	/**
	 * When true, no session exists in this fragment yet, so row 0 is drawn as idle and the start
	 * button must fetch a session before connecting.
	 */
	private boolean first = false;
	/**
	 * Set by worker threads on any connect, protocol, file or read failure; getView then marks row
	 * 0 failed.
	 */
	private boolean FAIL_ERROR = false;
	/**
	 * Set when the server reports the file complete; getView clears it after marking row 0 done.
	 */
	private boolean COMPLE_CHUNK = false;
	private Intent it = null;
	/**
	 * False after the user pauses or a chunk write fails; the chunk loop and getView read it to
	 * tell a pause from a failure.
	 */
	private boolean chunking = true;
	private LinearLayout upload_layout;
	/**
	 * Session id from the HTTP reply, written into the connect packet low byte first.
	 */
	private int SessionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.upload_fragment, container, false);
		init();
		return view;
	}

	private void init() {
		mySharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		app = (App) getActivity().getApplication();
		// The field outlives the view, so the check stops a second onCreateView from adding the
		// prefix twice.
		if (!url.startsWith(app.getIPAdress())) {
			url = app.getIPAdress() + url;
		}
		upload_layout = (LinearLayout) view.findViewById(R.id.upload_layout);
		upload_list = (ListView) view.findViewById(R.id.upload_list);
		startUpalod = (TextView) view.findViewById(R.id.startUpalod);
		upload_list.setOnItemClickListener(this);
		startUpalod.setOnClickListener(this);
		upload_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (app.isLogin()) {
					it = new Intent(getActivity(), VideoActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.activity_open, 0);
				} else {
					dialog();
				}
			}
		});
		// A missing argument bundle or "upload" value throws and leaves first true, so nothing
		// starts; the value "3" leaves first false without starting; any other value fetches a
		// session at once.
		try {
			str = getArguments().getString("upload");
			if (str.equals("3")) {

			} else {
				first = false;
				getSessionId();
			}
		} catch (Exception e) {
			first = true;
		}
		videoData = new VideoData();
		videoData.videoInfos = new FileInfoDao(getActivity()).findAll();
		// With no stored records no adapter is set, and adapter stays null until a dialog callback
		// or onDestroy makes one.
		if (videoData.videoInfos == null || videoData.videoInfos.isEmpty()) {

		} else {
			adapter = new UploadListAdapter(getActivity(), videoData.videoInfos);
			upload_list.setAdapter(adapter);
		}
	}

	/**
	 * Only row 0 reflects the live upload; its display is chosen from the fragment's flags in a
	 * fixed order: first, then FAIL_ERROR, then COMPLE_CHUNK, then the progress value.
	 */
	class UploadListAdapter extends BaseAdapter {
		private ArrayList<VideoData.VideoInfo> videoInfos;
		private LayoutInflater mInflater;
		private FileInfoDao fileInfo = new FileInfoDao(getActivity());
		private Holder holder;

		public UploadListAdapter(Context context, ArrayList<VideoData.VideoInfo> videoInfos) {
			this.videoInfos = videoInfos;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.upload_list_item, parent, false);
				holder = new Holder();
				holder.VideoName = (TextView) convertView.findViewById(R.id.VideoName);
				holder.videoPhoto = (VideoThumbnail) convertView.findViewById(R.id.videoPhoto);
				holder.videoTip = (TextView) convertView.findViewById(R.id.videoTip);
				holder.videoComplet = (TextView) convertView.findViewById(R.id.videoComplet);
				holder.upload_seekbar = (SeekBar) convertView.findViewById(R.id.upload_seekbar);
				holder.upload_seekbar.setMax(100);
				holder.upload_seekbar.setEnabled(false);
				convertView.setTag(holder);
			}

			VideoData.VideoInfo item = videoInfos.get(position);
			Holder holder = (Holder) convertView.getTag();
			holder.VideoName.setText(item.getTitle());
			holder.videoPhoto.fetchImage(item.id);
			// Each branch below both changes the row and saves the new status, so the stored
			// status always follows what row 0 last showed.
			if (position == 0) {
				if (first) {
					// A stored in-progress status with no session in this fragment is stale, so it
					// is saved as paused.
					if (item.getStatus().equals("正在上传")) {
						holder.videoTip.setText("已暂停");
						item.setStatus("已暂停");
						fileInfo.update(item);

					} else {
						holder.videoTip.setText(item.getStatus());
					}
					holder.upload_seekbar.setVisibility(View.GONE);
					holder.videoComplet.setVisibility(View.GONE);
				} else {
					if (FAIL_ERROR) {
						holder.videoTip.setText("上传失败");
						item.setStatus("上传失败");
						fileInfo.update(item);
						holder.upload_seekbar.setVisibility(View.GONE);
						holder.videoComplet.setVisibility(View.GONE);
						startUpalod.setText("上传");
						app.setUpload(false);
						ToastUtil.showShortToast(getActivity(), "上传失败");
					} else {
						// One completion refresh clears the flag, so later refreshes fall through
						// to the progress branch.
						if (COMPLE_CHUNK) {
							holder.upload_seekbar.setVisibility(View.GONE);
							holder.videoComplet.setVisibility(View.GONE);
							holder.videoTip.setText("已完成");
							item.setStatus("已完成");
							fileInfo.update(item);
							COMPLE_CHUNK = false;
							startUpalod.setText("上传");
							app.setUpload(false);
						} else {
							// Completion is a fraction of the file size, so 0.42 shows "42%" and
							// seekbar progress 42.
							holder.videoComplet.setText((int) (Completion * 100) + "%");
							holder.upload_seekbar.setProgress((int) (Completion * 100));
							// Any progress from 0 to 99 counts as an upload in flight, so
							// app.setUpload(true) is called on every such refresh, even when
							// paused.
							if (holder.upload_seekbar.getProgress() >= 0 && holder.upload_seekbar.getProgress() < 100) {
								app.setUpload(true);

								if (chunking == false) {
									holder.videoTip.setText("已暂停");
									startUpalod.setText("上传");
									item.setStatus("已暂停");
									fileInfo.update(item);
									holder.upload_seekbar.setVisibility(View.GONE);
									holder.videoComplet.setVisibility(View.GONE);

								} else {
									holder.videoTip.setText("正在上传");
									// 设置分块上传按钮文字
									startUpalod.setText("暂停");
									item.setStatus("正在上传");
									fileInfo.update(item);
									holder.upload_seekbar.setVisibility(View.VISIBLE);
									holder.videoComplet.setVisibility(View.VISIBLE);
								}

							} else if (holder.upload_seekbar.getProgress() == 100) {
								holder.videoTip.setText("已完成");
								holder.videoComplet.setVisibility(View.GONE);
								holder.upload_seekbar.setVisibility(View.GONE);
								ToastUtil.showShortToast(getActivity(), "上传完毕");
								item.setStatus("已完成");
								fileInfo.update(item);
								app.setUpload(false);
								startUpalod.setText("上传");
							}

						}
					}

				}
			} else {
				holder.videoComplet.setVisibility(View.GONE);
				holder.upload_seekbar.setVisibility(View.GONE);
				holder.videoTip.setText(item.getStatus());
			}
			return convertView;
		}

		public class Holder {
			public TextView VideoName;
			public VideoThumbnail videoPhoto;
			public TextView videoTip;
			public TextView videoComplet;
			public SeekBar upload_seekbar;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		videoData = new VideoData();
		videoData.videoInfos = new FileInfoDao(getActivity()).findAll();
		// Clicks on any row are ignored while the first stored record is uploading, so no record
		// can be deleted mid-upload.
		if (videoData.videoInfos.get(0).getStatus().equals("正在上传")) {

		} else {
			EditDialog custom = new EditDialog(getActivity(), new EditDialog.DialogEventListener() {
				@Override
				public void getText(String msg) {
					switch (msg) {
					case "delete":
						// After a delete a new record may now be first, so first is set to draw it
						// idle instead of with the old upload's flags.
						first = true;
						videoData = new VideoData();
						videoData.videoInfos = new FileInfoDao(getActivity()).findAll();
						adapter = new UploadListAdapter(getActivity(), videoData.videoInfos);
						upload_list.setAdapter(adapter);
						ToastUtil.showShortToast(getActivity(), "删除成功");
						if (videoData.videoInfos == null || videoData.videoInfos.isEmpty()) {
							startUpalod.setText("上传");
							app.setUpload(false);
						} else {
							if (videoData.videoInfos.get(0).getStatus().equals("已完成") || videoData.videoInfos.get(0).getStatus().equals("上传失败")) {
								app.setUpload(false);
							}
						}
						break;
					case "deleteAll":
						videoData = new VideoData();
						videoData.videoInfos = new FileInfoDao(getActivity()).findAll();
						adapter = new UploadListAdapter(getActivity(), videoData.videoInfos);
						upload_list.setAdapter(adapter);
						ToastUtil.showShortToast(getActivity(), "删除成功");
						startUpalod.setText("上传");
						app.setUpload(false);
						break;
					}
				}
			}, videoData.videoInfos.get(position).getId());
			custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
			custom.show();
		}

	}

	// 分块上传按钮的点击
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.startUpalod:
			videoData = new VideoData();
			videoData.videoInfos = new FileInfoDao(getActivity()).findAll();
			if (videoData.videoInfos == null || videoData.videoInfos.isEmpty()) {
				ToastUtil.showShortToast(getActivity(), "请选择视频");
			} else {
				if (videoData.videoInfos.get(0).getStatus().equals("已完成")) {
					ToastUtil.showShortToast(getActivity(), "请选择视频");
				} else {
					if (videoData.videoInfos.get(0).getStatus().equals("上传失败") || videoData.videoInfos.get(0).getStatus().equals("已暂停")) {
						// Without a session the handler connects once the id arrives; otherwise
						// the saved SessionId and urlString are reused.
						if (first) {
							chunking = true;
							getSessionId();
							first = false;
							startUpalod.setText("暂停");
						} else {
							chunking = true;
							socketConnect();
							// socketConnect runs on another thread, so this reads FAIL_ERROR as
							// left by the previous attempt, not this one.
							if (FAIL_ERROR) {
								startUpalod.setText("上传");
							} else {
								startUpalod.setText("暂停");
							}
						}
					} else if (videoData.videoInfos.get(0).getStatus().equals("正在上传")) {
						startUpalod.setText("上传");
						// Clearing chunking before closing the socket makes the worker treat the
						// following read or write error as a pause.
						chunking = false;
						try {
							if (socket != null) {
								socket.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * The only live connection; each Connection call replaces it, and pause or destroy closes it
	 * to stop the worker.
	 */
	private Socket socket = null;
	/**
	 * Fraction of the file sent so far, written by FileChunk and read by getView.
	 */
	private float Completion;

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (socket != null) {
				socket.close();
				// Before the view goes away, a stored in-progress status is changed to paused so
				// the next list shows a resumable upload.
				if (videoData.videoInfos == null || videoData.videoInfos.isEmpty()) {

				} else {
					videoData.videoInfos = new FileInfoDao(getActivity()).findAll();
					VideoData.VideoInfo item = videoData.videoInfos.get(0);
					if (item.getStatus().equals("正在上传")) {
						item.setStatus("已暂停");
						new FileInfoDao(getActivity()).update(item);
					}
					videoData = new VideoData();
					videoData.videoInfos = new FileInfoDao(getActivity()).findAll();
					adapter = new UploadListAdapter(getActivity(), videoData.videoInfos);
					upload_list.setAdapter(adapter);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers the login screen when the user opens the video picker while logged out.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("请先登录");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getActivity(), Activitylogin.class);
				it.putExtra("type", "3");
				startActivity(it);
				dialog.dismiss();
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

	/**
	 * Bound to the looper of the thread that constructs the fragment; receives 1 when a session is
	 * granted and -1 on any session failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// emsg and urlString were set by the getSessionId thread before it sent this
				// message.
				SessionId = Integer.parseInt(emsg.getSessionId());
				socketConnect();
				break;
			case -1:
				FAIL_ERROR = true;
				// Assumes an adapter exists, which holds whenever a record was present to upload.
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getActivity(), "上传失败");
				startUpalod.setText("上传");
				break;
			}
		}
	};

	/**
	 * Blocks on the HTTP post on its own thread and reports only through handler messages, so the
	 * caller returns at once.
	 */
	private void getSessionId() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("userId", mySharedPreferences.getString("id", ""));
				try {
					HttpRequestor request = new HttpRequestor();
					String result = request.doPost(url + ACache.get(getActivity()).getAsString("token"), dataMap);
					Log.i(TAG, result);
					emsg = new Gson().fromJson(result, Errcode.class);
					String error = emsg.getErrcode();
					String errmsg = emsg.getErrmsg();
					urlString = emsg.getUrl();
					// Success needs both errmsg "ok" and errcode "0"; any other pair, or a parse
					// or network exception, sends -1.
					if (errmsg.equals("ok") && error.equals("0")) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.i(TAG, e.toString());
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Runs the whole socket exchange on a new thread, since the ClientConnect constructor blocks
	 * until the transfer ends.
	 */
	private void socketConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new ClientConnect(videoData.videoInfos.get(0).getFilePath(), Long.parseLong(videoData.videoInfos.get(0).getSize()), videoData.videoInfos.get(0)
						.getTitle());
			}
		}).start();
	}

	/**
	 * Each instance runs one exchange in nested calls: ReqConnect reads a reply that can call
	 * ReqUploadFile, whose reply can call FileChunk, so the constructor returns only when the file
	 * is sent or a step fails.
	 */
	private class ClientConnect {

		private String ip;
		private int port;
		private long fileSize;
		private String fileTitle;
		private String filePath;
		/**
		 * Two-digit uppercase hex codes compared with getHexString output; the RESULT_ values are
		 * matched in ConnectStatus or UploadStatus and the UPL_TYPE_ values in parsePackge, so
		 * shared values such as "02" do not collide within one switch.
		 */
		private final static String RESULT_OK = "01";

		private final static String RESULT_FAIL = "02";

		private final static String RESULT_REDIRECT_OFFSET = "03";

		private final static String RESULT_UNKNOW_ERROR = "04";

		private final static String RESULT_CRAETE_FILE_FAILED = "05";

		private final static String RESULT_NO_FREE_DISK_SPACE = "06";

		private final static String UPL_TYPE_ACKCONNECT = "02";

		private final static String UPL_TYPE_ACKUPLOADFILE = "06";

		private final static String RESULT_COMPELETED = "02";

		private final static String RESULT_INVALID_SESSION = "03";

		private final static String RESULT_INVALID_VERSION = "04";

		private final static String UPL_TYPE_ACKDIRLIST = "04";

		private final static String UPL_TYPE_ACKFILEOP = "0A";

		private final static String UPL_TYPE_REQFILEOP = "09";

		private final static String UPL_TYPE_NOTIFYFILECOMPELETED = "08";
		private byte[] fileData;
		private byte[] sendData = new byte[9];
		/**
		 * Shared write index into sendData and uploadFile; each packet builder resets it to 0
		 * after filling its array so the next builder starts at the front.
		 */
		private int i = 0;
		private byte[] uploadFile;
		private byte[] StartOffset;
		private int ACKTYPE = 0;
		/**
		 * Byte count of the last reply read, which parsePackge uses to find the connect result
		 * byte.
		 */
		private int size;

		public ClientConnect(String filePath, long size, String fileTitle) {
			this.filePath = filePath;
			this.fileSize = size;// 文件大小
			this.fileTitle = fileTitle;// 文件名称
			try {
				if (createConnection()) {// 连接服务器
					// Reads wait at most 10000 ms, after which getMessage's read throws and the
					// attempt is handled as an error.
					socket.setSoTimeout(10000);
					ReqConnect();// 发送请求连接包
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Returns false after flagging the failure and refreshing the list, so the constructor
		 * skips the handshake.
		 */
		private boolean createConnection() {
			boolean bok = true;
			try {
				Connection();
				Log.i(TAG, "连接服务器成功!");
				FAIL_ERROR = false;
			} catch (Exception ex) {
				Log.i(TAG, ex.toString());
				Log.i(TAG, "连接服务器失败!");
				FAIL_ERROR = true;
				post();
				return false;
			}
			return bok;
		}

		/**
		 * Host and port are the first two entries StringTokenTool returns for urlString; a bad
		 * port throws NumberFormatException, which is rethrown to createConnection.
		 */
		public void Connection() throws Exception {
			try {
				String[] a = new StringTokenTool().StringTool(urlString);
				ip = a[0];
				port = Integer.parseInt(a[1]);
				socket = new Socket(ip, port);
				Log.i(TAG, ip + "," + port);
			} catch (Exception e) {
				e.printStackTrace();
				if (socket != null) {
					socket.close();
				}
				throw e;
			}
		}

		/**
		 * Builds the 9-byte connect packet: five fixed bytes, then the session id low byte first,
		 * so id 258 gives 02 01 00 00.
		 */
		private void ReqConnect() {
			try {
				if (socket == null) {
					return;
				} else {
					sendData[i++] = (byte) (0);
					sendData[i++] = (byte) (5);
					sendData[i++] = (byte) (0);
					sendData[i++] = (byte) (1);
					sendData[i++] = (byte) (2);

					sendData[i++] = (byte) (SessionId >>> 0);
					sendData[i++] = (byte) (SessionId >>> 8);
					sendData[i++] = (byte) (SessionId >>> 16);
					sendData[i++] = (byte) (SessionId >>> 24);

					printHexString("连接:", sendData);
					i = 0;
					ACKTYPE = 0;
					DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
					dos.write(sendData);
				}
			} catch (IOException e) {
				Log.i(TAG, e.toString() + "1");
			}
			// Runs even if the write failed, so the read below decides the outcome.
			getMessage();
		}

		/**
		 * Packet layout: 2-byte big-endian length, fixed 0 and 5, 2-byte little-endian title
		 * length, the title bytes without the two leading bytes the encoder writes, the path
		 * length and path, the file size as 8 bytes low first, then 8 zero bytes.
		 */
		public void ReqUploadFile() {
			String str = "/";
			byte[] a = null;
			try {
				a = fileTitle.getBytes("unicode");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// packSize counts everything after the 4-byte lead; a 6-byte encoded title gives
			// 2+6+2+1+8+8-2 = 25 and a 29-byte array, exactly the bytes written below.
			int packSize = 2 + a.length + 2 + str.length() + 8 + 8 - 2;
			uploadFile = new byte[4 + packSize];

			uploadFile[i++] = (byte) ((packSize >> 8) & 0xff);
			uploadFile[i++] = (byte) ((packSize) & 0xff);
			uploadFile[i++] = (0);
			uploadFile[i++] = (5);
			uploadFile[i++] = (byte) ((a.length - 2) & 0xff);
			uploadFile[i++] = (byte) (((a.length - 2) >> 8) & 0xff);
			for (int k = 2; k < a.length; k++) {
				uploadFile[i++] = a[k];
			}
			uploadFile[i++] = (byte) ((str.length()) & 0xff);
			uploadFile[i++] = (byte) ((str.length() >> 8) & 0xff);
			byte[] b = str.getBytes();
			for (int k = b.length - 1; k >= 0; k--) {
				uploadFile[i++] = b[k];
			}
			uploadFile[i++] = (byte) ((fileSize) & 0xff);
			uploadFile[i++] = (byte) ((fileSize >> 8) & 0xff);
			uploadFile[i++] = (byte) ((fileSize >> 16) & 0xff);
			uploadFile[i++] = (byte) ((fileSize >> 24) & 0xff);

			uploadFile[i++] = (byte) ((fileSize >> 32) & 0xff);
			uploadFile[i++] = (byte) ((fileSize >> 40) & 0xff);
			uploadFile[i++] = (byte) ((fileSize >> 48) & 0xff);
			uploadFile[i++] = (byte) ((fileSize >> 56) & 0xff);
			uploadFile[i++] = (byte) (0);
			uploadFile[i++] = (byte) (0);
			uploadFile[i++] = (byte) (0);
			uploadFile[i++] = (byte) (0);
			uploadFile[i++] = (byte) (0);
			uploadFile[i++] = (byte) (0);
			uploadFile[i++] = (byte) (0);
			uploadFile[i++] = (byte) (0);

			printHexString("上传:", uploadFile);
			i = 0;
			// Records that the next reply answers the upload request.
			ACKTYPE = 1;
			try {
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				dos.write(uploadFile);
			} catch (IOException e) {
				e.printStackTrace();
				FAIL_ERROR = true;
				post();
			}
			getMessage();// 接受返回消息

		}

		/**
		 * Sends the file from offset to its end, each packet carrying the offset of its first
		 * byte, and updates Completion after every packet.
		 */
		public void FileChunk(long offset) {			
			File file = new File(filePath);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] body = new byte[8192];
				// Skips the bytes the server already has; with offset 20000 and full reads, two
				// 8192-byte reads leave 3616, read into a buffer of that size.
				if (offset > 0) {
					long freelength = offset;
					while (freelength > 8192) {
						long le = fis.read(body);
						freelength -= le;
					}
					byte[] free = new byte[(int) freelength];
					fis.read(free);
				}
				while (true) {
					int len = fis.read(body);
					if (len == -1) {
						break;
					} else {
						// Pausing closes the socket from the UI thread, so the loop stops before
						// sending the next chunk.
						if (socket.isClosed()) {
							break;
						}

						// 头部 4 + 偏移 8 + 长度 4 + 数据
						byte[] fileData = new byte[2 + 2 + 8 + 4 + len];

						// The length passed is offset, size field and data (8 + 4 + len), not the
						// 4-byte lead; a full 8192-byte chunk gives 8204, written as 20 0C.
						byte[] header = getheader(4 + len + 8, offset);

						System.arraycopy(header, 0, fileData, 0, header.length);

						// Chunk data length, written low byte first.
						byte[] size = new byte[4];
						int dsize = len;
						size[0] = (byte) (dsize & 0xff);
						size[1] = (byte) ((dsize >> 8) & 0xff);
						size[2] = (byte) ((dsize >> 16) & 0xff);
						size[3] = (byte) ((dsize >> 24) & 0xff);
						System.arraycopy(size, 0, fileData, header.length, size.length);

						System.arraycopy(body, 0, fileData, header.length + size.length, len);

						try {
							DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
							dos.write(fileData);
						} catch (IOException e) {
							Log.e(TAG, e.toString());
							// After a failed write the socket is closed, so the next iteration's
							// isClosed check ends the loop.
							socket.close();
							chunking = false;
							post();
						}
						// Progress advances even when the write above failed, so the bar shows the
						// bytes read.
						offset += len;						
						// 完成进度
						Completion = ((float) offset / (float) fileSize);
						post();					
					}
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				FAIL_ERROR = true;
				post();
			} catch (IOException e) {
				e.printStackTrace();
				FAIL_ERROR = true;
				post();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Returns 12 bytes: the length high byte first, fixed bytes 0 and 7, then the 64-bit
		 * offset low byte first; only the low 16 bits of packSize fit.
		 */
		public byte[] getheader(long packSize, long offset) {
			byte[] header = new byte[] { (byte) ((packSize >> 8) & 0xff), (byte) ((packSize) & 0xff), (0), (7), (byte) ((offset) & 0xff),
					(byte) ((offset >> 8) & 0xff), (byte) ((offset >> 16) & 0xff), (byte) ((offset >> 24) & 0xff), (byte) ((offset >> 32) & 0xff),
					(byte) ((offset >> 40) & 0xff), (byte) ((offset >> 48) & 0xff), (byte) ((offset >> 56) & 0xff) };
			return header;

		}

		/**
		 * Takes a single read of up to 1024 bytes as the whole reply; a read of -1 makes the array
		 * size negative and throws, which counts as an error below.
		 */
		private void getMessage() {
			if (socket == null) {
				return;
			}
			try {
				byte[] data = new byte[1024];
				InputStream in = socket.getInputStream();
				size = in.read(data, 0, data.length);
				byte[] getData = new byte[size];
				for (int i = 0; i < size; i++) {
					getData[i] = data[i];
				}
				printHexString("接收信息:", getData);
				// Parsing can go on to send the next packet and the file before returning, so the
				// stream is closed only after all later steps finish; closing a socket's input
				// stream closes the socket too.
				parsePackge(getData);
				in.close();
			} catch (Exception e) {
				Log.i(TAG, e.toString() + "...2");
				System.out.print("接收消息错误\n");
				try {
					socket.close();
				} catch (IOException e1) {
				}
				// 用户暂停时连接已关闭，不算失败
				if (chunking) {
					FAIL_ERROR = true;
				}
				post();
			}
		}

		/**
		 * Prints the bytes as space-separated two-digit hex for debugging.
		 */
		public void printHexString(String a, byte[] b) {
			String z;
			System.out.print(a);
			for (int i = 0; i < b.length; i++) {// 显示十六进制
				String hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				z = hex.toUpperCase();
				System.out.print(z + " ");
			}
			System.out.println("");
		}

		/**
		 * The reply type is byte 3; a connect result is read 4 bytes from the end of the read, an
		 * upload result from byte 4.
		 */
		private void parsePackge(byte[] bp) {
			String AckType = getHexString(bp, 3);
			String ConnectType = getHexString(bp, size - 4);
			String UploadType = getHexString(bp, 4);
			switch (AckType) {
			case UPL_TYPE_ACKCONNECT:
				ConnectStatus(ConnectType);
				break;
			case UPL_TYPE_ACKDIRLIST:
				break;
			case UPL_TYPE_ACKUPLOADFILE:
				Log.i(TAG, "我收到文件上传的回复了");
				StartOffset = new byte[8];
				// Copies the last 8 bytes in reverse, so byteTolong, which reads high byte first,
				// decodes them as a low-byte-first number.
				for (int i = 0; i < 8; i++) {
					StartOffset[i] = bp[bp.length - i - 1];
				}
				UploadStatus(UploadType);
				break;
			case UPL_TYPE_ACKFILEOP:
				break;
			default:
				break;
			}
		}

		private void UploadStatus(String type) {
			switch (type) {
			// A fresh upload starts at offset 0, a resumed one at the server's offset, and
			// completion needs no chunks.
			case RESULT_OK:
				Log.i(TAG, "请求成功，可以上传文件了");
				FileChunk(0);
				break;
			case RESULT_COMPELETED:
				Log.i(TAG, "完成");
				COMPLE_CHUNK = true;
				post();
				break;
			case RESULT_REDIRECT_OFFSET:
				Log.i(TAG, "发现断点");
				long offset = byteTolong(StartOffset);
				FileChunk(offset);
				break;
			case RESULT_UNKNOW_ERROR:
				Log.i(TAG, "未知错误");
				FAIL_ERROR = true;
				post();
				break;
			case RESULT_CRAETE_FILE_FAILED:
				Log.i(TAG, "文件创建失败");
				FAIL_ERROR = true;
				post();
				break;
			case RESULT_NO_FREE_DISK_SPACE:
				Log.i(TAG, "磁盘不足");
				FAIL_ERROR = true;
				post();
				break;
			default:
				break;
			}
		}

		/**
		 * Only RESULT_OK continues the exchange; failure codes flag the error and unknown codes
		 * stop silently.
		 */
		private void ConnectStatus(String type) {
			switch (type) {
			case RESULT_OK:
				Log.i(TAG, "可以继续发送");
				ReqUploadFile();
				break;
			case RESULT_FAIL:
				Log.i(TAG, "不可以继续发送");
				FAIL_ERROR = true;
				post();
				break;
			case RESULT_INVALID_SESSION:
				Log.i(TAG, "SESSION无效");
				FAIL_ERROR = true;
				post();
				break;
			case RESULT_INVALID_VERSION:
				Log.i(TAG, "VERSION无效");
				FAIL_ERROR = true;
				post();
				break;
			default:
				break;
			}
		}

		/**
		 * Formats the byte at index i as two uppercase hex digits, such as 0x0a as "0A", matching
		 * the constants.
		 */
		public String getHexString(byte[] b, int i) {
			String z;
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			z = hex.toUpperCase();
			return z;
		}
		
		/**
		 * Big-endian decode of the first 8 bytes; a reply ending in 00 10 00 00 00 00 00 00
		 * reverses to ... 10 00 and gives 4096.
		 */
		public long byteTolong(byte[] b) { 
            long res = 0;
		    for (int i = 0; i < 8; i ++) { 
	    	    res <<= 8; 
	    	    long temp = b[i] & 0xff;
	    	    res |= temp;
	    	} 
    	    return res;
    	}
	}

	/**
	 * Worker threads call this to redraw the list on the handler's thread, where getView applies
	 * the shared flags; it needs a non-null adapter.
	 */
	public void post() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}
}
