/*
 * Adapts one four-entry window of a shared menu list for one pager page. The constructor turns the
 * page number into a start index, and every method offsets its position by that index. Each row
 * shows the entry's name and loads its picture through ImageLoader.
 */
package com.selvolix.VJcms.ui.NavigaViewPager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.ui.News.ImageLoader;

import java.util.List;

/**
 * The menu entries of one pager page: entries page*4 to page*4+3.
 */
public class NavigationAdapter extends BaseAdapter {

    private static final int PAGE_SIZE = 4;

    private Context mContext;
    private List<Navigate.Naviga> mList;
    private int start;
    private ImageLoader imageLoader;

    public NavigationAdapter(Context context, List<Navigate.Naviga> list, int page) {
        mContext = context;
        mList = list;
        // For example, page 2 starts at list index 8.
        start = page * PAGE_SIZE;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // With 10 entries, page 2 gives min(4, 10-8)=2 rows. Page 3 gives min(4, -2), which the
        // max raises to 0, an empty page.
        return Math.max(0, Math.min(PAGE_SIZE, mList.size() - start));
    }

    @Override
    public Object getItem(int position) {
        return mList.get(start + position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are indexes into the whole list, not positions within the page.
        return start + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first inflate, the holder stores the image and text views so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.navigation_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.navigation_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.navigation_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Navigate.Naviga item = mList.get(start + position);
        holder.name.setText(item.getName());
        imageLoader.DisplayImage(item.getPicture(), holder.img);
        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
        TextView name;
    }
}
