/*
 * Shows a dialog with two choice rows. Tapping a row passes that row's text to the
 * ICustomDialogEventListener and closes the dialog. Only the two-argument constructor sets the
 * listener, so a dialog built with the one-argument constructor throws NullPointerException when
 * either row is tapped. Views are looked up in onCreate, so the click handlers exist only once the
 * dialog has been shown.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;

// 自定义Dialog，性别编辑
public class CustomDialog extends Dialog {
	private Context mContext;
	private RelativeLayout layout_man, layout_girl;
	private TextView man_tv,girl_tv;
	String content = "1111";
	private ICustomDialogEventListener mListener;

	public CustomDialog(Context context){
		super(context);
		mContext = context;
	}
	public CustomDialog(Context context, ICustomDialogEventListener eventListener){
		super(context);
		mContext = context;
		mListener = eventListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		layout_man = (RelativeLayout) findViewById(R.id.layout_man);
		layout_girl = (RelativeLayout) findViewById(R.id.layout_girl);
		man_tv = (TextView) findViewById(R.id.man_tv);
		girl_tv = (TextView) findViewById(R.id.girl_tv);
		layout_man.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 通过回调返回所选文字
				mListener.getText(man_tv.getText().toString()); 
				dismiss();
			}
		});
		layout_girl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.getText(girl_tv.getText().toString()); 
				dismiss();
			}
		});

	}

	// 回调事件监听接口
	public interface ICustomDialogEventListener {
		/**
		 * Receives the text displayed in the tapped row, read at the moment of the tap.
		 */
		public void getText(String txt);
	}
}
