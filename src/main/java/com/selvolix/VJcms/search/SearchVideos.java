/*
 * Runs a keyword search screen with two result tabs, a time list and a rate list, each shown by
 * its own fragment in search_content. The keyword comes from the launching intent's "word" extra
 * and first reaches the time fragment under "str". Each later search saves the box text through
 * HistoryDao and rebuilds the current tab's fragment with that text under "word". A search also
 * raises a flag so the next switch to the other tab rebuilds that tab too. Leaving returns
 * RESULT_OK with "result" set to "true" or "false".
 */
package com.selvolix.VJcms.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.DB.History;
import com.selvolix.VJcms.DB.HistoryDao;
import com.selvolix.VJcms.tool.ToastUtil;

/**
 * 视频搜索界面
 */
public class SearchVideos extends FragmentActivity implements View.OnClickListener, TextWatcher, RadioGroup.OnCheckedChangeListener {

    private final int GRAY = 0xffededed;
    /**
     * First holds the launching intent read in change(), then is replaced by the result intent
     * built in back() or onKeyDown().
     */
    private Intent intent;
    private AutoCompleteTextView search_actv;
    private ImageView search_deleted;
    private ImageButton search_ib;
    private RadioGroup Search_tab;
    private String text; // 搜索文本框内容
    /**
     * Both fragments stay null until their tab is first shown, and a search or a stale-tab switch
     * swaps in a new instance, so hideFragments checks each for null.
     */
    private TimeFragment tFragment;
    private RateFragment rFragment;
    private FragmentManager fragmentManager;
    /**
     * Keyword from the launching intent, possibly null; besides filling the box it becomes the
     * "str" argument of the rate fragment the first time that tab opens.
     */
    private String word;
    /**
     * Screen width in pixels, used only to size each tab indicator line to a third of the screen.
     */
    private int width;
    private TextView serach_line;
    private TextView serach_line2;
    private RelativeLayout rela;
    private int k = 1;
    /**
     * Stays 0 until the first non-blank search is saved, then stays 1, so leaving reports "true"
     * if any search was saved during this visit.
     */
    private int historySaved = 0;
    /**
     * 0 for the time tab and 1 for the rate tab; a search rebuilds only the fragment of this tab.
     */
    private int currentTab = 0;
    /**
     * Set to 1 by a search on the time tab, which marks the rate tab's fragment as stale so the
     * next switch to it rebuilds it with the current text; set to 5 once that switch happens.
     */
    private int rStatu = 0;
    /**
     * Mirror of rStatu: set to 1 by a search on the rate tab, and set to 5 after the next switch
     * to the time tab.
     */
    private int tStatu = 0;
    private String TAG = "haha";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的Fragment，initview会按传入的关键字重新添加
        super.onCreate(null);
        setContentView(R.layout.searchvideo);
        initview();

    }

    // 初始化控件
    private void initview() {
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        search_actv = (AutoCompleteTextView) findViewById(R.id.search_actv);
        search_deleted = (ImageView) findViewById(R.id.search_deleted);
        search_ib = (ImageButton) findViewById(R.id.search_ib);
        Search_tab = (RadioGroup) findViewById(R.id.Search_tab);
        serach_line = (TextView) findViewById(R.id.serach_line);
        serach_line2 = (TextView) findViewById(R.id.serach_line2);
        rela = (RelativeLayout) findViewById(R.id.rela);
        search_actv.setBackgroundColor(GRAY);
        fragmentManager = getSupportFragmentManager();
        search_deleted.setOnClickListener(this);
        search_ib.setOnClickListener(this);
        search_actv.addTextChangedListener(this);
        Search_tab.setOnCheckedChangeListener(this);
        // changefragment(0) must run before change(), because change() sets arguments on
        // tFragment, which is created here.
        changefragment(0);
        change();
        // Each indicator is a third of the screen wide and 4 pixels tall; for example, a width of
        // 1080 gives 360 by 4.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 3, 4);
        serach_line.setLayoutParams(layoutParams);
        // serach_line2 is detached and then attached again with new params that pin it to the
        // right edge; the visibility that changefragment(0) gave it, GONE, carries over.
        rela.removeView(serach_line2);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width / 3, 4);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        serach_line2.setLayoutParams(layoutParams2);
        rela.addView(serach_line2);
    }

    // 切换Fragment
    public void changefragment(int id) {
        // A first visit to a tab adds a new fragment, and later visits only show the existing one,
        // which keeps its old arguments and list. Any id other than 0 or 1 just hides both
        // fragments.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // 切换Fragment
        switch (id) {
            case 0:
                if (tFragment == null) {
                    tFragment = new TimeFragment();
                    transaction.add(R.id.search_content, tFragment);
                    serach_line.setVisibility(View.VISIBLE);
                    serach_line2.setVisibility(View.GONE);
                } else {
                    serach_line.setVisibility(View.VISIBLE);
                    serach_line2.setVisibility(View.GONE);
                    transaction.show(tFragment);
                }
                break;
            case 1:
                if (rFragment == null) {
                    rFragment = new RateFragment();
                    transaction.add(R.id.search_content, rFragment);
                    serach_line2.setVisibility(View.VISIBLE);
                    serach_line.setVisibility(View.GONE);
                } else {
                    serach_line2.setVisibility(View.VISIBLE);
                    serach_line.setVisibility(View.GONE);
                    transaction.show(rFragment);
                }
                break;
        }
        // Unlike the search paths, this uses plain commit(), which runs here during onCreate and
        // on tab changes.
        transaction.commit();
    }

    // 隐藏Fragment
    private void hideFragments(FragmentTransaction transaction) {
        if (tFragment != null) {
            transaction.hide(tFragment);
        }
        if (rFragment != null) {
            transaction.hide(rFragment);
        }

    }

    private void change() {
        // The "word" extra may be missing, in which case the box is empty and the delete icon is
        // hidden.
        intent = getIntent();
        word = intent.getStringExtra("word");
        search_actv.setText(word);
        if (search_actv.length() == 0) {
            search_deleted.setVisibility(View.GONE);
        } else {
            // 显示删除Icon
            search_deleted.setVisibility(View.VISIBLE);
        }
        Bundle bundle = new Bundle();
        bundle.putString("str", word);
        // commit() only schedules the transaction, so tFragment is not yet attached and these
        // arguments are in place when its view is created. TimeFragment reads "str" before "word".
        tFragment.setArguments(bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_deleted:
                // Clearing the text fires afterTextChanged, which hides the delete icon again.
                search_actv.setText("");
                break;

            case R.id.search_ib:
                //先获取字符串 然后判断
                text = search_actv.getText().toString().trim();
                // toString() never returns null, so in practice only the length check matters:
                // empty or whitespace-only input goes to the toast.
                if (text != null && text.length() > 0) {
                    // The search on either tab saves the text to history, then removes the tab's
                    // old fragment and adds a fresh one. The new instance runs a new query with
                    // the current text when its view is created.
                    if (this.currentTab == 0) {
                        HistoryDao hd = new HistoryDao(this);
                        History history = new History(text);
                        hd.save(history);
                        //设定传回值位true
                        historySaved = 1;
                        //先抓到transaction对象
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        //隐藏Fragment
                        hideFragments(transaction);

                        if (tFragment != null) {
                            transaction.remove(tFragment);
                        } else {
                            Log.i(TAG, "qweqw");
                        }
                        tFragment = new TimeFragment();
                        transaction.add(R.id.search_content, tFragment);
                        transaction.show(tFragment);

                        Bundle bundle = new Bundle();
                        // Only "word" is set, so TimeFragment's lookup of "str" returns null and
                        // falls back to this value.
                        bundle.putString("word", search_actv.getText().toString().trim());
                        tFragment.setArguments(bundle);
                        //使用commitAllowingStateLoss防止爆出异常
                        transaction.commitAllowingStateLoss();
                        // 切换成功
                        rStatu = 1;
                    } else if (this.currentTab == 1) {

                        HistoryDao hd = new HistoryDao(this);
                        History history = new History(text);
                        hd.save(history);

                        //设定传回值位true
                        historySaved = 1;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        hideFragments(transaction);

                        if (rFragment != null) {
                            transaction.remove(rFragment);
                        } else {
                            Log.i(TAG, "qweqw123");
                        }
                        rFragment = new RateFragment();
                        transaction.add(R.id.search_content, rFragment);
                        transaction.show(rFragment);

                        Bundle bundle = new Bundle();
                        bundle.putString("word", search_actv.getText().toString().trim());
                        rFragment.setArguments(bundle);
                        //使用commitAllowingStateLoss防止爆出异常
                        transaction.commitAllowingStateLoss();
                        // 切换成功
                        tStatu = 1;
                    }

                } else {
                    ToastUtil.showShortToast(getApplicationContext(), "请输入搜索关键字");
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 监听文本框
        if (search_actv.length() == 0) {
            // 隐藏删除Icon
            search_deleted.setVisibility(View.GONE);
        } else {
            // 显示删除Icon
            search_deleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    //判断RadioButton的状态
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Trace: a search on the rate tab sets tStatu to 1, so checking time_bt rebuilds the time
        // fragment with the box text and then sets tStatu to 5. Switching away and back again then
        // only shows that fragment through changefragment(0).
        switch (checkedId) {
            case R.id.time_bt:
                if (tStatu == 1) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    hideFragments(transaction);
                    if (tFragment != null) {
                        transaction.remove(tFragment);
                    } else {
                        Log.i(TAG, "123132");
                    }
                    tFragment = new TimeFragment();
                    transaction.add(R.id.search_content, tFragment);
                    transaction.show(tFragment);
                    Bundle bundle = new Bundle();
                    bundle.putString("word", search_actv.getText().toString().trim());
                    tFragment.setArguments(bundle);
                    //使用commitAllowingStateLoss防止爆出异常
                    transaction.commitAllowingStateLoss();
                    serach_line.setVisibility(View.VISIBLE);
                    serach_line2.setVisibility(View.GONE);
                } else {
                    Log.i(TAG, "11");
                    changefragment(0);
                }
                this.currentTab = 0;
                tStatu = 5;
                break;

            case R.id.click_rate_bt:
                if (rStatu == 1) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    hideFragments(transaction);
                    if (rFragment != null) {
                        transaction.remove(rFragment);
                    } else {
                        Log.i(TAG, "1111");
                    }
                    rFragment = new RateFragment();
                    transaction.add(R.id.search_content, rFragment);
                    transaction.show(rFragment);

                    Bundle bundle = new Bundle();
                    bundle.putString("word", search_actv.getText().toString().trim());
                    rFragment.setArguments(bundle);
                    //使用commitAllowingStateLoss防止爆出异常
                    transaction.commitAllowingStateLoss();
                    serach_line2.setVisibility(View.VISIBLE);
                    serach_line.setVisibility(View.GONE);
                } else {
                    Log.i(TAG, "00");
                    // On the first switch to the rate tab, changefragment(1) creates rFragment
                    // without arguments. It gets "str" holding the intent keyword, so it searches
                    // the original term. An existing fragment keeps its arguments, so this block
                    // is skipped.
                    changefragment(1);
                    if (rFragment.getArguments() == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("str", word);
                        rFragment.setArguments(bundle);
                        k++;
                    }
                }
                this.currentTab = 1;
                rStatu = 5;
                break;
        }
    }

    /**
     * Builds the same result as the back key: RESULT_OK with "result" holding "true" or "false"
     * from historySaved, then closes the screen.
     */
    public void back(View v) {
        //新建intent传回结果
        intent = new Intent();
        if (historySaved == 1) {
            intent.putExtra("result", "true");
        } else {
            intent.putExtra("result", "false");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    //当点击手机返回按钮的时候
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity with a result and returns false, so the default back
        // handling never runs. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 新建intent传回结果
            intent = new Intent();
            if (historySaved == 1) {
                intent.putExtra("result", "true");
            } else {
                intent.putExtra("result", "false");
            }
            setResult(RESULT_OK, intent);
            finish();
            //不执行父类点击事件
            return false;
        }
        //继续执行父类点击事件
        return super.onKeyDown(keyCode, event);

    }
}
