/*
 * Application subclass that holds process-wide state: four boolean flags, all reset to false at
 * startup, and a server base address, each reached through plain getters and setters. onCreate
 * also publishes the instance through the static accessor and initializes CrabSDK.
 */
package com.selsatix.VJcms.UpLoad;

import android.app.Application;

import com.baidu.crabsdk.CrabSDK;

public class App extends Application {
	private static App instance;
	private boolean isLogin;
	private boolean isSave;
	private boolean isUpload;
	private boolean isFinish;
	private String IPAdress;

	public boolean isSave() {
		return isSave;
	}

	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getIPAdress() {
		return IPAdress;
	}

	public void setIPAdress(String iPAdress) {
		IPAdress = iPAdress;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	
	@Override
	public void onCreate() {
		isLogin=false;
		isSave=false;
		isUpload=false;
		isFinish=false;
		IPAdress="http://edu.demo.example/oauth2/";
		super.onCreate();
		// Until this runs, instance() returns null. CacheStore reads getCacheDir() through it when
		// its statics are first initialized, so that must happen after onCreate.
		instance=this;
		CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
	}

	/*
	 * 获取app实例
	 */
   public static App instance(){
	   return instance;
   }
}
