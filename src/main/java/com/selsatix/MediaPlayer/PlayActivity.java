/*
 * Plays one video inside an Android screen, choosing its source from the VideoType intent extra:
 * "0" fetches a live channel, "1" and "2" fetch a course (with "2" resuming from a saved second
 * count), "3" plays a file under external storage and "4" loads a news page into a WebView along
 * with its video. AsyncTasks fetch the quality URLs and the description, GetPlayUrl picks one into
 * url, and playVideo hands it to a MediaPlayer whose onPrepared callback seeks, starts playback
 * and launches the thread that keeps the seek bar in step. The static Constants.playPosition is
 * the shared resume point: pause, rotation, stop and quality switches write it, and onPrepared,
 * onResume and the play button read it, with -1 meaning no saved position. Touch input drives
 * brightness, volume and seeking in landscape, and comments are listed, posted and deleted by
 * background threads that report back through two Handlers.
 */
package com.selsatix.MediaPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.DB.DownLoad;
import com.selvolix.VJcms.DB.DownLoadDao;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.RoundImageView;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selvolix.VJcms.ui.Channel.LivingBean;
import com.selvolix.VJcms.ui.Course.CourseUrl;
import com.selvolix.VJcms.ui.Mine.CommentBean;
import com.selvolix.VJcms.ui.Mine.Errcode;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.VJcms.Download.DownloadActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;

/**
 * The activity is itself the click, MediaPlayer and gesture listener, so the same instance is
 * registered on the buttons in findview, on the player in playVideo and on the GestureDetector
 * built in findview.
 */
