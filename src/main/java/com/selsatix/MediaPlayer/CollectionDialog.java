/*
 * A confirmation dialog that adds a video to the user's favourites on the server. Confirming
 * starts a worker thread that posts the video id, the user id and the URL-encoded title to the
 * collection endpoint, with the cached token appended. The thread reads the reply's errcode and
 * sends a message to a Handler, which shows a success or failure toast. The listener is told "1"
 * on confirm, and the dialog then closes. The close and cancel buttons only dismiss.
 */
package com.selsatix.MediaPlayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.ui.Mine.Errcode;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

public class CollectionDialog extends Dialog implements android.view.View.OnClickListener{
    private Context mContext;
    private ImageButton close_dialog;
    private Button confirm_btn,cancel_btn;
    private ICustomDialogEventListener mListener;//创建监听接口
    private String TAG = "haha";
    private String VideoID,VideoName,useID,token;
    private static final String CONFIRM = "1";
    /**
     * Relative path only: the full constructor puts the base url in front of it, and collection()
     * appends the token at request time, so the final address is base + path + token.
     */
    private String ColectionUrl = "users/favs/add.json?access_token=";
    public CollectionDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CollectionDialog(Context context, ICustomDialogEventListener listener,int theme, String id, String VideoName,String userID,String url) {
        super(context,theme);
        mContext = context;
        mListener =listener;
        this.VideoID = id;
        this.VideoName = VideoName;
        this.useID = userID;
        // Prefixing happens once per instance; with the single-argument constructor the path stays
        // relative.
        ColectionUrl = url + ColectionUrl;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_dialog);
        close_dialog = (ImageButton) findViewById(R.id.close_dialog);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);

        close_dialog.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        // The token is read when the dialog is created, not when confirm is pressed, so
        // collection() sends whatever value the cache held at onCreate.
        token=ACache.get(mContext).getAsString("token");
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;

            // No break here: after starting the request and notifying the listener, control falls
            // into the cancel case, which dismisses the dialog.
            case R.id.confirm_btn:
                collection();
                if (mListener != null) {
                    mListener.getText(CONFIRM);
                }
            case R.id.cancel_btn:
                dismiss();
                break;

            default:
                break;
        }
    }
  //添加收藏
    private void collection() {
        // The network call runs off the UI thread, and its result reaches the UI only through a
        // handler message.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                Map<String, Object> dataMap = new HashMap<String, Object>();//要传的全部参数
                dataMap.put("rtype","0");//固定的
                dataMap.put("rid",VideoID);//视频id
                dataMap.put("uid",useID);
                try {
                    dataMap.put("title",URLEncoder.encode(VideoName, "UTF-8"));//标题 用URL编码
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();

                }
                try {
                    HttpRequestor request = new HttpRequestor();
                    String result = request.doPost(ColectionUrl+token, dataMap);
                    Message message = new Message();
                    message.what = 1;
                    // Any errcode other than "0" counts as failure; a parse or network exception
                    // jumps to the catch below, which also sends -1.
                    if(!"0".equals(new Gson().fromJson(result, Errcode.class).getErrcode())){
                        message.what = -1;//服务器答错误（如已收藏、token过期）即收藏失败
                    }
                    handler.sendMessage(message);
                    Log.i(TAG, result);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = -1;
                    handler.sendMessage(message);
                    Log.i(TAG, e.toString());
                }
            }
        }).start();
    }
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the dialog, and the toasts run on that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "成功");
                    ToastUtil.showShortToast(mContext, "收藏成功");
                    break;

                case -1:
                    Log.i(TAG, "失败");
                    ToastUtil.showShortToast(mContext, "收藏失败");
                    break;
            }
        }
    };
    //定义 回调接口
    public interface ICustomDialogEventListener{
        /**
         * Called with "1" as soon as the request thread starts, before the server has replied, so
         * it does not signal success.
         */
        public void getText(String text);
    }
}
