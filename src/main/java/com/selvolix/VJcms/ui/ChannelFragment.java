/*
 * Two-tab screen that pages between a channel list and a live list in a ViewPager. initViews
 * creates the adapter and the listener, so it must run before onCreateView attaches them to the
 * pager. Tapping a header label moves the pager through MyOnClick. MyPageChangeListener then
 * recolors the labels and swaps the underline whenever a page is selected, whether by tap or by
 * swipe.
 */
package com.selvolix.VJcms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.ui.Channel.Channel_list_Fragment;
import com.selvolix.VJcms.ui.Channel.Channel_live_Fragment;
import com.selvolix.VJcms.ui.Channel.MyFragmentPageAadpter;

import java.util.ArrayList;

/*
 * 频道主界面
 * */
public class ChannelFragment extends Fragment {
	private View view;
	private ViewPager mPager;
	private RelativeLayout channel_layout;
	private TextView channei_bt, live_bt, channel_line, channel_line2;
	private int width;
	private ArrayList<Fragment> fragmentList;
	private Channel_list_Fragment list_fragment;
	private Channel_live_Fragment live_fragment;
	private MyFragmentPageAadpter mAdapter;
	public MyOnClick myclick;
	public MyPageChangeListener myPageChange;

	/**
	 * Label text colors for the selected tab and the unselected tab.
	 */
	private int Blue = 0xFF00A1E9;
	private int Black = 0xFF666666;
	/**
	 * Previously selected page, 0 or 1; it starts at 0 to match setCurrentItem(0) in onCreateView.
	 */
	private int currIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.channel_fragment, container, false);
		initViews();
		mPager.setAdapter(mAdapter);// 适配器
		mPager.setOnPageChangeListener(myPageChange);// 改变事件
		// Colors the first label directly, because selecting page 0 while the pager is already on
		// page 0 does not call onPageSelected.
		channei_bt.setTextColor(Blue);
		mPager.setCurrentItem(0);
		return view;
	}

	public class MyOnClick implements View.OnClickListener {
		private int index = 0;

		/**
		 * index is the pager page this label opens: 0 for the channel list, 1 for the live list.
		 */
		public MyOnClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only positions 0 and 1 exist; any other position would just update currIndex.
			switch (position) {
			case 0:
				// The other label is greyed only when leaving page 1; for example, swiping from 1
				// to 0 turns live_bt grey and channei_bt blue.
				if (currIndex == 1) {
					live_bt.setTextColor(Black);
				}
				channel_line.setVisibility(View.VISIBLE);
				channel_line2.setVisibility(View.GONE);
				channei_bt.setTextColor(Blue);
				break;
			case 1:
				if (currIndex == 0) {
					channei_bt.setTextColor(Black);
				}
				channel_line.setVisibility(View.GONE);
				channel_line2.setVisibility(View.VISIBLE);
				live_bt.setTextColor(Blue);
				break;
			}
			currIndex = position;
		}

	}

	private void initViews() {
		// 偏移量的计算
		WindowManager wm = getActivity().getWindowManager();
		// Screen width in pixels; each underline is a third of it.
		width = wm.getDefaultDisplay().getWidth();
		channel_layout = (RelativeLayout) view
				.findViewById(R.id.channel_layout);

		channei_bt = (TextView) view.findViewById(R.id.channei_bt);
		live_bt = (TextView) view.findViewById(R.id.live_bt);

		channel_line = (TextView) view.findViewById(R.id.channel_line);
		channel_line2 = (TextView) view.findViewById(R.id.channel_line2);

		fragmentList = new ArrayList<Fragment>();
		channei_bt.setOnClickListener(new MyOnClick(0));
		live_bt.setOnClickListener(new MyOnClick(1));

		myPageChange = new MyPageChangeListener();
		mPager = (ViewPager) view.findViewById(R.id.vPager);
		list_fragment = new Channel_list_Fragment();
		live_fragment = new Channel_live_Fragment();
		fragmentList.add(list_fragment);
		fragmentList.add(live_fragment);
		mAdapter = new MyFragmentPageAadpter(getChildFragmentManager(),
				fragmentList);

		// Each underline is 4 pixels tall and width/3 wide, so a width of 1080 gives 360.
		channel_line.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, 4));
		// channel_line2 is re-added with params aligned to the parent's right edge, so the second
		// underline sits at the right while the first keeps the default left position.
		channel_layout.removeView(channel_line2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / 3, 4);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		channel_line2.setLayoutParams(lp);
		channel_layout.addView(channel_line2);

	}
}
