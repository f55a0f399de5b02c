/*
 * Lets the user pick one of three download qualities for a course. onCreate collects the sd, hd
 * and fhd addresses from the supplied urls in that order and hides the row for each empty address.
 * If all three are empty, it shows a no-address tip and hides every row. Tapping a visible row
 * passes "sd", "hd" or "fhd" to the listener and closes the dialog.
 */
package com.selsatix.MediaPlayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.ui.Course.CourseUrl;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDialog extends Dialog implements android.view.View.OnClickListener{
    private Context mContext;
    private RelativeLayout layout_sd, layout_hd, layout_fhd;
    private TextView load_tip;
    private DownLoadDialogEventListener mListener;
    private CourseUrl.Urls urls;
    private List<String> array;
    public DownLoadDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * onCreate reads the urls passed in here, so this is the constructor that fills the rows.
     */
    public DownLoadDialog(Context context, DownLoadDialogEventListener listener, CourseUrl.Urls urls) {
        super(context);
        mContext = context;
        mListener =listener;
        this.urls = urls;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);

        layout_sd = (RelativeLayout)findViewById(R.id.layout_sd);
        layout_hd = (RelativeLayout)findViewById(R.id.layout_hd);
        layout_fhd = (RelativeLayout)findViewById(R.id.layout_fhd);

        load_tip = (TextView)findViewById(R.id.load_tip);

        layout_sd.setOnClickListener(this);
        layout_hd.setOnClickListener(this);
        layout_fhd.setOnClickListener(this);

        // Indices 0, 1 and 2 map to layout_sd, layout_hd and layout_fhd, the same order the checks
        // below rely on.
        array = new ArrayList<String>();
        array.add(urls.getSd());
        array.add(urls.getHd());
        array.add(urls.getFhd());

        //三个清晰度的下载地址都为空时，提示暂无下载地址
        if(array != null && (!TextUtils.isEmpty(array.get(0)) || !TextUtils.isEmpty(array.get(1)) || !TextUtils.isEmpty(array.get(2)))){
            // This branch means at least one address is present; for example, an empty sd with hd
            // and fhd set leaves only the hd and fhd rows visible.
            if(!(array.get(0) != null && array.get(0).length() > 0)){
                layout_sd.setVisibility(View.GONE);
            }
            if(!(array.get(1) != null && array.get(1).length() > 0)){
                layout_hd.setVisibility(View.GONE);
            }
            if(!(array.get(2) != null && array.get(2).length() > 0)){
                layout_fhd.setVisibility(View.GONE);
            }
        }else{
            load_tip.setText("暂无提供下载地址");
            layout_sd.setVisibility(View.GONE);
            layout_hd.setVisibility(View.GONE);
            layout_fhd.setVisibility(View.GONE);
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sd:
                // The listener is called without a null check, so it must be supplied through the
                // three-argument constructor before any row is tapped.
                mListener.getText("sd");
                dismiss();
                break;

            case R.id.layout_hd:
                mListener.getText("hd");
                dismiss();
                break;

            case R.id.layout_fhd:
                mListener.getText("fhd");
                dismiss();
                break;

            default:
                break;
        }
    }
    //定义 回调接口
    public interface DownLoadDialogEventListener{
        public void getText(String text);
    }
}
