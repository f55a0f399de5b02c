/*
 * Shows a two-column grid of featured course videos, each cell an image and a title, filtered by
 * stage, grade and subject. onCreate loads all courses with the cached token. Three dialogs set
 * the filter labels and ids, and the search layout reloads with those ids as query parameters.
 * EkoAsync fetches beans off the UI thread and builds parallel lists of icon URLs, ids and titles.
 * Only a non-empty result replaces the ids and titles that grid taps read.
 */
package com.selvolix.VJcms.ui.Ecourse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.ui.Course.GradeDialog;
import com.selvolix.VJcms.ui.Course.LearnsDialog;
import com.selvolix.VJcms.ui.Course.SubjectDialog;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class Ecourse extends Activity implements OnItemClickListener,OnClickListener{
	/**
	 * 0 means the menu is shown and 1 means it is hidden; onClick flips it.
	 */
	private int menuHidden=0;
	private String TAG="haha";
	private LinearLayout eko_learn_layout,eko_grade_layout,eko_subject_layout,eko_layout_getvko,eko_menu_layout;// 条件
	private LinearLayout.LayoutParams lp;
	private TextView eko_lerans_txt,eko_grade_txt,eko_subject_txt,eko_noSearch_tv;// 条件
	private ImageButton eko_menu_btn;// 条件
	/**
	 * "0" means no filter on that field, the same id LearnsDialog reports for its all-stages row.
	 * ekoUrl holds only a relative path until intview puts the server address in front.
	 */
	private String learnID="0",gradeID="0",subjectID="0",ekoUrl="videos/jpkc.json?access_token=";// 条件
	private SharedPreferences mySharedPreferences;
	private Animation animation_in;// 动画
	private GridView grid_eko;
	private List<EkoBean.EcourseList> ekoBean;
	private List<String> ekoID;// 课程ID
	private List<String> ekoTitle;// 课程标题
	private App app;
	private int width;// 屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ecourse);
		this.intview();
		// intview has to run first because it makes ekoUrl a full URL.
		new EkoAsync(this).execute(ekoUrl+ACache.get(this).getAsString("token"));// 获取所有精品微课的封面图片集合
	}
	
	private void intview() {
		this.mySharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		this.app=(App) getApplication();
		// Done once here. updateEko adds the token and filters to this full URL.
		this.ekoUrl=app.getIPAdress()+ekoUrl;
		WindowManager wm = this.getWindowManager();
		// Screen width in pixels, which the adapter uses to size each grid cell.
		width = wm.getDefaultDisplay().getWidth();
		
		eko_menu_btn=(ImageButton) findViewById(R.id.eko_menu_btn);// 菜单
		eko_lerans_txt=(TextView) findViewById(R.id.eko_lerans_txt);
		eko_grade_txt=(TextView) findViewById(R.id.eko_grade_txt);
		eko_subject_txt=(TextView) findViewById(R.id.eko_subject_txt);
		eko_noSearch_tv=(TextView) findViewById(R.id.eko_noSearch_tv);
		eko_menu_layout=(LinearLayout) findViewById(R.id.eko_menu_layout);
		eko_learn_layout=(LinearLayout) findViewById(R.id.eko_learn_layout);
		eko_grade_layout=(LinearLayout) findViewById(R.id.eko_grade_layout);
		eko_subject_layout=(LinearLayout) findViewById(R.id.eko_subject_layout);
		eko_layout_getvko=(LinearLayout) findViewById(R.id.eko_layout_getvko);
		grid_eko=(GridView) findViewById(R.id.eko_grids);
		eko_menu_btn.setOnClickListener(this);
		eko_learn_layout.setOnClickListener(this);
		eko_grade_layout.setOnClickListener(this);
		eko_subject_layout.setOnClickListener(this);
		eko_layout_getvko.setOnClickListener(this);
		
		grid_eko.setOnItemClickListener(this);
		
		animation_in=AnimationUtils.loadAnimation(this, R.anim.push_down);// 加载动画
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent it=new Intent(this,PlayActivity.class);
		it.putExtra("VideoType", "1");// 精品视频
		it.putExtra("userID", mySharedPreferences.getString("id", ""));// 用户ID
		// ekoID and ekoTitle are set from the same fetch that built the adapter, so grid positions
		// match their entries.
		it.putExtra("CourseID", ekoID.get(position));
		it.putExtra("courseName", ekoTitle.get(position));
		startActivity(it);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eko_menu_btn:
			// Hiding happens at once, while showing plays the push_down animation first.
			if (menuHidden==0) {
				eko_menu_layout.setVisibility(View.GONE);
				menuHidden=1;
			}else {
				eko_menu_layout.startAnimation(animation_in);
				eko_menu_layout.setVisibility(View.VISIBLE);
				menuHidden=0;
			}
			break;
		case R.id.eko_learn_layout:
			showLeranDialog();
			break;
		case R.id.eko_grade_layout:
			showGradeDialog();
			break;
		case R.id.eko_subject_layout:
			showSubDialog();
			break;
		case R.id.eko_layout_getvko:
			updateEko();
			break;

		default:
			break;
		}
	}
	/****************** 获取学段 ****************************************/
	private void showLeranDialog() {
		LearnsDialog lDialog=new LearnsDialog(Ecourse.this, new LearnsDialog.LearnsDialogListener() {          
            public void getText(String Learns,String id) {
            	eko_lerans_txt.setText(Learns);
            	// Choosing a stage resets the grade label and gradeID to "0". That way an old
            	// grade is not sent with a new stage.
            	eko_grade_txt.setText("全部年级");
            	learnID=id;
            	gradeID="0";
            }
        },app.getIPAdress());
	      lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      lDialog.show();
	}
	/****************** 获取年级 ****************************************/
	private void showGradeDialog() {
		GradeDialog gDialog=new GradeDialog(this, new GradeDialog.GradesDialogListener() {
			
			@Override
			public void getText(String grades, String id) {
				eko_grade_txt.setText(grades);
				gradeID=id;
			}
		}, eko_lerans_txt.getText().toString().trim(),app.getIPAdress());
		gDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gDialog.show();
	}
	/****************** 获取学科 ****************************************/
	private void showSubDialog() {
		SubjectDialog sDialog=new SubjectDialog(Ecourse.this, new SubjectDialog.SubjectDialogListener() {          
            public void getText(String subject,String id) {
            	eko_subject_txt.setText(subject);
            	subjectID=id;
            }
        },app.getIPAdress());
	      sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      sDialog.show();
	}
	/****************** 获取微课 ****************************************/
	private void updateEko() {
		// For example, learnID "2", gradeID "0" and subjectID "5" add "&learn=2&grade=0&subject=5"
		// after the token.
		new EkoAsync(this).execute(ekoUrl+ACache.get(this).getAsString("token")
				+"&learn="+learnID+"&grade="+gradeID+"&subject="+subjectID);// 按条件获取精品微课的封面图片集合
	}
	
	// 异步加载微课集合
	class EkoAsync extends AsyncTask<String, Void, List<String>> {
		private Context mContext;
		private List<String> EkoImgUrl;
		/**
		 * These are per-task lists. They only reach the activity fields when a load returns
		 * something, so an empty result keeps the old ids while the grid is hidden.
		 */
		private List<String> ekoID,ekoTitle;// 后台填充,完成后再交给界面
		public EkoAsync(Context context) {
			mContext = context;
		}
		@Override
		protected List<String> doInBackground(String... params) {
			EkoImgUrl = new ArrayList<String>();
			ekoID=new ArrayList<String>();
			ekoTitle=new ArrayList<String>();
			try {
				// ekoBean is an activity field written here on the background thread. The adapter
				// later reads it by position, alongside the icon URL list.
				ekoBean = new HttpUtil(mContext).getListEko(params[0]);
				for (int i = 0; i < ekoBean.size(); i++) {
					EkoImgUrl.add(ekoBean.get(i).getIcon());// 微课封面
					ekoID.add(ekoBean.get(i).getId());// 微课ID
					ekoTitle.add(ekoBean.get(i).getName());// 微课标题
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If an exception happens partway through, the lists keep whatever entries were added
			// before it. An empty list leads to the no-results text.
			return EkoImgUrl;
		}
		@Override
		protected void onPostExecute(List<String> EkoImgUrl) {
			if (EkoImgUrl == null || EkoImgUrl.isEmpty()) {
				eko_noSearch_tv.setVisibility(View.VISIBLE);
				grid_eko.setVisibility(View.GONE);
			} else {
				eko_noSearch_tv.setVisibility(View.GONE);
				grid_eko.setVisibility(View.VISIBLE);
				// Handing the lists over on the UI thread means grid taps never see lists that are
				// still being filled.
				Ecourse.this.ekoID=ekoID;
				Ecourse.this.ekoTitle=ekoTitle;
				EkoListAdapter adapter=new EkoListAdapter(mContext, ekoBean,EkoImgUrl);
				grid_eko.setAdapter(adapter);
			}
		}
	}
	private class EkoListAdapter extends BaseAdapter {
		private Context mContext;
		public ImageLoader imageLoader;
		private List<EkoBean.EcourseList> mList = new ArrayList<EkoBean.EcourseList>();
		private List<String> imgList = new ArrayList<String>();
		public EkoListAdapter(Context context, List<EkoBean.EcourseList> list,List<String> imgUrl) {
			mContext = context;
			mList = list;
			imgList = imgUrl;
			imageLoader = new ImageLoader(mContext.getApplicationContext());
		}
		@Override
		public int getCount() {
			// The count comes from the image URL list, which has one entry per bean, so
			// mList.get(position) in getView stays in range.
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
			ViewHolder mHolder;
			if (convertView == null) {
				// Each new cell is inflated once, and its views are kept in a ViewHolder on the
				// tag. Recycled cells skip the findViewById calls.
				convertView = getLayoutInflater().inflate(R.layout.course_grids_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView.findViewById(R.id.course_grids_img);
				mHolder.tTextView = (TextView) convertView.findViewById(R.id.course_grids_txt);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Two columns: the width minus 30 px, halved, and a height at 16:9 of that. With a
			// 1080 px screen, the cell is 525 wide and (1050*9)/32 = 295 tall after integer
			// division.
			lp=(android.widget.LinearLayout.LayoutParams) mHolder.mImageView.getLayoutParams();
			lp.width=(width-30)/2;
			lp.height=(width-30)*9/32;
			mHolder.mImageView.setLayoutParams(lp);
			EkoBean.EcourseList elist = mList.get(position);
			mHolder.tTextView.setText(elist.getName());
			imageLoader.DisplayImage(imgList.get(position), mHolder.mImageView);
			return convertView;
		}

		private class ViewHolder {
			ImageView mImageView;
			TextView tTextView;
		}
	}
	
	/**
	 * Closes the activity. Taking a single View parameter matches the form that a layout's onClick
	 * attribute needs.
	 */
	public void back(View v){
		finish();
	}
}
