/*
 * Serves as the app's entry and exit point. Launched with the stop action, it stops MyService and
 * closes without showing anything. Otherwise it starts the service and shows a full-screen image
 * with a fade animation. When the animation starts, it broadcasts the LOGIN key so the service
 * plays the opening sound. When the animation ends, it opens TranslateInfo and finishes. Its
 * static intent and bundle are reused by MemoryCards to send sound keys.
 */
package com.cn.teldavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * @describe 主界面管理类
 */
public class Login extends Activity {
	
	/**
	 * Sound key 0; MyService maps it to the opening track.
	 */
	public static final int LOGIN=0;
	private ImageView imageView;
	public static final String KEY="DATAKEY";
	/**
	 * Shared by every sender: each one replaces the extras before broadcasting, so only the last
	 * key put in bun reaches the service.
	 */
	public static Intent sendIntent=new Intent(MyService.mPlayAction);
	public static Bundle bun=new Bundle();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// MemoryCards restarts this activity with this action to end the game.
		if(intent.getAction().equalsIgnoreCase("YOUSHOULEDSTOPSERVICE!")){
			Log.i("Login", "stopService==");
			stopService(new Intent(this,MyService.class));
			finish();
		}else{
			startService(new Intent(this,MyService.class));
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);//设置不显示标题    
			setContentView(R.layout.main);
			imageView=findViewById(R.id.image_id);
			
			Animation animation=AnimationUtils.loadAnimation(this, R.anim.myalpha);
			imageView.setAnimation(animation);
			animation.start();
			animation.setAnimationListener(listener);
		}
	}
	
	Animation.AnimationListener listener=new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Clearing first leaves only the LOGIN key in the shared bundle.
			bun.clear();
			bun.putInt(KEY, LOGIN);
			sendIntent.replaceExtras(bun);
			sendBroadcast(sendIntent);//发送标识播放音乐广播
			Log.i("onAnimationStart", "1");
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			Login.this.startActivity(new Intent(Login.this,TranslateInfo.class));
			Login.this.finish();
		}
	};
}
