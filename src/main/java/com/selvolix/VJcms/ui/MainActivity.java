/*
 * Hosts the app's five bottom tabs, swapping fragments in one container and checking for a newer
 * app version in the background. Radio button changes call changeFragment, which hides every
 * fragment already created and then adds or shows the chosen one. The fifth tab shows MineFragment
 * for guests and UserFragment for logged-in users, chosen by the isGuest flag. That flag is first
 * read from the "userInfo" preferences and later changed by EventBus string events, which also
 * rebuild fragments. A worker thread fetches the config JSON, stores both version numbers in
 * Global and posts checkVersion back to the main thread.
 */
package com.selvolix.VJcms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.GetToken;
import com.selvolix.VJcms.tool.Global;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.VersionBean;
import com.selsatix.VJcms.UpLoad.App;

import de.greenrobot.event.EventBus;

import org.afinal.simplecache.ACache;

public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioButton recommend_bt;
	private RadioGroup group;
	private RecommendFragment reFragment;
	private ChannelFragment chFragment;
	private ColumnFragment coFragment;
	private UploadFragment upFragment;
	private FragmentManager fragmentManager;
	private SharedPreferences mySharedPreferences;
	private boolean isGuest;
	private MineFragment mFragment;
	private UserFragment uFragment;

	public String key;
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run where
	 * dialogs may be shown.
	 */
	private Handler handle = new Handler();
	static final String TAG = "haha";

	private int numVersion;
	/**
	 * Raw config JSON from the last version check, kept so the update button can read the download
	 * link from it later.
	 */
	private String resut;
	private App app;

	/**
	 * Relative path only: findview prepends the server address once, and initGlobal appends the
	 * cached token for each request.
	 */
	private String url = "basic/config.json?access_token=";
	private ACache mCache;

	/**
	 * Order matters: findview must complete url and getToken must set mCache before initGlobal
	 * starts its thread, which reads both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findview();
		getToken();
		EventBus.getDefault().register(this);
		initGlobal();

		// "true" marks a logged-in user and sets the App login flag; "false" or a missing value
		// makes the user a guest, and any other text leaves isGuest at its default of false.
		mySharedPreferences = this.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		String LoginStatus = mySharedPreferences.getString("LoginStatus", "");
		if (LoginStatus != null && LoginStatus.length() > 0) {
			if (LoginStatus.equals("true")) {
				app = (App) getApplication();
				app.setLogin(true);
				isGuest = false;
			} else if (LoginStatus.equals("false")) {
				isGuest = true;
			}
		} else {
			isGuest = true;
		}
	}

	/**
	 * 获取服务器版本号并检查更新
	 */
	public void initGlobal() {
		// The request, parsing and version lookup run on a new thread, and any failure there is
		// only logged, so no dialog appears.
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						HttpRequestor task = new HttpRequestor();
						resut = task.doGet(url + mCache.getAsString("token"));
						Gson gson = new Gson();
						VersionBean bean = gson.fromJson(resut,
								VersionBean.class);

						String num = bean.version.android.getVersionNum();

						// A version string that is not an integer throws here, and the catch below
						// logs it.
						numVersion = Integer.parseInt(num);

						Global.serverVersion = numVersion;
						Global.localVersion = getPackageManager()
								.getPackageInfo(getPackageName(), 0).versionCode;

						// The dialog must be built on the main thread, so the comparison is posted
						// to the Handler.
						handle.post(new Runnable() {
							@Override
							public void run() {
								checkVersion();
							}
						});

					} catch (Exception e) {
						Log.i(TAG, "检查更新失败");
						Log.i(TAG, e.toString());
					}
				}
			}).start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Prompts only when the installed versionCode is lower than the server's, for example local 3
	 * against server 5; equal or higher values just log.
	 */
	public void checkVersion() {
		if (Global.localVersion < Global.serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
					.setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									// Parses the stored JSON again and opens its Android download
									// link with a VIEW intent.
									Gson gson = new Gson();
									VersionBean bean = gson.fromJson(resut,
											VersionBean.class);
									Uri content_url = Uri
											.parse(bean.version.android
													.getDownload());
									intent.setData(content_url);
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			alert.create().show();
		} else {
			Log.i(TAG, "不需要更新");
		}
	}

	private void getToken() {
		// Sets the cache that initGlobal's thread later uses to look up the token.
		mCache = ACache.get(this);
		String token = mCache.getAsString("token");
		// A non-empty cached token is used as is; otherwise GetToken is asked to obtain one.
		if (token != null && token.length() > 0) {
			Log.i(TAG, "token未过期");
		} else {
			new GetToken(MainActivity.this).getToken();
		}
	}

	private void findview() {
		// Builds the full config URL from the App's server address.
		app = (App) getApplication();
		url = app.getIPAdress() + url;
		group = (RadioGroup) findViewById(R.id.main_bottom_tabs);
		recommend_bt = (RadioButton) findViewById(R.id.recommend_bt);
		fragmentManager = getSupportFragmentManager();
		// Checked before the listener is attached, so this does not trigger onCheckedChanged, and
		// the first tab is shown by the explicit call below.
		recommend_bt.setChecked(true);
		group.setOnCheckedChangeListener(this);
		changeFragment(0);
	}

	/**
	 * Maps each tab button to an index for changeFragment; unknown ids do nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		switch (checkedId) {
		case R.id.recommend_bt:
			changeFragment(0);
			break;
		case R.id.channel_bt:
			changeFragment(1);
			break;
		case R.id.upload_bt:
			changeFragment(2);
			break;
		case R.id.column_bt:
			changeFragment(3);
			break;
		case R.id.mine_bt:
			changeFragment(4);
			break;

		default:
			break;
		}
	}

	/**
	 * Each fragment is created lazily on first selection and afterwards only shown, so its state
	 * survives tab switches. Example: picking index 1 twice adds a ChannelFragment the first time
	 * and shows the same one the second time.
	 */
	public void changeFragment(int index) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
