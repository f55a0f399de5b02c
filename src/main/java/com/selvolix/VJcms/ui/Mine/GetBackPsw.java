/*
 * Password-reset screen: the click handler reads the email, shows a HUD and starts GetPswAsyncTask
 * with the endpoint plus the URI-encoded address. The task fetches the JSON reply in the
 * background. On the main thread it parses the reply into Errcode and shows a toast for a network
 * failure, for success, or with the server's errmsg.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.ToastUtil;
import com.thuongnh.zprogresshud.ZProgressHUD;

public class GetBackPsw extends Activity implements View.OnClickListener{

	private RegisterEditText getpsw_email_et;
	private Button getpsw_bt;
	private String email;
	/**
	 * The server address is read once, when the activity is constructed; each request appends the
	 * email.
	 */
	private String url = com.selsatix.VJcms.UpLoad.App.instance().getIPAdress() + "users/forgotPasswords.json?access_token=YOUR_ACCESS_TOKEN&email=";
	private ZProgressHUD progressHUD;
	private String JsonResult;
	private String errcode;
	
    private String errmsg;
    private Errcode err;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpsw);
		getpsw_email_et = (RegisterEditText) findViewById(R.id.getpsw_email_et);
		getpsw_bt = (Button) findViewById(R.id.getpsw_bt);
		
		
		getpsw_bt.setOnClickListener(this);
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		email = getpsw_email_et.getText().toString().trim();
		if (email.equals("")) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入邮箱");
		} else {
			progressHUD = ZProgressHUD.getInstance(this);
			progressHUD.setMessage("提交中");
			progressHUD.setSpinnerType(2);
	        progressHUD.show();
	        
	        // Uri.encode escapes characters such as @ and + (as %40 and %2B), so the address
	        // survives as a query value.
	        new GetPswAsyncTask(GetBackPsw.this).execute(url + Uri.encode(email));
		}
	}
	
	class GetPswAsyncTask extends AsyncTask<String, Void, String> {
		private Context mContext;
		public GetPswAsyncTask(Context context) {
			this.mContext = context;
		}
		
		protected String doInBackground(String ...params) {
			
			String url = params[0];
			try {
				JsonResult = new HttpRequestor().doGet(url);
	
			  }catch(Exception e){
				  // the UI is updated in onPostExecute
				  JsonResult = null;
			  }
		return JsonResult;
		}

		protected void onPostExecute(String result) {
			// Parses the field JsonResult rather than the result parameter; both hold the same
			// value. Gson returns null for a null or empty reply, which the check below treats as
			// a network problem.
			err = new Gson().fromJson(JsonResult, Errcode.class);
			if (err == null) {
				progressHUD.dismiss();
				ToastUtil.showShortToast(mContext,"请检查网络状况" );
				return;
			}
	    	
	    	errmsg = err.getErrmsg();
	    	errcode = err.getErrcode();
	    	// Success needs both errmsg "ok" and errcode "0"; any other reply is shown as the
	    	// server's errmsg.
	    	if (errmsg.equals("ok") && errcode.equals("0")) {
	    		progressHUD.dismiss();
				
				ToastUtil.showShortToast(mContext, "提交成功，请前往邮箱激活");
			} else {
				progressHUD.dismiss();
				ToastUtil.showShortToast(mContext, errmsg);
			}
		}
}
}
