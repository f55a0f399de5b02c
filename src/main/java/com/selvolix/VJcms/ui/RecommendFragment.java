/*
 * Builds the home screen of the app: a swipe-to-refresh page with an image carousel, a paged
 * four-column menu grid, a news block and a short-video course block. findview binds the views,
 * fills the news and course blocks from the ACache copy if one exists, then starts a refresh.
 * onRefresh runs three AsyncTasks and one plain thread that fetch JSON from the server address
 * held by App. Each task fills its own lists off the main thread and copies them into the fragment
 * fields only in onPostExecute. Click handlers later read those fields by index to choose which
 * activity to open and which extras to pass.
 */
package com.selvolix.VJcms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.CycviewPager.ADInfo;
import com.selvolix.VJcms.CycviewPager.BasicInfo;
import com.selvolix.VJcms.CycviewPager.CycleViewPager;
import com.selvolix.VJcms.CycviewPager.ViewFactory;
import com.selvolix.VJcms.search.Search;
import com.selvolix.VJcms.tool.DensityUtil;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.Channel.LivingActivity;
import com.selvolix.VJcms.ui.Course.Course;
import com.selvolix.VJcms.ui.Course.VkoBean;
import com.selvolix.VJcms.ui.Ecourse.Ecourse;
import com.selvolix.VJcms.ui.Mine.HistoryActivity;
import com.selvolix.VJcms.ui.NavigaViewPager.MyViewPagerAdapter;
import com.selvolix.VJcms.ui.NavigaViewPager.Navigate;
import com.selvolix.VJcms.ui.NavigaViewPager.NavigationAdapter;
import com.selvolix.VJcms.ui.News.CustomKvs;
import com.selvolix.VJcms.ui.News.NewsActivity;
import com.selvolix.VJcms.ui.News.NewsList;
import com.selvolix.VJcms.ui.News.PicNewsInfo;
import com.selvolix.VJcms.ui.News.StationaryGridview;
import com.selvolix.VJcms.ui.News.TextNewsInfo;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.Download.DownloadActivity;
import com.selsatix.VJcms.UpLoad.App;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class RecommendFragment extends Fragment implements View.OnClickListener,
View.OnTouchListener,SwipeRefreshLayout.OnRefreshListener{
	public static final String TAG="haha";
	/**
	 * Public static and never read or written anywhere in this class; requests here take their
	 * token from the ACache "token" entry instead.
	 */
	public static String ACCESS_TOKEN=null;
	private SwipeRefreshLayout myRefreshListView;
	private View view;
	private TextView first_tv;
	private TextView sec_tv;
	/**
	 * Carousel pages, rebuilt in initialize as one copy of the last image, then every image in
	 * order, then one copy of the first image.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos;
  	
	//首页轮播图
	private CycleViewPager cycleViewPager;//轮播图显示
  	/**
  	 * Written by ImageAsyn on its background thread; the parallel kvs lists below are only
  	 * replaced on the main thread.
  	 */
  	private List<BasicInfo.Basic> basic;
  	private List<String> imgurl;
  	private List<String> kvsName;
  	private List<String> kvsId;
  	/**
  	 * kvsName, kvsId and kvsType share one index with imgurl, one entry per carousel item; the
  	 * click listener reads all of them at the same index.
  	 */
  	private List<String> kvsType;
  	
  	//首页NavigationViewPager
	/** Viewpager 自定义导航栏 */
	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	private List<Navigate.Naviga> navigation;
	private ArrayList<GridView> array;
	/**
	 * Kept as a float so that navigation.size() / Navigation_PAGE_SIZE divides as a float and
	 * Math.ceil can round a partial page up.
	 */
	private static final float Navigation_PAGE_SIZE = 4;
	/**
	 * These four paths are relative until findview puts the server address from App in front of
	 * them; the token is added at request time.
	 */
	private String url = "basic/menus.json?access_token=";
	//首页轮播图资讯访问地址
	private String basicUrl = "basic/kvs.json?access_token=";
	//首页新闻访问路径串
	private String newsListUrl="news/list.json?&access_token=";
	//首页微课访问地址串
	private String vkoUrl="videos/vko.json?access_token=";
	
	//首页新闻列表数据源
	private List<NewsList.NewsData> newslist;
	/**
	 * textnews, textNewID, textType and textVideoUrl run in parallel, holding only news items that
	 * have a non-empty icon, so index i names the same item in each list.
	 */
	private List<String> textnews;
	private List<String> textNewID;
	private List<String> textType;
	private List<String> textVideoUrl;
	/** 首页最新微课列表数据源 */
	private List<VkoBean.VkoList> vkoBean;
	
	/**
	 * courseTxt and courseId hold at most the first four courses and share one index with the
	 * course grid positions.
	 */
	private List<String> courseTxt;
	private List<String> courseId;
	
	/**
	 * Screen width in pixels from the default display; both adapters size their images from it.
	 */
	private int width;
	private StationaryGridview gridview;
	private StationaryGridview newsGrids;
	private StationaryGridview courseGrids;
	private RelativeLayout rela_news;
	private RelativeLayout rela_course;
	
  	private EditText index_search_edit;//首页搜索框
  	private ImageButton index_camer_button;//历史记录入口
  	private ImageButton download_button;   //下载管理
  	
  	/**
  	 * Created as a field, so it posts to the looper of the thread that constructed the fragment;
  	 * showNavigation uses it to get back from its worker thread.
  	 */
  	private Handler handle=new Handler();
  	
  	/**
  	 * ARGB colours for the search box: GRAY when idle, GRAY_PRESS while a finger is down.
  	 */
  	private final int GRAY = 0xffededed;  
    private final int GRAY_PRESS = 0xffd3d3d3;  
	
	//定义全局缓存
	ACache mCache;
	/**
	 * The "userInfo" preferences; only the "id" entry is read, and only as the userID extra for
	 * signed-in course playback.
	 */
	private SharedPreferences mySharedPreferences;
	private Intent it=null;
	private Intent intent=null;
	private App app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is stored in a field because findview and ReadCache look up every child
		// through it.
		view = inflater.inflate(R.layout.recommend_fragment, container, false);
		findview();
		return view;
	}
	
	private void findview(){
		mySharedPreferences = getActivity().getSharedPreferences("userInfo",
	            Context.MODE_PRIVATE);
		app=(App) getActivity().getApplication();
		
		
		// The fragment instance and its URL fields can outlive its view, so onCreateView may run
		// again on strings that already carry the address; this check keeps the address from being
		// added twice.
		if(!url.startsWith(app.getIPAdress())){//视图重建时地址已拼接过
  		url=app.getIPAdress()+url;
  		basicUrl=app.getIPAdress()+basicUrl;
  		newsListUrl=app.getIPAdress()+newsListUrl;
  		vkoUrl=app.getIPAdress()+vkoUrl;
		}
  		
  		// Must be assigned before ReadCache and onRefresh, which both read from it.
  		mCache=ACache.get(getActivity());
  		
  		WindowManager wm =getActivity().getWindowManager();    
  		width=wm.getDefaultDisplay().getWidth();
		//首页新闻咨询配置        
		myRefreshListView= (SwipeRefreshLayout)view.findViewById(R.id.swipe_recom_layout);  
		myRefreshListView.setOnRefreshListener(this);
		myRefreshListView.setColorSchemeResources(android.R.color.holo_green_dark,  
		        android.R.color.holo_green_light,     
		       android.R.color.holo_orange_light,  
		        android.R.color.holo_red_light);  
		// Must run before the listener calls below, because ReadCache is where first_tv, sec_tv,
		// newsGrids and courseGrids are looked up; it also shows cached news and courses before
		// the network answers.
		ReadCache();
		myRefreshListView.setProgressViewOffset(false, 0,DensityUtil.dip2px(getActivity(), 24));  
		// The spinner is switched on by hand because calling onRefresh directly does not start it;
		// NewsImgAsyn is the task that turns it off again.
		myRefreshListView.setRefreshing(true);  
		onRefresh();
		
		
		index_search_edit = (EditText)view.findViewById(R.id.index_search_edit);
		index_camer_button =(ImageButton)view.findViewById(R.id.index_camer_button);
		download_button =(ImageButton)view.findViewById(R.id.download_button);
		rela_news=(RelativeLayout)view.findViewById(R.id.rela_news);
		rela_course=(RelativeLayout)view.findViewById(R.id.rela_course);
		
		//首页最新资讯和微课监听
		first_tv.setOnClickListener(this);
		sec_tv.setOnClickListener(this);
		rela_news.setOnClickListener(this);
		rela_course.setOnClickListener(this);
		
		
		index_search_edit.setOnTouchListener(this);
		index_camer_button.setOnClickListener(this);
		download_button.setOnClickListener(this);
		index_search_edit.setBackgroundColor(GRAY); 
		
		// The grid shows news items from index 2 on, since items 0 and 1 appear in first_tv and
		// sec_tv, so grid position p maps to list index p+2; for example, the first grid cell
		// opens textType index 2.
		newsGrids.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			itemSlect(position+2);
		}});
		
		courseGrids.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A user who is not signed in still gets playback, just without a userID extra. A
				// signed-in user is checked for a non-empty courseId list first, and if it is
				// empty a network toast is shown instead of starting the activity.
				if(!app.isLogin()){
					intent=new Intent(getActivity(),PlayActivity.class);
					intent.putExtra("VideoType", "1");		
	                intent.putExtra("CourseID", courseId.get(position));
	                intent.putExtra("courseName", courseTxt.get(position));
	                startActivity(intent);
				}else if(courseId!=null&&!courseId.isEmpty()){
					 intent=new Intent(getActivity(),PlayActivity.class);
					 
					// Falls back to an empty string when the preferences hold no "id".
					intent.putExtra("userID", mySharedPreferences.getString("id", ""));
					intent.putExtra("VideoType", "1");

					intent.putExtra("CourseID", courseId.get(position));
		                intent.putExtra("courseName", courseTxt.get(position));
		                startActivity(intent);
		                }else{
					ToastUtil.showShortToast(getActivity(), "请确认网络可用");
				}
				
		}});
	}
	
	//首页新闻咨询的单独点解方法
	private void itemSlect(int location){
		// location comes from first_tv (0), sec_tv (1) or a grid cell (position+2). If the list is
		// missing, or too short, for example a location of 2 with only two items, the user gets a
		// toast and nothing opens.
		if(textType==null||textType.size()<=location){
			ToastUtil.showShortToast(getActivity(), "请检查网络");
			return;
		}
		// "0" opens a text article, "1" a picture article and "2" the player with VideoType "4";
		// any other type string falls through with no action.
		switch(textType.get(location)){
		case "0":
			 
			it = new Intent(getActivity(), TextNewsInfo.class);// 文字展示
	    		// activity
			it.putExtra("URLID", textNewID.get(location));
			it.putExtra("newsTitle", textnews.get(location));
			startActivity(it);
			break;
		case "1":
			it = new Intent(getActivity(), PicNewsInfo.class);// 图片展示
			// activity
				it.putExtra("PicUrlID", textNewID.get(location));
				startActivity(it);
			break;
		case "2":
			intent=new Intent(getActivity(),PlayActivity.class);
			intent.putExtra("URLID", textNewID.get(location));
			intent.putExtra("newsTitle", textnews.get(location));
			intent.putExtra("VideoType", "4");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Looks up the views that hold data and fills them from two ACache entries: "NewsJson", the
	 * raw news response, and "VkoList", a JSON text parsed with Gson into VkoBean. An entry that
	 * is missing or empty leaves its block untouched until the network tasks finish.
	 */
	private void ReadCache(){
		viewPager = (ViewPager)view.findViewById(R.id.NavigaViewpager);
		first_tv=(TextView)view.findViewById(R.id.first_tv);
		sec_tv=(TextView)view.findViewById(R.id.sec_tv);
		newsGrids = (StationaryGridview)view.findViewById(R.id.news_grids);
		courseGrids =(StationaryGridview)view.findViewById(R.id.course_grids);
		
		if(mCache.getAsString("NewsJson")!=null&&mCache.getAsString("NewsJson").length()>0){
		try{
			// dataList has the same shape NewsImgAsyn builds: index 0 holds the icon URLs and
			// index 1 the titles, which is the order NewsListAdapter reads them in.
			ArrayList<List<String>> dataList=new ArrayList<List<String>>();
			 ArrayList<String> imageUrl = new ArrayList<String>(); 
			 textnews= new ArrayList<String>();
			 textNewID =new ArrayList<String>();
			 textType =new ArrayList<String>();
			 textVideoUrl=new ArrayList<String>();
			 
			 String NewsJson=mCache.getAsString("NewsJson");
			 newslist=new HttpUtil().parseNewsListJSON(NewsJson);
			 for (int i = 0; i < newslist.size(); i++) {
				if(newslist.get(i).getIcon()!=null&&newslist.get(i).getIcon().length()>0){
					textnews.add(newslist.get(i).getTitle());
					textNewID.add(newslist.get(i).getId());
					imageUrl.add(newslist.get(i).getIcon());
					textType.add(newslist.get(i).getType());
					textVideoUrl.add(newslist.get(i).getVideourl());
			}
				}
			 dataList.add(imageUrl);
			 dataList.add(textnews);
			// Fewer than two kept items makes get(1) throw here, which the catch below absorbs, so
			// the grid gets no adapter from the cache.
			first_tv.setText(textnews.get(0));
			sec_tv.setText(textnews.get(1));
			//加载数据适配
			NewsListAdapter mAdapter=new NewsListAdapter(getActivity(), dataList);
			newsGrids.setAdapter(mAdapter);
			setHeigh(newsGrids);
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.i(TAG, "首页新闻从缓存读数据");
		}
		if(mCache.getAsString("VkoList")!=null&&mCache.getAsString("VkoList").length()>0){
			 String VkoList =mCache.getAsString("VkoList");//获取String型缓存文件
			 Gson gson = new Gson();
			 VkoBean  vb = gson.fromJson(VkoList, VkoBean.class); 
			 vkoBean = vb.getVideos();
			 
			 ArrayList<String> vkoImgUrl=new ArrayList<String>();
			 courseId=new ArrayList<String>();
			 courseTxt=new ArrayList<String>();
			 
			 // An empty list prints as "[]", so a cached response with no videos is skipped.
			 // Otherwise only the first four courses are kept, matching what VkoImageAsyncTask
			 // keeps.
			 if(!vkoBean.toString().equals("[]")){
				 for (int i = 0; i < 4 && i < vkoBean.size(); i++) {
					 	vkoImgUrl.add(vkoBean.get(i).getIcon());
					 	courseId.add(vkoBean.get(i).getId());
		                courseTxt.add(vkoBean.get(i).getName());
		             }
				  //加载数据适配
				  VkoListAdapter vkoListAdapter = new VkoListAdapter(
						  getActivity(), vkoBean, vkoImgUrl);   
				  courseGrids.setAdapter(vkoListAdapter);
				  setHeigh(courseGrids);
				  Log.i(TAG, "首页微课从缓存读取数据");
			 }
			}else{
			Log.i(TAG, "首页微课");
			}
	}

	@Override
	public void onClick(View view) {
		// Handles the history and download buttons, the two "more" areas, and the two headline
		// lines, which map to news indexes 0 and 1.
		switch (view.getId()) {
		case R.id.index_camer_button:
			
			startActivity(new Intent(getActivity(),HistoryActivity.class));
			break;
		case R.id.download_button:
			it = new Intent(getActivity(), DownloadActivity.class);
				// Passes the text "null" as playUrl, not a null reference.
				it.putExtra("playUrl", "null");
				startActivity(it);
				break;
		case R.id.rela_news:
			startActivity(new Intent(getActivity(),NewsActivity.class));
			break;
		case R.id.first_tv:
			itemSlect(0);
			break;
		case R.id.sec_tv:
			itemSlect(1);
			break;
		case R.id.rela_course:
			startActivity(new Intent(getActivity(),Course.class));
			break;
		}		
	}
	
	/**
	 * 显示九宫格
	 */
	private void showNavigation() {
		// Runs on a plain thread because getNavigation does network work. Any exception is
		// swallowed, and the post still runs; it then sets whatever adapter the field already
		// holds, which on a first failure is null.
		new Thread(new Runnable() {
			public void run() { 
				try{
				navigation = new HttpUtil(getActivity()).getNavigation(url);
				setNavigation(navigation);			
				}catch(Exception e){}
				handle.post(new Runnable() {		
					@Override
					public void run() {
						viewPager.setAdapter(adapter);
					}
				});
			}
		}).start();
	}
	/**
	 * 设计九宫格
	 */
	protected void setNavigation(final List<Navigate.Naviga> navigation) {
		// 自定义 gridview 适配
		// 每页是 4 的倍数
		
		int PageCount =(int) Math.ceil(navigation.size() / Navigation_PAGE_SIZE);
		array =new ArrayList<GridView>();
		for (int i = 0; i < PageCount; i++) {
		    gridview = new StationaryGridview(getActivity());
			gridview.setAdapter(new NavigationAdapter(getActivity(), navigation, i));
			gridview.setVerticalScrollBarEnabled(false);
			gridview.setNumColumns(4);

			click(gridview, i, navigation);
			array.add(gridview);
		}
		// The adapter is only built here; the post in showNavigation attaches it to viewPager on
		// the main thread.
		adapter = new MyViewPagerAdapter(getActivity(), array);
	}

	protected void click(GridView gridview, int id, final List<Navigate.Naviga> navigation) {
		// Grid positions restart at 0 on every page, so page n adds 4*n to reach the right list
		// item; for example, position 1 on page 2 reads navigation.get(9). Only pages 0, 1 and 2
		// receive a listener.
		switch (id) {
		case 0:
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position,
						long arg3) {
					String unionid = navigation.get(position).getUnionid();
					viewOne(unionid);
				}
			});
			break;
		case 1:
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,View view, int position,
						long arg3) {
					
					String unionid = navigation.get(position+ 4).getUnionid();
					viewOne(unionid);
				}
			});
			break;
		case 2:
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long arg3) {
				
					String unionid = navigation.get(position+ 8).getUnionid();
					viewOne(unionid);
				}
			});
			break;
		}
	}
	/**
	 * 跳转到一个具体的视图
	 * 
	 * @param unionid
	 */
	protected void viewOne(String unionid) {
		// Maps a menu unionid to its screen; "domains" and any unlisted id do nothing.
		switch (unionid) {
			case "jpkc":
				startActivity(new Intent(getActivity(), Ecourse.class));
				break;
			case "vko":
				startActivity(new Intent(getActivity(), Course.class));
				break;
			case "domains":
				break;
			case "news":
				startActivity(new Intent(getActivity(), NewsActivity.class));	
				break;
			case "live":
				startActivity(new Intent(getActivity(), LivingActivity.class));
				break;
		}
	}
	
	/**
    * 配置ImageLoder
    */
   private void configImageLoader() {   
       // Placeholder, empty-URI and error images, with memory and disk caching on, become the
       // default options of the shared ImageLoader instance below.
       DisplayImageOptions options = new DisplayImageOptions.Builder()
       .showImageOnLoading(R.drawable.photo_bg) // 设置图片下载期间显示的图片
               .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
               .showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片   
               .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
               .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
               .build();

       // Loads run two steps below normal thread priority, keep one size per image in memory, name
       // disk files by MD5, and start the most recently queued task first (LIFO).
       ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
           .defaultDisplayImageOptions(options)
           .threadPriority(Thread.NORM_PRIORITY - 2)
           .denyCacheImageMultipleSizesInMemory()
           .discCacheFileNameGenerator(new Md5FileNameGenerator())
           .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();  
           ImageLoader.getInstance().init(config);   
   }
	
   private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
       @Override	
       public void onImageClick(ADInfo info, int position, View imageView) {
          // Clicks are only handled in cycle mode. There the page list starts with an extra copy
          // of the last image, so page position 1 is kvs index 0; I = position - 1 undoes that
          // shift.
          if (cycleViewPager.isCycle()) {
             int I=position-1;
              // "0" opens a text article, "1" plays a course (VideoType "1"), "4" plays a live
              // channel (VideoType "0") and "3" opens CustomKvs with the item's rid as its URL;
              // any other type does nothing.
              switch(kvsType.get(I)){
              case "0":
                  it = new Intent(getActivity(), TextNewsInfo.class);
	    			
                  it.putExtra("URLID", kvsId.get(I));
                  it.putExtra("newsTitle", kvsName.get(I));
		      startActivity(it);
              break;
              case "1":        
            	  it = new Intent(getActivity(), PlayActivity.class);
            	  it.putExtra("VideoType", "1");
            	  it.putExtra("CourseID", kvsId.get(I));
            	  it.putExtra("courseName", kvsName.get(I));
 				 startActivity(it);
             break;
              case "4":
            	  it =  new Intent(getActivity(), PlayActivity.class);
            	  it.putExtra("VideoType", "0");
            	  it.putExtra("livingID", kvsId.get(I));
            	  it.putExtra("livingName", kvsName.get(I));
            	  startActivity(it);
            	  break;
              case "3":
            	  it = new Intent(getActivity(),CustomKvs.class);
            	  it.putExtra("URL",kvsId.get(I)); 
            	  startActivity(it);
            	  break;
              }
          }
        }
   };
	
   
   /**
    * 轮播图初始化
    */
   private void initialize(){
		  // The carousel is looked up through the activity's platform FragmentManager, not the
		  // support one, so it has to be declared in the activity's layout under that id. Callers
		  // reach this only when imgurl is non-empty, which infos.get(size - 1) and get(0) below
		  // need.
		  cycleViewPager =(CycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
			infos = new ArrayList<ADInfo>();
			int i = 0;
			for (i = 0; i < imgurl.size(); i++) {
				ADInfo info = new ADInfo();
				info.setUrl(imgurl.get(i));
				info.setContent(kvsName.get(i));
				infos.add(info);
			}
			// Clears old pages so a second refresh does not append another full set; with three
			// images the list becomes last, 1, 2, 3, first, which is five views.
			views.clear();
			// 将最后一个ImageView添加进来
			views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
			for (i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
			}
			// 将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(getActivity(),infos.get(0).getUrl()));
			// 设置循环，在调用setData方法前调用
			cycleViewPager.setCycle(true);  
			cycleViewPager.setData(views, infos,mAdCycleViewListener);
			//设置轮播
			if(imgurl.size()==1){
				cycleViewPager.setWheel(false);
			}else{
				cycleViewPager.setWheel(true);
			}
			// 设置轮播时间
			cycleViewPager.setTime(2000);
   }
   
   @Override
	public boolean onTouch(View v, MotionEvent event) {
	// Presses darken the search box and releasing restores it and opens Search; returning false
	// leaves the EditText free to handle the event as well.
	if (event.getAction() == MotionEvent.ACTION_DOWN) {  
        v.setBackgroundColor(GRAY_PRESS);  
    }  
    if (event.getAction() == MotionEvent.ACTION_UP) {  
        v.setBackgroundColor(GRAY);  
        startActivity(new Intent(getActivity(),Search.class));
    }  

    return false;
	}
   
   /**
    * Sets a grid's height from its items: it measures items 0 to getCount()/2 - 1 with unspecified
    * specs and adds 20 px. For example, 4 items of 150 px give 2 * 150 + 20 = 320. An adapter with
    * no items gives 20.
    */
   protected void setHeigh(GridView grid){
		ListAdapter listAdapter = grid.getAdapter();
        if (listAdapter == null) 
            return;
        int col = 1;
        int totalHeight = 0;
        // col is fixed at 1, so i takes every index below getCount()/2; with two items per row
        // that is one item per row.
        for (int i = 0; i < grid.getCount()/2; i += col) {
            // Measure the height of each row's first item
            View listItem = listAdapter.getView(i, null, grid);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = totalHeight+20;
	}
   
	@Override
	public void onRefresh() {
		// Work starts after a 1300 ms delay, so the fragment may already be detached, which the
		// null check covers. The carousel and news URLs get the cached "token" appended; the
		// course URL is sent as built.
		myRefreshListView.postDelayed(new Runnable() {
		    @Override  
		    public void run() {
		    	if(getActivity()==null)return;//已离开界面
		    	//首页轮播图资咨询访问声明
		    	new ImageAsyn(getActivity()).execute(basicUrl+mCache.getAsString("token"));
		    	
		    	//首页九宫格设计
		    	 showNavigation();
				 //首页新闻请求
				 new NewsImgAsyn(getActivity()).execute(newsListUrl+mCache.getAsString("token"));
				//首页最新微课请求
				 new VkoImageAsyncTask(getActivity()).execute(vkoUrl);  
		    		
		     }  
		}, 1300);
	}
	
	/**
     * 轮播图片数据
     */
	class ImageAsyn extends AsyncTask<String, Void, List<String>> {

		private Context mContext;
		/**
		 * These shadow the fragment fields of the same names, so a fetch in progress never changes
		 * lists that a click handler might be reading.
		 */
		private List<String> imgurl,kvsName,kvsId,kvsType;//后台填充,完成后再交给界面

		public ImageAsyn(Context context) {
			this.mContext = context;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			imgurl=new ArrayList<String>();
			kvsName=new ArrayList<String>();
			kvsId=new ArrayList<String>();
			kvsType=new ArrayList<String>();
			try {
				// Failures are only printed; the lists keep whatever was added before the failure,
				// and a list left empty causes onPostExecute to change nothing.
				basic = new HttpUtil(mContext).getImgUrl(params[0]);
				for (int i = 0; i < basic.size(); i++) {
					 imgurl.add(basic.get(i).getIcon());
					 kvsName.add(basic.get(i).getName());
					 kvsId.add(basic.get(i).getRid());
					 kvsType.add(basic.get(i).getType());
					 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imgurl;
		}

		@Override
		protected void onPostExecute(List<String> imgurl) {
			// Data is handed over only if the fragment is still attached and at least one image
			// came back, so a failed refresh keeps the carousel already shown.
			if(getActivity()==null)return;
			if (imgurl != null && imgurl.size() > 0) {
				RecommendFragment.this.imgurl=imgurl;
				RecommendFragment.this.kvsName=kvsName;
				RecommendFragment.this.kvsId=kvsId;
				RecommendFragment.this.kvsType=kvsType;
				configImageLoader();//轮播图加载配置  
				initialize();
			}
		}

	}
	
	/**
     * 首页新闻数据
     */
	class NewsImgAsyn extends AsyncTask<String,Void,List<List<String>>>{
		/**
		 * Holds its own copies of the news lists, for the same reason ImageAsyn does, and copies
		 * them into the fragment after the fetch.
		 */
		private Context mContext;
		private List<List<String>> dataList;
		private List<String> imageUrl;
		private List<String> textNewID,textnews,textType,textVideoUrl;//后台填充,完成后再交给界面
		
		public NewsImgAsyn(Context context) {
			this.mContext = context;
		}
		private int k=0;
		@Override
		protected List<List<String>> doInBackground(String... params) {
			dataList= new ArrayList<List<String>>();
			imageUrl= new ArrayList<String>();
			textNewID =new ArrayList<String>();
			textnews=new ArrayList<String>();
			textType = new ArrayList<String>();
			textVideoUrl=new ArrayList<String>();
			try {
				// The raw response is cached before parsing, so ReadCache on the next start parses
				// the same text. If the request throws, dataList stays empty and onPostExecute
				// shows the bad-network toast.
				String JsonResult=new HttpRequestor().doGet(params[0]);
				//写入缓存
				mCache.put("NewsJson", JsonResult);
			    newslist=new HttpUtil().parseNewsListJSON(JsonResult);
				for (int i = 0; i < newslist.size(); i++) {
					// Items without an icon are left out of every list, which keeps their indexes
					// aligned; for example, a response with items A, B (no icon) and C keeps A at
					// 0 and C at 1.
					if(newslist.get(i).getIcon()!=null&&newslist.get(i).getIcon().length()>0){
						textnews.add(newslist.get(i).getTitle());
						textNewID.add(newslist.get(i).getId());
						imageUrl.add(newslist.get(i).getIcon());
						textType.add(newslist.get(i).getType());
						textVideoUrl.add(newslist.get(i).getVideourl());
					}
				}
				dataList.add(imageUrl);
				dataList.add(textnews);	
			} catch (Exception e) {}
			return dataList;
		}
		
		@Override
		protected void onPostExecute(List<List<String>> dataList){
			if(getActivity()==null)return;
			// A response that parses to zero items still gives two empty inner lists, so this
			// branch runs with blank headlines and an empty grid. The spinner is turned off on
			// both paths.
			if(dataList!=null&&!dataList.isEmpty()){
				RecommendFragment.this.textNewID=textNewID;
				RecommendFragment.this.textnews=textnews;
				RecommendFragment.this.textType=textType;
				RecommendFragment.this.textVideoUrl=textVideoUrl;
				if(textnews.size()>0)first_tv.setText(dataList.get(1).get(0));
				if(textnews.size()>1)sec_tv.setText(dataList.get(1).get(1));
				
			NewsListAdapter mAdapter=new NewsListAdapter(mContext,dataList);
			newsGrids.setAdapter(mAdapter);
			setHeigh(newsGrids);
			myRefreshListView.setRefreshing(false);
			}else{
				ToastUtil.showShortToast(getActivity(), "当前网络状态不佳");
				myRefreshListView.setRefreshing(false);
				}
		}
		
	}
	
	/**
	 * 首页最新新闻自定义内部类
	 *
	 */
	private class NewsListAdapter extends BaseAdapter {
		private List<String> imgList = new ArrayList<String>();
		private List<String> Imgtext = new ArrayList<String>();
		private Context mContext;
		LinearLayout.LayoutParams lp;

		public com.selvolix.VJcms.ui.News.ImageLoader imageLoader;

		private ViewHolder mHolder;

		public NewsListAdapter(Context context, List<List<String>>dataList) {
			mContext = context;
			// Both lists are used as given, not copied.
			imgList = dataList.get(0);
			Imgtext = dataList.get(1);
			imageLoader = new com.selvolix.VJcms.ui.News.ImageLoader(
					mContext.getApplicationContext());
		}

		@Override
		public int getCount() {
			// The first two items go to the headline text views, so the grid shows at most the
			// next four. For example, 7 items give min(4, 5) = 4 cells and 3 items give 1; fewer
			// than 2 gives 0.
			return Math.max(0, Math.min(4, imgList.size() - 2));
		}

		@Override
		public Object getItem(int position) {
			return imgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates with a null parent, and the holder keeps both child views so a recycled
				// row needs no findViewById.
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.news_grids_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView.findViewById(R.id.news_grids_img);
				mHolder.tTextView = (TextView) convertView.findViewById(R.id.news_grids_txt);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			lp = (LinearLayout.LayoutParams) mHolder.mImageView.getLayoutParams();
					// Each image takes half of the screen width minus 30 px, with height at 9/16
					// of that width; for example, width 1080 gives 1050/2 = 525 by 1050*9/32 = 295
					// px.
					lp.width = (width-30)/2; // 设置图片宽度
					lp.height = ((width-30)*9)/32;// 设置图片高度
					mHolder.mImageView.setLayoutParams(lp);
			// Position is shifted by 2 to skip the two headline items, matching itemSlect(position
			// + 2) in the grid click handler.
			mHolder.tTextView.setText(Imgtext.get(position+2));
			imageLoader.DisplayImage(imgList.get(position+2), mHolder.mImageView);
			return convertView;
		}
		private class ViewHolder {
			ImageView mImageView;
			TextView tTextView;
		}
	}
	
	/**
	 *  首页最新微课数据
	 */
	class VkoImageAsyncTask extends AsyncTask<String, Void, List<String>> {
		private List<String> vkoImgUrl;
		private List<VkoBean.VkoList> vkoBean;//后台填充,完成后再交给界面
		private List<String> courseId,courseTxt;
		private Context mContext;

		public VkoImageAsyncTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				
				// Only the first four courses are kept. If the request throws before the lists are
				// created, the null return makes onPostExecute skip the update.
				vkoBean = new HttpUtil(mContext).getListVko(params[0]);
				vkoImgUrl=new ArrayList<String>();
				courseId=new ArrayList<String>();
				courseTxt=new ArrayList<String>();
				
				for (int i = 0; i < 4 && i < vkoBean.size(); i++) {
				 	vkoImgUrl.add(vkoBean.get(i).getIcon());
				 	courseId.add(vkoBean.get(i).getId());
	                courseTxt.add(vkoBean.get(i).getName());
	             }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vkoImgUrl;
		}

		@Override
		protected void onPostExecute(List<String> vkoImgUrl) {
			if(getActivity()==null)return;
			// The grid, and the courseId and courseTxt lists the click handler reads, are replaced
			// together only when at least one course came back.
			if(vkoImgUrl!=null&&!vkoImgUrl.isEmpty()){
			  RecommendFragment.this.vkoBean=vkoBean;
			  RecommendFragment.this.courseId=courseId;
			  RecommendFragment.this.courseTxt=courseTxt;
			  VkoListAdapter vkoListAdapter = new VkoListAdapter(mContext, vkoBean, vkoImgUrl);
			  courseGrids.setAdapter(vkoListAdapter);
			  setHeigh(courseGrids);
			}
		}

	}

	/**
	 * 首页最新微课自定义内部类
	 *
	 */
	private class VkoListAdapter extends BaseAdapter {

		private List<VkoBean.VkoList> mList = new ArrayList<VkoBean.VkoList>();
		private List<String> imgList = new ArrayList<String>();
		private Context mContext;
		private LinearLayout.LayoutParams param;

		private com.selvolix.VJcms.ui.News.ImageLoader imageLoader;

		private ViewHolder mHolder;

		/**
		 * list holds every course returned, while imgUrl holds at most four; the two are read at
		 * the same index.
		 */
		public VkoListAdapter(Context context, List<VkoBean.VkoList> list,List<String> imgUrl) {
			mContext = context;
			mList = list;
			imgList = imgUrl;
			imageLoader = new com.selvolix.VJcms.ui.News.ImageLoader(mContext.getApplicationContext());
		}

		@Override
		public int getCount() {
			// The count comes from the icon list, so at most four cells appear even when mList is
			// longer.
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			return imgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.course_grids_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView.findViewById(R.id.course_grids_img);
				mHolder.tTextView = (TextView) convertView.findViewById(R.id.course_grids_txt);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Uses the same half-width 16:9 sizing as NewsListAdapter.
			param=(LinearLayout.LayoutParams)mHolder.mImageView.getLayoutParams();
					param.width = (width-30)/2; // 设置图片宽度
					param.height = ((width-30)*9)/32;// 设置图片高度
					mHolder.mImageView.setLayoutParams(param);
			// Index i in mList and in imgList refers to the same course, because both were filled
			// from the same vkoBean order.
			VkoBean.VkoList vlist = mList.get(position);
			mHolder.tTextView.setText(vlist.getName());
			
			imageLoader.DisplayImage(imgList.get(position), mHolder.mImageView);
			return convertView;
		}

		private class ViewHolder {
			ImageView mImageView;
			TextView tTextView;
		}
	}
}
