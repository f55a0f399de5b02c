/*
 * Shows a grid of video courses fetched from the server and lets the user narrow it by learning
 * stage, grade and subject. onCreate binds the views through findView, which also puts the server
 * address in front of the course path, then starts a VkoImageAsyncTask with only the stored token.
 * The filter rows open dialogs that report a name and id back through listeners; these update the
 * labels and the learnID, gradeID and subjectID fields. Tapping the fetch row reruns the task with
 * those ids as query parameters. Tapping a grid cell opens PlayActivity with the course id and
 * title at that position.
 */
package com.selvolix.VJcms.ui.Course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;

public class Course extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String learnUrl = "http://192.168.1.33:81/oauth2/videos/learns.json?access_token=";
	public static final String gradeUrl = "http://192.168.1.33:81/oauth2/videos/grades.json?access_token=";
	public static final String subjectUrl = "http://192.168.1.33:81/oauth2/videos/subjects.json?access_token=";
	/**
	 * Relative path; findView puts the application's server address in front of it, so every
	 * request built afterwards uses the full address.
	 */
	private String vkoUrl = "videos/vko.json?access_token=";
	/**
	 * Screen width in pixels, read in findView and used by VkoListAdapter to size each thumbnail.
	 */
	private int width;
	private ImageButton menu_btn;
	private LinearLayout layout_getvko;
	private LinearLayout menu_layout,learn_layout,grade_layout,subject_layout;
	private GridView grid_subjects;
	private GridView grid_grade, grid_learn, sgrid;
	private TextView lerans_txt,grade_txt,subject_txt,vko_noSearch_tv;
	private SharedPreferences mySharedPreferences;

	private List<VkoBean.VkoList> vkoBean;

	/**
	 * Ids and titles of the courses on display, set at the same time as the grid adapter so that
	 * index i matches grid position i.
	 */
	private List<String> courseID, courseTitle;

	//定义一个动画效果
	private Animation animation_in;
	//定义一个开关变量
	private int menuHidden = 0;

	/**
	 * 存学段，年级，科学ID
	 */
	private String learnID = "0", gradeID = "0", subjectID = "0";

	/**
	 * Application object that supplies the server address passed to each dialog and placed in
	 * front of the course path.
	 */
	private App app;

	private String TAG = "haha";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);

		findView();

		// Initial load with no filter parameters; it must follow findView, which completes vkoUrl
		// and binds the views the task later updates.
		new VkoImageAsyncTask(Course.this).execute(vkoUrl + ACache.get(this).getAsString("token"));

	}

	private void findView() {
		mySharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		app = (App) getApplication();

		// Runs once per activity instance; calling it again would add the address a second time.
		vkoUrl = app.getIPAdress() + vkoUrl;

		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();

		sgrid = (GridView) this.findViewById(R.id.vko_grids);
		lerans_txt = (TextView) this.findViewById(R.id.lerans_txt);
		grade_txt = (TextView) this.findViewById(R.id.grade_txt);
		subject_txt = (TextView) this.findViewById(R.id.subject_txt);
		vko_noSearch_tv = (TextView) this.findViewById(R.id.vko_noSearch_tv);

		layout_getvko = (LinearLayout) this.findViewById(R.id.layout_getvko);
		menu_btn = (ImageButton) this.findViewById(R.id.menu_btn);
		menu_layout = (LinearLayout) this.findViewById(R.id.menu_layout);
		learn_layout = (LinearLayout) this.findViewById(R.id.learn_layout);
		grade_layout = (LinearLayout) this.findViewById(R.id.grade_layout);
		subject_layout = (LinearLayout) this.findViewById(R.id.subject_layout);

		menu_btn.setOnClickListener(this);
		layout_getvko.setOnClickListener(this);
		learn_layout.setOnClickListener(this);
		grade_layout.setOnClickListener(this);
		subject_layout.setOnClickListener(this);
		layout_getvko.setOnClickListener(this);

		sgrid.setOnItemClickListener(this);

		//加载一个动画效果
		animation_in = AnimationUtils.loadAnimation(this, R.anim.push_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_btn:
				// menuHidden 0 means the menu is showing: a tap hides it at once, and the next tap
				// shows it again with the push-down animation.
				if (menuHidden == 0) {
					menu_layout.setVisibility(View.GONE);
					menuHidden = 1;
				} else {
					menu_layout.startAnimation(animation_in);
					menu_layout.setVisibility(View.VISIBLE);
					menuHidden = 0;
				}
				break;
			case R.id.learn_layout:
				// Choosing a stage resets the grade to all grades with id "0", because the grade
				// dialog lists a different set of grades for each stage.
				final LearnsDialog lDialog = new LearnsDialog(this, new LearnsDialog.LearnsDialogListener() {

					@Override
					public void getText(String Learns, String id) {
						lerans_txt.setText(Learns);
						grade_txt.setText("全部年级");
						learnID = id;
						gradeID = "0";
					}
				}, app.getIPAdress());
				lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				lDialog.show();
				break;
			case R.id.grade_layout:
				// The grade dialog receives the current stage label text and uses it to decide
				// which grades to list.
				final GradeDialog gDialog = new GradeDialog(this, new GradeDialog.GradesDialogListener() {

					@Override
					public void getText(String grades, String id) {
						grade_txt.setText(grades);
						gradeID = id;
					}
				}, lerans_txt.getText().toString().trim(), app.getIPAdress());
				gDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				gDialog.show();
				break;
			case R.id.subject_layout:
				final SubjectDialog sDialog = new SubjectDialog(this, new SubjectDialog.SubjectDialogListener() {

					@Override
					public void getText(String subject, String id) {
						subject_txt.setText(subject);
						subjectID = id;
					}
				}, app.getIPAdress());
				sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sDialog.show();
				break;

			case R.id.layout_getvko:
				// Refetches with the chosen ids; "0" is sent for any filter the user has not set.
				// For example, stage 2, no grade and subject 5 gives &learn=2&grade=0&subject=5
				// after the token.
				new VkoImageAsyncTask(Course.this).execute(vkoUrl+ACache.get(this).getAsString("token")+"&learn="+learnID+"&grade="+gradeID
						+"&subject="+subjectID);
				Log.i(TAG, vkoUrl+"&learn="+learnID+"&grade="+gradeID
						+"&subject="+subjectID);
				break;
			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// position indexes courseID and courseTitle, which VkoImageAsyncTask replaces only when it
		// also installs a new adapter, so both match the grid.
		Intent intent = new Intent(this, PlayActivity.class);
		// User id from the "userInfo" preferences, or an empty string if none is stored.
		intent.putExtra("userID", mySharedPreferences.getString("id", ""));
		intent.putExtra("VideoType", "1");
		intent.putExtra("CourseID", courseID.get(position));
		intent.putExtra("courseName", courseTitle.get(position));
		startActivity(intent);
	}

	/**
	 * 主界面点击事件
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	/**
	 * Fetches grades and shows them in a single-row grid whose width grows with the number of
	 * items.
	 */
	class GradeAsync extends AsyncTask<String, Void, List<Grade.Grades>> {
		private Context mContext;

		public GradeAsync(Context context) {
			mContext = context;
		}

		@Override
		protected List<Grade.Grades> doInBackground(String... params) {
			List<Grade.Grades> grade = new ArrayList<Grade.Grades>();
			try {
				grade = new HttpUtil(mContext).getListGrade(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return grade;
		}

		@Override
		protected void onPostExecute(List<Grade.Grades> grade) {
			//加载适配器
			int size = grade.size();
			//获取屏幕的分辨率
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// Each item takes 83 dp of grid width for an 80 dp column. For example, 4 items at
			// density 2.0 give a 664 px wide grid with 160 px columns.
			int gridviewWidth = (int) (size * (83) * density);
			int itemWidth = (int) (80 * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			grid_grade.setLayoutParams(params);
			grid_grade.setColumnWidth(itemWidth);
			grid_grade.setHorizontalSpacing(2);
			grid_grade.setStretchMode(GridView.NO_STRETCH);
			grid_grade.setNumColumns(73);
			grid_grade.setNumColumns(size);


			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", grade.get(i).getName());
				data.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(Course.this, data, R.layout.course_item, new String[]{"name"}, new int[]{R.id.course_category_txt});
			grid_grade.setAdapter(adapter);
		}


	}

	/**
	 * Same single-row layout as GradeAsync, filled with learning stages.
	 */
	class LearnsAsync extends AsyncTask<String, Void, List<Learn.Learns>> {
		private Context mContext;

		public LearnsAsync(Context context) {
			mContext = context;
		}

		@Override
		protected List<Learn.Learns> doInBackground(String... params) {
			List<Learn.Learns> list = new ArrayList<Learn.Learns>();
			try {
				list = new HttpUtil(mContext).getLearns(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Learn.Learns> mList) {
			//加载适配器
			int size = mList.size();
			/**
			 * 获取屏幕的分辨率
			 */
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			int gridviewWidth = (int) (size * (83) * density);
			int itemWidth = (int) (80 * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			grid_learn.setLayoutParams(params);
			grid_learn.setColumnWidth(itemWidth);
			grid_learn.setHorizontalSpacing(2);
			grid_learn.setStretchMode(GridView.NO_STRETCH);
			grid_learn.setNumColumns(73);
			grid_learn.setNumColumns(size);


			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", mList.get(i).getName());
				data.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(Course.this, data, R.layout.course_item, new String[]{"name"}, new int[]{R.id.course_category_txt});
			grid_learn.setAdapter(adapter);
		}


	}

	/**
	 * Same single-row layout as GradeAsync, filled with subjects.
	 */
	class SubjectAsync extends AsyncTask<String, Void, List<Subject.Sub>> {
		private Context mContext;

		public SubjectAsync(Context context) {
			mContext = context;
		}

		@Override
		protected List<Subject.Sub> doInBackground(String... params) {
			List<Subject.Sub> subject = new ArrayList<Subject.Sub>();
			try {
				subject = new HttpUtil(mContext).getListSub(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return subject;
		}

		@Override
		protected void onPostExecute(List<Subject.Sub> subject) {
			//加载适配器
			int size = subject.size();
			//获取屏幕的分辨率
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			int gridviewWidth = (int) (size * (83) * density);
			int itemWidth = (int) (80 * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			grid_subjects.setLayoutParams(params);
			grid_subjects.setColumnWidth(itemWidth);
			grid_subjects.setHorizontalSpacing(2);
			grid_subjects.setStretchMode(GridView.NO_STRETCH);
			grid_subjects.setNumColumns(73);
			grid_subjects.setNumColumns(size);


			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", subject.get(i).getName());
				data.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(Course.this, data, R.layout.course_item, new String[]{"name"}, new int[]{R.id.course_category_txt});
			grid_subjects.setAdapter(adapter);
		}


	}


	/**
	 * Loads the course list for one request URL. The background step fills the outer vkoBean field
	 * and this task's own id and title lists, and onPostExecute hands them to the activity along
	 * with a new adapter.
	 */
	class VkoImageAsyncTask extends AsyncTask<String, Void, List<String>> {
		private Context mContext;
		private List<String> courseID, courseTitle;// 后台填充,完成后再交给界面

		public VkoImageAsyncTask(Context context) {
			mContext = context;

		}

		@Override
		protected List<String> doInBackground(String... params) {
			// Stays null if the request throws before the lists are created, which onPostExecute
			// treats the same as an empty result.
			List<String> vkoImgUrl = null;
			try {
				vkoBean = new HttpUtil(mContext).ListVko(params[0]);

				vkoImgUrl = new ArrayList<String>();
				courseID = new ArrayList<String>();
				courseTitle = new ArrayList<String>();

				for (int i = 0; i < vkoBean.size(); i++) {
					vkoImgUrl.add(vkoBean.get(i).getIcon());
					courseID.add(vkoBean.get(i).getId());
					courseTitle.add(vkoBean.get(i).getName());

				}

			} catch (Exception e) {
				// An exception partway through the loop returns the icon URLs gathered so far.
				e.printStackTrace();
			}

			return vkoImgUrl;
		}

		@Override
		protected void onPostExecute(List<String> vkoImgUrl) {
			//加载适配器
			if (vkoImgUrl == null || vkoImgUrl.isEmpty()) {
				// With no results the grid is hidden and the no-results text is shown; the
				// activity's previous ids and titles are left unchanged.
				vko_noSearch_tv.setVisibility(View.VISIBLE);
				sgrid.setVisibility(View.GONE);
			} else {
				vko_noSearch_tv.setVisibility(View.GONE);
				sgrid.setVisibility(View.VISIBLE);
				// Copied only on this path, so the ids and titles always belong to the adapter
				// shown in the grid.
				Course.this.courseID = courseID;
				Course.this.courseTitle = courseTitle;

				VkoListAdapter vkoListAdapter = new VkoListAdapter(mContext, vkoBean, vkoImgUrl);
				sgrid.setAdapter(vkoListAdapter);
			}
		}


	}


	/**
	 * Grid adapter that pairs each course in the list with its icon URL at the same index; the
	 * item count comes from the URL list.
	 */
	private class VkoListAdapter extends BaseAdapter {
		LinearLayout.LayoutParams lp;
		private Context mContext;

		private List<VkoBean.VkoList> mList = new ArrayList<VkoBean.VkoList>();

		private List<String> imgList = new ArrayList<String>();

		public ImageLoader imageLoader;

		public VkoListAdapter(Context context, List<VkoBean.VkoList> list, List<String> imgUrl) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Views are inflated once and reused through the ViewHolder tag, so later calls skip
			// the findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.vko_item, null);
				mHolder = new ViewHolder();

				mHolder.mImageView = (ImageView) convertView.findViewById(R.id.vko_grids_img);
				mHolder.tTextView = (TextView) convertView.findViewById(R.id.vko_grids_txt);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			lp = (LinearLayout.LayoutParams) mHolder.mImageView.getLayoutParams();
			// Two columns across the screen after subtracting 30 px, with a 16:9 image height. For
			// a 1080 px wide screen: width (1080-30)/2 = 525, height 1050*9/32 = 295.
			lp.width = (width - 30) / 2;
			lp.height = (width - 30) * 9 / 32;

			mHolder.mImageView.setLayoutParams(lp);

			VkoBean.VkoList vlist = mList.get(position);
			mHolder.tTextView.setText(vlist.getName());

			// The ImageLoader, created once per adapter from the application context, loads the
			// icon into this view.
			imageLoader.DisplayImage(imgList.get(position), mHolder.mImageView);

			return convertView;
		}

		private class ViewHolder {
			ImageView mImageView;
			TextView tTextView;
		}
	}


}
