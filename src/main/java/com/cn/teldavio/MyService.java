/*
 * Plays short sounds on request. A receiver registered in onCreate for the PLAYMUSIC action reads
 * an int under Login.KEY, releases the current player, creates one for the matching raw resource
 * and starts it. Login, MemoryCards and TranslateInfo choose the sound by key. When a sound
 * completes with the full-game score on level 6, another track starts and the static game state
 * resets to level 1 with score 0.
 */
package com.cn.teldavio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * @describ 应用音乐类支持背景音乐的播放
 */
public class MyService extends Service {

	private BroadcastReceiver receiver = null;
	public static final String mPlayAction = "PLAYMUSIC";
	private MediaPlayer player = null;
	
	MediaPlayer.OnCompletionListener mOnCompletionListener=new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(player!=null){
				Log.i("mOnCompletionListener", "1");
				// 4800 is 100 points for each of the 48 pairs across levels 1–6 (6+6+8+8+10+10).
				if(MemoryCards.score==4800&&MemoryCards.leveNum==6){
					Log.i("mOnCompletionListener", "2");
					player.release();//释放先前的player
					player=MediaPlayer.create(MyService.this, R.raw.tellyouwithslight);
					player.start();
					MemoryCards.score=0.0;
					MemoryCards.leveNum=1;
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("MyService", "onCreate()");
		receiver = receiverFactory();
		registerReceiver(receiver, new IntentFilter(mPlayAction));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("MyService", "onStart()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(player!=null){
			player.stop();
			player.release();//释放player
		}
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		Log.i("MyService", "onDestroy()");
	}

	/**
	 * @param 广播接收者装载工厂
	 * @return 实现广播接收者对象的一个中间类
	 */
	private BroadcastReceiver receiverFactory() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("MyService", "receiverFactory()");
				int key=intent.getExtras().getInt(Login.KEY);
				// Only one player is kept, so each new request drops whatever sound was playing.
				if(player!=null)
					player.release();//释放先前的player
				// Keys: 0 opening, NEXTLEVEMUSIC from TranslateInfo, 2 click, 3 win, 4 fail.
				switch (key) {
				case Login.LOGIN:
					Log.i("onReceive", "case0");
					player = MediaPlayer.create(MyService.this, R.raw.star);
					break;
				case TranslateInfo.NEXTLEVEMUSIC:
					Log.i("onReceive", "case1");
					player = MediaPlayer.create(MyService.this, R.raw.nextleve);
					break;
				case MemoryCards.CLICKIMAGEMUSIC:
					Log.i("onReceive", "case2");
					player = MediaPlayer.create(MyService.this, R.raw.click);
					break;
				case MemoryCards.WINMUSIC:
					Log.i("onReceive", "case3");
					player = MediaPlayer.create(MyService.this, R.raw.win);
					break;
				case MemoryCards.FAILMUSIC:
					Log.i("onReceive", "case4");
					player = MediaPlayer.create(MyService.this, R.raw.fail);
					break;
				}
				playMusic();
			}
		};
	}
	
	/**
	 * @discrib 进行播放音效
	 */
	public void playMusic(){
		if (player != null) {
			if (player.isPlaying()) {
				Log.i("playMusic", "1");
				player.reset();
				player.start();
			} else {
				Log.i("playMusic", "2");
				player.start();
				// The completion listener is attached on this path, so the final-track check runs
				// after each sound started here.
				player.setOnCompletionListener(mOnCompletionListener);
			}
		}
	}	
}
