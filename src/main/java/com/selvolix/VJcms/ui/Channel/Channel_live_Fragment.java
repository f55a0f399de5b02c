/*
 * Shows a list of live-programme previews fetched from the server and lets the user open a
 * programme that is on air. When the view is created, the request URL gets the server address as a
 * prefix and a PreviewsAsyncTask loads the previews off the main thread. Each preview is turned
 * into a row map for a SimpleAdapter. The raw preview list is handed back to the fragment so that
 * a tapped row index finds the matching preview. Pull-to-refresh starts the same task again.
 */
package com.selvolix.VJcms.ui.Channel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Channel_live_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    private View view;
    /**
     * Set only by PreviewsAsyncTask.onPostExecute; its order matches the adapter rows, so a list
     * position indexes it directly.
     */
    private List<ChannelPreviews.ChannelsPreviews> previews;
    private String url = "channels/previews.json?access_token=";// 定义发送的地址
    private ListView previews_lv;
    private App app;
    /**
     * Status codes compared against getStatus(); they are Strings so they can serve as switch case
     * labels.
     */
    public static final String living = "1";
    public static final String waiting = "0";
    public static final String ending = "2";

    private TextView previews_status, nolive_tv;
    private SwipeRefreshLayout channel_live_swip;

    public static final String TAG = "haha";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.channel_live_fragment, container,
                false);
        findview();
        new PreviewsAsyncTask(getActivity()).execute(url);
        return view;
    }

    private void findview() {
        app = (App) getActivity().getApplication();
        // The url field outlives the view, so without this check every rebuild of the view would
        // add the server address in front again.
        if (!url.startsWith(app.getIPAdress())) this.url = app.getIPAdress() + url;// 视图重建时已拼接过
        previews_lv = (ListView) view.findViewById(R.id.previews_lv);
        nolive_tv = (TextView) view.findViewById(R.id.nolive_tv);
        previews_status = (TextView) view.findViewById(R.id.previews_status);
        // The fragment listens both for row taps and for pull-to-refresh.
        channel_live_swip = (SwipeRefreshLayout) view
                .findViewById(R.id.channel_live_swip);
        previews_lv.setOnItemClickListener(this);
        channel_live_swip.setOnRefreshListener(this);
        channel_live_swip.setColorSchemeResources(
                android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Fetches and converts previews in doInBackground, then builds the list adapter on the UI
     * thread in onPostExecute.
     */
    class PreviewsAsyncTask extends
            AsyncTask<String, Void, List<HashMap<String, Object>>> {
        private Context mContext;
        private List<HashMap<String, Object>> data;
        private List<ChannelPreviews.ChannelsPreviews> previews;// 后台填充,完成后再交给界面

        public PreviewsAsyncTask(Context context) {
            mContext = context;
        }

        protected List<HashMap<String, Object>> doInBackground(
                String... params) {
            try {
                // If this call throws, data is still null and onPostExecute shows the empty-state
                // text.
                previews = new HttpUtil(mContext).getListPreviews(params[0]);
                data = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < previews.size(); i++) {

                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("startTime", previews.get(i).getStartTime());
                    item.put("name", previews.get(i).getName());
                    item.put("channelName", previews.get(i).getChannelName());
                    // The raw status is stored first and then replaced by a display label for the
                    // three known codes, so an unknown code is shown as it is; for example "1"
                    // becomes the on-air label.
                    item.put("status", previews.get(i).getStatus());
                    switch (previews.get(i).getStatus()) {
                    case waiting:
                        item.put("status", "未开始");
                        break;
                    case ending:
                        item.put("status", "已结束");
                        break;
                    case living:
                        item.put("status", "正在直播");
                        break;

                    }
                    data.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        protected void onPostExecute(List<HashMap<String, Object>> data) {
            if (getActivity() == null) return;// 已离开界面
            // Passing the task's list to the fragment keeps onItemClick in step with the rows
            // built from that same list, index for index.
            Channel_live_Fragment.this.previews = previews;
            if (data != null && !data.isEmpty()) {
                // Keys and view ids pair up by position: startTime goes to startTime_txt, and so
                // on down to status in previews_status.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
                        R.layout.preview_item, new String[] { "startTime",
                                "name", "channelName", "status" }, new int[] {
                                R.id.startTime_txt, R.id.name_txt,
                                R.id.channelName_txt, R.id.previews_status });
                previews_lv.setAdapter(adapter);
                nolive_tv.setVisibility(View.GONE);
            } else {
                // Clearing the adapter removes rows left from an earlier load before the
                // empty-state text is shown.
                previews_lv.setAdapter(null);
                nolive_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // Only a programme that is on air opens the player; waiting and ended programmes only show
        // a short toast.
        switch (previews.get(position).getStatus()) {
        case waiting:
            ToastUtil.showShortToast(getActivity(), "节目未开始");
            break;
        case living:
            Intent it = new Intent(getActivity(), PlayActivity.class);
            // The player gets video type "0" together with the channel id and name of the tapped
            // preview.
            it.putExtra("VideoType", "0");
            it.putExtra("livingID", previews.get(position).getChannelId());
            it.putExtra("livingName", previews.get(position).getChannelName());
            startActivity(it);
            break;
        case ending:
            ToastUtil.showShortToast(getActivity(), "节目已结束");
            break;
        }
    }

    @Override
    public void onRefresh() {
        // After a 1000 ms delay a new load starts, and the spinner is hidden at once instead of
        // waiting for that load to finish.
        channel_live_swip.postDelayed(new Runnable() {

            @Override
            public void run() {
                new PreviewsAsyncTask(getActivity()).execute(url);
                channel_live_swip.setRefreshing(false);
            }
        }, 1000);
    }
}
