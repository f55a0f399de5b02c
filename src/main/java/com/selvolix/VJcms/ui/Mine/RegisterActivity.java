/*
 * Registration screen that validates six text fields on the UI thread, then posts the form from a
 * worker thread and reports the result back through a Handler. A click on the register button runs
 * logic(), which checks the input in order, shows a progress HUD and calls resigt(). The worker
 * thread builds the form map and posts it through HttpRequestor. It parses the JSON reply into
 * ReErrmsg, stores the message in responMsg, and sends what=1 or -1 to handler, which closes the
 * HUD. The connection field is shared with back() and onKeyDown() so that leaving the screen can
 * call disConnection() on it.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.ToastUtil;
import com.thuongnh.zprogresshud.ZProgressHUD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private RegisterEditText re_user_et, re_phone_et, re_verification_code,
			re_psw_et, re_repsw_et, re_email_et;
	private Button re_bt, re_get_code;
	private String user, phone, verification, psw, repsw, email;
	/**
	 * Built once, when the activity is constructed, from the App instance's address plus the
	 * relative register path.
	 */
	private String url = com.selsatix.VJcms.UpLoad.App.instance().getIPAdress() + "users/register.json?access_token=YOUR_ACCESS_TOKEN";
	private HttpRequestor connection;
	private String result;
	/**
	 * Written by the worker thread and read by handler on a -1 message, which shows the server's
	 * message text in a toast.
	 */
	private String responMsg, responCode;
	private String TAG = "haha";
	private ZProgressHUD progressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		findview();
	}

	private void findview() {
		re_user_et = (RegisterEditText) findViewById(R.id.re_user_et);
		re_phone_et = (RegisterEditText) findViewById(R.id.re_phone_et);
		re_verification_code = (RegisterEditText) findViewById(R.id.re_verification_code);
		re_psw_et = (RegisterEditText) findViewById(R.id.re_psw_et);
		re_repsw_et = (RegisterEditText) findViewById(R.id.re_repsw_et);
		re_email_et = (RegisterEditText) findViewById(R.id.re_email_et);
		re_get_code = (Button) findViewById(R.id.re_get_code);
		re_bt = (Button) findViewById(R.id.re_bt);

		re_get_code.setOnClickListener(this);
		re_bt.setOnClickListener(this);
	}

	/**
	 * Only the register button's id leads to logic().
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_bt:
			logic();
			break;
		}
	}

	private void logic() {

		user = re_user_et.getText().toString().trim();
		email = re_email_et.getText().toString().trim();
		phone = re_phone_et.getText().toString().trim();
		verification = re_verification_code.getText().toString().trim();
		psw = re_psw_et.getText().toString().trim();
		repsw = re_repsw_et.getText().toString().trim();
		// Checks run in a fixed order: any empty field (after trimming) first, then phone length,
		// then password match, so only the first failing rule is reported. For example, all fields
		// filled with a 10-character phone stops at the phone toast, even if the passwords differ.
		if (user.equals("") || email.equals("") || phone.equals("")
				|| verification.equals("") || psw.equals("") || repsw.equals("")) {
			ToastUtil.showShortToast(getApplicationContext(), "信息填写不为空");
		} else {
			// Only the length is checked, so any 11 characters pass this step.
			if (phone.length() != 11) {
				ToastUtil.showShortToast(getApplicationContext(), "请输入正确的手机号");
			} else {
				if (psw.equals(repsw)) {
					// The HUD is shown before the thread starts. It is closed by handler or by the
					// worker's catch block.
					progressHUD = ZProgressHUD.getInstance(RegisterActivity.this);
					progressHUD.setMessage("注册中");
					progressHUD.setSpinnerType(2);
					progressHUD.show();

					resigt();
				} else {
					ToastUtil.showShortToast(getApplicationContext(), "请确认密码一致");
				}
			}
		}
	}

	private void resigt() {
		new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				try {
					// Only the user name is URL-encoded (UTF-8). It fills both name keys, while
					// the other values are put as typed.
					dataMap.put("userName",
							URLEncoder.encode(user, "utf-8"));
					dataMap.put("userLogonName",
							URLEncoder.encode(user, "utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				dataMap.put("email", email);
				dataMap.put("userPhone", phone);
				dataMap.put("userPasswd", psw);
				// Fixed values sent with every registration, alongside the user's fields.
				dataMap.put("action", "0");
				dataMap.put("roleId", "8");
				dataMap.put("domainId", "0");
				try {
					connection = new HttpRequestor();
					// 发送post请求
					result = connection.doPost(url, dataMap);
					Log.i(TAG, result);
					Gson gson = new Gson();
					// Any failure from here on lands in the catch block, including a network
					// error, a reply that is not JSON, or a null errmsg, because responMsg.equals
					// then throws.
					ReErrmsg re = gson.fromJson(result, ReErrmsg.class);
					responMsg = re.getErrmsg();
					responCode = re.getErrcode();
					// 成功时返回 ok，发送 1；其余错误码发送 -1
					if (responMsg.equals("ok")) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					else {
						Message message = new Message();
						message.what = -1;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					// On an exception the HUD is dismissed here and no message is sent to handler.
					Log.i(TAG, e.toString());
					ToastUtil.showShortToast(getApplicationContext(), "网络连接错误");
					progressHUD.dismiss();

				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				progressHUD.dismissWithSuccess("注册成功");
				break;
			case -1:
				progressHUD.dismiss();
				ToastUtil.showShortToast(getApplicationContext(), responMsg);
				break;
			}
		}
	};

	/**
	 * connection stays null until the first registration attempt. Once it is set, the request is
	 * disconnected before the screen closes.
	 */
	public void back(View v) {
		if (connection == null) {
			finish();
		} else {
			connection.disConnection();
			finish();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same close path as back(View), and all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (connection == null) {
				finish();
			} else {
				connection.disConnection();
				finish();
			}
			return false;

		} else
			return super.onKeyDown(keyCode, event);

	}
}
