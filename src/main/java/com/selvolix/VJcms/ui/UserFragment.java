/*
 * Shows the logged-in user's profile page and sends each menu row to its screen. The name, id,
 * icon, sex, email and description are read from the "userInfo" preferences when the view is
 * inflated. The name is put in a TextView and the icon is loaded through ImageLoader. Clicks start
 * activities for editing, password, upload, downloads, history, collection or settings, passing
 * along the stored fields some of them need.
 */
package com.selvolix.VJcms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.tool.RoundImageView;
import com.selvolix.VJcms.ui.Mine.CollectionActivity;
import com.selvolix.VJcms.ui.Mine.EditActivity;
import com.selvolix.VJcms.ui.Mine.HistoryActivity;
import com.selvolix.VJcms.ui.Mine.PswActivity;
import com.selvolix.VJcms.ui.Mine.SettingActivity;
import com.selvolix.VJcms.ui.News.ImageLoader;
import com.selsatix.VJcms.Download.DownloadActivity;
import com.selsatix.VJcms.UpLoad.UpLoadActivity;

public class UserFragment extends Fragment implements View.OnClickListener {
	/**
	 * The view is inflated before init runs, because init looks up every child view inside it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_mine_fragment, container, false);
		init();
		return view;
	}

	private LinearLayout layout_collect, layout_cache, layout_history,
			layout_setting, layout_upload, layout_edit, layout_psw;
	private TextView user_tv;
	private View view;
	private RoundImageView user_img;
	private String id, userName, icon, sex, email, desc;
	private ImageLoader imageLoader;
	private Intent intent = null;
	static final String TAG = "haha";

	private SharedPreferences mySharedPreferences;

	private void init() {
		mySharedPreferences = getActivity().getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		user_tv = (TextView) view.findViewById(R.id.user_tv);
		user_img = (RoundImageView) view.findViewById(R.id.user_img);
		layout_edit = (LinearLayout) view.findViewById(R.id.layout_edit);
		layout_psw = (LinearLayout) view.findViewById(R.id.psw_layout);
		layout_collect = (LinearLayout) view.findViewById(R.id.layout_collect);
		layout_history = (LinearLayout) view.findViewById(R.id.layout_history);
		layout_setting = (LinearLayout) view.findViewById(R.id.layout_setting);
		layout_upload = (LinearLayout) view.findViewById(R.id.layout_upload);
		layout_cache = (LinearLayout) view.findViewById(R.id.layout_cache);

		// Missing keys come back as empty strings, so later intents carry "" rather than null.
		id = mySharedPreferences.getString("id", "");
		userName = mySharedPreferences.getString("userName", "");
		icon = mySharedPreferences.getString("icon", "");
		sex = mySharedPreferences.getString("sex", "");
		email = mySharedPreferences.getString("email", "");
		desc = mySharedPreferences.getString("desc", "");

		// An icon that fails to load is only logged, and the rest of the page is still set up.
		try {
			imageLoader = new ImageLoader(getActivity());
			imageLoader.DisplayImage(icon, user_img);
		} catch (Exception e) {
			e.printStackTrace();
		}

		user_tv.setText(userName);
		layout_upload.setOnClickListener(this);
		layout_edit.setOnClickListener(this);
		layout_psw.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		layout_history.setOnClickListener(this);
		layout_setting.setOnClickListener(this);
		layout_cache.setOnClickListener(this);

	}

	/**
	 * Routes clicks by view id; the values extras come from were read in init when the view was
	 * created.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_edit:
			// The edit screen gets all stored profile fields, and history and collection get only
			// the user id.
			intent = new Intent(getActivity(), EditActivity.class);
			intent.putExtra("userID", id);
			intent.putExtra("userName", userName);
			intent.putExtra("userSex", sex);
			intent.putExtra("userEmail", email);
			intent.putExtra("userDesc", desc);
			intent.putExtra("userImg", icon);
			startActivity(intent);
			break;
		case R.id.layout_upload:
			startActivity(new Intent(getActivity(), UpLoadActivity.class));
			break;

		case R.id.psw_layout:
			startActivity(new Intent(getActivity(), PswActivity.class));

			break;
		case R.id.layout_cache:
			intent = new Intent(getActivity(), DownloadActivity.class);
			// The downloads screen gets the literal text "null" as its playUrl instead of a real
			// address.
			intent.putExtra("playUrl", "null");
			startActivity(intent);
			break;
		case R.id.layout_history:
			intent = new Intent(getActivity(), HistoryActivity.class);
			intent.putExtra("userID", id);
			startActivity(intent);
			break;
		case R.id.layout_collect:
			intent = new Intent(getActivity(), CollectionActivity.class);
			intent.putExtra("userID", id);
			startActivity(intent);
			break;
		case R.id.layout_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		default:
			break;
		}
	}
}
