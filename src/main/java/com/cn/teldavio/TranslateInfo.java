/*
 * Shows a full-screen white "第N关" label that fades through R.anim.myalpha, then leaves by one of
 * two routes. The route depends on whether the starting Intent carries a "LEVENUM" extra. With it,
 * onCreate broadcasts NEXTLEVEMUSIC through Login's shared bundle and intent, and the end of the
 * animation hands the level back as a RESULT_OK "NEXTLEVE" extra. Without it, the level shown
 * falls back to MemoryCards.leveNum, and the end of the animation starts MemoryCards. Both routes
 * then finish this activity.
 */
package com.cn.teldavio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * @describe 关卡过渡界面：显示将要进行的关卡，淡入结束后进入游戏或返回下一关的关卡值
 */
public class TranslateInfo extends Activity {

	/**
	 * Sent as the DATAKEY value when the next level is announced; MyService maps 1 to its
	 * next-level sound.
	 */
	public static final int NEXTLEVEMUSIC=1;
	private boolean nextLeve;//是否由"下一关"按钮启动
	private int leve;//将要进行的关卡
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		// This must run before setContentView below, because Android rejects window features
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置不显示标题
		// Only the presence of the extra chooses the route; its value is not checked here. A
		// caller that passes LEVENUM 0 still takes the next-level route.
		nextLeve=getIntent().hasExtra("LEVENUM");
		// When the extra is absent, the label shows the static MemoryCards.leveNum. For example, a
		// restart after a time-out on level 2 shows 第2关.
		leve=getIntent().getIntExtra("LEVENUM", MemoryCards.leveNum);
		TextView text=new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.setTextSize(30);
		text.setText("第"+leve+"关");
		setContentView(text);
		if(nextLeve){
			// Login.bun and Login.sendIntent are static and shared by every sender. Clearing first
			// drops keys from an earlier send before the extras are replaced.
			Login.bun.clear();
			Login.bun.putInt(Login.KEY, NEXTLEVEMUSIC);
			Login.sendIntent.replaceExtras(Login.bun);
			sendBroadcast(Login.sendIntent);//发送下一关音乐
		}
		Animation animation=AnimationUtils.loadAnimation(this, R.anim.myalpha);
		animation.setAnimationListener(listener);
		text.startAnimation(animation);
	}
	
	/**
	 * This is a field initializer, so the listener already exists when onCreate attaches it at
	 * construction time.
	 */
	Animation.AnimationListener listener=new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(nextLeve){
				Bundle bun=new Bundle();
				bun.putInt("NEXTLEVE", leve);
				// leve goes back unchanged. The caller uses it as the level to build, e.g. 2 when
				// the board of level 1 was cleared.
				setResult(RESULT_OK, new Intent().putExtras(bun));//返回下一关的关卡值
			}else{
				startActivity(new Intent(TranslateInfo.this,MemoryCards.class));
			}
			// Both branches close the level screen, so Back never returns to it.
			finish();
		}
	};
}
