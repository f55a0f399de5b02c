/*
 * Lets the user edit a profile and change its avatar. findView fills the form from the launching
 * Intent's extras and the "userInfo" preferences. The save button maps the sex label to a code,
 * and init posts the fields on a worker thread; handler then acts on the main thread, either
 * storing the values locally and finishing or showing a failure. The avatar path runs showDialog →
 * gallery or camera → onActivityResult → getPhoto (crop) → savePhoto, which writes one JPEG on
 * external storage that uploadImageRunnable sends as multipart. findView must run before
 * photoManager and before any save, because it binds every view and completes url.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.RoundImageView;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.VJcms.UpLoad.App;
import com.thuongnh.zprogresshud.ZProgressHUD;

import de.greenrobot.event.EventBus;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.afinal.simplecache.ACache;

public class EditActivity extends Activity{
	private LinearLayout layout_album;
	private LinearLayout layout_camera;
	private LinearLayout layout_cancel;
	private RoundImageView user_image;
	private Button saveBtn;
	private ImageLoader imageLoader;
	private RelativeLayout layout_photo,sex_layout;
	private TextView sex_tv;
	private EditText name_et,Email_et,phone_et,desc_et;
	private ZProgressHUD progressHUD;
	/**
	 * Relative endpoint: findView prefixes the server address and init appends the cached token,
	 * so it is only a full URL after findView has run.
	 */
	private String url = "users/edit.json?access_token=";
	/**
	 * Written by init's worker thread (and by EditAsyncTask) and read only on that same thread.
	 */
	private String result;
	private String TAG = "haha";
	/**
	 * Set to "0" or "1" by the save click; if the label matches neither, it keeps its previous
	 * value, which is null at first.
	 */
	private String userSex;
	private String userID;
	private App app;
	private SharedPreferences mySharedPreferences;
	private String ImgUrl;
	 /**
	  * Request codes that onActivityResult switches on; PHOTO_CLIP results come from the crop
	  * activity started in getPhoto.
	  */
	 private static final int PHOTO_REQUEST = 1;
	    private static final int CAMERA_REQUEST = 2;
	    private static final int PHOTO_CLIP = 3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		
		findView();
		photoManager();
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reverses the code-to-label mapping done in findView; any other text leaves
				// userSex as it was.
				switch (sex_tv.getText().toString().trim()) {
				case "男":
					userSex = "0";
					break;
				case "女":
					userSex = "1";
					break;
				default:
					break;
				}
				
				// The HUD is shown here and closed by handler once init's thread sends SUCCESS or
				// FAIL.
				progressHUD = ZProgressHUD.getInstance(EditActivity.this);
				progressHUD.setMessage("保存中");
				progressHUD.setSpinnerType(2);
		        progressHUD.show();
		        init();
			}
		});
		
		
	}
	 	/**
	 	 * Builds the form map and posts it off the main thread; the outcome reaches the UI only
	 	 * through handler messages, because views can't be touched from this thread.
	 	 */
	 	protected void init() {
	         
	         new Thread(new Runnable() {
	                          
			@Override
			public void run() {
				// Prepares a Looper for this worker thread but does not run it.
				Looper.prepare();
				 Map<String,Object> dataMap = new HashMap<String, Object>();
		         
		         dataMap.put("id", userID);
		         dataMap.put("sex", userSex);
		         // Text fields are URL-encoded as UTF-8 before going into the map; if encoding
		         // threw, the fields after the failing one would be left out.
		         try {
					dataMap.put("mobile", URLEncoder.encode(phone_et.getText().toString().trim(), "utf-8"));
					dataMap.put("userName", URLEncoder.encode(name_et.getText().toString().trim(), "utf-8"));
					dataMap.put("email", URLEncoder.encode(Email_et.getText().toString().trim(), "utf-8"));
					dataMap.put("desc", URLEncoder.encode(desc_et.getText().toString().trim(), "utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		         
		         try {
		        	 // Any exception from here on, including a reply that can't be parsed, is
		        	 // turned into a FAIL message by the catch.
		        	 result = new HttpRequestor().doPost(url + ACache.get(EditActivity.this).getAsString("token"), dataMap);
		        	 Log.i(TAG, result);
		        	Message message = new Message();
	        		// Success means the parsed errmsg equals "ok"; if Gson returns null, getErrmsg
	        		// throws and the catch sends FAIL.
	        		message.what = "ok".equals(new Gson().fromJson(result, Errcode.class).getErrmsg()) ? SUCCESS : FAIL;
	        		handler.sendMessage(message);
		         } catch (Exception e) {
	                 Message message = new Message();  
	                 message.what = FAIL;
	                 handler.sendMessage(message);
	                 Log.i(TAG,e.toString());
		         }
			}
		}).start();;
	    
		}
	    
	/**
	 * Binds views and prefills them; the Intent must carry a "userSex" extra, because a switch on
	 * a null String throws NullPointerException.
	 */
	private void findView() {
		
		app = (App) getApplication();
		// Prefixes the server address once; calling findView a second time would prefix it twice.
		url = app.getIPAdress() + url;
		
		mySharedPreferences = getSharedPreferences("userInfo", EditActivity.MODE_PRIVATE);
		
		
		imageLoader = new ImageLoader(this);
		layout_photo = (RelativeLayout) findViewById(R.id.layout_photo);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		name_et = (EditText) findViewById(R.id.name_et);
		Email_et = (EditText) findViewById(R.id.Email_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		desc_et = (EditText) findViewById(R.id.desc_et);
		user_image = (RoundImageView) findViewById(R.id.user_image);
		
		saveBtn = (Button) findViewById(R.id.savaData);
		Intent it = getIntent();
		// Shows code "0" or "1" as its label; any other code leaves the label set by the layout.
		switch (it.getStringExtra("userSex")) {
		case "0":
			sex_tv.setText("男");
			break;
		case "1":
			sex_tv.setText("女");
			break;
		default:
			break;
		}
		
		if (mySharedPreferences.getString("mobile", "")==null) {
			phone_et.setText("");
		}else {
			// Only the phone comes from local preferences, which handler updates after a
			// successful save; the other fields come from the Intent.
			phone_et.setText(mySharedPreferences.getString("mobile", ""));
		}
		name_et.setText(it.getStringExtra("userName"));
		Email_et.setText(it.getStringExtra("userEmail"));
		desc_et.setText(it.getStringExtra("userDesc"));
		userID = it.getStringExtra("userID");
		
		
		ImgUrl = it.getStringExtra("userImg");
		
		// Shows the current server avatar; ImgUrl is also what both upload failure paths restore.
		imageLoader.DisplayImage(ImgUrl, user_image);
	}
	
	private void photoManager() {
		layout_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		sex_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CustomDialog reports the chosen label through getText, which is written straight
				// into sex_tv; the save click later turns it into a code.
				CustomDialog custom=new CustomDialog(EditActivity.this,new CustomDialog.ICustomDialogEventListener() {
					@Override
					public void getText(String content) {
						sex_tv.setText(content);
					}
				});
				custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
				custom.show();
			}
		});
		
	}
	
	/**
	 * Bottom sheet offering gallery, camera or cancel; each choice dismisses the dialog after
	 * starting its activity.
	 */
	protected void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_dialog, null);

		// 创建对话框
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 设置window属性
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams attrParams = window.getAttributes();
		attrParams.x = 0;
		// 设置坐标
		attrParams.y = getWindowManager().getDefaultDisplay().getHeight();
		attrParams.width = WindowManager.LayoutParams.FILL_PARENT;
		attrParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Applies the position and full width set above to the dialog window.
		dialog.onWindowAttributesChanged(attrParams);

		// 触摸外面对话框消失
		dialog.setCanceledOnTouchOutside(true);

		// 显示对话框
		dialog.show();

		// The rows are looked up after show, once the inflated view belongs to the dialog.
		layout_album = (LinearLayout) dialog.findViewById(R.id.layout_album);
		layout_camera = (LinearLayout) dialog.findViewById(R.id.layout_camera);
		layout_cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);

		layout_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The picked image's URI comes back in onActivityResult under PHOTO_REQUEST.
                startActivityForResult(intent, PHOTO_REQUEST);
                dialog.dismiss();
			}
		});

		layout_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to this fixed JPEG path, so onActivityResult reads the file
                // back rather than using result data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "selvolix.jpg")));
                startActivityForResult(intent, CAMERA_REQUEST);
                dialog.dismiss();
			}
		});

		layout_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result feeds the next step: a picked or captured image goes to getPhoto for
        // cropping, and the crop result goes to savePhoto. A cancelled pick yields null data and
        // is dropped, and a camera result other than RESULT_OK is ignored.
        switch (requestCode) {
            case PHOTO_REQUEST:
                if (data != null) {
                    getPhoto(data.getData());
                }
                break;
            case CAMERA_REQUEST:
                switch (resultCode) {
                    case RESULT_OK:
                        // Same path passed as EXTRA_OUTPUT; the exists check covers the camera not
                        // having written it.
                        File file = new File(Environment.getExternalStorageDirectory() + "/selvolix.jpg");
                        if (file.exists()) {
                            getPhoto(Uri.fromFile(file));
                        }
                        break;
                    default:
                        break;
                }
                break;
            case PHOTO_CLIP:
                if (data != null) {
                    savePhoto(data);
                }
                break;
        }
    }
	
	private void getPhoto(Uri uri) {
        // Starts the system crop activity; "return-data" true makes it return the cropped bitmap
        // in the result extras under "data", which savePhoto reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        // With aspect 1:1, the crop is a square scaled to 150×150 pixels.
        intent.putExtra("outputX", 150);// 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CLIP);
    }
	
	/**
	 * Shows the cropped bitmap and overwrites the shared JPEG with it at quality 100. The upload
	 * thread starts only after close, so the file is complete when it is read.
	 */
	private void savePhoto(Intent it) {
        Bundle bundle = it.getExtras();
        if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable("data");//bundle.getParcelable("data")返回的是一个bitmap
            user_image.setImageBitmap(bitmap);
            
            try {
                FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/selvolix.jpg");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                new Thread(uploadImageRunnable).start();
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the view returns to the server avatar and a toast reports the
                // failure.
                imageLoader.DisplayImage(ImgUrl, user_image);
                ToastUtil.showShortToast(getApplicationContext(), "上传失败");
            }
            
        }

    }
	
	
	/**
	 * Sends the shared JPEG as one multipart/form-data part named "fuBrowser" with filename
	 * filedata.jpg; failures only restore the old avatar and show a toast.
	 */
	Runnable uploadImageRunnable = new Runnable() {
		private String urlPath = "http://203.0.113.10:8081/upload/xheditor";
		@Override
		public void run() {
			String end = "\r\n";
            String twoHyphens = "--";
            // A random UUID boundary is very unlikely to occur inside the JPEG bytes.
            String BOUNDARY = UUID.randomUUID().toString();
            try {
            	URL url = new URL(urlPath);
            	
            	HttpURLConnection con = (HttpURLConnection) url.openConnection();
            	con.setChunkedStreamingMode(50 * 1024);// 50K
                // 允许输入输出流
            	con.setDoOutput(true);
            	con.setDoInput(true);
            	con.setUseCaches(false);
            	
            	
                // 使用POST方法
            	con.setRequestMethod("POST");
            	con.setRequestProperty("Connection", "Keep-Alive");
            	con.setRequestProperty("Charset", "UTF-8");
            	con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                        + BOUNDARY);
            	
            	// This later call replaces the 50K chunk size with 10K; the timeout of 1000 * 1000
            	// ms is 1,000,000 ms, about 16.7 minutes.
            	con.setChunkedStreamingMode(10 * 1024);
                con.setConnectTimeout(1000 * 1000);
                con.connect();
                
                DataOutputStream filedata = new DataOutputStream(con.getOutputStream());
              // Body layout: "--" plus boundary, the part header, a blank line, the raw file
              // bytes, a line break, then "--" plus boundary plus "--" to close.
              filedata.writeBytes(twoHyphens + BOUNDARY + end);
              filedata.writeBytes("Content-Disposition: form-data; name=\"fuBrowser\";"
                      + "filename=\"" + "filedata.jpg" + "\"" + end);
              filedata.writeBytes(end);
              FileInputStream fStream = new FileInputStream(Environment.getExternalStorageDirectory()
              		+ "/selvolix.jpg");/*设定读入照片路径*/
              int bufferSize = 50 * 1024;
              int cout = 0;
              byte[] buffer = new byte[bufferSize];
              int length = -1;
              // Reads the file in 50 KB blocks and writes only length bytes each time, since the
              // last read is usually partial.
              while ((length = fStream.read(buffer)) != -1) {
                  filedata.write(buffer, 0, length);
                  cout += buffer.length;
              }

              filedata.writeBytes(end);
              filedata.writeBytes(twoHyphens + BOUNDARY + twoHyphens
                      + end);
              
              /* close streams */
              fStream.close();
              filedata.flush();
              filedata.close();

			} catch (Exception e) {
				e.printStackTrace();
				// Switches to the UI thread to restore the old avatar and show a toast, because
				// this code runs on a worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageLoader.DisplayImage(ImgUrl, user_image);
						ToastUtil.showShortToast(getApplicationContext(), "上传失败");
					}
				});
			}
		}
		};
			    

	public void back(View v){
		// Closes the screen without saving.
		finish();
	}
	
	/**
	 * Posts the fields unencoded and without the description to the URL in params[0], then
	 * dismisses the HUD and closes the screen whatever the outcome.
	 */
	class EditAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			
			try {
				
				Map<String,Object> dataMap = new HashMap<String, Object>();
				dataMap.put("id", userID);
				dataMap.put("userName", name_et.getText().toString().trim());
				dataMap.put("sex", userSex);
				dataMap.put("email", Email_et.getText().toString().trim());
				dataMap.put("mobile", phone_et.getText().toString().trim());
				result = new HttpRequestor().doPost(params[0], dataMap);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After an exception, returns whatever result held before.
			return result;
		}


		@Override
		protected void onPostExecute(String result) {
			progressHUD.dismiss();
			finish();
		}
		
	}
	
	/**
	 * Message codes that init's thread sends to handler.
	 */
	private static final int SUCCESS = 1;
	private static final int FAIL = -1;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. On SUCCESS it
	 * stores the form values in "userInfo" (the source of the phone prefill in findView), posts
	 * the string "2" on EventBus, and closes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case FAIL:
				progressHUD.dismissWithFailure("保存失败");
				break;

			case SUCCESS:
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("userName", name_et.getText().toString().trim());
				editor.putString("sex", userSex);
				editor.putString("mobile", phone_et.getText().toString().trim());
				editor.putString("email", Email_et.getText().toString().trim());
				editor.putString("desc", desc_et.getText().toString().trim());
				// commit writes synchronously, so the values are stored before finish.
				editor.commit();
				
				EventBus.getDefault().post("2");
				progressHUD.dismiss();
				finish();
				break;

			default:
				break;
			}
		};
	};
	
}
