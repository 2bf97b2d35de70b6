/*
 * Runs one level of a pair-matching card game. getContentCardsView picks the grid size and time
 * limit for the level, makes two CardViews per image, shuffles them and lays them out centred in
 * the window. Taps go through mOnClickListener, which pairs the first and second cards, adds 100
 * per match and posts to mHandler once every pair is found. The countdown handler ticks each
 * second and posts a timeout to mHandler at zero. mHandler plays a sound via MyService's broadcast
 * and shows a dialog whose button text decides whether to restart, advance or end. Static score
 * and leveNum carry over to the next instance.
 */
package com.cn.teldavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

/**
 * @describe 起始游戏界面管理类
 */
public class MemoryCards extends Activity {
	
	/**
	 * Cell pitch in pixels; each card is drawn 54 by 54 inside its 70 by 70 cell, leaving a
	 * 16-pixel gap.
	 */
	private int cardWidth = 70;
	private int cardHeigth = 70;
	private int cardRealWidth = 54;
	private int cardRealHeigth = 54;
	private int rows = 0;
	private int columns = 0;
	private int paddingleft_right = 0;
	private int paddingtop_bottom = 0;
	/**
	 * counter counts matched pairs in this level; clicknum is 1 after the first card of a pair and
	 * is reset to 0 after the second.
	 */
	private int counter = 0;
	private int clicknum = 0;
	/**
	 * Static, so it survives the restart into the next level; MyService resets it to 0 after the
	 * full-game total.
	 */
	public static double score=0;//累计得分
	public static int leveNum=1;//计算关卡标记
	/**
	 * First card of the pending pair; openAndCover clears it only if it still holds the card being
	 * covered.
	 */
	public static CardView saveCardFirst;
	private ArrayList<CardView> list = new ArrayList<CardView>();
	private TextView text_click,text_score;
	private ImageView image_click;//应用图片
	private int seconds = 60;//倒计时
	private Handler handler;
	private TextView text_time;//显示倒计时时间
	/**
	 * Total cards turned over in this level, shown in text_click.
	 */
	private int count = 0;//翻开墙砖数目
	