// 实例化事务

		hideFragments(transaction);// 隐藏所有的Fragment
		// Hiding everything first leaves only the chosen fragment visible in main_content.
		switch (index) {
		case 0:
			if (reFragment == null) {
				reFragment = new RecommendFragment();
				transaction.add(R.id.main_content, reFragment);
// 开启添加事务
			} else {
				transaction.show(reFragment);
// 开启显示事务
			}
			break;
		case 1:
			if (chFragment == null) {
				chFragment = new ChannelFragment();
				transaction.add(R.id.main_content, chFragment);
			} else {
				transaction.show(chFragment);
			}
			break;
		case 2:
			if (upFragment == null) {
				upFragment = new UploadFragment();
				transaction.add(R.id.main_content, upFragment);
			} else {
				transaction.show(upFragment);
			}
			break;
		case 3:
			if (coFragment == null) {
				coFragment = new ColumnFragment();
				transaction.add(R.id.main_content, coFragment);
			} else {
				transaction.show(coFragment);
			}
			break;
		case 4:

			// Guests get MineFragment and logged-in users get UserFragment; both stay in the
			// container, and hideFragments hides whichever exists.
			if (isGuest == true) {
				if (mFragment == null) {
					mFragment = new MineFragment();
					// 如果Fragment为空则新建一个添加到事务里否则直接显示
					transaction.add(R.id.main_content, mFragment);
				} else {
					transaction.show(mFragment);
				}
			} else {
				if (uFragment == null) {
					uFragment = new UserFragment();
					transaction.add(R.id.main_content, uFragment);
				} else {
					transaction.show(uFragment);
				}
			}

			break;
		default:
			break;
		}
		transaction.commit();

	}

	/**
	 * 隐藏所有的Fragment
	 *
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Fragments never created are still null and are skipped.
		if (reFragment != null) {
			// 隐藏fragment
			transaction.hide(reFragment);
		}
		if (chFragment != null) {
			// 隐藏fragment
			transaction.hide(chFragment);
		}
		if (upFragment != null) {
			// 隐藏fragment
			transaction.hide(upFragment);
		}
		if (coFragment != null) {
			// 隐藏fragment
			transaction.hide(coFragment);
		}
		if (mFragment != null) {
			transaction.hide(mFragment);
		}
		if (uFragment != null) {
			// 隐藏fragment
			transaction.hide(uFragment);
		}
	}

	// EventBus 事件回调,根据收到的内容切换Fragment
	public void onEvent(String user_content) {
		// "1" switches to guest mode with a fresh MineFragment, "2" and any unrecognised text
		// rebuild UserFragment with the text as its "key" argument, "3" and "4" rebuild
		// UploadFragment, and "0" shows the recommend tab again.
		if (user_content.equals("1")) {
			isGuest = true;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			hideFragments(transaction);
			if (mFragment != null) {
				transaction.remove(mFragment);
			}
			mFragment = new MineFragment();
			transaction.add(R.id.main_content, mFragment);
			transaction.show(mFragment);
			// commitAllowingStateLoss lets the change go through even if the event arrives after
			// the activity saved its state.
			transaction.commitAllowingStateLoss();

		} else if (user_content.equals("2")) {
			isGuest = false;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(uFragment);
			uFragment = new UserFragment();
			transaction.add(R.id.main_content, uFragment);
			transaction.show(uFragment);
			Bundle bundle = new Bundle();
			bundle.putString("key", user_content);
			// Arguments are set before the transaction is committed, so the new fragment sees them
			// when it is created.
			uFragment.setArguments(bundle);
			transaction.commitAllowingStateLoss();

		} else if (user_content.equals("3")) {

			isGuest = false;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(upFragment);
			upFragment = new UploadFragment();
			hideFragments(transaction);
			transaction.add(R.id.main_content, upFragment);
			transaction.show(upFragment);
			transaction.commitAllowingStateLoss();
		} else if(user_content.equals("0")){
			isGuest = false;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			hideFragments(transaction);
			transaction.show(reFragment);
			transaction.commitAllowingStateLoss();
		}else if(user_content.equals("4")){
			isGuest = false;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(upFragment);
			upFragment = new UploadFragment();
			hideFragments(transaction);
			transaction.add(R.id.main_content, upFragment);
			transaction.show(upFragment);
			Bundle bundle = new Bundle();
			bundle.putString("upload", user_content);
			// The "upload" argument tells the rebuilt UploadFragment which event created it.
			upFragment.setArguments(bundle);
			transaction.commitAllowingStateLoss();
		} else {
			isGuest = false;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			hideFragments(transaction);
			if (uFragment != null) {
				transaction.remove(uFragment);
			}
			uFragment = new UserFragment();
			transaction.add(R.id.main_content, uFragment);
			transaction.show(uFragment);
			Bundle bundle = new Bundle();
			bundle.putString("key", user_content);
			uFragment.setArguments(bundle);
			transaction.commitAllowingStateLoss();

		}
	}

	/**
	 * Clears the App login flag and stops EventBus delivery to this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((App) MainActivity.this.getApplication()).setLogin(false);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag;
		// Back is consumed and shows an exit confirmation instead of closing; other keys use the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			dialog();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出程序吗");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishing the activity triggers onDestroy, which clears the login flag.
						MainActivity.this.finish();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
