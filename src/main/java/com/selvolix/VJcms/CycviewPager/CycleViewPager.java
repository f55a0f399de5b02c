/*
 * setData fills the view list, builds the adapter and chooses the start page. onPageSelected keeps
 * currentPosition and the caption in step with the pager. onPageScrollStateChanged records
 * dragging and the settle time, and performs the padding jump. wheelRunnable reposts itself on the
 * handler every time ms and uses that state to hold off after a manual swipe. The handler exists
 * only after onCreateView, so setWheel and setTime must come after it, and setCycle must come
 * before setData.
 */
package com.selvolix.VJcms.CycviewPager;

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
import android.widget.TextView;

import com.example.mycmsproject.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel fragment. With setCycle(true) the host passes the pictures padded as
 * [last, item0..itemN-1, first]; the pager starts on page 1 and jumps from a padding page to
 * its real twin when scrolling stops. setWheel(true) turns the pages every setTime ms.
 * Clicks report the page index in the padded list.
 */
@SuppressLint("NewApi")
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<ADInfo> infos;
    private BaseViewPager viewPager;
    private TextView cycle_title;
    private FrameLayout viewPagerFragmentLayout;
    private ViewPagerAdapter adapter;
    private CycleViewPagerHandler handler;
    private ImageCycleViewListener mImageCycleViewListener;

    /**
     * Read by setData, realPage and infoIndex; setWheel also turns it on.
     */
    private boolean isCycle = false;
    private boolean isWheel = false;
    private int time = 5000;
    private int currentPosition = 0;
    /**
     * Set while the user drags and cleared at idle, together with releaseTime, so the wheel never
     * turns a page under the user's finger.
     */
    private boolean isScrolling = false;
    private long releaseTime = 0;

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop, which happens once isWheel is off or no
            // pages are set.
            if (!isWheel || imageViews.isEmpty()) {
                return;
            }
            // With time 5000, the automatic turn is skipped if the pager settled less than 2500 ms
            // ago. The modulo wraps the index, so with 5 views page 4 moves to (4 + 1) % 5 = 0.
            if (!isScrolling && System.currentTimeMillis() - releaseTime >= time / 2) {
                viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
            }
            // Reposts whether or not it turned a page, so the loop runs until restartWheel or
            // onDestroyView removes it.
            handler.postDelayed(this, time);
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.cycle_viewpager_content, null);
        viewPager = (BaseViewPager) view.findViewById(R.id.cycle_viewPager);
        cycle_title = (TextView) view.findViewById(R.id.cycle_title);
        viewPagerFragmentLayout = (FrameLayout) view
                .findViewById(R.id.cycle_layout_viewager_content);
        handler = new CycleViewPagerHandler(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending wheel post so it does not run after the view is gone.
        handler.removeCallbacks(wheelRunnable);
        super.onDestroyView();
    }

    public void setData(List<ImageView> views, List<ADInfo> list,
            ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        infos = list;
        // Old views are cleared even when the new list is empty; in that case the whole carousel
        // is hidden and no adapter is built.
        imageViews.clear();
        if (views.size() == 0) {
            viewPagerFragmentLayout.setVisibility(View.GONE);
            return;
        }
        imageViews.addAll(views);
        viewPagerFragmentLayout.setVisibility(View.VISIBLE);

        adapter = new ViewPagerAdapter();
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // In cycle mode the pager starts on page 1, the first real picture, so page 0 is a padding
        // page reached by swiping back. isCycle is read here, so it must be set beforehand.
        currentPosition = isCycle ? 1 : 0;
        viewPager.setCurrentItem(currentPosition);
        // infos needs one entry per real page: in cycle mode that is N entries for N + 2 views.
        cycle_title.setText(infos.get(infoIndex(currentPosition)).getContent());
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
        restartWheel();
    }

    public void setTime(int time) {
        this.time = time;
        restartWheel();
    }

    private void restartWheel() {
        // Removing the old post first keeps a single pending post, so repeated setWheel or setTime
        // calls do not stack timers, and a new time counts from this call.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /**
     * A padding page counts as its real twin: page 0 as page N, page N+1 as page 1.
     */
    private int realPage(int position) {
        // With 3 pictures padded to 5 views, position 0 maps to 3, position 4 maps to 1, and
        // positions 1 to 3 stay as they are.
        if (isCycle) {
            if (position == 0) {
                return imageViews.size() - 2;
            }
            if (position == imageViews.size() - 1) {
                return 1;
            }
        }
        return position;
    }

    private int infoIndex(int position) {
        // Padding is folded first and then one is subtracted; with 5 views, page 4 becomes real
        // page 1 and then info 0.
        return isCycle ? realPage(position) - 1 : position;
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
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
        public View instantiateItem(ViewGroup container, final int position) {
            // Each page reuses the same ImageView from the list instead of creating one;
            // destroyItem removes it from the container so it can be added again later.
            ImageView v = imageViews.get(position);
            if (mImageCycleViewListener != null) {
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A padding copy reports its twin's index, so in cycle mode the listener
                        // only ever receives pages 1 to N.
                        int page = realPage(position);
                        mImageCycleViewListener.onImageClick(
                                infos.get(infoIndex(page)), page, v);
                    }
                });
            }
            container.addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
            // old views.
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING:
            isScrolling = true;
            break;
        case ViewPager.SCROLL_STATE_IDLE:
            isScrolling = false;
            // Stamped at each settle so the wheel waits at least half a period afterwards.
            releaseTime = System.currentTimeMillis();
            // Once a swipe onto a padding page settles, the pager jumps without animation to its
            // twin, for example from page 0 to page N, so the next swipe can continue in the same
            // direction.
            if (isCycle && realPage(currentPosition) != currentPosition) {
                viewPager.setCurrentItem(realPage(currentPosition), false);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The silent padding jump also passes through here, which keeps currentPosition correct
        // for the wheel and for the next idle check.
        currentPosition = position;
        cycle_title.setText(infos.get(infoIndex(position)).getContent());
    }
}
