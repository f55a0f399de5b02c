/*
 * Lets the user change their password: the save button checks that all three fields are filled,
 * that the digest of the old password matches the one stored in preferences, and that the two new
 * entries agree. modifyPsw then posts the change from a worker thread, and the main-thread handler
 * stores the new digest on success or shows a failure message. The token is read from ACache at
 * request time, and url gets the server address prefix once in init.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selsatix.VJcms.UpLoad.App;
import com.thuongnh.zprogresshud.ZProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

public class PswActivity extends Activity implements View.OnClickListener {
	private EditText old_psw_et, new_psw_et, re_psw_et;
	private Button savaPsw;
	private String old_psw, new_psw, userPasswd, re_psw, id,result,url ="users/passwd.json?access_token=";
	private SharedPreferences mySharedPreferences;
	private HttpRequestor connection;
	private App app;
	private String TAG="haha";
	ZProgressHUD progressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw);
		init();
	}

	private void init() {
		app = (App) getApplication();
		url=app.getIPAdress()+url;
		mySharedPreferences = this.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		old_psw_et = (EditText) findViewById(R.id.old_psw_et);
		new_psw_et = (EditText) findViewById(R.id.new_psw_et);
		re_psw_et = (EditText) findViewById(R.id.re_psw_et);
		savaPsw = (Button) findViewById(R.id.savaPsw);
		savaPsw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savaPsw:
			old_psw = old_psw_et.getText().toString().trim();
			new_psw = new_psw_et.getText().toString().trim();
			re_psw = re_psw_et.getText().toString().trim();
			// The stored value is a digest, so the typed old password is compared after passing
			// through the same Activitylogin.digest.
			userPasswd = mySharedPreferences.getString("userPasswd", "");
			id = mySharedPreferences.getString("id", "");

			// Fields are trimmed first, so input made only of spaces counts as empty.
			if (!old_psw.equals("") && !new_psw.equals("")
					&& !re_psw.equals("")) {
				if (Activitylogin.digest(old_psw).equals(userPasswd)) {
					if (new_psw.equals(re_psw)) {
						progressHUD = ZProgressHUD.getInstance(this);
						progressHUD.setMessage("修改中");
						progressHUD.setSpinnerType(2);
						progressHUD.show();
						modifyPsw();
					} else {
						ToastUtil.showShortToast(getApplicationContext(),
								"新密码不一致");
					}
				} else {
					ToastUtil.showShortToast(getApplicationContext(), "原密码错误");
				}
			} else {
				ToastUtil.showShortToast(getApplicationContext(), "密码不为空");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Sends the typed values in the form fields; success depends on the server's reply, not only
	 * on the request completing.
	 */
	private void modifyPsw() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				Map<String,Object> dataMap=new HashMap<String,Object>();
				dataMap.put("id", id);
				dataMap.put("oldPasswd", old_psw);
				dataMap.put("passwd", new_psw);
				dataMap.put("passwd2", re_psw);
				try {
					connection = new HttpRequestor();
					result=connection.doPost(url+ACache.get(PswActivity.this).getAsString("token"),dataMap);
					Log.i(TAG, result);
					Message message = new Message();
					// Only an errmsg of exactly "ok" counts as success; any other value, or an
					// exception while posting or parsing, gives -1.
					message.what = "ok".equals(new Gson().fromJson(result, Errcode.class).getErrmsg()) ? 1 : -1;
					handler.sendMessage(message);
				} catch (Exception e) {
					Log.i(TAG, e.toString());
					Message message = new Message();
					message.what = -1;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// Stores the new password's digest so the next change is checked against it.
				editor.putString("userPasswd", Activitylogin.digest(new_psw));
				editor.commit();
				progressHUD.dismiss();
				ToastUtil.showShortToast(getApplicationContext(), "修改成功");
				break;
			case -1:
				progressHUD.dismissWithFailure("修改失败");
				break;
			}
		}
	};

	/**
	 * On back, an open request is disconnected before the screen closes; if no request was made,
	 * the screen simply closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(connection==null){
				finish();
			}else{
				flag=false;
				connection.disConnection();
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	public void back(View v){
		finish();
	}
}
