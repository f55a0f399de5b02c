/*
 * Runs the login screen: it collects a user name and password, posts them to the server's login
 * endpoint on a background thread, and hands the outcome to a main-thread Handler. The fields
 * result, error and errmsg are written by the worker thread and read by the Handler, so the
 * message must be sent only after they are set. On success the user's profile, the login name and
 * a SHA-256 digest of the password go into the "userInfo" preferences. Then an EventBus event is
 * posted and the activity finishes. On failure a toast is shown and the screen stays open.
 */
package com.selvolix.VJcms.ui.Mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mycmsproject.R;
import com.google.gson.Gson;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.tool.HttpUtil;
import com.selvolix.VJcms.tool.ToastUtil;
import com.selsatix.VJcms.UpLoad.App;
import com.thuongnh.zprogresshud.ZProgressHUD;

import de.greenrobot.event.EventBus;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

/**
 * 用户登录页面
 */

public class Activitylogin extends Activity implements View.OnClickListener {
    private App app;
    private EditText user_et;
    private EditText psw_et;
    private Button login_bt;
    private Button get_psw_bt;
    private Button register_bt;
    private Button login_chat;
    private Button login_qq;
    private Button login_blog;
    /**
     * Raw response body from the login request; it stays null when the request never returned, and
     * both the worker thread and the Handler branch on that.
     */
    private String result;
    private SharedPreferences mySharedPreferences;
    private UserBean user;
    private HttpRequestor connection;
    /**
     * Relative endpoint only; finview prefixes the app's server address, and iniview appends the
     * cached "token" value at request time.
     */
    private String url = "users/login.json?access_token=";
    private String userName;
    private String userPwd;
    private String error;
    private String errmsg;
    private ZProgressHUD progressHUD;
    private String TAG = "haha";
    /**
     * Optional "type" extra from the launching Intent; when non-empty it replaces the raw response
     * as the EventBus payload on success.
     */
    private String type;
    private String which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        finview();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 登录
            case R.id.login_bt:
                userName = user_et.getText().toString().trim();
                userPwd = psw_et.getText().toString().trim();
                // The progress HUD is shown here and dismissed in every Handler branch, success or
                // failure, that ends the request.
                progressHUD = ZProgressHUD.getInstance(this);
                progressHUD.setMessage("登录中");
                progressHUD.setSpinnerType(2);
                progressHUD.show();
                iniview();
                break;
            // 找回密码
            case R.id.get_psw_bt:
                startActivity(new Intent(Activitylogin.this, GetBackPsw.class));
                break;
            // 注册
            case R.id.register_bt:
                startActivity(new Intent(Activitylogin.this, RegisterActivity.class));
                break;
            // 暂无功能
            case R.id.login_chat:
            case R.id.login_qq:
            case R.id.login_blog:
                ToastUtil.showShortToast(getApplicationContext(), "该模块尚未开发");
                break;
        }
    }

    /**
     * Must run only once per instance, because it prepends the server address to url in place and
     * a second call would repeat the prefix.
     */
    @SuppressLint("NewApi")
    private void finview() {
        Intent it = getIntent();
        type = it.getStringExtra("type");
        which = it.getStringExtra("which");
        app = (App) getApplication();
        url = app.getIPAdress() + url;
        mySharedPreferences = getSharedPreferences("userInfo",
                Activity.MODE_PRIVATE);
        user_et = (EditText) this.findViewById(R.id.user_et);
        psw_et = (EditText) this.findViewById(R.id.psw_et);
        login_bt = (Button) this.findViewById(R.id.login_bt);
        get_psw_bt = (Button) this.findViewById(R.id.get_psw_bt);
        register_bt = (Button) this.findViewById(R.id.register_bt);
        login_chat = (Button) this.findViewById(R.id.login_chat);
        login_qq = (Button) this.findViewById(R.id.login_qq);
        login_blog = (Button) this.findViewById(R.id.login_blog);
        login_bt.setOnClickListener(this);
        get_psw_bt.setOnClickListener(this);
        register_bt.setOnClickListener(this);
        login_chat.setOnClickListener(this);
        login_qq.setOnClickListener(this);
        login_blog.setOnClickListener(this);
    }

    @SuppressLint({"NewApi", "HandlerLeak"})
    public void iniview() {
        // The network call runs off the main thread; the outcome is reported only through handler
        // messages, where what 1 means try to parse a user and -1 means show an error.
        new Thread(new Runnable() {
            public void run() {
                // Prepares a Looper so code on this thread that needs one can create Handlers,
                // though loop() is never started here.
                Looper.prepare();
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("userLoginName", userName);
                dataMap.put("userPasswd", userPwd);
                try {
                    // Kept in a field so that onKeyDown can call disConnection on an in-flight
                    // request when the user presses back.
                    connection = new HttpRequestor();
                    result = connection.doPost(
                            url
                                    + ACache.get(Activitylogin.this).getAsString(
                                    "token"), dataMap);
                    Log.i(TAG, result);
                    Gson gson = new Gson();
                    Errcode errcode = gson.fromJson(result, Errcode.class);
                    error = errcode.getErrcode();
                    errmsg = errcode.getErrmsg();
                    // A missing errcode or "0" counts as success: {"errcode":"0"} sends what 1,
                    // while {"errcode":"40001","errmsg":"x"} sends what -1 and the Handler shows
                    // "x".
                    if (error != null && !error.equals("0")) {
                        Message message = new Message();
                        message.what = -1;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A null result means the request itself failed, so what -1 gives the network
                    // toast. A non-null result means a response arrived but parsing it failed, so
                    // what 1 still lets HttpUtil try to read a user from it.
                    if (result == null) {
                        Message message = new Message();
                        message.what = -1;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                }
            }
        }).start();
    }

    /**
     * Built during field initialization on the thread that creates the activity, so handleMessage
     * runs on the UI thread and may touch views and toasts.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // If getUser throws, user keeps its previous value, which is null on a
                        // first attempt, and the null check below then reports a login failure.
                        user = new HttpUtil(Activitylogin.this).getUser(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (user == null) {
                        progressHUD.dismiss();
                        ToastUtil.showShortToast(getApplicationContext(), "登录失败");
                        break;
                    }
                    SharedPreferences.Editor editor = mySharedPreferences
                            .edit();
                    editor.putString("id", user.getId());
                    editor.putString("userName", user.getUserName());
                    editor.putString("icon", user.getIcon());
                    editor.putString("sex", user.getSex());
                    editor.putString("email", user.getEmail());
                    editor.putString("desc", user.getDesc());
                    editor.putString("mobile", user.getMobile());
                    editor.putString("userLoginName", userName);
                    // Only the digest is stored, so later password checks must hash their input
                    // the same way before comparing.
                    editor.putString("userPasswd", digest(userPwd));
                    editor.putString("domainId", user.getDomainId());
                    editor.putString("LoginStatus", "true");
                    editor.commit();
                    progressHUD.dismiss();
                    // Listeners get the caller's type string when one was passed in, and the full
                    // JSON response otherwise.
                    if(type!=null  && type.length()>0){
                        EventBus.getDefault().post(type);
                    }else{
                        EventBus.getDefault().post(result);
                    }
                    ((App) getApplication()).setLogin(true);
                    finish();
                    break;
                case -1:
                    progressHUD.dismiss();
                    // A null result means no response came back at all; otherwise errmsg holds the
                    // server's message.
                    if (result == null) {
                        ToastUtil.showShortToast(getApplicationContext(),
                                "请检查网络连接");
                    } else {
                        ToastUtil.showShortToast(getApplicationContext(), errmsg);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // connection is null until the first login attempt, so disconnection is only tried
            // after a request has started.
            if (connection == null) {
                finish();
            } else {
                connection.disConnection();
                finish();
            }
            // Returning false after finish() stops the default back handling from running as well.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void back(View v) {
        finish();

    }

    /** 本地只保存密码的摘要（SHA-256），修改密码时用它核对原密码 */
    public static String digest(String psw) {
        try {
            // Signum 1 makes BigInteger read the hash bytes as unsigned. Hex output drops leading
            // zeros, so a hash whose first byte is 0x0f gives 63 characters instead of 64.
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(psw.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            // The checked exceptions from a missing SHA-256 provider or UTF-8 charset are rethrown
            // unchecked, so callers never get null.
            throw new IllegalStateException(e);
        }
    }

}