	public static final int CLICKIMAGEMUSIC = 2;
	public static final int WINMUSIC = 3;
	public static final int FAILMUSIC = 4;
	private static final int REQUEST_CODE=0;
	public static final String FINASHALL="WINGAME";
	/**
	 * Sized for the grids: levels 1–3 need at most 8 images (4x4 = 16 cards), levels 4–6 at most
	 * 10 (5x4 = 20 cards).
	 */
	private int[] imagesArr;//游戏前3关图片
	private int[] imagesArr2;//游戏后3关图片
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("onClick", "1");
			final CardView card = (CardView) v;
			countImageViewAnimation(MemoryCards.this);
			// A tap on an open card only pulses the counter icon; it is neither counted nor
			// paired.
			if (card.isOpen()) {
				Log.i("card.isOpen", "1");
			} else {
				playClicMusic();//发送单击消息，播放单击音乐
				clicknum++;
				count++;
				text_click.setText("翻开的墙砖数:"+count);
				// First card of a pair: opened and remembered.
				if (clicknum == 1) {
					Log.i("clicknum", "1");
					card.openCard(MemoryCards.this);
					saveCardFirst = card;
				} else if(saveCardFirst!=null) {
						// Cards match when they carry the same image resource; both then stay
						// open.
						if (saveCardFirst.getImgResId() == card.getImgResId()) {
							Log.i("1", "1");
							card.openCard(MemoryCards.this);
							counter++;
							score+=100;
							text_score.setText("累计得分:"+score);
							// All pairs are found when counter reaches half the cards, e.g. 6 of
							// the 12 in level 1. Levels below 6 post 1 (next level); level 6 posts
							// 3 (game finished).
							if(counter==list.size()/2&&leveNum<6){
								Message message=new Message();
								message.what=1;
								mHandler.sendMessage(message);
							}else if(counter==list.size()/2&&leveNum==6){
								Message message=new Message();
								message.what=3;
								mHandler.sendMessage(message);
							}
						} else {
							Log.i("1", "2");
							// Shows this card's face and then hides it again, and also covers the
							// stored first card.
							card.openAndCover(MemoryCards.this);
						}
					clicknum=0;
					}
				}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置不显示标题    
		Log.i("onCreate", "1");
		imagesArr=new int[]{R.drawable.image1,R.drawable.image2,R.drawable.image3,R.drawable.image4,
				R.drawable.image5,R.drawable.image6,R.drawable.image7,R.drawable.image8};
		imagesArr2=new int[]{R.drawable.image1_nextleve,R.drawable.image2_nextleve,
				R.drawable.image3_nextleve,R.drawable.image4_nextleve,R.drawable.image5_nextleve,
				R.drawable.image6_nextleve,R.drawable.image7_nextleve,R.drawable.image8_nextleve,R.drawable.image9_nextleve,
				R.drawable.image10_nextleve};
		Log.i("leveNum=", leveNum+"");
		//先判断getAction()获取的关卡值是否为空，空表示沿用当前leveNum，否则判断所在关卡由getAction()返回的值决定
		if(getIntent().getAction()==null){
			setContentView(getContentCardsView(this,leveNum));
		}else{
			// The action text is read as a level number; onActivityResult restarts this activity
			// with the next level as its action.
			leveNum=Integer.parseInt(getIntent().getAction().trim());
			setContentView(getContentCardsView(this,leveNum));
		}
		Log.i("onCreate", "leveNum="+leveNum);
		// The countdown handler must exist before the first message; message 0 starts the
		// one-second tick.
		getHandler();
		handler.sendEmptyMessage(0);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// TranslateInfo returns the level under NEXTLEVE. This instance finishes and its own
			// intent is relaunched with that number as the action, so the new instance's onCreate
			// builds that level.
			int getLeveNum=data.getExtras().getInt("NEXTLEVE");
			Log.i("onActivityResult", "getLeveNum="+getLeveNum);
			finish();
			startActivity(getIntent().setAction(getLeveNum+""));//重新加载后一关卡开始
		}else{
			Toast.makeText(this, "出错啦！", 1000).show();
		}
	}

	/**
	 * @describ 自适应调整各个单元格距离边框的距离
	 */
	public void padding() {
		int widowWidth=getWindowManager().getDefaultDisplay().getWidth();//获取窗口宽度
		int windowHeigth=getWindowManager().getDefaultDisplay().getHeight();//获取窗口高度
		// Centres the grid. Example: a 480-pixel-wide window with 4 columns gives (480 - 4*70)/2 =
		// 100 pixels of margin on each side.
		paddingleft_right=(widowWidth- columns * cardWidth) / 2;//计算左右距离边框的距离
		paddingtop_bottom=(windowHeigth - rows * cardHeigth) / 2;//计算上下距离边框的距离
	}
	
	/**
	 * @param context 指定的activity
	 * @param leve 为关卡值，
	 * @return mFrameLayout,以支持绝对布局AbsoluteLayout的容器
	 */
	public View getContentCardsView(Context context, int leve) {
		int[] images = null;//获取图片的存储
		// Each level sets the grid and time. Every grid has an even cell count (12, 12, 16, 16,
		// 20, 20), so each card gets a partner. Unknown values fall back to level 1 and reset
		// leveNum.
		switch (leve) {//根据关卡值设置布局大小
		case 1:
			leveNum = 1;
			rows = 3;
			columns = 4;
			seconds = 60;//设置倒计时
			break;
		case 2:
			leveNum = 2;
			rows = 6;
			columns = 2;
			seconds = 55;
			break;
		case 3:
			leveNum = 3;
			rows = 4;
			columns = 4;
			seconds = 100;
			break;
		case 4:
			leveNum = 4;
			rows = 4;
			columns = 4;
			seconds = 110;
			break;
		case 5:
			leveNum = 5;
			rows = 5;
			columns = 4;
			seconds = 160;
			break;
		case 6:
			leveNum = 6;
			rows = 4;
			columns = 5;
			seconds = 150;
			break;
		default:
			leveNum = 1;
			rows = 3;
			columns = 4;
			seconds = 60;
			break;
		}
		FrameLayout mFrameLayout = new FrameLayout(this);//容器
		mFrameLayout.setBackgroundResource(R.drawable.mttx_002_c);
		// One pass per pair; both cards get images[i], so index i runs up to rows*columns/2 - 1.
		for (int i = 0; i < rows * columns / 2; i++) {
			CardView image1 ;
			CardView image2;
			// Levels above 3 use the second card back and the second image set.
			if(leveNum<=3){
				image1=new CardView(context);
				image2=new CardView(context);
				images=imagesArr;
			}else{
				image1 = new CardView(context,1);
				image2 = new CardView(context,1);
				images=imagesArr2;
			}
			image1.setImgResId(images[i]);
			image2.setImgResId(images[i]);
			list.add(image1);
			list.add(image2);
		}
		// Cards are added pair by pair, so they must be shuffled before placement.
		Object[] arr = shuffle(list);// 随机排列集合中图片
		// Must run after the switch, which sets rows and columns.
		this.padding();// 调用函数计算初始状态每个单元格距离框的距离
		AbsoluteLayout mAbsoluteLayout=new AbsoluteLayout(context);//支持绝对布局的容器，用于放置1个或多个相应个数的单元ImageView
		// 循环遍历取出各个参数
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				// Row-major order: row i, column j is element columns*i+j, e.g. row 1, column 2 of
				// a 4-column grid is element 6.
				CardView view = (CardView)arr[columns * i + j];// 取出对象
				ViewGroup.LayoutParams params=new AbsoluteLayout.LayoutParams(
						cardRealWidth, cardRealHeigth, paddingleft_right+ cardWidth * j, paddingtop_bottom+ cardHeigth * i);
				mAbsoluteLayout.addView(view,params);// 添加到视图中
				view.setOnClickListener(mOnClickListener);// 添加监听器
			}
		}
		mFrameLayout.addView(mAbsoluteLayout);//mFrameLayout添加布局mAbsoluteLayout
		
		// Status row with time, taps and score; it is added after the card layer, so the
		// FrameLayout draws it on top.
		LinearLayout linear=new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView image_clock=new ImageView(context);
		image_clock.setImageResource(R.drawable.clock);
		linear.addView(image_clock,params1);
		text_time=new TextView(context);
		text_time.setTextColor(Color.RED);
		text_time.setTextSize(25);
		text_time.setText(""+seconds);
		linear.addView(text_time,params1);
		
		image_click=new ImageView(context);
		image_click.setImageResource(R.drawable.image_click);
		linear.addView(image_click,params1);
		text_click=new TextView(context);
		text_click.setTextColor(Color.GREEN);
		text_click.setTextSize(15);
		text_click.setText("翻开的墙砖数:"+count);
		linear.addView(text_click,params1);
		
		text_score=new TextView(context);
		text_score.setTextColor(Color.GREEN);
		text_score.setTextSize(15);
		text_score.setText("累计得分:"+score);
		linear.addView(text_score,params1);
		mFrameLayout.addView(linear);
		
		return mFrameLayout;
	}
	
	/**
	 * @param List<CardView> 随机排列数据集合
	 * @return 返回随机排列数据集合
	 * @describe 已经有了图片,随机取出集合中的值进行排列更新
	 */
	public Object[] shuffle(ArrayList<CardView> list) {
		// Swaps each position with a random index anywhere in the array and returns that array;
		// the list keeps its order.
		Object[] arr = list.toArray();// 集合转换成数组
		// 循环遍历,并且数组中的每个值进行交换
		for (int i = 0; i < arr.length; i++) {
			Object tmp = arr[i];// 得到当前图片
			int s = new Random().nextInt(arr.length);// 随机生成一个大小为数字长度的一个的数字
			Log.i("s=", s+"");
			arr[i] = arr[s];
			arr[s] = tmp;
		}
		return arr;// 返回集合
	}
	
	/**
	 * @describ 自己定义一个CardView控件
	 *
	 */
	private class CardView extends ImageView{		
		/**
		 * isOpen is set when an open or cover call begins, not when its animation ends, so taps
		 * during an animation already see the new state.
		 */
		private boolean isOpen = false;// 初始状态为没有翻开
		private int cardImgResId = 0;// 图片的资源编号
		
		public CardView(Context context) {
			super(context);
			setImageResource(R.drawable.imageback);
		}
		/**
		 * The int argument only selects the back image used by levels above 3.
		 */
		public CardView(Context context,int x) {
			super(context);
			setImageResource(R.drawable.imageback2);
		}
		
		/**
		 * @param cardImgResId设置图片的资源
		 */
		public void setImgResId(int cardImgResId) {
			this.cardImgResId = cardImgResId;
		}
		public int getImgResId() {
			return cardImgResId;
		}
		public boolean isOpen() {
			return isOpen;
		}
		
		public void setOpen(boolean isOpen) {
			this.isOpen = isOpen;
		}
		
		/**
		 * @describe 根据当前所在关卡，设置不同的翻转背景图片
		 */
		public void setImageBackPic(){
			// Uses the same level split as getContentCardsView, so a covered card shows the back
			// it started with.
			if(leveNum<=3){
				setImageResource(R.drawable.imageback);
			}else{
				setImageResource(R.drawable.imageback2);
			}
		}
		/**
		 * @param context
		 * @describe 实现两张匹配不成功，先翻开，再关闭的效果,控制匹配失败时CARD的翻转或复原
		 */
		public  void openAndCover(final Context context) {
			// Runs shrink, then face, then grow, then shrink, then back, then grow; after the
			// first card is shown, the first card of the pair is covered. That card is kept here,
			// since a tap during the animations already makes a new saveCardFirst.
			final CardView cardFirst=saveCardFirst;
			setImageBackPic();
			Animation  animSmall=AnimationUtils.loadAnimation(context, R.anim.myscale);
			animSmall.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					setImageResource(cardImgResId);
					Animation animNewBig=AnimationUtils.loadAnimation(context, R.anim.myscale2);
					animNewBig.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The first card is covered only after this card has shown its face.
							if(cardFirst!=null){
								cardFirst.cover(context);//CardView覆盖式动画
								if(saveCardFirst==cardFirst)
									saveCardFirst=null;
							}
							// The face stays on while the card shrinks, before it flips to the
							// back.
							setImageResource(cardImgResId);
							Animation animNewSmall=AnimationUtils.loadAnimation(context, R.anim.myscale);
							animNewSmall.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									setImageBackPic();
									Animation animCover=AnimationUtils.loadAnimation(context, R.anim.myscale2);
									startAnimation(animCover);
								}
							});
							startAnimation(animNewSmall);
						}
					});
					startAnimation(animNewBig);
				}
			});
			startAnimation(animSmall);
			// This card stays tappable: it is marked closed at once, while its animations still
			// run.
			setOpen(false);
		}
		/**
		 * @param context
		 * @describe  翻开时，控制CARD的动画状态
		 */
		public void openCard(final Context context){
			setImageBackPic();
			Animation animation=AnimationUtils.loadAnimation(context, R.anim.myscale);
			setAnimation(animation);
			animation.start();
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					setImageResource(cardImgResId);
					startAnimation(AnimationUtils.loadAnimation(context, R.anim.myscale2));
				}
			});
			// Marked open at once, so another tap on it is ignored during the flip.
			setOpen(true);
		}
		/**
		 * @param context
		 * @describe 关闭时，控制CARD的动画状态
		 */
		public void cover(final Context context){
			Animation animation=AnimationUtils.loadAnimation(context, R.anim.myscale);
			setAnimation(animation);
			animation.start();
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					setImageBackPic();
					startAnimation(AnimationUtils.loadAnimation(context, R.anim.myscale2));
				}
			});
			// Marked closed immediately, so the card can be tapped again while it is still turning
			// back.
			setOpen(false);
		}
	}
	
	/**
	 * @describ 发送播放音乐消息
	 */
	public void playClicMusic(){
		// All three senders reuse Login's static intent and bundle; clearing and then putting one
		// key means MyService reads only this sound's key.
		Login.bun.clear();
		Login.bun.putInt(Login.KEY, MemoryCards.CLICKIMAGEMUSIC);
		Login.sendIntent.replaceExtras(Login.bun);
		sendBroadcast(Login.sendIntent);//发送单击音乐
	}
	public void playWinMusic(){
		Login.bun.clear();
		Login.bun.putInt(Login.KEY, MemoryCards.WINMUSIC);
		Login.sendIntent.replaceExtras(Login.bun);
		sendBroadcast(Login.sendIntent);//发送胜利音乐
	}
	public void playFailMusic(){
		Login.bun.clear();
		Login.bun.putInt(Login.KEY, MemoryCards.FAILMUSIC);
		Login.sendIntent.replaceExtras(Login.bun);
		sendBroadcast(Login.sendIntent);//发送失败音乐
	}
	/**
	 * Pulses the tap-counter icon on every tap, including taps on open cards.
	 */
	public void countImageViewAnimation(Context context){
		Animation animation=AnimationUtils.loadAnimation(context, R.anim.myscale3);
		image_click.setAnimation(animation);
		animation.start();
	}
	/**
	 * The button label in dialog_bu_ok picks the action. The restart string reopens TranslateInfo.
	 * The finish string and the negative button both go through Login with the stop action. "下一关"
	 * advances leveNum and opens TranslateInfo for a result.
	 */
	public Dialog showMyDailog(){//显示游戏结束、成功和下一关的对话框
		return  new AlertDialog.Builder(this).setIcon(R.drawable.dialog_icon).setTitle(
				getResources().getString(R.string.dialog_title))
				.setMessage(messages).setPositiveButton(dialog_bu_ok ,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog_bu_ok.equalsIgnoreCase(getResources().getString(R.string.dialog_bu_ok))){
							dialog.dismiss();
							MemoryCards.this.startActivity(new Intent(MemoryCards.this,TranslateInfo.class));
							MemoryCards.this.finish();
						}else if(dialog_bu_ok.equalsIgnoreCase(getResources().getString(R.string.dialog_bu_finash))){
							Intent in=new Intent(MemoryCards.this, Login.class);
							in.setAction("YOUSHOULEDSTOPSERVICE!");
							MemoryCards.this.startActivity(in);
							dialog.dismiss();
							MemoryCards.this.finish();
						}else if(dialog_bu_ok.equalsIgnoreCase("下一关")){
							Intent intent=new Intent(MemoryCards.this,TranslateInfo.class);
							Bundle bun=new Bundle();
							// The level is advanced here and sent as LEVENUM; the level actually
							// played comes back through onActivityResult.
							leveNum++;
							bun.putInt("LEVENUM", leveNum);
							Log.i("LEVENUM=", leveNum+"");
							intent.putExtras(bun);
							MemoryCards.this.startActivityForResult(intent, REQUEST_CODE);
						}
					}
				}).setNegativeButton(getResources().getString(R.string.dialog_bu_cancle), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent in=new Intent(MemoryCards.this, Login.class);
						in.setAction("YOUSHOULEDSTOPSERVICE!");
						MemoryCards.this.startActivity(in);
						dialog.dismiss();
						MemoryCards.this.finish();
					}
				}).show();
	}
	
	/**
	 * Both strings must be set before showMyDailog, which reads them when it builds the dialog.
	 */
	private String messages="";//对话框显示信息
	private  String dialog_bu_ok="";//根据显示成功和失败来决定是重新开始还是下一关
	/**
	 * Each case first removes pending countdown messages, so no further tick or second timeout
	 * fires while the dialog is open.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://过关
				playWinMusic();
				handler.removeMessages(0);
				messages=new StringBuilder()
						.append(MemoryCards.this.getResources().getString(R.string.dialog_msgs_win))
						.append(MemoryCards.score).toString();
				dialog_bu_ok="下一关";
				showMyDailog();
				break;
			case 2://超时失败
				playFailMusic();
				Log.i("handleMessage", "1");
				handler.removeMessages(0);
				messages=new StringBuilder()
						.append(MemoryCards.this.getResources().getString(R.string.dialog_msgs_over))
						.append(MemoryCards.score).toString();
				dialog_bu_ok=MemoryCards.this.getResources().getString(R.string.dialog_bu_ok);
				showMyDailog();
				break;
			case 3://全部通关
				playWinMusic();
				handler.removeMessages(0);
				messages=getResources().getString(R.string.finshall);
				dialog_bu_ok=getResources().getString(R.string.dialog_bu_finash);
				showMyDailog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Each tick lowers seconds and posts itself again after one second. At zero it posts 2 to
	 * mHandler and stops. With 60 seconds, the display reaches 0 after the 60th handled message,
	 * and the next one triggers the timeout.
	 */
	public void getHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(seconds>0){
					seconds--;
					text_time.setText(""+seconds);
					handler.sendEmptyMessageDelayed(0, 1000);
				}else{
					Message mes=new Message();
					mes.what=2;
					mHandler.sendMessage(mes);
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 按返回键时结束当前游戏界面，并停止倒计时，以免离开后仍弹出超时对话框
	 */
	@Override
	public void onBackPressed() {
		handler.removeMessages(0);
		finish();
	}
}
