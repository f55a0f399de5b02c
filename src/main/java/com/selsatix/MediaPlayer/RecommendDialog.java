/*
 * Shows a fixed list of two recommended items in a ListView, plus a close image. Four parallel
 * arrays hold each item's image, title, description and click count at the same index. findView
 * packs these into maps, and a SimpleAdapter binds them to the recommend_item row layout. Closing
 * sends "CLOSE" to the listener, if one is set, and then dismisses.
 */
package com.selsatix.MediaPlayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.mycmsproject.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendDialog extends Dialog{
    private Context mContext;
    private ReDialogEventListener mListener;
    private ListView recommend_lists;

    private static final String TAG = "haha";

    private static final String CONTENT= "CLOSE";

    private  ImageView close_recommen_img;
    /**
     * titleStr, contentStr, img and numStr must each hold at least two entries, because the loop
     * in findView reads indices 0 and 1 from all of them.
     */
    private String[] titleStr = new String[]{"芈月传01", "女医明妃传01"};
    private String[] contentStr = new String[]{
            "战国时期，芈月是楚威王最宠爱的小公主，但在楚威王死后生活一落千丈，芈月和弟弟芈戎躲过了一次次灾难和危机。",
            "该剧讲述了明代著名女医谭允贤凭借对医学的痴迷和热爱，克服重重困难，开创并建立女医制度，最终成为一代女国医的经历。"};
    private int[] img = new int[]{R.drawable.a2, R.drawable.a2};
    private String[] numStr = new String[]{"点击量:9658", "点击量:9658123"};

    public RecommendDialog(Context context) {
        super(context);
        mContext = context;
    }

    public RecommendDialog(Context context, ReDialogEventListener reDialogEventListener, int theme) {
        super(context, theme);
        mContext = context;
        mListener = reDialogEventListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_dialog);
        // Views only exist after setContentView, so every lookup in findView has to run after it.
        findView();
    }

    private void findView() {
        close_recommen_img = (ImageView) this.findViewById(R.id.close_recommen_img);

        close_recommen_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (mListener != null) {
                  mListener.getText(CONTENT);
              }
              dismiss();
            }
        });

        recommend_lists = (ListView) this.findViewById(R.id.recommend_lists);

        ArrayList<HashMap<String, Object>> list= new ArrayList<HashMap<String, Object>>();
                // The fixed count of 2 matches the array lengths; each map holds one row's values
                // under the keys the adapter reads.
                for (int i = 0; i < 2; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("recommen_img", img[i]);
                    map.put("recommen_title", titleStr[i]);
                    map.put("recommen_content", contentStr[i]);
                    map.put("recommen_num", numStr[i]);
                    list.add(map);
                }


        // The from keys and to ids pair up by position: recommen_img goes into R.id.recommen_img,
        // the title into recommen_title, and so on. The int drawable ids are set as image
        // resources on the ImageView.
        SimpleAdapter adapter = new SimpleAdapter(mContext, list, R.layout.recommend_item,
                new String[] { "recommen_img", "recommen_title", "recommen_content", "recommen_num" },
                new int[] { R.id.recommen_img,R.id.recommen_title, R.id.recommen_content, R.id.recommen_num });
        recommend_lists.setAdapter(adapter);
    }


    //定义 回调接口
    public interface ReDialogEventListener{
        public void getText(String text);
    }

}
