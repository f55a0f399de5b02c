/*
 * Fragment that pages through one prepared layout per picture, showing the news title, the current
 * caption and a counter such as 2/5. The host calls setCycle, then setData with layouts and
 * pictures in matching order, then optionally setWheel. setData installs the adapter and registers
 * this fragment as the page listener. Page changes update currentPosition, which click callbacks
 * and the idle snap then read.
 */
package com.selvolix.VJcms.ui.News;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.CycviewPager.BaseViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PicViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	private List<LinearLayout> layout = new ArrayList<LinearLayout>();
	private BaseViewPager viewPager;
	private BaseViewPager parentViewPager;
	private TextView pic_title;
	private TextView pic_num;
	private TextView pic_content;
	private FrameLayout viewPagerFragmentLayout;
	private ViewPagerAdapter adapter;
	private List<NewsInfo.Pics> pics;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Read by callers through isCycle(); setWheel also sets it to true.
	 */
	private boolean isCycle = false;// 是否循环
	private boolean isWheel = false;
	private ImageCycleViewListener mImageCycleViewListener;

	private int currentPosition = 0;
	private boolean isScrolling = false;

	private String TAG = "haha";

	public interface ImageCycleViewListener {
		void onImageClick(NewsInfo.Pics info, int postion, View imageView);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pic_viewpager_content, null);
		viewPager = (BaseViewPager) view.findViewById(R.id.pic_viewPager);
		pic_title = (TextView) view.findViewById(R.id.pic_title); 
		pic_num = (TextView) view.findViewById(R.id.pic_num); 
		pic_content = (TextView) view.findViewById(R.id.pic_content); 
		viewPagerFragmentLayout = (FrameLayout) view
				.findViewById(R.id.pic_layout_viewager_content);
		return view;
	}

	/**
	 * Starts on page 0.
	 */
	public void setData(List<LinearLayout> views, List<NewsInfo.Pics> list,
			ImageCycleViewListener listener,String title) {
		setData(views, list, listener, 0,title);

	}
	// title 为新闻标题
	public void setData(List<LinearLayout> views, List<NewsInfo.Pics> list,
			ImageCycleViewListener listener, int showPosition,String title) {
		mImageCycleViewListener = listener;
		pics = list;
		layout.clear();
		// An empty list hides the pager area and returns before any adapter is set, though the
		// listener and picture list are already stored.
		if (views.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}
		for (LinearLayout item : views) {
			layout.add(item);
		}
		// Caption and counter start from the first picture, e.g. 1/4 for four pictures, whatever
		// showPosition is.
		pic_content.setText(list.get(0).getPictext());
		pic_num.setText("1/"+ list.size());	
		pic_title.setText(title);

		adapter = new ViewPagerAdapter();
		// Keeps up to three pages on each side of the current one attached.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// Out-of-range positions fall back to 0; e.g. showPosition 5 with three views becomes 0.
		// There are no extra wrap pages, so cycle mode starts on showPosition too.
		if (showPosition < 0 || showPosition >= views.size())
			showPosition = 0;

		viewPager.setCurrentItem(showPosition);
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		isCycle = true;
	}

	public boolean isWheel() {
		return isWheel;
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return layout.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The same LinearLayout instance is added each time, so destroyItem must remove it
			// from the container before it can be added again.
			LinearLayout v = layout.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reports currentPosition, the last selected page, rather than the
						// position this page was created for.
						mImageCycleViewListener.onImageClick(
								pics.get(currentPosition), currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager rebuild every page when the adapter reports a data
			// change.
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:// 手势拖动中
			isScrolling = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:// 滑动停止，空闲中
			if (parentViewPager != null) {
				parentViewPager.setScrollable(true);
			}
			// When scrolling stops, the pager is set to currentPosition without animation.
			viewPager.setCurrentItem(currentPosition, false);

			isScrolling = false;
			break;
		default:
			isScrolling = false;
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void setScrollable(boolean enable) {
		viewPager.setScrollable(enable);
	}

	public int getCurrentPostion() {
		return currentPosition;
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		if (currentPosition > (layout.size())) {
			currentPosition = 0;
		}
		// pics is indexed by page position, so it must be at least as long as layout; e.g.
		// selecting position 2 of five pages shows 3/5.
		pic_content.setText(pics.get(position).getPictext());
		pic_num.setText((position+1)+"/"+layout.size());
	}

	/**
	 * Disables paging on the pager passed in and keeps it in parentViewPager, so reaching the
	 * idle state re-enables it.
	 */
	public void disableParentViewPagerTouchEvent(BaseViewPager parentViewPager) {
		this.parentViewPager = parentViewPager;
		if (parentViewPager != null) {
			parentViewPager.setScrollable(false);
		}
	}

}
