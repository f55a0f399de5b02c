/*
 * Hosts a two-page ViewPager with a channel list page and the live-preview page, and a tab bar
 * above it. Tapping a tab text moves the pager to that page. MyPageChangeListener then colours the
 * selected tab blue and the other grey, and it shows only the underline under the selected tab.
 * currIndex remembers the previous page between page changes.
 */
package com.selvolix.VJcms.ui.Channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;

import java.util.ArrayList;

public class LivingActivity extends FragmentActivity {

	private RelativeLayout living_layout;
	private TextView list_tv, living_tv, list_line, list_line2;
	/**
	 * Page shown before the latest change, which onPageSelected uses to decide which tab text to
	 * turn grey.
	 */
	private int currIndex = 0;
	/**
	 * ARGB colour values with full alpha.
	 */
	private int Blue = 0xff00a1e9;
	private int Black = 0xff666666;
	private int width;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private MyFragmentPageAadpter mAdapter;
	private Channel_list_Fragment list_fragment;
	private Channel_live_Fragment live_fragment;
	public MyPageChangeListener myPageChange;
	public MyOnClick myclick;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_living);
		
		// Must run first, because it creates mAdapter and myPageChange, which are used on the next
		// two lines.
		initViews();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(myPageChange);
		// Page 0 is current from the start, so its tab is coloured here directly.
		list_tv.setTextColor(Blue);
		mPager.setCurrentItem(0);
	}

	private void initViews() {
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		
		living_layout = (RelativeLayout) findViewById(R.id.living_layout);
		list_tv = (TextView) findViewById(R.id.list_tv);
		living_tv = (TextView) findViewById(R.id.living_tv);
		list_line = (TextView) findViewById(R.id.list_line);
		list_line2 = (TextView) findViewById(R.id.list_line2);
		fragmentList = new ArrayList<Fragment>();

		list_tv.setOnClickListener(new MyOnClick(0));
		living_tv.setOnClickListener(new MyOnClick(1));
		myPageChange = new MyPageChangeListener();
		mPager = (ViewPager) findViewById(R.id.living_Pager);
		list_fragment = new Channel_list_Fragment();
		live_fragment = new Channel_live_Fragment();

		fragmentList.add(list_fragment);
		fragmentList.add(live_fragment);

		mAdapter = new MyFragmentPageAadpter(getSupportFragmentManager(),
				fragmentList);
		// Each underline is one third of the screen width and 4 px high, for example 360 px on a
		// 1080 px wide display.
		list_line.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, 4));
		// list_line2 is taken out and added back with new params aligned to the parent's right
		// edge, so it sits under the right-hand tab.
		living_layout.removeView(list_line2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				width / 3, 4);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		list_line2.setLayoutParams(lp);
		living_layout.addView(list_line2);
	}

	/**
	 * Each instance holds the page index it moves the pager to when its view is tapped.
	 */
	public class MyOnClick implements View.OnClickListener {
		private int index = 0;

		public MyOnClick(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {

			switch (arg0) {
			case 0:
				// With two pages this is always true when page 0 is selected after a change, so
				// the other tab turns grey.
				if (currIndex == 1) {
					living_tv.setTextColor(Black);
				}
				list_line.setVisibility(View.VISIBLE);
				list_line2.setVisibility(View.GONE);
				list_tv.setTextColor(Blue);
				break;
			case 1:
				if (currIndex == 0) {
					list_tv.setTextColor(Black);
				}
				list_line.setVisibility(View.GONE);
				list_line2.setVisibility(View.VISIBLE);
				living_tv.setTextColor(Blue);
				break;
			case 2:
			}
			// Stored after the switch so that the checks above still see the previous page.
			currIndex = arg0;
		}
	}

	/**
	 * Takes a View so it fits the click-handler signature, and closes the activity.
	 */
	public void back(View v) {
		finish();
	}
}