public class PlayActivity extends Activity implements OnClickListener, OnCompletionListener, OnPreparedListener, OnErrorListener,
        OnBufferingUpdateListener ,GestureDetector.OnGestureListener {
    /**
     * ARGB colours for the quality items in the definition popup: the chosen quality is drawn in
     * BLUE and the others in WHITE.
     */
    private static final int WHITE=0xffffffff;
    private static final int BLUE=0xff00A1E9;
    private static final String TAG="haha";
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private ImageView back_image;
    private Button send_comment;
    private EditText comment_et;
    private ImageButton back_btn,forward_btn,collection_btn,video_load,replayVideo,add_imb;
    private ImageButton locking_btn,start_btn,unLock_Screen,fullScreen,comment_ib;
    private LinearLayout loading_layout,right_layout,webview_layout,content_layout,async_begin,video_dioglog_tip;
    private WebView mWebView;
    private TextView definition,introduction_tv,video_tip_tv,title_layout_tv,replay_tv,forward_tv;
    private TextView totalTime,tv_loading,currentTime,sd_tv,hd_tv,sp_tv;
    private ImageView volume_img;
    private RelativeLayout volume_layout,light_layout,center_layout_time,center_layout_error,center_layout,more_comment;
    private LinearLayout botttom_layout;
    private RelativeLayout top_layout;
    private FrameLayout mediaplay_layout;
    private ListView commit_lv,comment_list;
    private ScrollView scrollView;
    private CircularProgress progressBar;
    private VerticalSeekBar volume_seekbar,light_seekbar;
    private String videoTimeString;
    private String VideoID;
    private String VideoName;
    private String VideoPath;
    private String VideoType;
    /**
     * Filled by the background threads in savaHistory and sendComment from the server's JSON
     * reply; handle later reads errmsg on the main thread to show the failure text.
     */
    private String errmsg;
    private String errcode;
    /**
     * Maximum STREAM_MUSIC volume, used both as the volume slider's max and as the scale that
     * turns a vertical swipe into a volume step.
     */
    private int mAudioMax;
    private int mAudioCurrent;
    /**
     * Orientation helper started in onStart and stopped in onStop; onConfigurationChanged asks it
     * whether the screen is now portrait.
     */
    private ScreenSwitchUtils instance;
    /**
     * Set to true whenever the fullscreen button or backing returns the layout to portrait.
     */
    static boolean isChange=false;
    /**
     * True while the error overlay is meant to be shown; onCompletion checks it so that a
     * completion caused by an error does not also raise the replay overlay, and onPrepared clears
     * it.
     */
    private boolean isErro=false;
    /**
     * seekBarAutoFlag keeps the progress thread looping; ScreenDirection true means the portrait
     * layout; isShowing tracks whether the top and bottom bars are on screen; isUnscreen tracks
     * whether the unlock button is visible while locked.
     */
    private boolean seekBarAutoFlag=false,isPlaying=false,ScreenDirection=true,isShowing=true,isUnscreen=false;
    private float downX=0;
    private float downY=0;
    private float moveY=0;
    private float moveX=0;
    private float OldMoveX=0;
    private float OldMoveY=0;
    int width;
    int height;
    /**
     * Last seek bar value seen during a user drag; the next value is compared with it to pick the
     * plus or minus icon.
     */
    int lastSeekProgress=0;
    /**
     * Used only by onScroll to remove pending posts of the progress runnable before a horizontal
     * seek.
     */
    private Handler handler=new Handler();
    /**
     * Result list of the fetch tasks; it holds at most one entry, the description text.
     */
    private List<String> urlslist;
    /**
     * Play URLs for the three qualities, written by GetVideoAsyn or GetLivingAsyn on a background
     * thread; GetPlayUrl copies one of them into url and the definition popup switches between
     * them.
     */
    private String sdUrl;
    private String hdUrl;
    private String fhdUrl;
    /**
     * Source handed to the MediaPlayer: a network URL for fetched videos, or an absolute file path
     * for VideoType "3".
     */
    private String url;
    private AudioManager mAudioManager;
    /**
     * Window attributes captured in findview and reused by setScreenBrightness(float).
     */
    WindowManager.LayoutParams layoutParams;
    private SharedPreferences mySharedPreferences;
    private String UID;
    /**
     * Key-value cache that holds the access token under "token"; SeekBarChangeListener also stores
     * the latest progress here under "progress".
     */
    private ACache mCache;
    private App app;
    /**
     * Relative endpoint paths; findview prefixes each with the server address once, and each
     * request appends the token and its own query parameters.
     */
    private String VideoUrl="videos/get.json?access_token=";
    private String CommitUrl="basic/comments.json?access_token=";
    private String livingUrl="channels/get.json?access_token=";
    private String VideoSumitUrl="basic/comments/create.json?access_token=";
    private String HistoryUrl="users/historys/add.json?access_token=";
    private String deleteUrl="basic/comments/delete.json?access_token=";
    private String NewsPlayUrl="news/get.json?access_token=";
    private String NewsId;
    private String NewsTitle;
    /**
     * Colours the definition popup applies on open; standard quality starts highlighted because
     * GetPlayUrl prefers sdUrl.
     */
    private int sdColor=BLUE;
    private int hdColor=WHITE;
    private int fhdColor=WHITE;
    /**
     * Clist backs the inline commit_lv list; iniview looks up a comment in it by row position, so
     * it must still match the rows on screen when a delete is confirmed.
     */
    private CommentListAdapter adapter=null;
    private List<CommentBean.CommentList> Clist;
    private CommentAdapter cAdapter=null;
    private Intent itent=null;
    /**
     * Set by GetPlayUrl when no quality URL exists; while true, the definition button stays hidden
     * in landscape.
     */
    private boolean isNull=false;
    /**
     * Quality URL object of the fetched course; the download button refuses to open its dialog
     * until this is non-null.
     */
    private CourseUrl.Urls urls;
    private LivingBean.LivingUrls liveUrl;
    /**
     * Default download status; DownLoadDialog overwrites it with the first stored record's status,
     * and any value outside the listed states reaches the branch that inserts without a duplicate
     * check.
     */
    private String DownLoadStatus="下载状态";
    /**
     * Resource type sent with every comment request: "1" in the live branch, "0" everywhere else.
     */
    private String rtype;
    /**
     * Set from UID only when logged in, and passed to the collection dialog.
     */
    private String UserID;
    /**
     * Set by onCompletion and cleared by onPrepared; a quality switch after completion restarts
     * from zero instead of reading the player's position.
     */
    private boolean isComplete=false;
    /**
     * Connectivity state used only by the broadcast receiver created in findview.
     */
    private NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;
    private BroadcastReceiver myNetReceiver;
    /**
     * Icon URL of the fetched item, stored into new download records.
     */
    private String imgUrl;
    /**
     * Set to 1 when code itself requests an orientation change after already adjusting the layout,
     * so onConfigurationChanged skips redoing it and resets the value to 0.
     */
    private int fullPress=0;
    /**
     * While true, taps only toggle the unlock button, swipes and the back key are ignored and
     * replay is refused.
     */
    public static boolean isLocking=false;
    GestureDetector gestureDetector;
    /**
     * Raw Y and stream volume captured at ACTION_DOWN; mVol then absorbs float deltas, so several
     * small swipes add up before the integer volume changes.
     */
    private float mInitTouchY,mVol;
    /**
     * Brightness is read from system settings only on the first brightness swipe of this activity.
     */
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * System brightness as 0..1 to restore on pause; -1 means the system was not in automatic
     * mode, so there is nothing to restore.
     */
    private float mRestoreAutoBrightness = -1f;
    /**
     * Gesture the current touch has claimed; once set, the other swipe handlers return early until
     * the next ACTION_DOWN resets it to TOUCH_NONE.
     */
    private int mTouchAction=TOUCH_NONE;
    /**
     * Lazily set in onTouchEvent to the shorter screen side in pixels and used to scale vertical
     * swipes.
     */
    private int mSurfaceYDisplayRange;
    /**
     * Raw position of the last handled touch point; -1 means no touch in progress, which makes the
     * first delta of a sequence zero.
     */
    private float mTouchY = -1, mTouchX = -1;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    int i=0;
    int times=0;
    int change=0;
    private Intent it=null;
    /**
     * Static, so one screen-bright wake lock is shared by every instance of this activity;
     * keepScreenOn is the only place that creates or releases it.
     */
    private static WakeLock wl;
    /**
     * Bar slide animations loaded in findview; pushOut uses the first pair and pushIn the second.
     */
    Animation animation_down;
    Animation animation_up;
    Animation animation_down_two;
    Animation animation_up_two;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findview looks up views in the inflated layout, so setContentView must run first.
        setContentView(R.layout.activity_mediaplyer);
        findview();
    }

    /**
     * Find View
     */
    private void findview() {
        // UID is empty when no id is stored; both adapters compare each comment's uid with it to
        // decide whether to show the delete control.
        mySharedPreferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        UID=mySharedPreferences.getString("id", "");
        mCache = ACache.get(this);
        app=(App)getApplication();
        // Each endpoint becomes server address plus path; this runs once per activity, and running
        // it again would prefix the address twice.
        VideoUrl=app.getIPAdress()+VideoUrl;
        CommitUrl=app.getIPAdress()+CommitUrl;
        livingUrl=app.getIPAdress()+livingUrl;
        HistoryUrl=app.getIPAdress()+HistoryUrl;
        NewsPlayUrl=app.getIPAdress()+NewsPlayUrl;
        VideoSumitUrl=app.getIPAdress()+VideoSumitUrl;
        deleteUrl=app.getIPAdress()+deleteUrl;
        WindowManager wm = this.getWindowManager();
        // Screen size is captured once here; backPortrait derives the player height from width and
        // onScroll uses it for its edge zones, so a later rotation does not update these values.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // The detector is fed from onTouchEvent; only its onScroll callback does anything.
        gestureDetector = new GestureDetector(this,this);
        gestureDetector.setIsLongpressEnabled(true);
        start_btn=(ImageButton)findViewById(R.id.start_btn);
        back_btn=(ImageButton)findViewById(R.id.back_btn);
        forward_btn=(ImageButton)findViewById(R.id.forward_btn);
        unLock_Screen=(ImageButton)findViewById(R.id.unLock_Screen);
        locking_btn=(ImageButton)findViewById(R.id.locking_btn);
        fullScreen=(ImageButton)findViewById(R.id.fullScreen);
        collection_btn=(ImageButton)findViewById(R.id.collection_btn);
        add_imb=(ImageButton)findViewById(R.id.add_imb);
        video_load=(ImageButton)findViewById(R.id.video_load);
        replayVideo=(ImageButton)findViewById(R.id.replayVideo);
        totalTime=(TextView)findViewById(R.id.totalTime);
        currentTime=(TextView)findViewById(R.id.currentTime);
        tv_loading=(TextView)findViewById(R.id.tv_loading);
        title_layout_tv=(TextView)findViewById(R.id.title_layout_tv);
        definition=(TextView)findViewById(R.id.definition);
        introduction_tv=(TextView)findViewById(R.id.introduction_tv);
        replay_tv=(TextView)findViewById(R.id.replay_tv);
        forward_tv=(TextView)findViewById(R.id.forward_tv);
        video_tip_tv=(TextView)findViewById(R.id.video_tip_tv);
        volume_img=(ImageView)findViewById(R.id.volume_img);
        back_image=(ImageView)findViewById(R.id.back_image);
        send_comment=(Button)findViewById(R.id.send_comment);
        comment_et=(EditText)findViewById(R.id.comment_et);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        more_comment=(RelativeLayout)findViewById(R.id.more_comment);
        botttom_layout = (LinearLayout) findViewById(R.id.botttom_layout);
        right_layout=(LinearLayout)findViewById(R.id.right_layout);
        loading_layout=(LinearLayout)findViewById(R.id.loading_layout);
        content_layout=(LinearLayout)findViewById(R.id.content_layout);
        webview_layout=(LinearLayout)findViewById(R.id.webview_layout);
        volume_layout=(RelativeLayout)findViewById(R.id.volume_layout);
        light_layout=(RelativeLayout)findViewById(R.id.light_layout);
        center_layout_time=(RelativeLayout)findViewById(R.id.center_layout_time);
        center_layout_error=(RelativeLayout)findViewById(R.id.center_layout_error);
        center_layout=(RelativeLayout)findViewById(R.id.center_layout);
        mediaplay_layout=(FrameLayout)findViewById(R.id.mediaplay_layout);
        commit_lv=(ListView)findViewById(R.id.commit_lv);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        mWebView = (WebView)findViewById(R.id.NewsWebView);
        progressBar=(CircularProgress)findViewById(R.id.progressBar);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        volume_seekbar=(VerticalSeekBar)findViewById(R.id.volume_seekbar);
        light_seekbar=(VerticalSeekBar)findViewById(R.id.ligth_seekbar);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Push-buffer surface type required by older platforms for MediaPlayer output and ignored
        // on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The callback binds the player to the surface once it exists and releases the player when
        // the surface goes away.
        surfaceHolder.addCallback(new SurfaceCallback());

        // The player is created before any URL is known so surfaceCreated can bind the display as
        // soon as the surface appears.
        mediaPlayer=new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        start_btn.setOnClickListener(this);
        locking_btn.setOnClickListener(this);
        unLock_Screen.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        definition.setOnClickListener(this);
        collection_btn.setOnClickListener(this);
        replay_tv.setOnClickListener(this);
        comment_et.setOnClickListener(this);
        back_image.setOnClickListener(this);
        title_layout_tv.setOnClickListener(this);
        send_comment.setOnClickListener(this);
        more_comment.setOnClickListener(this);
        video_load.setOnClickListener(this);
        replayVideo.setOnClickListener(this);
        volume_seekbar.setOnSeekBarChangeListener(new VolumeSeekbarChange());
        // Starts in the portrait layout, with the player area sized from the screen width.
        backPortrait();
        instance=ScreenSwitchUtils.init(getApplicationContext());
        animation_up=AnimationUtils.loadAnimation(this,R.anim.push_in);
        animation_down=AnimationUtils.loadAnimation(this,R.anim.push_out);
        animation_up_two=AnimationUtils.loadAnimation(this, R.anim.push_up);
        animation_down_two=AnimationUtils.loadAnimation(this, R.anim.push_down);
        // Acquires the shared wake lock; backing and onDestroy release it, and onResume takes it
        // again if another instance released it.
        keepScreenOn(this, true);
        // The volume slider has not been given its max or progress yet at this point, so this
        // reflects the layout's initial value.
        if(volume_seekbar.getProgress()==0){
            volume_img.setImageResource(R.drawable.unvolume);
        }
        // 获取系统最大音量
        mAudioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前值
        mAudioCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        layoutParams=this.getWindow().getAttributes();
        volume_seekbar.setMax(mAudioMax);
        light_seekbar.setMax(100);
        // Writes back the current volume with no flags, so no system volume UI appears.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioCurrent, 0);
        // Brightness is saved in onDestroy as the 0..100 slider value; 0 means nothing was saved,
        // so the slider shows 50 and the window keeps its default, otherwise for example 70
        // becomes a window brightness of 0.7.
        SharedPreferences preferences=getSharedPreferences("lightData", MODE_PRIVATE);
        progress=preferences.getInt("light", 0);
        if(progress==0){
            light_seekbar.setProgress(50);
        }else{
            light_seekbar.setProgress(progress);
            setScreenBrightness(progress/100f);
        }
        it=getIntent();
        // UserID stays null when logged out; only the collection dialog uses it, and that dialog
        // is reachable only when logged in.
        if(app.isLogin()){
            UserID=UID;
        }
        // The intent must carry VideoType, since equals is called on it directly; each branch sets
        // rtype and starts the fetches for one kind of source, and any other value starts nothing.
        VideoType=it.getStringExtra("VideoType");
        // Live branch: download and collect are hidden, and the play button and seek bar are
        // disabled so a stream cannot be paused or sought from the controls.
        if(VideoType.equals("0")){
            rtype="1";
            video_load.setVisibility(View.GONE);
            collection_btn.setVisibility(View.GONE);
            getLivingUrl();
            start_btn.setEnabled(false);
            seekBar.setEnabled(false);
        }else if(VideoType.equals("1")){
            rtype="0";
            getVideoUrl();
        }else if(VideoType.equals("2")){
            rtype="0";
            getHistoryUrl();
        }else if(VideoType.equals("3")){
            playDown();
        }else if(VideoType.equals("4")){
            // News branch: the comment area is replaced by a WebView, and NewsInfoAsyn both fills
            // the page and sets url before playing.
            scrollView.setVisibility(View.GONE);
            webview_layout.setVisibility(View.VISIBLE);
            NewsId=it.getStringExtra("URLID");
            NewsTitle=it.getStringExtra("newsTitle");
            title_layout_tv.setText(NewsTitle);
            String ACCESS_TOKEN=mCache.getAsString("token");
            new NewsInfoAsyn(this).execute(NewsPlayUrl+ACCESS_TOKEN+"&id="+NewsId);
        }

        // Shows a toast when the active network is ethernet or mobile and logs when there is none;
        // Wi-Fi produces nothing.
        myNetReceiver=new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                    mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    netInfo = mConnectivityManager.getActiveNetworkInfo();
                    if(netInfo != null && netInfo.isAvailable()) {

                        /////////////网络连接
                        if(netInfo.getType()!=ConnectivityManager.TYPE_WIFI){
                            if(netInfo.getType()==ConnectivityManager.TYPE_ETHERNET){
                                ToastUtil.showShortToast(getApplicationContext(),"当前使用2G/3G/4G网络");
                            }else if(netInfo.getType()==ConnectivityManager.TYPE_MOBILE){
                                /////////////3g网络
                                ToastUtil.showShortToast(getApplicationContext(),"当前使用2G/3G/4G网络");
                            }
                        }

                    } else{
                        Log.i("haha", "无连接");
                        //////////手机没有任何网络
                    }

                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, mFilter);
    }

    /**
     * Local playback needs no fetch: VideoPath is resolved against external storage and played at
     * once, with only the comment request going to the server.
     */
    private void playDown() {
        VideoPath=it.getStringExtra("VideoPath");
        VideoID=it.getStringExtra("VideoID");
        rtype="0";
        // For example a VideoPath of "movies/a.mp4" becomes the storage root followed by
        // "/movies/a.mp4".
        url=Environment.getExternalStorageDirectory().getPath()+"/"+VideoPath;
        video_load.setVisibility(View.GONE);
        collection_btn.setVisibility(View.GONE);
        playVideo();
        new GetCommentAsyn(this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
    }

    /**
     * Same as getVideoUrl but first turns the Lasttime extra from seconds into milliseconds for
     * onPrepared, for example "125" becomes 125000; a non-numeric value makes parseInt throw.
     */
    private void getHistoryUrl() {
        VideoID=it.getStringExtra("CourseID");
        VideoName=it.getStringExtra("courseName");
        Constants.playPosition=Integer.parseInt(it.getStringExtra("Lasttime"))*1000;
        title_layout_tv.setText(VideoName);
        new GetVideoAsyn(this).execute(VideoUrl+mCache.getAsString("token")+"&id="+VideoID);
        new GetCommentAsyn(this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
    }

    private void getVideoUrl() {
        VideoID=it.getStringExtra("CourseID");
        VideoName=it.getStringExtra("courseName");
        title_layout_tv.setText(VideoName);
        String ACCESS_TOKEN=mCache.getAsString("token");
        // The two requests run concurrently: the video fetch ends in playVideo, the comment fetch
        // fills the inline list.
        new GetVideoAsyn(this).execute(VideoUrl+ACCESS_TOKEN+"&id="+VideoID);
        new GetCommentAsyn(this).execute(CommitUrl+ACCESS_TOKEN+"&rid="+VideoID+"&rtype="+rtype);
    }

    /**
     * Live items use livingID and livingName and are fetched from livingUrl; the comment request
     * uses rtype "1" set just before.
     */
    private void getLivingUrl() {
        VideoID=it.getStringExtra("livingID");
        VideoName=it.getStringExtra("livingName");
        title_layout_tv.setText(VideoName);
        new GetLivingAsyn(this).execute(livingUrl+mCache.getAsString("token")+"&id="+VideoID);
        new GetCommentAsyn(this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
    }

    /**
     * Turning on releases any held lock before taking a fresh one, so at most one lock is held;
     * turning off releases it and nulls the field, which onResume checks.
     */
    public static void keepScreenOn(Context context, boolean on) {
        if (on) {
            if (wl != null) {
                wl.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ON_AFTER_RELEASE keeps the screen lit a little longer after release instead of
            // blanking at once.
            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"==KeepScreenOn==");
            wl.acquire();
        } else {
            if (wl != null) {
                wl.release();
                wl = null;
            }
        }
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        Log.i(TAG, "ffff");
        // After a null url the player is dropped, so this branch only logs; the play button later
        // builds a new player.
        if(mediaPlayer==null){
            Log.e(TAG,"空指针");
        }else{
            // Listeners are set on every call because the player may be a freshly created one.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            // An empty url means no quality was found or the fetch failed, so the error overlay
            // replaces the loading spinner and the player is dropped.
            if (url == null || url.isEmpty()) {
                ToastUtil.showShortToast(this, "加载视频错误！");
                center_layout_error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tv_loading.setVisibility(View.GONE);
                isErro=true;
                mediaPlayer=null;
            }else{
                Uri uri=Uri.parse(url);
                Log.i(TAG, url);
                try {
                    // The context-and-Uri overload accepts both network URLs and plain file paths;
                    // prepareAsync returns at once and ends in onPrepared or onError.
                    mediaPlayer.setDataSource(this,uri);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    Log.i(TAG, e.toString());
                    ToastUtil.showShortToast(this, "加载视频错误！");
                    center_layout_error.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    tv_loading.setVisibility(View.GONE);
                    isErro=true;
                } catch (IllegalStateException e) {
                    if(!VideoType.equals("3")){
                        center_layout_error.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        tv_loading.setVisibility(View.GONE);
                        isErro=true;
                    }
                }

            }
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading spinner and clears the black background onCompletion may have set, so
        // the video frame shows again.
        progressBar.setVisibility(View.GONE);
        tv_loading.setVisibility(View.GONE);
        surfaceView.setBackground(null);
        // A saved position (history resume, pause, rotation or quality switch) is applied once and
        // then cleared to -1, so the next preparation starts from zero unless something saves a
        // position again.
        if(Constants.playPosition>=0){
            mediaPlayer.seekTo(Constants.playPosition);
            Constants.playPosition = -1;
        }
        // This is the only place the flag becomes true; the progress thread started below loops
        // while it stays set.
        seekBarAutoFlag = true;
        if (mediaPlayer != null) {
            // The seek bar works in milliseconds: its max is the duration, and its progress is fed
            // from getCurrentPosition.
            seekBar.setMax(mediaPlayer.getDuration());
            videoTimeString=new ConversionTime().getShowTime(mediaPlayer.getDuration());
            totalTime.setText(videoTimeString);
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
            Log.i(TAG, "开始播放");
            mediaPlayer.start();
            thread = new Thread(runnable);
            // Local files get their display here because surfaceCreated skips VideoType "3".
            if(VideoType.equals("3")){
                mediaPlayer.setDisplay(surfaceHolder);
            }
            thread.start();
            // Together with the window flag from the surface holder, this keeps the screen on
            // while frames are drawn.
            mediaPlayer.setScreenOnWhilePlaying(true);
            surfaceHolder.setKeepScreenOn(true);
            isPlaying=true;
            isErro=false;
            isComplete=false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // onError returns false, which makes MediaPlayer also call this method; isErro keeps the
        // replay overlay hidden in that case.
        if(isErro==false){
            center_layout.setVisibility(View.VISIBLE);
        }
        // Black background covers the last frame until onPrepared or a replay clears it.
        surfaceView.setBackgroundColor(Color.BLACK);
        isComplete=true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Both values are percent of the max in milliseconds, for example a max of 200000 and 40
        // percent gives 2000 times 40 = 80000; with a max under 100 the integer division makes
        // both 0.
        int i=percent * (seekBar.getMax() / 100);
        seekBar.setSecondaryProgress(seekBar.getMax()
                / 100 * percent);
        // The spinner shows when playback has passed the buffered point, for example progress
        // 90000 against 80000 buffered, except when the bar sits at its end.
        if(i<seekBar.getProgress()&&seekBar.getProgress()!=seekBar.getMax()){
            progressBar.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
            tv_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // what reports the kind of failure, and only a dead media server gets a toast.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(this, "MEDIA_ERROR_SERVER_DIED", Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }

        // extra carries the detail code; these five codes switch to the error overlay and mark the
        // error state for onCompletion.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                progressBar.setVisibility(View.GONE);
                tv_loading.setVisibility(View.GONE);
                center_layout_error.setVisibility(View.VISIBLE);
                start_btn.setImageResource(R.drawable.ic_pause);
                ToastUtil.showShortToast(this, "视频加载错误，请检查当前网络连接状态");
                isErro=true;
                break;
        }
        // Returning false means the error was not handled here, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Orientation tracking runs only while the activity is visible; onStop stops it.
        instance.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is static, so another instance closing may have released it while this one
        // was hidden.
        if (wl == null) {
            keepScreenOn(this, true);//另一个播放页打开后又关闭、释放了常亮锁，回到本页时重新获取
        }
        // Resume needs a saved position and a known url; onStop released the player, so normally
        // mediaPlayer is null here and only the live branch acts.
        if (Constants.playPosition >= 0 && url != null) {
            if (mediaPlayer != null) {
                // Local files restart from the beginning when replayed here.
                if(VideoType.equals("3")){
                    Constants.playPosition=0;
                }
                playVideo();
                //进入主线程(Acitivity)期间，继续播放视频
            }else {
                if (VideoType.equals("0")) {
                    start_btn.setEnabled(true);
                    start_btn.setImageResource(R.drawable.ic_play);
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Live streams are only paused, with no position saved; on a null player the call
            // throws and the catch below absorbs it.
            if(VideoType.equals("0")){
                mediaPlayer.pause();
            }else{
                if(mediaPlayer!= null && mediaPlayer.isPlaying()){
                    //进入后台，暂停播放视频
                    Log.i(TAG, "按下Home键");
                    // Position is saved before pausing so the play button, onResume or a rebuilt
                    // player can continue from it.
                    Constants.playPosition =  mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    start_btn.setImageResource(R.drawable.ic_play);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hands automatic brightness back to the system if a brightness swipe turned it off.
        restoreBrightness();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The player is released on every stop, but Constants.playPosition is left as is so it can
        // resume later.
        if (mediaPlayer != null) {
            //释放播放器，不清空进度，以便再次恢复
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Log.i(TAG,"onStop");
        instance.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the position in case the activity is torn down and rebuilt.
        if (mediaPlayer != null) {
            //Activity被系统回收之前，保存当前的播放进度
            Log.i(TAG, "旋转");
            Constants.playPosition = mediaPlayer.getCurrentPosition();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getCurrentPosition can throw when the player is in a bad state, so the save is guarded.
        if(mediaPlayer!=null){
            try {
                Constants.playPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fullPress of 1 means the fullscreen button or backing already laid out the screen
        // before requesting this orientation; only sensor rotation reaches the else branches,
        // which apply the same layout as the button.
        if(instance.isPortrait()){
            if(fullPress==1){
                Log.i(TAG,"竖屏1");
                fullPress=0;
            }else{
                Log.i(TAG,"横屏111");
                right_layout.setVisibility(View.GONE);
                back_btn.setVisibility(View.GONE);
                forward_btn.setVisibility(View.GONE);
                definition.setVisibility(View.GONE);
                fullScreen.setImageResource(R.drawable.ic_full);
                showbar();
                backPortrait();
                ScreenDirection=true;
            }
        }else {
            if(fullPress==1){
                Log.i(TAG,"横屏1");
                fullPress=0;
            }else{
                Log.i(TAG,"横屏222");
                right_layout.setVisibility(View.VISIBLE);
                // The quality button is hidden for live streams, when no quality URL exists, for
                // local files and for news.
                if(VideoType.equals("0")||isNull==true||VideoType.equals("3")||VideoType.equals("4")){
                    definition.setVisibility(View.GONE);
                }else{
                    definition.setVisibility(View.VISIBLE);
                }
                fullScreen.setImageResource(R.drawable.cancel_full);
                hidebar();
                vedioChange();
                ScreenDirection=false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration at the end of findview.
        if(myNetReceiver!=null){
            unregisterReceiver(myNetReceiver);
            Log.i("haha", "解除成功");
        }

        // History is saved only for logged-in users, only for course playback ("1" and "2"), and
        // only if onPrepared ever set isPlaying.
        if(app.isLogin()&&!VideoType.equals("0")&&!VideoType.equals("3")&&!VideoType.equals("4")){
            if(isPlaying){
                savaHistory();
            }else{
                Log.i("haha", "视频未开始播放");
            }
        } else{
            Log.i("haha", "未登录");
        }
        // Stops the progress thread's loop; clearing the position keeps the next screen from
        // resuming at this video's point.
        seekBarAutoFlag=false;
        Constants.playPosition=-1;
        mediaPlayer =null;
        Log.i("haha","销毁");
        // Stores the brightness slider value, 0..100, that findview reads on the next start.
        SharedPreferences sp = getSharedPreferences("lightData", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("light", light_seekbar.getProgress());
        editor.commit();
        Log.i("haha", "音量和亮度保存成功");
        mAudioManager=null;
        // Releases the shared wake lock, so any other open instance depends on onResume to take it
        // again.
        keepScreenOn(this, false);
    }

    /**
     * Posts the user, domain, video and last position in seconds on a background thread, and
     * reports the outcome to handl as 1 for success or -1 for failure.
     */
    private void savaHistory() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Prepares a Looper on this worker thread; the loop is never started.
                Looper.prepare();
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("userId", mySharedPreferences.getString("id", ""));
                dataMap.put("domainId", mySharedPreferences.getString("domainId", ""));
                dataMap.put("videoId", VideoID);
                // The seek bar holds milliseconds, so for example 125400 becomes "125" by integer
                // division.
                dataMap.put("lastTime", seekBar.getProgress()/1000+"");
                try {
                    String result = new HttpRequestor().doPost(HistoryUrl+ACache.get(PlayActivity.this).getAsString("token"), dataMap);
                    errmsg = new Gson().fromJson(result, Errcode.class).getErrmsg();
                    errcode=new Gson().fromJson(result, Errcode.class).getErrcode();
                    Log.i("haha",result);

                    // Only an errmsg of "ok" together with errcode "0" counts as saved; a missing
                    // field throws inside the try and is reported as -1.
                    if(errmsg.equals("ok")&&errcode.equals("0")){
                        Message message = new Message();
                        message.what = 1;
                        handl.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = -1;
                        handl.sendMessage(message);
                    }
                } catch (Exception e) {
                    Log.i("haha", e.toString());
                    Message message = new Message();
                    message.what = -1;
                    handl.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Main-thread receiver for worker results: 1 and -1 are history outcomes and are only logged;
     * 2 and 3 are successful deletes from the inline list and from the popup; -2 and -3 are failed
     * deletes.
     */
    private Handler handl = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "保存到历史记录");
                    break;
                case -1:
                    Log.i(TAG, "无法保存到历史记录");
                    break;
                // A delete from the inline list reloads only that list.
                case 2:
                    new GetCommentAsyn(PlayActivity.this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
                    ToastUtil.showShortToast(getApplicationContext(),"删除成功");
                    break;
                // A delete from the popup reloads both lists, since they show the same comments.
                case 3:
                    new GetNewsCommentAsyn(PlayActivity.this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
                    new GetCommentAsyn(PlayActivity.this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
                    ToastUtil.showShortToast(getApplicationContext(),"删除成功");
                    break;
                case -2:
                    ToastUtil.showShortToast(getApplicationContext(),"删除失败");
                    break;
                case -3:
                    ToastUtil.showShortToast(getApplicationContext(),"删除失败");
                    break;
            }
        }
    };

    /**
     * Retries from scratch after 1.5 seconds for a player that was already released, repeating the
     * same fetch branch findview chose; news ("4") has no branch, so nothing is fetched for it.
     */
    private void replay_delay() {
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(VideoType.equals("0")){
                    rtype="1";
                    video_load.setVisibility(View.GONE);
                    collection_btn.setVisibility(View.GONE);
                    getLivingUrl();
                    start_btn.setEnabled(false);
                    seekBar.setEnabled(false);
                }else if(VideoType.equals("1")){
                    rtype="0";
                    getVideoUrl();
                }else if(VideoType.equals("2")){
                    rtype="0";
                    getHistoryUrl();
                }else if(VideoType.equals("3")){
                    playDown();
                }
            }
        }, 1500);
    }

    /**
     * Retry for a player that still exists: after 1.5 seconds a live stream resets the same player
     * and prepares the same url again, while the other types repeat their fetch.
     */
    public void error_delay() {
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(VideoType.equals("0")){
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(VideoType.equals("1")){
                    rtype="0";
                    getVideoUrl();
                }else if(VideoType.equals("2")){
                    rtype="0";
                    getHistoryUrl();
                }else if(VideoType.equals("3")){
                    playDown();
                }
            }
        }, 1500);
    }

    /**
     * 根据传进来的值（0~1），设置窗口亮度
     */
    private void setScreenBrightness(float b) {
        // Value is 0..1 and changes only this window; the system setting is left alone.
        layoutParams.screenBrightness=b;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.replayVideo:
                // Replay is refused while the screen is locked.
                if(isLocking){
                    ToastUtil.showShortToast(getApplicationContext(),"请先解锁");
                }else{
                    center_layout.setVisibility(View.GONE);
                    surfaceView.setBackground(null);
                    // When onStop or surfaceDestroyed has released the player, the position is set
                    // to 0 and the play button path builds a fresh player that starts from the
                    // beginning.
                    if (mediaPlayer == null) {
                        //播放器已在后台释放：像start_btn一样新建，从头播放
                        Constants.playPosition = 0;
                        onClick(start_btn);
                        break;
                    }
                    // The seek bar is reset too, because the progress thread only writes while the
                    // player is playing.
                    mediaPlayer.seekTo(0);
                    seekBar.setProgress(0);
                    mediaPlayer.start();
                }
                break;
            case R.id.replay_tv:
                replay();
                break;
            case R.id.unLock_Screen:
                pushIn();
                unLock_Screen.setVisibility(View.GONE);
                isLocking=false;
                isUnscreen=false;
                break;
            case R.id.back_image:
            case R.id.title_layout_tv:
                backing();
                break;
            case R.id.locking_btn:
                pushOut();
                unLock_Screen.setVisibility(View.VISIBLE);
                ToastUtil.showShortToast(this,"屏幕已经锁定");
                isLocking=true;
                isUnscreen=true;
                break;
            case R.id.start_btn:
                // A pause saves the position; a resume seeks to the seek bar value, which the user
                // may have dragged while paused, and then clears the saved position.
                if (mediaPlayer != null) {
                    Log.i("haha","11");
                    if (mediaPlayer.isPlaying()) {
                        Constants.playPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.pause();
                        start_btn.setImageResource(R.drawable.ic_play);
                    } else if(Constants.playPosition >= 0){
                        Log.i("haha","22");
                        surfaceView.setBackground(null);
                        mediaPlayer.seekTo(seekBar.getProgress());
                        mediaPlayer.start();
                        start_btn.setImageResource(R.drawable.ic_pause);
                        Constants.playPosition = -1;
                    }
                } else {
                    Log.i("haha","33");
                    mediaPlayer=new MediaPlayer();
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDisplay(surfaceHolder);
                    playVideo();
                    start_btn.setImageResource(R.drawable.ic_pause);
                }
                break;
            case R.id.definition:
                showPopupWindow(v);
                break;
            case R.id.fullScreen:
                // The layout is switched before the orientation request arrives, so fullPress
                // tells onConfigurationChanged not to do it again.
                if(ScreenDirection==true){
                    Log.i(TAG,"全屏");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    right_layout.setVisibility(View.VISIBLE);
                    if(VideoType.equals("0")||isNull==true||VideoType.equals("3")||VideoType.equals("4")){
                        definition.setVisibility(View.GONE);
                    }else{
                        definition.setVisibility(View.VISIBLE);
                    }
                    fullScreen.setImageResource(R.drawable.cancel_full);
                    hidebar();
                    vedioChange();
                    ScreenDirection=false;
                    fullPress=1;
                }else{
                    Log.i(TAG,"竖屏");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    right_layout.setVisibility(View.GONE);
                    back_btn.setVisibility(View.GONE);
                    forward_btn.setVisibility(View.GONE);
                    definition.setVisibility(View.GONE);
                    fullScreen.setImageResource(R.drawable.ic_full);
                    showbar();
                    backPortrait();
                    ScreenDirection=true;
                    fullPress=1;
                    isChange=true;
                }
                break;
            case R.id.video_load:
                // urls stays null until a course fetch succeeds, so the download dialog cannot
                // open before the quality list exists.
                if(urls==null){
                    ToastUtil.showShortToast(getApplicationContext(), "网速缓慢，请稍后再试");
                }else{
                    DownLoadDialog();
                }
                break;
            case R.id.collection_btn:
                if(app.isLogin()){
                    showCollectionDialog();
                }else{
                    ToastUtil.showShortToast(getApplicationContext(),"请先登录");
                }
                break;
            case R.id.more_comment:
                commentDialog();
                break;
            case R.id.send_comment:
                if(app.isLogin()){
                    // Blank or whitespace-only text is rejected before any request is sent.
                    if(comment_et.getText().toString().trim().equals("")){
                        ToastUtil.showShortToast(getApplicationContext(),"评论内容不为空");
                    }else{
                        sendComment();
                    }
                }else{
                    ToastUtil.showShortToast(getApplicationContext(),"请先登录");
                }
                break;
        }
    }


    /**
     * 下载清晰度选择对话框
     */
    private void DownLoadDialog() {
        // Only the first stored download record decides the status checks below, whatever the
        // other records hold.
        List<DownLoad> video=new ArrayList<DownLoad>();
        DownLoadDao dao = new DownLoadDao(this);
        video = dao.findAll();
        if (video != null && !video.isEmpty()) {
            DownLoadStatus = video.get(0).getVideoStatus();
        }
        DownLoadDialog custom = new DownLoadDialog(this, new DownLoadDialog.DownLoadDialogEventListener() {
            @Override
            public void getText(String content) {
                //进行接口回调的处理
                DownLoadDao dao = new DownLoadDao(PlayActivity.this);
                DownLoad dl;
                // Each quality runs the same three-way rule and differs only in the name suffix
                // and the URL it stores.
                switch (content) {
                    case "sd":
                        // If the first record is paused or downloading, a new download is refused.
                        if (DownLoadStatus.equals("已暂停") || DownLoadStatus.equals("正在下载")) {
                            ToastUtil.showShortToast(getApplicationContext(), "下载列表有下载任务");
                        } else if (DownLoadStatus.equals("下载完成") || DownLoadStatus.equals("下载失败") || DownLoadStatus.equals("等待下载")) {
                            if (dao.find(VideoName + " - 标清")) {
                                ToastUtil.showShortToast(getApplicationContext(), "视频已经下载列表里");
                            } else {
                                String videoIMG=imgUrl;
                                dl = new DownLoad(VideoID, VideoName + " - 标清", videoIMG, "等待下载", sdUrl, "1", "2");
                                dao.insert(dl);
                                itent = new Intent(PlayActivity.this, DownloadActivity.class);
                                itent.putExtra("playUrl",sdUrl);
                                itent.putExtra("playName",VideoName);
                                startActivity(itent);
                            }
                        } else {
                            String videoIMG=imgUrl;
                            dl = new DownLoad(VideoID, VideoName + " - 标清", videoIMG, "等待下载", sdUrl, "1", "2");
                            dao.insert(dl);
                            itent = new Intent(PlayActivity.this, DownloadActivity.class);
                            itent.putExtra("playUrl",sdUrl);
                            itent.putExtra("playName",VideoName);
                            startActivity(itent);
                        }
                        break;
                    case "hd":
                        if (DownLoadStatus.equals("已暂停") || DownLoadStatus.equals("正在下载")) {
                            ToastUtil.showShortToast(getApplicationContext(), "下载列表有下载任务");
                        } else if (DownLoadStatus.equals("下载完成") || DownLoadStatus.equals("下载失败") || DownLoadStatus.equals("等待下载")) {
                            if (dao.find(VideoName + " - 高清")) {
                                ToastUtil.showShortToast(getApplicationContext(), "视频已经下载列表里");
                            } else {
                                String videoIMG=imgUrl;
                                dl = new DownLoad(VideoID, VideoName + " - 高清", videoIMG, "等待下载", hdUrl, "1", "2");
                                dao.insert(dl);
                                itent = new Intent(PlayActivity.this, DownloadActivity.class);
                                itent.putExtra("playUrl",hdUrl);
                                itent.putExtra("playName",VideoName);
                                startActivity(itent);
                            }
                        } else {
                            String videoIMG=imgUrl;
                            dl = new DownLoad(VideoID, VideoName + " - 高清", videoIMG, "等待下载", hdUrl, "1", "2");
                            dao.insert(dl);
                            itent = new Intent(PlayActivity.this, DownloadActivity.class);
                            itent.putExtra("playUrl",hdUrl);
                            itent.putExtra("playName",VideoName);
                            startActivity(itent);
                        }
                        break;
                    case "fhd":
                        if (DownLoadStatus.equals("已暂停") || DownLoadStatus.equals("正在下载")) {
                            ToastUtil.showShortToast(getApplicationContext(), "下载列表有下载任务");
                        } else if (DownLoadStatus.equals("下载完成") || DownLoadStatus.equals("下载失败") || DownLoadStatus.equals("等待下载")) {
                            if (dao.find(VideoName + " - 超清")) {
                                ToastUtil.showShortToast(getApplicationContext(), "视频已经下载列表里");
                            } else {
                                String videoIMG=imgUrl;
                                dl = new DownLoad(VideoID, VideoName + " - 超清", videoIMG, "等待下载", fhdUrl, "1", "2");
                                dao.insert(dl);
                                itent = new Intent(PlayActivity.this, DownloadActivity.class);
                                itent.putExtra("playUrl",fhdUrl);
                                itent.putExtra("playName",VideoName);
                                startActivity(itent);
                            }
                        } else {
                            String videoIMG=imgUrl;
                            dl = new DownLoad(VideoID, VideoName + " - 超清", videoIMG, "等待下载", fhdUrl, "1", "2");
                            dao.insert(dl);
                            itent = new Intent(PlayActivity.this, DownloadActivity.class);
                            itent.putExtra("playUrl",fhdUrl);
                            itent.putExtra("playName",VideoName);
                            startActivity(itent);
                        }
                        break;
                }
            }
        },urls);
        // FEATURE_NO_TITLE must be requested before show.
        custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom.show();
    }


    /**
     * Opens the full comment list in a bottom popup and assigns the popup's views to fields that
     * GetNewsCommentAsyn fills, so that task must run only after this method has built the popup.
     */
    private void commentDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.conment_dialog, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        comment_ib=(ImageButton)contentView.findViewById(R.id.comment_ib);
        comment_list=(ListView)contentView.findViewById(R.id.comment_list);
        async_begin=(LinearLayout)contentView.findViewById(R.id.async_begin);
        video_dioglog_tip=(LinearLayout)contentView.findViewById(R.id.video_dioglog_tip);
        comment_ib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        WindowManager wm = this.getWindowManager();
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        popupWindow.setWidth(w);
        // The popup fills the screen below the player, less 50 pixels, for example 1920 - 648 - 50
        // = 1222 on a 1080 by 1920 portrait screen.
        popupWindow.setHeight(h-mediaplay_layout.getHeight()-50);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setAnimationStyle(R.style.AnimLeft);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        new GetNewsCommentAsyn(this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
    }

    /**
     * Posts the comment on a worker thread and reports to handle: 1 reloads the inline list, -1
     * shows errmsg as a toast.
     */
    private void sendComment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Map<String, Object> dataMap=new HashMap<String, Object>();
                dataMap.put("rid", VideoID);
                dataMap.put("rtype",rtype);
                dataMap.put("uid",mySharedPreferences.getString("id", ""));
                try {
                    // The content is URL-encoded as UTF-8 before it is put in the form; on an
                    // encoding error the Content field is left out.
                    dataMap.put("Content",URLEncoder.encode(comment_et.getText().toString().trim(),"utf-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                try{
                    String result=new HttpRequestor().doPost(VideoSumitUrl + mCache.getAsString("token"), dataMap);
                    errmsg = new Gson().fromJson(result,Errcode.class).getErrmsg();
                    errcode=new Gson().fromJson(result,Errcode.class).getErrcode();
                    // A reply without errmsg or errcode counts as success; errcode "1001" reports
                    // a failure; any other code sends no message, so the user sees nothing.
                    if(errmsg==null||errcode==null){
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);
                    }else if(errcode.equals("1001")){
                        Message message = new Message();
                        message.what = -1;
                        handle.sendMessage(message);
                    }
                }catch(Exception e){
                    Message message = new Message();
                    message.what = -1;
                    handle.sendMessage(message);
                    Log.i(TAG, e.toString());
                }
            }
        }).start();
    }

    /**
     * Main-thread receiver for sendComment; on success it also clears the input box.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new GetCommentAsyn(PlayActivity.this).execute(CommitUrl+mCache.getAsString("token")+"&rid="+VideoID+"&rtype="+rtype);
                    ToastUtil.showShortToast(getApplicationContext(),"评论成功");
                    comment_et.setText("");
                    break;
                case -1:
                    ToastUtil.showShortToast(getApplicationContext(), errmsg);
                    break;
            }
        }
    };

    /**
     * Both paths show the spinner and hide the error overlay; a released player gets a full
     * refetch through replay_delay, an existing one a reset or refetch through error_delay.
     */
    private void replay() {
        if (mediaPlayer == null) {
            Log.i(TAG, "重播");
            progressBar.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.VISIBLE);
            center_layout_error.setVisibility(View.GONE);
            replay_delay();
        }else{
            progressBar.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.VISIBLE);
            center_layout_error.setVisibility(View.GONE);
            error_delay();
        }

    }

    private void showSharedPopuWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.share_popup,
                null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The popup width is a third of the screen height captured in findview, its height equals
        // that captured width, and it is anchored top-right 80 pixels down.
        popupWindow.setWidth(height/3);
        popupWindow.setHeight(width);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        ColorDrawable dw = new ColorDrawable(0x55ffffff);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(contentView, Gravity.TOP|Gravity.RIGHT, 0,
                80);
    }

    /**
     * 弹出收藏对话框
     */
    private void showCollectionDialog() {
        // Passes the video id, name, user id and server address to the dialog, which handles the
        // collection itself; this callback does nothing.
        CollectionDialog cDialog = new CollectionDialog(this, new CollectionDialog.ICustomDialogEventListener() {
            @Override
            public void getText(String content) {
                //进行接口回调的处理

            }
        }, R.style.cDialog,VideoID,VideoName,UserID,app.getIPAdress());
        cDialog.setCancelable(false);
        Window window = cDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // 设置透明度为0.9
        wl.alpha = 0.9f;
        window.setAttributes(wl);
        cDialog.show();
    }

    /**
     * 设置对话框
     */
    private void showSettingDialog(){
        // Callback id 0 carries a brightness as text and is parsed into the 0..255 overload of
        // setScreenBrightness.
        SettingDialog sDialog = new SettingDialog(this, new SettingDialog.ICustomDialogEventListener() {
            @Override
            public void getText(String content,int id) {
                //进行接口回调的处理
                switch (id){
                    case 0:
                        setScreenBrightness(Integer.parseInt(content));
                        break;
                }
            }
        }, R.style.cDialog);
        Window window = sDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置透明度为0.9
        wl.alpha = 0.9f;
        window.setAttributes(wl);
        sDialog.show();
    }

    /**
     * 根据0~255的亮度值设置窗口亮度并写入系统设置
     */
    protected void setScreenBrightness(int b) {
        // Values of 1 or less become 1, and 255 maps to full window brightness, for example 128
        // gives 128 / 255f, about 0.502.
        if (b <= 1)
            b = 1;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(b / 255f);
        getWindow().setAttributes(lp);
        // Also writes the system brightness, so the change outlasts this window.
        Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, b);
    }

    /**
     * 将上下控制栏推出屏幕
     */
    private void pushOut(){
        // Views are hidden right after their animation starts; the running animation still plays
        // on the hidden views.
        top_layout.startAnimation(animation_up);
        botttom_layout.startAnimation(animation_down);
        top_layout.setVisibility(View.GONE);
        botttom_layout.setVisibility(View.GONE);
    }

    /**
     * 将上下控制栏推入屏幕
     */
    private void pushIn(){
        // Mirror of pushOut, using the second pair of animations.
        top_layout.startAnimation(animation_down_two);
        botttom_layout.startAnimation(animation_up_two);
        top_layout.setVisibility(View.VISIBLE);
        botttom_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 选择清晰度
     * @param v
     */
    private void showPopupWindow(View v) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.definition_popup, null);
        // The popup is 250 pixels high and is placed above the anchor: x = anchor left - 5, y =
        // anchor top - 250 - 10.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, 250);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        // 获取控件在屏幕上的位置
        v.getLocationOnScreen(location);

        popupWindow.showAtLocation(v,
                Gravity.NO_GRAVITY, location[0] - 5, location[1]
                        - popupWindow.getHeight() - 10);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
        sd_tv=(TextView)contentView.findViewById(R.id.sd_tv);
        hd_tv=(TextView)contentView.findViewById(R.id.hd_tv);
        sp_tv=(TextView)contentView.findViewById(R.id.sp_tv);
        // Hides items with no URL; when both sd and hd are missing, the fhd item stays visible
        // without being checked.
        if(sdUrl==null||sdUrl.length()<=0){
            sd_tv.setVisibility(View.GONE);
            if(hdUrl==null||hdUrl.length()<=0){
                hd_tv.setVisibility(View.GONE);
            }else{
                if(fhdUrl==null||fhdUrl.length()<=0){
                    sp_tv.setVisibility(View.GONE);
                }
            }
        }else if(hdUrl==null||hdUrl.length()<=0){
            hd_tv.setVisibility(View.GONE);
            if(fhdUrl==null||fhdUrl.length()<=0){
                sp_tv.setVisibility(View.GONE);
            }
        }else{
            if(fhdUrl==null||fhdUrl.length()<=0){
                sp_tv.setVisibility(View.GONE);
            }
        }

        // The button label follows the quality url currently holds; a url matching none of the
        // three leaves the label unchanged.
        if(url==null||url.length()<=0){
            definition.setVisibility(View.GONE);
        }else{
            if (url.equals(sdUrl)) {
                definition.setText("标清");
            } else if (url.equals(hdUrl)) {
                definition.setText("高清");
            } else if (url.equals(fhdUrl)) {
                definition.setText("超清");
            }
        }

        sd_tv.setTextColor(sdColor);
        hd_tv.setTextColor(hdColor);
        sp_tv.setTextColor(fhdColor);
        sd_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens if standard quality is already shown; otherwise the saved
                // position becomes 0 after completion or the current position, and the player is
                // reset and prepared with the new URL so onPrepared seeks back.
                if(!definition.getText().equals("标清")){
                    // Stops the progress thread's loop until onPrepared starts a new one, because
                    // the reset player has no position to report.
                    seekBarAutoFlag = false;
                    definition.setText("标清");
                    sdColor=BLUE;
                    hdColor=WHITE;
                    fhdColor=WHITE;
                    url=sdUrl;
                    if(isComplete==true){
                        center_layout.setVisibility(View.GONE);
                        Constants.playPosition = 0;
                    }else{
                        Constants.playPosition = mediaPlayer.getCurrentPosition();
                    }
                    seekBar.setProgress(Constants.playPosition);
                    start_btn.setImageResource(R.drawable.ic_pause);
                    progressBar.setVisibility(View.VISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                    // reset returns the existing player to idle, so setDataSource is legal;
                    // mediaPlayer must be non-null here.
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                popupWindow.dismiss();
            }
        });

        // Same switch as the standard quality item, for hdUrl.
        hd_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!definition.getText().equals("高清")){
                    seekBarAutoFlag = false;
                    definition.setText("高清");
                    hdColor=BLUE;
                    sdColor=WHITE;
                    fhdColor=WHITE;
                    url=hdUrl;
                    if(isComplete==true){
                        center_layout.setVisibility(View.GONE);
                        Constants.playPosition = 0;
                    }else{
                        Constants.playPosition = mediaPlayer.getCurrentPosition();
                    }
                    seekBar.setProgress(Constants.playPosition);
                    start_btn.setImageResource(R.drawable.ic_pause);
                    progressBar.setVisibility(View.VISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                popupWindow.dismiss();
            }
        });

        // Same switch again for fhdUrl, with the label copied from the item's own text.
        sp_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!definition.getText().equals("超清")){
                    seekBarAutoFlag = false;
                    definition.setText(sp_tv.getText());
                    hdColor=WHITE;
                    sdColor=WHITE;
                    fhdColor=BLUE;
                    url=fhdUrl;
                    if(isComplete==true){
                        center_layout.setVisibility(View.GONE);
                        Constants.playPosition = 0;
                    }else{
                        Constants.playPosition = mediaPlayer.getCurrentPosition();
                    }
                    seekBar.setProgress(Constants.playPosition);
                    start_btn.setImageResource(R.drawable.ic_pause);
                    progressBar.setVisibility(View.VISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                popupWindow.dismiss();
            }
        });
    }

    private void backPortrait() {
        Log.i("haha","恢复");
        // The portrait player is 3:5 of the creation-time width, for example 1080 gives 648
        // pixels.
        int nVideoHeight = width*3/5;
        LinearLayout.LayoutParams lpVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,nVideoHeight);
        mediaplay_layout.setLayoutParams(lpVideo);
    }

    private void vedioChange(){
        Log.i("haha","改变");
        // Fullscreen lets the player area take the whole parent.
        LinearLayout.LayoutParams lpVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mediaplay_layout.setLayoutParams(lpVideo);
    }

    private void hidebar() {
        Log.i("haha","隐藏");
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void showbar() {
        Log.i("haha","显示");
        final WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears exactly the two flags hidebar sets.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 弹出推荐对话框
     */
    private void showRecommendDialog(){
        // Same setup as the collection dialog: not cancelable and 0.9 alpha, with a callback that
        // does nothing.
        RecommendDialog rDialog = new RecommendDialog(this, new RecommendDialog.ReDialogEventListener() {
            @Override
            public void getText(String content) {
                //进行接口回调的处理

            }
        }, R.style.rDialog);
        rDialog.setCancelable(false);
        Window window = rDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 0.9f;
        window.setAttributes(wl);
        rDialog.show();
    }

    private void restoreBrightness() {
        // Only runs when initBrightnessTouch found the system in automatic mode; for example a
        // saved 0.5 is written back as 127 before automatic mode is restored.
        if (mRestoreAutoBrightness != -1f) {
            int brightness = (int) (mRestoreAutoBrightness * 255f);
            Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    /**
     * statu is 0 for a tap and 1 once a vertical swipe has adjusted brightness or volume, so
     * ACTION_UP does not also toggle the bars; progress is the saved slider value read in
     * findview.
     */
    private int statu=0;
    private int progress;
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;

        float x_changed, y_changed;
        DisplayMetrics screen = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(screen);

        // Computed once, as the shorter screen side, for example 1080 on a 1080 by 1920 screen.
        if (mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

        float curr_raw_y = event.getRawY();
        float curr_raw_x=event.getRawX();
        // The first event of a sequence has no previous point, so both deltas are 0.
        if(mTouchX == -1f || mTouchY == -1f) {
            x_changed = y_changed = 0f;
        } else {
            x_changed = curr_raw_x - mTouchX;
            y_changed = curr_raw_y - mTouchY;
        }
        // With both deltas 0 this is NaN and fails every comparison; a purely vertical move gives
        // Infinity and counts as vertical.
        float coef = Math.abs (y_changed / x_changed);
        // Horizontal drag in centimetres: pixels divided by dots per inch, times 2.54.
        float xgesturesize = (x_changed / screen.xdpi) * 2.54f;
        // Vertical distance from the down point in inches, offset and doubled, with a floor of 1;
        // it is only passed to doSeekTouch.
        float delta_y = Math.max(1f, ((mInitTouchY - curr_raw_y) / screen.xdpi + 0.5f) * 2f);
        switch(event.getAction()){
            // Resets the claimed gesture and records the start point and the current volume.
            case MotionEvent.ACTION_DOWN:
                statu=0;
                mTouchY = mInitTouchY = event.getRawY();
                mVol = (float) mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
                mTouchAction = TOUCH_NONE;
                mTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横屏未锁定时，左半屏调亮度，右半屏调音量
                if (!ScreenDirection&&!isLocking && mTouchAction != TOUCH_SEEK && coef > 2){
                    // Moves under 5 percent of the range, for example 54 pixels on 1080, are
                    // ignored; mTouchY is not updated, so the change keeps building until it
                    // crosses the threshold, and the event skips the gesture detector.
                    if (Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
                        return false;
                    // Always reset the vertical position
                    mTouchY = event.getRawY();
                    mTouchX = event.getRawX();
                    // Left half adjusts brightness and right half volume; a touch exactly on the
                    // midline does neither.
                    if((int)mTouchX< screen.widthPixels/2){
                        doBrightnessTouch(y_changed);
                        light_layout.setVisibility(View.VISIBLE);
                    }
                    if((int)mTouchX> screen.widthPixels/2){
                        doVolumeTouch(y_changed);
                        volume_layout.setVisibility(View.VISIBLE);
                    }
                    statu=1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never adjusted anything is a tap: when locked it toggles the unlock
                // button, otherwise it toggles the control bars.
                if(statu==0){
                    if(isLocking==true){
                        if(isUnscreen==true){
                            unLock_Screen.setVisibility(View.GONE);
                            isUnscreen=false;
                        }else{
                            unLock_Screen.setVisibility(View.VISIBLE);
                            isUnscreen=true;
                        }
                    }else{
                        if (isShowing == true) {
                            pushOut();
                            isShowing = false;
                        } else {
                            pushIn();
                            isShowing = true;
                        }
                    }

                }
                // Resets the scroll anchor and hides the brightness, volume and seek overlays on
                // every lift.
                OldMoveX=0;
                light_layout.setVisibility(View.GONE);
                volume_layout.setVisibility(View.GONE);
                center_layout_time.setVisibility(View.GONE);
                // Seek
                if (mTouchAction == TOUCH_SEEK){
                    doSeekTouch(Math.round(delta_y), xgesturesize, true);
                }
                // Marks no touch in progress, so the next sequence starts with zero deltas.
                mTouchX = -1f;
                mTouchY = -1f;
                break;
            default:
                break;
        }

        // Every event that passes the early return also reaches the detector, which drives
        // onScroll.
        ret = gestureDetector.onTouchEvent(event);
        return ret;
    }

    /**
     * The remaining detector callbacks do nothing; only onScroll acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // e1 is the down event and e2 the current one, so these are total displacements since the
        // touch began.
        downX = e1.getX();
        downY = e1.getY();
        moveX = e2.getX();
        moveY = e2.getY();
        if(OldMoveX==0){
            OldMoveX=downX;
            OldMoveY=downY;
        }
        // A mostly horizontal scroll seeks; a mostly vertical one near the left or right fifth of
        // the screen only records the Y position.
        if(Math.abs(moveY - downY) < Math.abs(moveX - downX)){
            handler.removeCallbacks(runnable);
            onVideoSpeed(distanceX);
        }else {
            if (downX>width * 4 / 5){
                OldMoveY=moveY;
            }else if (downX < width / 5 ){
                OldMoveY=moveY;
            }
        }
        return false;
    }

    private void onVideoSpeed(float distanceX) {
        // Scroll-seeking is off with no player, in portrait, while locked and for live streams.
        if(mediaPlayer==null||ScreenDirection||isLocking||VideoType.equals("0")){
           return ;
        }else{
            center_layout_time.setVisibility(View.VISIBLE);
            center_layout.setVisibility(View.GONE);
            float precess;
            // The detector reports distance as previous minus current position, so a negative
            // distanceX means the finger moved right and playback goes forward.
            if(distanceX<0){
                add_imb.setImageResource(R.drawable.add);
                int sbPrecess=seekBar.getProgress();
                // Each scroll step moves 30 milliseconds per pixel, for example 10 pixels right
                // adds 300, clamped to the seek bar max.
                precess=sbPrecess+Math.abs(distanceX*30);
                if(precess>seekBar.getMax()){
                    precess=seekBar.getMax();
                }
            }else{
                add_imb.setImageResource(R.drawable.sub);
                int sbPrecess=seekBar.getProgress();
                precess=sbPrecess-Math.abs(distanceX*30);
                if(precess<0){
                    precess=0;
                }
            }
            forward_tv.setText(new ConversionTime().getShowTime((int)precess));
            // The bar and the player are moved together, without waiting for the drag to end.
            seekBar.setProgress((int)precess);
            mediaPlayer.seekTo((int)precess);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /////////////////////////////////////滑动///////////////////////////////////

    private void doSeekTouch(int coef, float gesturesize, boolean seek) {
        // Drags under 1 centimetre are ignored, and a seek is claimed only if no other gesture
        // holds the touch.
        if (Math.abs(gesturesize) < 1) return;
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK) return;
        mTouchAction = TOUCH_SEEK;
        Log.i(TAG, gesturesize+"");
    }


    ///////////////////////////////////////音量///////////////////////////////
    private void doVolumeTouch(float y_changed) {
        // Volume changes only when this touch has claimed nothing yet or already claimed volume.
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME) return;
        // Volume (Up or Down - Right side)
        float delta = - ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        mVol+= delta;
        // The float total is clamped to 0..max and truncated, so 7.9 sets 7.
        int vol=(int) Math.min(Math.max(mVol, 0), mAudioMax);
        if (delta != 0f)
            setAudioVolume(vol);
    }

    private void setAudioVolume(int vol) {
        /* Since android 4.3, the safe volume warning dialog is displayed only with the FLAG_SHOW_UI flag.
         * We don't want to always show the default UI volume, so show it only when volume is not set. */
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        // If the read-back differs, the system refused the silent change, so it is retried with
        // FLAG_SHOW_UI to let the system show its own volume UI.
        int newVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (vol != newVol)
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);

        // Claims the touch for volume and moves the slider, whose listener also swaps the mute
        // icon.
        mTouchAction = TOUCH_VOLUME;
        volume_seekbar.setProgress(vol);
        Log.i(TAG,vol+"");
    }

    ///////////////////////////////////////亮度///////////////////////////
    private void doBrightnessTouch(float y_changed) {
        // Only a touch that has claimed nothing or brightness continues here.
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
            return;
        // Left side
        if (mIsFirstBrightnessGesture) initBrightnessTouch();
        mTouchAction = TOUCH_BRIGHTNESS;

        // Normalised to the range, for example 216 pixels up on 1080 adds 0.2 to the window
        // brightness.
        float delta = - y_changed / mSurfaceYDisplayRange;
        changeBrightness(delta);
    }

    /**
     * Modify the screen brightness
     */
    private void changeBrightness(float delta) {
        // Estimate and adjust Brightness
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Adds to the window's current brightness, which initBrightnessTouch set to a real value
        // on the first swipe.
        float progress = lp.screenBrightness + delta;
        lp.screenBrightness = Math.min(Math.max(progress, 0.01f), 1f);
        getWindow().setAttributes(lp);
        // The window value is clamped to 0.01..1 and shown on the 0..100 slider, for example 0.75
        // shows 75.
        int brightness=Math.round(lp.screenBrightness*100);
        light_seekbar.setProgress(brightness);
        Log.i(TAG,brightness+"");
    }


    /**
     * Initialize brightness and save current brightness value
     */
    private void initBrightnessTouch() {
        float brightnesstemp = 0.6f;
        // Initialize the layoutParams screen brightness
        try {
            // When the system is in automatic mode, it is switched to manual, its brightness is
            // kept for restoreBrightness and the window starts at 0.6; otherwise the window starts
            // from the manual system value divided by 255.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                mRestoreAutoBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } else
                brightnesstemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        // A missing setting leaves the 0.6 start value.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);
        // Cleared so later swipes in this activity start from the window value only.
        mIsFirstBrightnessGesture = false;
    }

    //////////////////////////////////////end//////////////////////////////

    /**
     * 物理返回键处理
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through backing instead of the default handler; other keys fall
        // through to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backing();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void backing() {
        // Locked screens ignore back entirely.
        if(!isLocking){
            // In landscape, back first returns to the portrait layout; fullPress marks that
            // onConfigurationChanged should not redo it.
            if (ScreenDirection == false) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                right_layout.setVisibility(View.GONE);
                content_layout.setVisibility(View.VISIBLE);
                back_btn.setVisibility(View.GONE);
                forward_btn.setVisibility(View.GONE);
                definition.setVisibility(View.GONE);
                fullScreen.setImageResource(R.drawable.ic_full);
                showbar();
                backPortrait();
                ScreenDirection = true;
                fullPress = 1;
                isChange = true;
            } else {
                // In portrait, back releases the wake lock and closes the screen.
                keepScreenOn(this, false);
                finish();
            }
        }
    }

    /*
     * Get UrldesList
     */

    public void GetPlayUrl(){
        // The first non-empty URL wins, in the order standard, high, full high definition.
        if(sdUrl!=null&&sdUrl.length()>0){
            url=sdUrl;
        }else if(hdUrl!=null&&hdUrl.length()>0){
            url=hdUrl;
        }else if(fhdUrl!=null&&fhdUrl.length()>0){
            url=fhdUrl;
        }else{
            // No quality available: the error overlay shows, url stays as it was, and isNull hides
            // the quality button.
            progressBar.setVisibility(View.GONE);
            tv_loading.setVisibility(View.GONE);
            center_layout_error.setVisibility(View.VISIBLE);
            isNull=true;
        }
    }

    /*
     * Get Course List
     */

    class GetVideoAsyn extends AsyncTask<String, Void, List<String>> {
        private Context mContext;
        private CourseUrl c;

        public GetVideoAsyn(Context context) {
            mContext = context;
        }

        /**
         * Runs on a worker thread and writes the quality URLs, urls and imgUrl straight into
         * activity fields; any failure leaves the list empty and those fields unchanged.
         */
        @Override
        protected List<String> doInBackground(String... params) {
            try {
                urlslist = new ArrayList<String>();
                c = new HttpUtil(mContext).getCourse(params[0]);
                urls = c.getUrls();
                sdUrl = urls.getSd();
                hdUrl = urls.getHd();
                fhdUrl = urls.getFhd();
                // The description is the list's only entry, so index 0 in onPostExecute is the
                // description.
                urlslist.add(c.getDesc());
                imgUrl = c.getIcon();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return urlslist;
        }

        @Override
        protected void onPostExecute(List<String> urlsList) {
            if (urlsList == null || urlsList.isEmpty()) {
                introduction_tv.setText("简介：无");
            } else {
                introduction_tv.setText("简介："+urlsList.get(0));
            }
            // Back on the main thread a URL is chosen and playback starts; if the fetch failed,
            // url stays null and playVideo shows the error overlay.
            GetPlayUrl();
            playVideo();
        }
    }

    /*
     * Get Living List
     */

    class GetLivingAsyn extends AsyncTask<String, Void, List<String>> {
        private Context mContext;
        private LivingBean living;

        public GetLivingAsyn(Context context) {
            mContext = context;
        }

        /**
         * Same flow as GetVideoAsyn but for a live channel, and urls is left unset, so the
         * download button stays unusable.
         */
        @Override
        protected List<String> doInBackground(String... params) {
            try {
                urlslist = new ArrayList<String>();
                living = new HttpUtil(mContext).getLivingUrl(params[0]);
                liveUrl = living.getUrls();
                sdUrl = liveUrl.getSd();
                hdUrl = liveUrl.getHd();
                fhdUrl = liveUrl.getFhd();
                urlslist.add(living.getDesc());
                imgUrl = living.getIcon();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return urlslist;
        }

        @Override
        protected void onPostExecute(List<String> urlsList) {
            if (urlsList == null || urlsList.isEmpty()) {
                introduction_tv.setText("简介：无");
            } else {
                introduction_tv.setText("简介："+urlsList.get(0));
            }
            GetPlayUrl();
            playVideo();
        }
    }

    /*
     * Get News Info
     */
    class NewsInfoAsyn extends AsyncTask<String, Void, String> {
        private Context mContext;

        public NewsInfoAsyn(Context context) {
            mContext = context;
        }

        private String newsInfo;

        @Override
        protected String doInBackground(String... params) {
            try {
                String JsonResult = new HttpRequestor().doGet(params[0]);
                // The JSON is parsed twice, once for the page content and once for the video URL
                // written into url.
                newsInfo = new HttpUtil().parseNewsInfoJSON(JsonResult)
                        .getContent();
                url=new HttpUtil().parseNewsInfoJSON(JsonResult).getVideourl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newsInfo;
        }

        @Override
        protected void onPostExecute(String newsInfo) {
            // The content is loaded as HTML with no base URL, then the news video starts.
            mWebView.loadDataWithBaseURL(null, newsInfo, "text/html", "UTF-8", null);
            playVideo();
        }
    }


    class GetCommentAsyn extends AsyncTask<String, Void, List<String>> {
        private Context mContext;

        public GetCommentAsyn(Context context) {
            mContext = context;
        }

        private String CommentJson;

        private List<String> CommentImgUrl;

        @Override

        protected List<String> doInBackground(String... param) {
            // Fills the shared Clist and a parallel list of avatar URLs in the same order; any
            // failure leaves the avatar list empty.
            CommentImgUrl=new ArrayList<String>();
            try {
                CommentJson = new HttpRequestor().doGet(param[0]);
                Clist = new HttpUtil(mContext).getCommnetList(CommentJson);
                for(int i=0;i<Clist.size();i++){
                    CommentImgUrl.add(Clist.get(i).getUicon());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CommentImgUrl;
        }


        @Override
        protected void onPostExecute(List<String> CommentImgUrl) {
            // No comments shows the empty tip; otherwise a new adapter is built over Clist and the
            // avatar list.
            if(Clist == null || Clist.isEmpty()) {
                video_tip_tv.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                commit_lv.setVisibility(View.GONE);
            }else{
                video_tip_tv.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                commit_lv.setVisibility(View.VISIBLE);
                adapter=new CommentListAdapter(mContext,Clist,CommentImgUrl);
                commit_lv.setAdapter(adapter);
            }
        }
    }

    class GetNewsCommentAsyn extends AsyncTask<String, Void, List<String>> {
        private Context mContext;

        public GetNewsCommentAsyn(Context context) {
            mContext = context;
        }

        private String CommentJson;

        private List<String> CommentImgUrl;
        private List<CommentBean.CommentList> clist;

        @Override

        protected List<String> doInBackground(String... param) {
            CommentImgUrl = new ArrayList<String>();
            try {
                CommentJson = new HttpRequestor().doGet(param[0]);
                clist = new HttpUtil(mContext).getCommnetList(CommentJson);
                for (int i = 0; i < clist.size(); i++) {
                    CommentImgUrl.add(clist.get(i).getUicon());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CommentImgUrl;
        }


        @Override
        protected void onPostExecute(List<String> CommentImgUrl) {
            // Emptiness is judged from the avatar list, which has one entry per comment.
            if (CommentImgUrl == null||CommentImgUrl.isEmpty()) {
                async_begin.setVisibility(View.GONE);
                video_dioglog_tip.setVisibility(View.VISIBLE);
                comment_list.setVisibility(View.GONE);
            } else {
                async_begin.setVisibility(View.GONE);
                video_dioglog_tip.setVisibility(View.GONE);
                comment_list.setVisibility(View.VISIBLE);
                cAdapter = new CommentAdapter(mContext, clist, CommentImgUrl);
                comment_list.setAdapter(cAdapter);
            }
        }
    }

    /**
     * Confirmation for deleting from the inline list; confirming runs iniview for that row.
     */
    public void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iniview(position);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirmation for deleting from the popup list; confirming runs delete for that row.
     */
    public void deleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes the comment at this popup row; any reply without an exception counts as success and
     * reports 3, and an exception reports -3.
     */
    public void delete(final int position){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Map<String, Object> dataMap = new HashMap<String, Object>();
                // The id is read on the worker thread from the popup adapter's list, so the
                // adapter must still hold this row.
                dataMap.put("id", cAdapter.mList.get(position).getId());
                try {
                    new HttpRequestor().doPost(deleteUrl+ACache.get(PlayActivity.this).getAsString("token"), dataMap);
                    Message message = new Message();
                    message.what = 3;
                    handl.sendMessage(message);
                } catch (Exception e) {
                    Log.i(TAG,e.toString());
                    Message message = new Message();
                    message.what = -3;
                    handl.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Deletes the comment at this inline row using Clist; reports 2 or -2 to handl.
     */
    public void iniview(final int position){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("id", Clist.get(position).getId());
                try {
                    new HttpRequestor().doPost(deleteUrl+ACache.get(PlayActivity.this).getAsString("token"), dataMap);
                    Message message = new Message();
                    message.what = 2;
                    handl.sendMessage(message);
                } catch (Exception e) {
                    Log.i(TAG,e.toString());
                    Message message = new Message();
                    message.what = -2;
                    handl.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Adapter for the inline comment list; rows come from mList and avatars from imgList, which
     * must have the same length and order.
     */
    private class CommentListAdapter extends BaseAdapter {
        private Context mContext;
        private List<CommentBean.CommentList> mList = new ArrayList<CommentBean.CommentList>();
        private List<String> imgList = new ArrayList<String>();
        private ViewHolder mHolder;
        public ImageLoader imageLoader;

        public CommentListAdapter(Context context, List<CommentBean.CommentList> list,List<String> imgUrl) {
            mContext = context;
            mList = list;
            imgList = imgUrl;
            imageLoader = new ImageLoader(mContext.getApplicationContext());
        }


        @Override
        public int getCount() {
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

        /**
         * Holder pattern: a new row inflates the layout and wires the delete click once, and a
         * recycled row reuses its holder from the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.commit_list_item,null);
                mHolder = new ViewHolder();
                mHolder.mImageView = (ImageView) convertView.findViewById(R.id.user_img);
                mHolder.tTextView = (TextView) convertView.findViewById(R.id.user_name);
                mHolder.aTextView = (TextView) convertView.findViewById(R.id.commit_time);
                mHolder.cTextView = (TextView) convertView.findViewById(R.id.user_content);
                mHolder.dTextView=(TextView)convertView.findViewById(R.id.delete_content);
                mHolder.dTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.delete_content:
                                dialog((Integer) v.getTag());//行被复用时取当前行的位置
                                break;
                            default:
                                break;
                        }
                    }
                });
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            CommentBean.CommentList list = mList.get(position);
            // Comments without a name get a placeholder name.
            if(list.getUname()==null||list.getUname().length()<=0){
                mHolder.tTextView.setText("路人甲");
            }else{
                mHolder.tTextView.setText(list.getUname());
            }
            mHolder.aTextView.setText(list.getAddtime());
            mHolder.cTextView.setText(list.getContent());
            mHolder.dTextView.setTag(position);
            // The delete control shows only on the current user's own comments; getUid must not be
            // null.
            if(list.getUid().equals(UID)){
                mHolder.dTextView.setVisibility(View.VISIBLE);
            } else{
                mHolder.dTextView.setVisibility(View.GONE);
            }
            // An empty avatar URL shows the local placeholder image instead of loading.
            if(imgList.get(position)==null||imgList.get(position).length()<=0){
                mHolder.mImageView.setImageResource(R.drawable.user_no_image);
            }else{
                imageLoader.DisplayImage(imgList.get(position),mHolder.mImageView);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tTextView;
            TextView aTextView;
            TextView cTextView;
            ImageView mImageView;
            TextView dTextView;
        }
    }

    /**
     * Same as CommentListAdapter but for the popup list, with a round avatar view, a different
     * placeholder name and deleteDialog for deletes.
     */
    private class CommentAdapter extends BaseAdapter {
        private Context mContext;
        private List<CommentBean.CommentList> mList = new ArrayList<CommentBean.CommentList>();
        private List<String> imgList = new ArrayList<String>();
        private ViewHolder mHolder;
        public ImageLoader imageLoader;

        public CommentAdapter(Context context, List<CommentBean.CommentList> list,List<String> imgUrl) {
            mContext = context;
            mList = list;
            imgList = imgUrl;
            imageLoader = new ImageLoader(mContext.getApplicationContext());
        }


        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.commit_list_item,null);
                mHolder = new ViewHolder();
                mHolder.mImageView = (RoundImageView) convertView.findViewById(R.id.user_img);
                mHolder.tTextView = (TextView) convertView.findViewById(R.id.user_name);
                mHolder.aTextView = (TextView) convertView.findViewById(R.id.commit_time);
                mHolder.cTextView = (TextView) convertView.findViewById(R.id.user_content);
                mHolder.dTextView=(TextView)convertView.findViewById(R.id.delete_content);
                mHolder.dTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.delete_content:
                                deleteDialog((Integer) v.getTag());//行被复用时取当前行的位置
                                break;
                            default:
                                break;
                        }
                    }
                });
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            CommentBean.CommentList list = mList.get(position);
            if(list.getUname()==null||list.getUname().length()<=0){
                mHolder.tTextView.setText("匿名");
            }else{
                mHolder.tTextView.setText(list.getUname());
            }
            mHolder.aTextView.setText(list.getAddtime());
            mHolder.cTextView.setText(list.getContent());
            mHolder.dTextView.setTag(position);
            if(list.getUid().equals(UID)){
                mHolder.dTextView.setVisibility(View.VISIBLE);
            } else{
                mHolder.dTextView.setVisibility(View.GONE);
            }
            if(imgList.get(position)==null||imgList.get(position).length()<=0){
                mHolder.mImageView.setImageResource(R.drawable.user_no_image);
            }else{
                imageLoader.DisplayImage(imgList.get(position), mHolder.mImageView);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tTextView;
            TextView aTextView;
            TextView cTextView;
            RoundImageView mImageView;
            TextView dTextView;
        }
    }


    /**
     * Ties the player's lifetime to the surface: it is bound when the surface appears and released
     * when it goes away.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Local files are bound in onPrepared instead.
            if (mediaPlayer != null && VideoType.equals("3") == false) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here leaves Constants.playPosition untouched, so the play button or
            // onResume can rebuild the player and continue.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Drives the time labels while the bar moves and performs the actual seek only when the user
     * lets go.
     */
    private class SeekBarChangeListener implements OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last progress cached under "progress"; the cache is written on every
            // change, including the progress thread's own updates.
            mediaPlayer.seekTo(Integer.parseInt(mCache.getAsString("progress")));
            center_layout_time.setVisibility(View.GONE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            center_layout_time.setVisibility(View.VISIBLE);
            center_layout.setVisibility(View.GONE);
            // Records where the drag began so the first move can pick the plus or minus icon.
            lastSeekProgress = seekBar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

            // Only user drags update the preview time and the direction icon; the current-time
            // label and the cache follow every change.
            if(progress>=0){
                if(fromUser){
                    forward_tv.setText(new ConversionTime().getShowTime(progress));
                    if(progress > lastSeekProgress){
                        add_imb.setImageResource(R.drawable.add);
                        lastSeekProgress = progress;
                    }else{
                        add_imb.setImageResource(R.drawable.sub);
                        lastSeekProgress = progress;
                    }
                }
                currentTime.setText(new  ConversionTime().getShowTime(progress));
                mCache.put("progress", String.valueOf(progress));
            }
        }
    }

    private Thread thread;
    /**
     * Spins for as long as seekBarAutoFlag stays true, copying the player position into the bar
     * while it plays and the user is not touching the bar.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            try {
                while (seekBarAutoFlag) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {//拖动进度条时不覆盖
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The surface the player draws on; its holder is set up in findview.
     */
    private SurfaceView surfaceView;

    /**
     * The main progress bar in milliseconds; onPrepared sets its max to the duration.
     */
    private SeekBar seekBar;

    /**
     * Only swaps the volume icon: a value of 0 shows the muted image, anything else the normal
     * one.
     */
    private class VolumeSeekbarChange implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

            if(progress==0){
                volume_img.setImageResource(R.drawable.unvolume);
            }else{
                volume_img.setImageResource(R.drawable.volume_img);
            }
        }
    }
}
