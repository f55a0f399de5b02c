/*
 * Feedback screen that rejects blank text with a toast and otherwise shows a progress HUD. After a
 * fixed 1000 ms delay on the main thread, the HUD switches to success; this code does not send the
 * text anywhere.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.ToastUtil;
import com.thuongnh.zprogresshud.ZProgressHUD;

public class Feedback extends Activity{
	private Button finishi_feedback;
	private EditText feedback_et;
	private ZProgressHUD progressHUD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		finishi_feedback = (Button) findViewById(R.id.finishi_feedback);
		feedback_et = (EditText) findViewById(R.id.feedback_et);
		
		finishi_feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input is trimmed first, so text made only of whitespace counts as empty.
				if (feedback_et.getText().toString().trim().equals("")) {
					ToastUtil.showShortToast(Feedback.this, "内容不为空");
				} else {
					
					progressHUD = ZProgressHUD.getInstance(Feedback.this);
					progressHUD.setMessage("提交中");
					progressHUD.setSpinnerType(2);
			        progressHUD.show();
			        
			        // The Handler is created on the main thread, so the delayed dismissal runs
			        // there 1000 ms later.
			        new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							progressHUD.dismissWithSuccess("提交成功");
						}
					}, 1000);
				}
			}
		});
	}
	
	public void back(View v) {
		finish();
	}
	

}
