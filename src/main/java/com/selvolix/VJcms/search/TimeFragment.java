/*
 * Shows the results of one keyword search, ordered by time, in a pull-to-refresh list. When its
 * view is created it builds the request URL from the app's server address and the cached token,
 * and takes the keyword from the "str" or "word" argument. Each refresh waits 1.5 s, then runs a
 * TimeAsyncTask that fetches and parses the JSON off the main thread. The task then shows either
 * the no-result text or a new TimeAdapter. It also hands over matching ID and name lists that item
 * clicks use to open PlayActivity.
 */
package com.selvolix.VJcms.search;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.DensityUtil;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class TimeFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
    private View view;
    private ListView time_list;
    private TimeAdapter adapter;
    private TextView noSearch_tv;
    private SwipeRefreshLayout time_swip;
    /**
     * Read from ACache under "token" in findview; if the cache has none, string concatenation puts
     * the text "null" into the URL.
     */
    private String ACCESS_TOKEN = null;
    /**
     * VideoID and VideoName are index-aligned with the adapter rows, and both are replaced
     * together with the adapter after each non-empty result.
     */
    private List<String> VideoID;
    private List<String> VideoName;
    private App app;
    /**
     * A relative path that findview prefixes once with the server address from App.
     */
    private String url = "search/videos.json?access_token=";
    /**
     * Holds the URL-encoded keyword after findview, ready to append to the query string.
     */
    private String word;
    private String TAG = "haha";
    private String test;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.time_fragment, container, false);
        findview();
        return view;
    }

    // 初始化控件
    private void findview() {
        app=(App) getActivity().getApplication();
        // The prefix check stops the address from being added twice if findview runs again on this
        // same instance.
        if (!url.startsWith(app.getIPAdress())) {
            url=app.getIPAdress()+url;
        }
        ACache mCache = ACache.get(getActivity());
        // 获得token
        ACCESS_TOKEN = mCache.getAsString("token");
        time_list=(ListView) view.findViewById(R.id.time_list);
        noSearch_tv=(TextView)view.findViewById(R.id.noSearch_tv);
        time_swip=(SwipeRefreshLayout) view.findViewById(R.id.time_swip);
        // 加载监听器　
        time_swip.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                 android.R.color.holo_orange_light,android.R.color.holo_red_light);
        time_swip.setOnRefreshListener(this);
         // 设置样式刷新显示的位置　
        time_swip.setProgressViewOffset(false, 0, DensityUtil.dip2px(getActivity(), 36.0F));
        // The spinner starts on for the first load, and onPostExecute turns it off.
        time_swip.setRefreshing(true);
        time_list.setOnItemClickListener(this);
        //判断传过来的值的是否为空值
        Bundle argumnets = getArguments();
        // Arguments must be set before the view is created. The keyword from the launching intent
        // comes as "str", and one typed in a search comes as "word".
        word = argumnets.getString("str");
        if (word == null) {
            word = argumnets.getString("word");
        }
        try {
            // For example, "a b&c" becomes "a+b%26c", so spaces and separators cannot break the
            // query string. Non-ASCII text becomes %XX escapes of its UTF-8 bytes.
            word= URLEncoder.encode(word,"utf-8");
            onRefresh();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
       
        
    }

    @Override
    public void onRefresh() {
        // Every refresh, including the first, creates a new task, since an AsyncTask instance can
        // be executed only once.
        time_swip.postDelayed(new Runnable() {
            @Override
            public void run() {
                TimeAsyncTask task = new TimeAsyncTask(view.getContext());
                // 视频搜索url，order=0 表示按时间排序
                String url_video = url + ACCESS_TOKEN + "&order=0&key=" + word;
                task.execute(url_video);
            }
            
        }, 1500);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes VideoID and VideoName, which match the adapter's rows because
        // onPostExecute swaps all three at once.
        Intent it = new Intent(getActivity(), PlayActivity.class);
        it.putExtra("VideoType", "1");
        it.putExtra("CourseID", VideoID.get(position));
        it.putExtra("courseName", VideoName.get(position));
        startActivity(it);
        
    }
    
    // 适配器 
    class TimeAdapter extends BaseAdapter{
        private ViewHolder mHolder;
        private Context mContext;
        private List<TimeBean.TimeVideos> mList;
        private List<String> imgUrl;
        private ImageLoader imageLoader;
        
        /**
         * timeList and mlist must have the same length and order; getView reads both at the same
         * position.
         */
        public TimeAdapter(Context context,  List<TimeBean.TimeVideos> timeList, List<String> mlist) {
            super();
            this.mContext = context;
            this.mList = timeList;
            this.imgUrl = mlist;
            this.imageLoader=new ImageLoader(mContext.getApplicationContext());
            
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.time_list_item, null);
                mHolder = new ViewHolder();
                mHolder.mImageView = (ImageView) convertView
                        .findViewById(R.id.search_time_img);
                mHolder.nTextView = (TextView) convertView.findViewById(R.id.time_title);
                mHolder.aTextView=(TextView) convertView.findViewById(R.id.time_addtime);
                mHolder.uTextView=(TextView) convertView.findViewById(R.id.time_uname);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            TimeBean.TimeVideos tVideos=mList.get(position);         
            mHolder.nTextView.setText(tVideos.getName());
            mHolder.aTextView.setText(tVideos.getAddtime());
            mHolder.uTextView.setText(tVideos.getUname());
            // The image URL for a row is looked up by the same position in imgUrl.
            imageLoader
            .DisplayImage(imgUrl.get(position),
                    mHolder.mImageView);
            
            return convertView;
     
        }
        private class ViewHolder {

            ImageView mImageView;
            TextView nTextView;
            TextView aTextView;
            TextView uTextView;
        }
    }
    
    /**
     * The task returns the image URL list; the parsed videos, IDs and names stay in task fields
     * until onPostExecute hands them over.
     */
    class TimeAsyncTask extends AsyncTask<String, Void, List<String>> {
        private List<TimeBean.TimeVideos> mlist;
        private List<String> VideoImg;
        // 本次结果的ID和名称，列表换上新适配器时才交给点击事件
        private List<String> VideoID;
        private List<String> VideoName;
        private Context mContext;
        public TimeAsyncTask(Context context) {
            mContext = context;
        }
        @Override
        protected List<String> doInBackground(String... params) {
            try {
                //用于存放返回的图片地址
                VideoImg=new ArrayList<String>();
                VideoID= new ArrayList<String>();
                VideoName= new ArrayList<String>();
                // 调用HttpRequestor中的方法设置http请求地址，并获取返回json数据
                String timeResult = new HttpRequestor().doGet(params[0]);
                // 创建HttpUtil类实例
                HttpUtil httpUtil = new HttpUtil();
                // 调用HttpUtil中的解析方法获取解析数据
                mlist = httpUtil.parseTimeJSON(timeResult);
                // Each parsed video adds one entry to each of the three lists, keeping them
                // aligned by index.
                for (int i = 0; i < mlist.size(); i++) {
                    VideoImg.add(mlist.get(i).getIcon());
                    VideoID.add(mlist.get(i).getId());
                    VideoName.add(mlist.get(i).getName());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // If the request or parse throws, this list holds only the rows added so far. If mlist
            // was never parsed it is empty, so onPostExecute never uses a null mlist.
            return VideoImg;
        }
        // 加载列表
        @Override
        protected void onPostExecute(List<String> VideoImg) {
            // On an empty result the no-result text is shown and any adapter from an earlier run
            // stays in place.
            if (VideoImg.size()==0) {
                noSearch_tv.setVisibility(ViewGroup.VISIBLE);
            }else{
                noSearch_tv.setVisibility(ViewGroup.GONE);
                // The click lists are swapped at the same moment as the adapter, so positions
                // always match the rows on screen.
                TimeFragment.this.VideoID=VideoID;
                TimeFragment.this.VideoName=VideoName;
                adapter=new TimeAdapter(mContext,mlist,VideoImg);
                time_list.setAdapter(adapter);                
            }
            // The spinner stops whether or not any results came back.
            time_swip.setRefreshing(false);
        }
    }
}
