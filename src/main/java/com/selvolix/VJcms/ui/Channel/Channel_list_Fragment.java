/*
 * Builds the channel screen in two fetch steps. On view creation it resolves the server address,
 * then CategoryAsyncTask fetches the categories. If any arrive, they fill the top grid and
 * ChannelAsyncTask fetches the channels of the selected category. Tapping a category stores its
 * position in selected, recolours the grid and fetches that category again; tapping a channel
 * starts PlayActivity. The fields cates, channels and selected are shared by the tasks'
 * main-thread callbacks, the click handlers and both adapters, so each callback must set them
 * before an adapter reads them.
 */
package com.selvolix.VJcms.ui.Channel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

/**
 * Channel categories on top, the channels of the chosen category below; a channel opens the
 * live player.
 */
public class Channel_list_Fragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Root view from onCreateView; findview and the task callbacks reach the child views through
     * the fields set from it.
     */
    private View view;
    private App app;
    private String cateUrl = "channels/categorys.json?access_token=";
    /**
     * loadChannels completes this with the cached token and "&cid=" plus the selected category id.
     */
    private String listUrl = "channels/list.json?access_token=";
    private GridView cate_grid;
    private ListView channel_lv;
    private TextView nochannel_tv;
    /**
     * Null until a category response with at least one entry arrives. CateAdapter and loadChannels
     * both read it, so neither may run before that.
     */
    private List<Channel_category.Cates> cates;
    /**
     * Starts empty, so ChannelAdapter and onItemClick have a list before any response. Each
     * response replaces it whole.
     */
    private List<Channel_item.ItemList> channels = new ArrayList<Channel_item.ItemList>();
    private CateAdapter cateAdapter;
    /**
     * Index into cates of the highlighted category. It starts at 0, so the first load shows the
     * first category.
     */
    private int selected = 0;

    /**
     * ARGB colours for the selected and the unselected category names.
     */
    private int Blue = 0xFF00A1E9;
    private int Black = 0xFF666666;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.channel_list_fragment, container, false);
        // Must run before the task starts, since it prefixes cateUrl with the server address and
        // looks up the views the callbacks use.
        findview();
        new CategoryAsyncTask(getActivity()).execute(cateUrl);
        return view;
    }

    private void findview() {
        app = (App) getActivity().getApplication();
        // The fields outlive a recreated view, so only the first pass prefixes. With address A,
        // cateUrl becomes A plus the path, and later passes find that prefix and skip. listUrl has
        // no check of its own and relies on this one, because both are prefixed together.
        if (!cateUrl.startsWith(app.getIPAdress())) {// 视图重建时已拼接过
        cateUrl = app.getIPAdress() + cateUrl;
        listUrl = app.getIPAdress() + listUrl;
        }
        cate_grid = (GridView) view.findViewById(R.id.channel_cate_grid);
        channel_lv = (ListView) view.findViewById(R.id.channel_item_lv);
        nochannel_tv = (TextView) view.findViewById(R.id.nochannel_tv);
        cate_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is stored before notifying, so CateAdapter.getView recolours with
                // the new choice. The fetch then uses the same position.
                selected = position;
                cateAdapter.notifyDataSetChanged();
                loadChannels();
            }
        });
        // The fragment itself handles channel taps in onItemClick.
        channel_lv.setOnItemClickListener(this);
    }

    private void loadChannels() {
        // Reads the token from ACache on each call and adds the id of cates[selected]. For
        // example, category id 5 ends the URL with "&cid=5".
        new ChannelAsyncTask().execute(listUrl
                + ACache.get(getActivity()).getAsString("token") + "&cid="
                + cates.get(selected).getId());
    }

    /**
     * Fetches the categories off the main thread. Any exception becomes a null result, which
     * onPostExecute treats like an empty list.
     */
    class CategoryAsyncTask extends AsyncTask<String, Void, List<Channel_category.Cates>> {
        private Context mContext;

        public CategoryAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected List<Channel_category.Cates> doInBackground(String... params) {
            try {
                return new HttpUtil(mContext).getCategory(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Channel_category.Cates> result) {
            // This check keeps a late response from touching views or calling loadChannels after
            // the fragment has gone.
            if (getActivity() == null) return;// 已离开界面
            // A failed or empty result shows the no-channel text, starts no channel fetch and
            // leaves cates untouched.
            if (result != null && !result.isEmpty()) {
                cates = result;
                // The adapter is created only here, after cates is set, so getCount never sees a
                // null list.
                cateAdapter = new CateAdapter();
                cate_grid.setAdapter(cateAdapter);
                // Fetches the channels of the current selected position, which is 0 unless the
                // fields survived a recreated view.
                loadChannels();
            } else {
                nochannel_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the channels of one category: HttpRequestor downloads the JSON and HttpUtil parses
     * it. Any failure yields null.
     */
    class ChannelAsyncTask extends AsyncTask<String, Void, List<Channel_item.ItemList>> {

        @Override
        protected List<Channel_item.ItemList> doInBackground(String... params) {
            try {
                String json = new HttpRequestor().doGet(params[0]);
                return new HttpUtil().getChannelItems(json);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Channel_item.ItemList> result) {
            if (getActivity() == null) return;// 已离开界面
            // A failed fetch becomes an empty list, so the adapter and onItemClick never read a
            // null channels.
            channels = result != null ? result : new ArrayList<Channel_item.ItemList>();
            // Each response gets a new ChannelAdapter rather than a notify on the old one. The
            // adapter reads the channels field when it binds.
            channel_lv.setAdapter(new ChannelAdapter());
            // Visible only when the fetched list is empty, which includes a failed fetch.
            nochannel_tv.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tap position indexes channels directly, since ChannelAdapter serves that list in
        // order.
        Intent it = new Intent(getActivity(), PlayActivity.class);
        it.putExtra("VideoType", "0");
        it.putExtra("livingID", channels.get(position).getId());
        it.putExtra("livingName", channels.get(position).getName());
        startActivity(it);
    }

    /**
     * Lists the category names for the top grid and colours the one at selected.
     */
    private class CateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cates.size();
        }

        @Override
        public Object getItem(int position) {
            return cates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles the row view. Text and colour are set on every bind, so a reused row never
            // keeps another category's highlight.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.channel_cate_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.channel_cate_txt);
            name.setText(cates.get(position).getName());
            name.setTextColor(position == selected ? Blue : Black);
            return convertView;
        }
    }

    private class ChannelAdapter extends BaseAdapter {
        /**
         * One ImageLoader wrapper is made per adapter, and so per channel response.
         */
        private ImageLoader imageLoader = new ImageLoader(getActivity());

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // On first inflate, the holder stores the row's two child views so later binds skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.channel_list_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.channel_item_img);
                holder.name = (TextView) convertView.findViewById(R.id.channel_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(channels.get(position).getName());
            // Passes the icon URL and the row's ImageView to the image-loader wrapper.
            imageLoader.DisplayImage(channels.get(position).getIcon(), holder.icon);
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps only the icon and the name view
     * of a channel row.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
