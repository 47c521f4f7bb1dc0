/*
 * Runs a full-screen control panel that sends settings to a connected device through BLEService
 * and shows the values the device reports back, using knobs (RotatView), vertical sliders
 * (VerSeekBar), arc meters, switch images and buttons spread over six full-screen page layouts.
 * User input reaches listener callbacks that store the value's integer text in IntStr and either
 * send a 10-byte frame built by byteSum at once or queue a message on xHandler, which sends it 200
 * ms later and reopens the canSend gate. Reported values arrive as broadcasts in the static
 * OpenConnBadcast, are staged in the static GetsBuffs array, and are handed to the UI thread by a
 * polling thread and MyHandler, where setListKJ applies them to the widgets. ButImgClick switches
 * between the main page and the five sub pages by toggling their visibility.
 */
package com.example.mesthye.xapplication;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every widget is built in code in onCreate, and setId gives each one its array index, so ids
 * repeat across arrays; the shared click listeners dispatch on getId alone, which means for
 * example that ImgSwitch[1], text_Views[9] and text_Views[12] all reach the same branch.
 */
public class MainActivity extends AppCompatActivity {



    /**
     * Application context kept static so the static broadcast receiver can show toasts without an
     * activity reference.
     */
    static Context Mcontext;
	/**
	 * Anchor view that Tan_Click passes to showAtLocation for the popup.
	 */
	static RelativeLayout ZheZhao;
	Intent servicej;
	/**
	 * Registered near the end of onCreate and unregistered in onDestroy.
	 */
	OpenConnBadcast openConnReceiver;
	/**
	 * Single BLEService instance that every send path uses, including the static receiver.
	 */
	static BLEService sendService;
	/**
	 * Mailbox for one reported value: index 1 holds the parameter id and index 2 its value; it is
	 * written only while bpLoaded is 0, and setListKJ zeroes all four bytes after applying it.
	 */
	static byte[] GetsBuffs = new byte[4];
	/**
	 * One shared 10-byte frame that byteSum and the connect handshake rewrite in place; setListKJ
	 * later reads bytes 4 and 5 of whichever frame was built last.
	 */
	static byte[] outBuffer = new byte[10];
	/**
	 * Twenty-one sliders in three groups of seven (indexes 0-6, 7-13, 14-20), each group mapped to
	 * its own block of message ids.
	 */
	VerSeekBar[] xVerSB = new VerSeekBar[21];
	/**
	 * Thirty-four knobs; most come in pairs on different pages that mirror each other's angle.
	 */
	RotatView[] rotatView = new RotatView[34];
	/**
	 * Set to 1 when the first successful connect broadcast is handled, so the handshake frames go
	 * out once; setListKJ sets it back to 0 when id 55, or id 70 with value 0, is applied.
	 */
	static int bpConnect = 0;
	/**
	 * Hand-off state for GetsBuffs: 0 means free to accept a value, 1 means a value is staged, 2
	 * means it has been posted to MyHandler; volatile because the polling thread reads and writes
	 * it.
	 */
	public static volatile int bpLoaded = 0;
	/**
	 * Default returned by getByteExtra when the Loaded broadcast lacks an extra.
	 */
	static byte noValue = 0;
	/**
	 * Last detent angle string seen; shared by the rotatView[0] and rotatView[27] callbacks so
	 * that repeated callbacks at an unchanged detent do not repeat the dialog or the send.
	 */
	String lastAngle;


	private MyGifView gif1;

	/**
	 * Created with no explicit looper while the activity is being constructed, so it handles
	 * messages on that thread; it applies the staged value and only then sets bpLoaded to 0, so
	 * broadcasts that arrive while a value is staged or posted are dropped instead of overwriting
	 * GetsBuffs.
	 */
	private Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			setListKJ();
			bpLoaded = 0;
		}
	};

	RelativeLayout LineLa,LineLb,LineLc,LineLd,LineLe,LineLf,LineLg,LineLh,LineLi,LineLj;
	RelativeLayout.LayoutParams LParams;
	LinearLayout.LayoutParams nLParams;
	LinearLayout mactivity_main,sub_main,bsub_main,csub_main,dsub_main,esub_main;
	Bitmap nBitmap, mBitmap,ButBitmap, AutBitmap;
	View xlayout;
	PopupWindow mPopupWindow;
	/**
	 * Multiplier for the extra horizontal offset of rotatView 0 and 1; 1 for index 0 and 0 for
	 * index 1.
	 */
	int huan = 0;

	View [] v1 = new View[13];
	TextView text_View,text_Views[] = new TextView[42],text_img;
	ImageView ButtonMic[] = new ImageView[2],xButtonView[] = new ImageView[5],ButtonBack[] = new ImageView[5];
	ImageView ImgSwitch [] = new ImageView[4];
	Button ButtonIView[] = new Button[20];
	ArcProgressbar []ArcPro = new ArcProgressbar[8];
	/**
	 * Base for every size and margin below, which are fractions of these two values rounded by
	 * stringToInt.
	 */
	int screenWidth ,screenHeight;
	String [] Ffont = {"SAVE","REST","CONT","MUTE","-20dB","-20dB","ST/MO","BT/AUX","ST/MO","BT/AUX"};
	/**
	 * switchA to switchD hold the 0/1 state of the four switches; canSend is 1 when no delayed
	 * send is pending on xHandler.
	 */
	int switchA = 0,switchB = 0,switchC = 0,switchD = 0,canSend = 1;
	/**
	 * Integer text of the latest control value; xHandler and effectL parse it with
	 * Integer.parseInt when they run, so it must hold a plain integer at that moment.
	 */
	String IntStr;

	/**
	 * Only the first 13 labels are shown, one per text_Views entry 0-12.
	 */
	String[] Fsfont = new String[]{"存 储", "复 位", "光 纤", "同 轴", "高 清", "蓝 牙", "模 拟", "关", "关", "关", "开", "开", "开","1", "2", "3", "4", "A", "B", "R", "F-BACK", "TIME", "15",
			"0", "-15", "100", "215", "462", "1.0K", "2.1K", "4.6K", "10K", "15","0", "-15", "100", "215", "462", "1.0K", "2.1K", "4.6K", "10K"};
	/**
	 * One-shot timers that send the follow-up (0, 55) frame 2 seconds after a reset or an effect
	 * recall; each TimerTask cancels its own Timer when it runs.
	 */
	TimerTask xTask,xbTask;
	Timer xtimer,xbtimer;



	/**
	 * Knob angle computed in setListKJ from a reported 0-100 style value.
	 */
	float VVal;
	/**
	 * Builds the whole UI in code in a fixed order: window flags, screen size, permission request,
	 * service object, popup layout, page backgrounds, then each widget family; after that it
	 * registers the receiver, starts the service one second later and starts the polling thread
	 * that feeds setListKJ.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before setContentView, so it must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics reports the full panel size, system bars included.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Caps tall screens of these three widths at their 9:16 height, e.g. 1080x2340 is laid out
		// as 1080x1920; screens of any other width keep their real height.
		if(screenWidth == 1080 && screenHeight > 1920) screenHeight = 1920;
		if(screenWidth == 1440 && screenHeight > 2560) screenHeight = 2560;
		if(screenWidth == 720 && screenHeight > 1280) screenHeight = 1280;
		Log.e(""+screenWidth,""+screenHeight);

		new RuntimePermissionsManager(this).requestPermissions();

		Mcontext = getApplicationContext();
		// Plain instance used for sendMessage calls; the service itself is started separately by
		// Intent below.
		sendService =new BLEService();
		ZheZhao = findViewById(R.id.zhezhao);

		// Inflated without a parent and kept in xlayout; it only becomes visible when Tan_Click
		// wraps it in a PopupWindow.
		xlayout=LayoutInflater.from(this).inflate(R.layout.activity_allgrade,null);
		gif1=xlayout.findViewById(R.id.iv);
		gif1.setMovieResource(R.raw.timg);


		// The six page containers; ButImgClick shows one at a time by switching visibility.
		mactivity_main = findViewById(R.id.MainA);
		sub_main = findViewById(R.id.MainB);
		bsub_main = findViewById(R.id.MainC);
		csub_main = findViewById(R.id.MainD);
		dsub_main = findViewById(R.id.MainE);
		esub_main = findViewById(R.id.MainF);

		LineLa = findViewById(R.id.LineLA);
		LineLb = findViewById(R.id.LineLB);
		LineLc = findViewById(R.id.LineLC);
		LineLd = findViewById(R.id.LineLD);
		LineLe = findViewById(R.id.LineLE);
		LineLf = findViewById(R.id.LineLF);
		LineLg = findViewById(R.id.LineLG);
		LineLh = findViewById(R.id.LineLH);
		LineLi = findViewById(R.id.LineLI);
		LineLj = findViewById(R.id.LineLJ);



		int i;

		// Each page gets a background decoded from a raw resource and is forced to the full screen
		// size; if any stream throws, the pages after it in this block keep their layout defaults
		// and onCreate carries on.
		try {
			InputStream minputStream = getResources().openRawResource(R.raw.main_first);
			mactivity_main.setBackground(Drawable.createFromStream(minputStream, null));
			nLParams = (LinearLayout.LayoutParams) mactivity_main.getLayoutParams();
			nLParams.width = screenWidth;
			nLParams.height = screenHeight;
			mactivity_main.setLayoutParams(nLParams);
			minputStream.close();

			minputStream = getResources().openRawResource(R.raw.sub_view);
			sub_main.setBackground(Drawable.createFromStream(minputStream, null));
			nLParams = (LinearLayout.LayoutParams) sub_main.getLayoutParams();
			nLParams.width = screenWidth;
			nLParams.height = screenHeight;
			sub_main.setLayoutParams(nLParams);
			minputStream.close();

			minputStream = getResources().openRawResource(R.raw.mic_view);
			bsub_main.setBackground(Drawable.createFromStream(minputStream, null));
			nLParams = (LinearLayout.LayoutParams) bsub_main.getLayoutParams();
			nLParams.width = screenWidth;
			nLParams.height = screenHeight;
			bsub_main.setLayoutParams(nLParams);
			minputStream.close();

			minputStream = getResources().openRawResource(R.raw.mic_view);
			csub_main.setBackground(Drawable.createFromStream(minputStream, null));
			nLParams = (LinearLayout.LayoutParams) csub_main.getLayoutParams();
			nLParams.width = screenWidth;
			nLParams.height = screenHeight;
			csub_main.setLayoutParams(nLParams);
			minputStream.close();

			minputStream = getResources().openRawResource(R.raw.effect);
			dsub_main.setBackground(Drawable.createFromStream(minputStream, null));
			nLParams = (LinearLayout.LayoutParams) dsub_main.getLayoutParams();
			nLParams.width = screenWidth;
			nLParams.height = screenHeight;
			dsub_main.setLayoutParams(nLParams);
			minputStream.close();

			minputStream = getResources().openRawResource(R.raw.music_view);
			esub_main.setBackground(Drawable.createFromStream(minputStream, null));
			nLParams = (LinearLayout.LayoutParams) esub_main.getLayoutParams();
			nLParams.width = screenWidth;
			nLParams.height = screenHeight;
			esub_main.setLayoutParams(nLParams);
			minputStream.close();


		} catch (Exception ex) {

		}

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xbutton);
		Bitmap bitmapn = BitmapFactory.decodeResource(getResources(), R.drawable.go_activity);
		Bitmap bitmapb = BitmapFactory.decodeResource(getResources(), R.drawable.back_activity);
		Bitmap bitmapa = BitmapFactory.decodeResource(getResources(), R.drawable.mica_icon);
		Bitmap bitmapc = BitmapFactory.decodeResource(getResources(), R.drawable.micb_icon);
		Bitmap bitmapt = BitmapFactory.decodeResource(getResources(), R.drawable.rbutton);
		Bitmap bitmapy = BitmapFactory.decodeResource(getResources(), R.drawable.lbutton);
		Bitmap bitmap_s = BitmapFactory.decodeResource(getResources(), R.drawable.turn_off);
		Bitmap bitmap_t = BitmapFactory.decodeResource(getResources(), R.drawable.turn_on);

		Bitmap bitmap_w = BitmapFactory.decodeResource(getResources(), R.drawable.buta_icon);
		Bitmap bitmap_q = BitmapFactory.decodeResource(getResources(), R.drawable.butd_icon);
		Bitmap bitmap_e = BitmapFactory.decodeResource(getResources(), R.drawable.butc_icon);
		Bitmap bitmap_r = BitmapFactory.decodeResource(getResources(), R.drawable.butb_icon);

		// BBitmap is the knob face given to all 34 RotatView instances; stringToInt results for
		// the w, h and csize arguments at 1080 wide are 88, 88 and 90.
		Bitmap BBitmap  = resizeImage(bitmap, stringToInt(screenWidth / 12.2727) , stringToInt(screenHeight / 21.8181) ,stringToInt(screenWidth / 12));
		resizeImage(bitmapn, 50 , 50 ,90);
		resizeImage(bitmapb, 40 , 40 ,90);
		resizeImage(bitmapa, 94 , 32 ,256);
		resizeImage(bitmapc, 94 , 32 ,256);
		ButBitmap  = resizeImage(bitmapt, stringToInt(screenHeight / 11.8518) , stringToInt(screenHeight / 21.8181) ,stringToInt(screenHeight / 11.8518));
		AutBitmap  = resizeImage(bitmapy, stringToInt(screenHeight / 11.8518) , stringToInt(screenHeight / 21.8181) ,stringToInt(screenHeight / 11.8518));
		resizeImage(bitmap, 70 , 70, 90);


		// mBitmap comes from turn_off and nBitmap from turn_on; the switch code shows nBitmap for
		// state 1 and mBitmap for state 0.
		mBitmap  = resizeImage(bitmap_s, 69 , 28 ,235);
		nBitmap  = resizeImage(bitmap_t, 69 , 28 ,235);

		Bitmap wBitmap  = resizeImage(bitmap_w, 114 , 54 ,114);
		Bitmap qBitmap  = resizeImage(bitmap_q, 104 , 67 ,104);
		Bitmap eBitmap  = resizeImage(bitmap_e, 104 , 67 ,104);
		Bitmap rBitmap  = resizeImage(bitmap_r, 104 , 67 ,104);

		// Eight arc meters, each 350x350 at 1080x1920 (1080/3.0857 and 1920/5.4857 both round to
		// 350), placed on the relative layouts by index and positioned by margins from the
		// top-left corner.
		for(i = 0; i < 8 ; i++ ){
			ArcPro[i] = new ArcProgressbar(Mcontext);
			ArcPro[i].setId(i);
			ArcPro[i].addProgress(0);

			if(i == 0) {
				LineLa.addView(ArcPro[i]);
			}else if(i == 1) {
				LineLb.addView(ArcPro[i]);
			}else if(i == 2) {
				LineLd.addView(ArcPro[i]);
			}else if(i == 3) {
				LineLe.addView(ArcPro[i]);
			}else if(i == 4) {
				LineLj.addView(ArcPro[i]);
			}else if(i > 4 && i < 7) {
				LineLg.addView(ArcPro[i]);
			}else if(i == 7) {
				LineLi.addView(ArcPro[i]);
			}



			LParams = (RelativeLayout.LayoutParams) ArcPro[i].getLayoutParams();
			LParams.width = stringToInt(screenWidth/3.0857);
			LParams.height = stringToInt(screenHeight/5.4857);


			if(i == 0) {
				LParams.setMargins(stringToInt(screenWidth / 10.8),  stringToInt(screenHeight / 7.3846) , 0, 0);
			}else if(i > 0 && i < 4) {
				LParams.setMargins(stringToInt(screenWidth / 10.8),   stringToInt(screenHeight / 38.4) , 0, 0);
			}else if(i == 4 || i == 7) {
				LParams.setMargins(stringToInt(screenWidth / 6.0674),   stringToInt(screenHeight / 7.3846) , 0, 0);
			}else if(i > 4 && i < 7){
				// Indexes 5 and 6 sit side by side on LineLg; at 1080 wide their left margins are
				// 178 and 178 + 460 = 638.
				LParams.setMargins(stringToInt(screenWidth / 6.0674 ) + (i - 5) * stringToInt(screenWidth / 2.3478) ,  stringToInt(screenHeight / 7.3846) , 0, 0);
			}
			ArcPro[i].setLayoutParams(LParams);
		}







		// Four switch images, all starting with the state-0 image; ImgSwitch[0] is hidden, and
		// SwitchClick and setListKJ swap their bitmaps.
		for(i = 0;i < 4; i++ ){
			ImgSwitch[i] = new ImageView(this);
			ImgSwitch[i].setImageBitmap(mBitmap);
			ImgSwitch[i].setId(i);
			ImgSwitch[i].setOnClickListener(SwitchClick);

			if(i < 2) {
				LineLg.addView(ImgSwitch[i]);
			}else{
				LineLj.addView(ImgSwitch[i]);
			}

			LParams = (RelativeLayout.LayoutParams) ImgSwitch[i].getLayoutParams();
			LParams.width = stringToInt(screenWidth/6.923);
			LParams.height = stringToInt(screenHeight/33.1034);

			if(i == 0) {
				ImgSwitch[0].setVisibility(View.GONE);
				LParams.setMargins(stringToInt(screenWidth / 1.44),stringToInt(screenHeight / 2.5876) , 0, 0);
			}else if(i == 1) {
				LParams.setMargins(stringToInt(screenWidth / 1.862),   stringToInt(screenHeight / 1.0909) , 0, 0);
			}else if(i == 2) {
				LParams.setMargins(stringToInt(screenWidth / 3),   stringToInt(screenHeight / 1.0847) , 0, 0);
			}else if(i == 3){
				LParams.setMargins(stringToInt(screenWidth / 1.862) ,  stringToInt(screenHeight / 1.0847) , 0, 0);
			}
			ImgSwitch[i].setLayoutParams(LParams);
		}

		// Sliders 0-6 go on LineLg, 7-13 on LineLh and 14-20 on LineLj.
		for(i = 0;i < 21; i++ ){
			xVerSB[i] = new VerSeekBar(this);
			xVerSB[i].setId(i);
			if(i < 7){
				LineLg.addView(xVerSB[i]);
			}else if(i > 6 && i < 14) {
				LineLh.addView(xVerSB[i]);
			}else {
				LineLj.addView(xVerSB[i]);
			}
			// Initial slider position is 15 steps of round(screenHeight / 109.714); at 1920 high
			// that is 15 * 18 = 270, the same scale setListKJ uses for reported values.
			xVerSB[i].setHua(stringToInt(screenHeight / 109.714) * 15);
			xVerSB[i].setonClick(new VerSeekBar.ICoallBack() {
				@Override
				public void onClickButton(String s,int v) {
					// The text before the first dot becomes the value, so "12.0" gives "12"; a
					// string without a dot would make substring throw.
					IntStr =  s.substring(0,s.indexOf("."));
					Message msg = new Message();
					// Maps slider index to message id: 0-6 become 15-21, 7-13 become 27-33 and
					// 14-20 become 39-45, the same ranges setListKJ maps back to sliders.
					if(v < 7){
						msg.what = v + 15;
					}else if(v > 6 && v < 14){
						msg.what = v + 20;
					}else if(v > 13 && v < 21){
						msg.what = v + 25;
					}
					// Only the first change in a 200 ms window queues a message; later changes in
					// that window only overwrite IntStr, so the queued send carries the first
					// event's id with the latest value text.
					if(canSend == 1) {
						canSend = 0;
						xHandler.sendMessageDelayed(msg, 200);
					}
				}});
			LParams = (RelativeLayout.LayoutParams) xVerSB[i].getLayoutParams();
			LParams.width = stringToInt(screenWidth/13.5);
			LParams.height = stringToInt(screenHeight/3.0967);

			// Groups 0-6 and 14-20 step across the page: at 1080 wide the left margin is
			// round(164.0 + i * 127.0), e.g. 545 for index 3; sliders 7-13 all share one position.
			if(i < 7) {
				LParams.setMargins(stringToInt(screenWidth / 6.5853 + i * (screenWidth / 8.5039)), stringToInt(screenHeight / 2.1818) , 0, 0);
			}else if(i > 6 && i < 14){
				LParams.setMargins(stringToInt(screenWidth / 1.2189),   stringToInt(screenHeight / 2.74285) , 0, 0);
			}else if(i > 13  && i < 21) {
				LParams.setMargins(stringToInt(screenWidth / 6.5853 + (i - 14) * (screenWidth / 8.5039)),   stringToInt(screenHeight / 2.1818) , 0, 0);
			}

			xVerSB[i].setLayoutParams(LParams);

		}

		// Hidden label on LineLj, sized from the wBitmap background.
		text_View = new TextView(this);
		text_View.setBackground(new BitmapDrawable(wBitmap));
		text_View.setGravity(Gravity.CENTER);
		text_View.setMinimumHeight(0);
		text_View.setMinimumWidth(0);
		text_View.setHeight(stringToInt(screenWidth/20));
		text_View.setWidth(stringToInt(screenHeight/16.8421));

		LineLj.addView(text_View);
		LParams = (RelativeLayout.LayoutParams) text_View.getLayoutParams();
		LParams.setMargins(stringToInt(screenWidth/54), stringToInt(screenHeight/10.3225) , 0, 0);
		LParams.width = stringToInt(screenWidth/9.4736);
		LParams.height = stringToInt(screenHeight/35.5555);

		text_View.setLayoutParams(LParams);
		text_View.setVisibility(View.GONE);

		// Shows the current mus_shifter digit image; it starts on num5 to match mus_shifter's
		// default of 5.
		text_img = new TextView(this);
		text_img.setVisibility(View.GONE);
		text_img.setBackground(getResources().getDrawable(R.drawable.num5));
		text_img.setGravity(Gravity.CENTER);
		text_img.setMinimumHeight(0);
		text_img.setMinimumWidth(0);
		text_img.setHeight(stringToInt(screenWidth / 24.5454));
		text_img.setWidth(stringToInt(screenHeight / 43.6363));

		LineLj.addView(text_img);
		LParams = (RelativeLayout.LayoutParams) text_img.getLayoutParams();
		LParams.setMargins(stringToInt(screenWidth / 19.6363 ), stringToInt(screenHeight / 10.0523) , 0, 0);
		LParams.width = stringToInt(screenWidth / 24.5454);
		LParams.height = stringToInt(screenHeight / 43.6363);
		text_img.setLayoutParams(LParams);
		// Three hidden buttons with ids 0-2 that ButMClick treats as down, reset and up.
		Button[] Buts_View = new Button[3];
		for(i = 0;i < 3; i++ ){
			Buts_View[i] = new Button(this);
			Buts_View[i].setVisibility(View.GONE);
			Buts_View[i].setId(i);
			if(i == 0){
				Buts_View[i].setBackground(new BitmapDrawable(qBitmap));
			}else if(i == 1){
				Buts_View[i].setBackground(new BitmapDrawable(eBitmap));
			}else if(i == 2){
				Buts_View[i].setBackground(new BitmapDrawable(rBitmap));
			}
			Buts_View[i].setOnClickListener(ButMClick);
			Buts_View[i].setMinimumHeight(0);
			Buts_View[i].setMinimumWidth(0);
			Buts_View[i].setHeight(stringToInt(screenWidth/16.1194));
			Buts_View[i].setWidth(stringToInt(screenHeight/18.4615));
			Buts_View[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fonta.ttf"));
			LineLj.addView(Buts_View[i]);
			LParams = (RelativeLayout.LayoutParams) Buts_View[i].getLayoutParams();
			LParams.width = stringToInt(screenWidth/10.3846);
			LParams.height = stringToInt(screenHeight/28.6567);
			if(i == 0) {
				// At 1080 wide the left margins come out as 60 + 200 = 260, 70 + 480 = 550 and 60
				// + 780 = 840.
				LParams.setMargins(stringToInt(screenWidth / 18) + (i + 1) * stringToInt(screenWidth / 5.4),
						stringToInt(screenHeight / 10.6666), 0, 0);
			}else if(i == 1) {
				LParams.setMargins(stringToInt(screenWidth / 15.4285) + (i + 1) * stringToInt(screenWidth / 4.5),
						stringToInt(screenHeight / 10.6666), 0,  0);
			}else if(i == 2){
				LParams.setMargins(stringToInt(screenWidth / 18)  + (i + 1) * stringToInt(screenWidth / 4.1538),   stringToInt(screenHeight / 10.6666) , 0, 0);
			}
			Buts_View[i].setLayoutParams(LParams);
		}
		// Twenty buttons, all hidden and disabled; setListKJ and ButVClick change their
		// backgrounds to reflect reported states.
		for(i = 0; i < 20; i ++) {
			ButtonIView[i] = new Button(this);
			ButtonIView[i].setId(i);
			ButtonIView[i].setMinimumHeight(0);
			ButtonIView[i].setMinimumWidth(0);
			ButtonIView[i].setHeight(stringToInt(screenWidth/18));
			ButtonIView[i].setWidth(stringToInt(screenHeight/14.7692));
			ButtonIView[i].setOnClickListener(ButVClick);
			ButtonIView[i].setVisibility(View.GONE);
			ButtonIView[i].setEnabled(false);
			if(i == 0){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.lbutton));
				LineLa.addView(ButtonIView[i]);
			}else if(i == 1){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.lbutton));
				LineLa.addView(ButtonIView[i]);
			}else if(i == 2){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.cont));
				LineLa.addView(ButtonIView[i]);
			}else if(i == 3){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.mute));
				LineLe.addView(ButtonIView[i]);
			}else if(i == 4){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.cutdb));
				LineLb.addView(ButtonIView[i]);
			}else if(i == 5){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.cutdb));
				LineLc.addView(ButtonIView[i]);
			}else if(i == 6){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.stmo));
				LineLd.addView(ButtonIView[i]);
			}else if(i == 7){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.btaux));
				LineLe.addView(ButtonIView[i]);
			}else if(i == 8){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.stmo));
				LineLi.addView(ButtonIView[i]);
			}else if(i == 9){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.btaux));
				LineLj.addView(ButtonIView[i]);
			}else if(i >= 10 && i <= 14){
				if(i == 10)
					ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.bt_icon));
				else if(i == 11)
					ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.aux_icon));
				else if(i == 12)
					ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.opti_icon));
				else if(i == 13)
					ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.coax_icon));
				else
					ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.hdmi_icon));

				LineLe.addView(ButtonIView[i]);
			}else if(i == 15){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.lbutton));
				LineLj.addView(ButtonIView[i]);
			}else if(i == 16){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.lbutton));
				LineLj.addView(ButtonIView[i]);
			}else if(i == 17){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.lbutton));
				LineLj.addView(ButtonIView[i]);
			}else if(i == 18){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.lbutton));
				LineLj.addView(ButtonIView[i]);
			}else if(i == 19){
				ButtonIView[i].setBackground(getResources().getDrawable(R.drawable.lbutton));
				LineLj.addView(ButtonIView[i]);
			}

			LParams = (RelativeLayout.LayoutParams) ButtonIView[i].getLayoutParams();
			LParams.width = stringToInt(screenHeight/14.7692);
			LParams.height = stringToInt(screenHeight/32);

			if(i < 2) {
				LParams.setMargins(stringToInt(screenWidth / 1.5561)   + stringToInt(screenWidth / 5.8695) * i,  stringToInt(screenHeight / 13.7142) , 0, 0);
			}else if(i > 9  && i < 12) {
				// Ids 10-14 use fixed pixel margins rather than screen fractions: 10 and 11 at
				// (740, 100) and (740, 270), 12-14 at x 520 and y 54, 198, 342.
				LParams.setMargins(740 , (i - 10) * 170 + 100, 0, 0);
			}else if(i > 11  && i < 15) {
				LParams.setMargins(520 , (i - 12) * 144 + 54, 0, 0);
			}else if(i > 14  && i < 17) {
				LParams.setMargins(stringToInt(screenWidth / 1.2328) , stringToInt(screenHeight / 5.9259) + (i - 15) * stringToInt(screenHeight / 15), 0, 0);
			}else if(i > 16  && i < 20) {
				LParams.setMargins(stringToInt(screenWidth / 1.5428) , stringToInt(screenHeight / 7.218 ) + (i - 17) * stringToInt(screenHeight / 15.4838), 0, 0);
			}
			ButtonIView[i].setLayoutParams(LParams);
		}
		// Labels from Fsfont; 0-6 route to ButVClick and 7-12 to SwitchClick, and 10, 11, 12 start
		// hidden as the alternates of 7, 8, 9 that the switch states swap in.
		for(i = 0; i < 13; i ++) {
			text_Views[i] = new TextView(this);
			text_Views[i].setId(i);
			text_Views[i].setText(Fsfont[i]);
			text_Views[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fzh.ttf"));
			text_Views[i].setTextSize(11);
			if(i < 13)
			text_Views[i].setGravity(Gravity.CENTER);
			else
			text_Views[i].setGravity(Gravity.LEFT);
			if (i < 7) {
				text_Views[i].setOnClickListener(ButVClick);
				text_Views[i].setTextColor(Color.argb(255, 255, 240, 0));
				text_Views[i].setVisibility(View.VISIBLE);
			} else if (i > 6 && i < 10) {
				text_Views[i].setOnClickListener(SwitchClick);
				text_Views[i].setTextColor(Color.argb(255, 254, 254, 254));
				text_Views[i].setVisibility(View.VISIBLE);
			} else if (i > 9 && i < 13) {
				text_Views[i].setOnClickListener(SwitchClick);
				text_Views[i].setTextColor(Color.argb(255, 254, 254, 254));
				text_Views[i].setVisibility(View.GONE);
			}

			if(i < 2){
				LineLa.addView(text_Views[i]);
			}else if(i > 1 && i < 7){
				LineLj.addView(text_Views[i]);
			}else if(i > 6 && i < 9){
				LineLj.addView(text_Views[i]);
			}else if(i == 9){
				LineLg.addView(text_Views[i]);
			}else if(i > 9 && i < 12){
				LineLj.addView(text_Views[i]);
			}else if(i == 12){
				LineLg.addView(text_Views[i]);
			}
			LParams = (RelativeLayout.LayoutParams) text_Views[i].getLayoutParams();
			LParams.width = stringToInt(screenWidth/8.5714);
			LParams.height = stringToInt(screenHeight/34.2857);

			if(i < 2){
				LParams.setMargins(stringToInt(screenWidth / 1.5517)   + stringToInt(screenWidth / 5.8064) * i,  stringToInt(screenHeight / 13.7142) , 0, 0);
			}else if(i > 1  && i < 5) {
				// Labels 2-4 form a column stepping round(screenHeight / 15.36) pixels, 125 at
				// 1920 high.
				LParams.setMargins(stringToInt(screenWidth / 1.5428),   stringToInt(screenHeight / 7.218)  + (i - 2) * stringToInt(screenHeight / 15.36), 0, 0);
			}else if(i > 4  && i < 7) {
				LParams.setMargins(stringToInt(screenWidth / 1.23),   stringToInt(screenHeight / 5.8536)  + (i - 5) * stringToInt(screenHeight / 15.36), 0, 0);
			}else if(i == 7) {
				LParams.setMargins(stringToInt(screenWidth / 2.7979),   stringToInt(screenHeight / 1.0835)  , 0, 0);
			}else if(i == 8) {
				LParams.setMargins(stringToInt(screenWidth / 1.7763),   stringToInt(screenHeight / 1.0835) , 0,  0);
			}else if(i == 9){
				LParams.setMargins(stringToInt(screenWidth / 1.794)  ,  stringToInt(screenHeight / 1.0896)  , 0, 0);
			}else if(i == 10) {
				LParams.setMargins(stringToInt(screenWidth / 3),   stringToInt(screenHeight / 1.0835) , 0, 0);
			}else if(i == 11){
				LParams.setMargins(stringToInt(screenWidth / 1.8556) ,  stringToInt(screenHeight / 1.0835) , 0, 0);
			}else if(i == 12) {
				LParams.setMargins(stringToInt(screenWidth / 1.875) ,  stringToInt(screenHeight / 1.0896) , 0, 0);
			}

			text_Views[i].setLayoutParams(LParams);
		}
		// ButtonMic[0] shows the current rotatView[0] preset picture and ButtonMic[1] the current
		// rotatView[27] preset picture.
		for(i = 0; i < 2; i ++){
			ButtonMic[i] = new ImageView(this);
			ButtonMic[i].setId(i);
			if(i == 0) {
				ButtonMic[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a1_icons));
				LineLa.addView(ButtonMic[i]);
			}
			if(i == 1) {
				ButtonMic[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a1_icon));
				LineLi.addView(ButtonMic[i]);
			}
			LParams = (RelativeLayout.LayoutParams) ButtonMic[i].getLayoutParams();
			LParams.width = stringToInt(screenWidth/2.8723);
			LParams.height = stringToInt(screenHeight/5.1063);
			if(i == 0) {
				LParams.setMargins(stringToInt(screenWidth / 1.7675), stringToInt(screenHeight / 7.9668), 0, 0);
			}else{
				LParams.setMargins(stringToInt(screenWidth / 1.7088), stringToInt(screenHeight / 8.0672), 0, 0);
			}
			ButtonMic[i].setLayoutParams(LParams);
		}


		// Back buttons get ids 5-9, which ButImgClick maps to closing sub page 5-9 and showing the
		// main page; all share one margin, 40 by 320 at 1080x1920.
		for(i = 5; i < 10; i ++){
			ButtonBack[i - 5] = new ImageView(this);
			ButtonBack[i - 5].setId(i);
			ButtonBack[i - 5].setOnClickListener(ButImgClick);

			if(i == 5){
				LineLf.addView(ButtonBack[i - 5]);
			}else if(i == 6){
				LineLg.addView(ButtonBack[i - 5]);
			}else if(i == 7){
				LineLh.addView(ButtonBack[i - 5]);
			}else if(i == 8){
				LineLi.addView(ButtonBack[i - 5]);
			}else if(i == 9){
				LineLj.addView(ButtonBack[i - 5]);
			}
			LParams = (RelativeLayout.LayoutParams) ButtonBack[i - 5].getLayoutParams();
			LParams.width = stringToInt(screenWidth/9);
			LParams.height = stringToInt(screenHeight/13.7142);
			LParams.setMargins(stringToInt(screenWidth / 27),    stringToInt(screenHeight / 6), 0, 0);
			ButtonBack[i - 5].setLayoutParams(LParams);
		}
		// Page-open buttons with ids 0-4; 0 and 2 are hidden, so only pages 1, 3 and 4 can be
		// opened from here.
		for(i = 0; i < 5; i ++){
			xButtonView[i] = new ImageView(this);
			xButtonView[i].setId(i);
			xButtonView[i].setOnClickListener(ButImgClick);

			if(i == 0){
				xButtonView[i].setVisibility(View.GONE);
				LineLa.addView(xButtonView[i]);
			}else if(i == 1){
				LineLb.addView(xButtonView[i]);
			}else if(i == 2){
				xButtonView[i].setVisibility(View.GONE);
				LineLc.addView(xButtonView[i]);
			}else if(i == 3){
				LineLd.addView(xButtonView[i]);
			}else if(i == 4){
				LineLe.addView(xButtonView[i]);
			}
			LParams = (RelativeLayout.LayoutParams) xButtonView[i].getLayoutParams();
			LParams.width = stringToInt(screenWidth/9);
			LParams.height = stringToInt(screenHeight/13.7142);

			if(i == 0){
				LParams.setMargins(stringToInt(screenWidth / 1.1368),    stringToInt(screenHeight / 11.2941), 0, 0);
			}else {
				LParams.setMargins(stringToInt(screenWidth / 1.1368),    stringToInt(screenHeight / 16.0), 0, 0);
			}

			xButtonView[i].setLayoutParams(LParams);
		}

		// Knobs 0 and 1 both go on LineLa; index 0 is the preset selector and index 1 drives
		// ArcPro[0] and message id 4.
		for(i = 0; i < 2; i ++){
			rotatView[i] = new RotatView(this);
			rotatView[i].setId(i);
			rotatView[i].setRotatBitmap(BBitmap);
			rotatView[i].SetXZClick(new RotatView.JCoallBack() {
				@Override
				public void onXZButton(String s, String g, int v) {
					IntStr =  s.substring(0,s.indexOf("."));

					// For v 0 only the seven detent angles act, mapped in order to presets 1-7
					// (e.g. "309.0" gives "3"); at any other angle IntStr keeps the integer text
					// of s and nothing else happens.
					if(v == 0){
						if(g.equals("220.0") || g.equals("270.0") ||  g.equals("309.0") ||  g.equals("359.0") || g.equals("42.0")|| g.equals("90.0")|| g.equals("140.0")) {
							if(g.equals("220.0"))
								IntStr = "1";
							else if(g.equals("270.0"))
								IntStr = "2";
							else if(g.equals("309.0"))
								IntStr = "3";
							else if(g.equals("359.0"))
								IntStr = "4";
							else if(g.equals("42.0"))
								IntStr = "5";
							else if(g.equals("90.0"))
								IntStr = "6";
							else if(g.equals("140.0"))
								IntStr = "7";

							// The confirmation dialog appears only when the detent differs from
							// lastAngle; effectL then shows the picture and sends the preset held
							// in IntStr.
							if(!g.equals(lastAngle)) {
								AlertDialog ADia = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle).create();
								ADia.setMessage("call Effect?");
								ADia.setButton(AlertDialog.BUTTON_POSITIVE, "Call", effectL);
								ADia.setButton(AlertDialog.BUTTON_NEGATIVE, "Call Off", effectL);
								ADia.show();
								lastAngle = g;
							}
						}
					}else {
						ArcPro[0].addProgress(Integer.parseInt(IntStr));
						Message msg = new Message();
						msg.what = 4;
						if(canSend == 1) {
							canSend = 0;
							xHandler.sendMessageDelayed(msg, 200);
						}
					}
				}
			});
			LineLa.addView(rotatView[i]);
			LParams = (RelativeLayout.LayoutParams) rotatView[i].getLayoutParams();
			huan = 0;
			// Adds round(screenWidth / 2.04545) to index 0's left margin (528 at 1080 wide), so
			// knob 0 sits to the right of knob 1.
			if ( i == 0)huan = 1;


			LParams.setMargins(stringToInt(screenWidth / 13.5 )  + huan* stringToInt(screenWidth / 2.04545),     stringToInt(screenHeight / 8.1012), 0, 0);
			rotatView[i].setLayoutParams(LParams);

		}

		// Knobs 2-13 form four rows of three on LineLb to LineLe; each callback sets its message
		// id and passes the angle g to its partner knob's setRad, so the mirrored knob on the
		// other page shows the same position (2↔16, 3↔17, 4↔18, 5↔20, 6↔21, 7↔22, 8↔24, 9↔25,
		// 10↔26, 11↔31, 12↔32, 13↔33).
		for(i = 2; i < 14; i ++){
			rotatView[i] = new RotatView(this);
			rotatView[i].setId(i);
			rotatView[i].setRotatBitmap(BBitmap);
			rotatView[i].SetXZClick(new RotatView.JCoallBack() {
				@Override
				public void onXZButton(String s, String g, int v) {
					IntStr =  s.substring(0,s.indexOf("."));
					Message msg = new Message();

					switch (v){
						case 2:
							msg.what = 10;
							ArcPro[1].addProgress(Integer.parseInt(IntStr));
							rotatView[16].setRad(Float.parseFloat(g));
							break;
						case 3:
							msg.what = 12;
							rotatView[17].setRad(Float.parseFloat(g));
							break;
						case 4:
							msg.what = 13;
							rotatView[18].setRad(Float.parseFloat(g));
							break;
						case 5:
							msg.what = 22;
							rotatView[20].setRad(Float.parseFloat(g));
							break;
						case 6:
							msg.what = 24;
							rotatView[21].setRad(Float.parseFloat(g));
							break;
						case 7:
							msg.what = 25;
							rotatView[22].setRad(Float.parseFloat(g));
							break;
						case 8:
							msg.what = 48;
							rotatView[24].setRad(Float.parseFloat(g));
							break;
						case 9:
							msg.what = 50;
							rotatView[25].setRad(Float.parseFloat(g));
							break;
						case 10:
							msg.what = 51;
							rotatView[26].setRad(Float.parseFloat(g));
							break;
						case 11:

							msg.what = 34;
							ArcPro[3].addProgress(Integer.parseInt(IntStr));
							ArcPro[4].addProgress(Integer.parseInt(IntStr));
							rotatView[31].setRad(Float.parseFloat(g));
							break;
						case 12:
							msg.what = 37;
							rotatView[32].setRad(Float.parseFloat(g));
							break;
						case 13:
							msg.what = 38;
							rotatView[33].setRad(Float.parseFloat(g));
							break;
					}
					// Same 200 ms gate as the sliders; canSend returns to 1 only after xHandler
					// has sent.
					if(canSend == 1) {
						canSend = 0;
						xHandler.sendMessageDelayed(msg, 200);
					}
				}
			});


			// Only knobs 2, 5 and 11 are visible, one per row except the LineLd row, which also
			// holds rotatView[23].
			if(i != 2 && i != 5 && i != 11){
				rotatView[i].setVisibility(View.GONE);
			}
			if(i < 5){
				LineLb.addView(rotatView[i]);
			}else if(i > 4 && i < 8){
				LineLc.addView(rotatView[i]);
			}else if(i > 7 && i < 11){
				LineLd.addView(rotatView[i]);
			}else if(i > 10 && i < 14){
				LineLe.addView(rotatView[i]);
			}
			LParams = (RelativeLayout.LayoutParams) rotatView[i].getLayoutParams();

			// Three columns per row; at 1080 wide the left margins are 80, 430 and 686.
			if(i == 2 || i == 5 || i == 8 || i == 11) {
				LParams.setMargins(stringToInt(screenWidth / 13.5),   stringToInt(screenHeight / 64.0) , 0, 0);
			}else if(i == 3 || i == 6 || i == 9 || i == 12) {
				LParams.setMargins(stringToInt(screenWidth / 2.5116),   stringToInt(screenHeight / 90.0) , 0, 0);
			}else if(i == 4 || i == 7 || i == 10 || i == 13) {
				LParams.setMargins(stringToInt(screenWidth / 1.5743),   stringToInt(screenHeight / 90.0)  , 0, 0);
			}
			rotatView[i].setLayoutParams(LParams);
		}

		// Knob 14 selects one of four detent presets (message id 5) and knob 15 sends message id 6
		// with its value; both go on LineLf.
		for(i = 14; i < 16; i ++){
			rotatView[i] = new RotatView(this);
			rotatView[i].setId(i);
			rotatView[i].setRotatBitmap(BBitmap);
			rotatView[i].SetXZClick(new RotatView.JCoallBack() {
				@Override
				public void onXZButton(String s, String g, int v) {
					IntStr =  s.substring(0,s.indexOf("."));
					Message msg = new Message();
					// Only the four detent angles send anything for knob 14, mapped in order to
					// 1-4, e.g. "31.0" gives "3".
					if(v == 14){
						if (g.equals("270.0") || g.equals("322.0") || g.equals("31.0") || g.equals("88.0")) {
							msg.what = 5;
							if (g.equals("270.0")) {
								IntStr = "1";
							} else if (g.equals("322.0")) {
								IntStr = "2";
							} else if (g.equals("31.0")) {
								IntStr = "3";
							} else if (g.equals("88.0")) {
								IntStr = "4";
							}

							if(canSend == 1){
								canSend = 0;
								xHandler.sendMessageDelayed(msg, 200);
							}
						}
					}else{
						msg.what = 6;
						if(canSend == 1) {
							canSend = 0;
							xHandler.sendMessageDelayed(msg, 200);
						}
					}

				}
			});

			LineLf.addView(rotatView[i]);
			LParams = (RelativeLayout.LayoutParams) rotatView[i].getLayoutParams();
			// Knob 15 sits round(screenWidth / 2.1513) right of knob 14 and round(screenHeight /
			// 192) higher, 502 and 10 pixels at 1080x1920.
			LParams.setMargins(stringToInt(screenWidth / 9.4736)  + (i - 14) * stringToInt(screenWidth / 2.1513), stringToInt(screenHeight / 7.3846) - (i - 14) * stringToInt(screenHeight / 192), 0, 0);
			rotatView[i].setLayoutParams(LParams);
		}
		// Knobs 16-23 mirror their partners the same way as 2-13, and 19↔23 form an extra pair
		// that both drive ArcPro[2] and ArcPro[7] with message id 14.
		for(i = 16; i < 24; i ++){
			rotatView[i] = new RotatView(this);
			rotatView[i].setId(i);
			rotatView[i].setRotatBitmap(BBitmap);
			rotatView[i].SetXZClick(new RotatView.JCoallBack() {
				@Override
				public void onXZButton(String s, String g, int v) {

					IntStr =  s.substring(0,s.indexOf("."));
					Message msg = new Message();
					switch (v){
						case 16:

							msg.what = 10;
							rotatView[2].setRad(Float.parseFloat(g));
							break;
						case 17:

							msg.what = 12;
							ArcPro[5].addProgress(Integer.parseInt(IntStr));
							rotatView[3].setRad(Float.parseFloat(g));
							break;
						case 18:

							msg.what = 13;
							ArcPro[6].addProgress(Integer.parseInt(IntStr));
							rotatView[4].setRad(Float.parseFloat(g));
							break;
						case 19:

							msg.what = 14;
							ArcPro[7].addProgress(Integer.parseInt(IntStr));
							ArcPro[2].addProgress(Integer.parseInt(IntStr));
							rotatView[23].setRad(Float.parseFloat(g));
							break;
						case 20:
							msg.what = 22;
							rotatView[5].setRad(Float.parseFloat(g));
							break;
                        case 21:
                            msg.what = 24;
                            rotatView[6].setRad(Float.parseFloat(g));
                            break;
                        case 22:
                            msg.what = 25;
                            rotatView[7].setRad(Float.parseFloat(g));
                            break;
                        case 23:

                            msg.what = 14;
                            ArcPro[2].addProgress(Integer.parseInt(IntStr));
                            ArcPro[7].addProgress(Integer.parseInt(IntStr));
                            rotatView[19].setRad(Float.parseFloat(g));
                            break;
					}
					if(canSend == 1){
						canSend = 0;
						xHandler.sendMessageDelayed(msg, 200);
					}
				}
			});

			// Only 17, 18, 19 and 23 are visible; 20-22 sit on LineLh with left margins 16, 266
			// and 516 at 1080 wide.
			if(i != 17 && i != 18 && i != 19 && i != 23){
				rotatView[i].setVisibility(View.GONE);
			}
			if(i < 19){
				LineLg.addView(rotatView[i]);
			}else if(i == 19){
				LineLi.addView(rotatView[i]);
			}else if(i == 23){
				LineLd.addView(rotatView[i]);
			}else{
				LineLh.addView(rotatView[i]);
			}
			LParams = (RelativeLayout.LayoutParams) rotatView[i].getLayoutParams();
			if(i == 17) {
				LParams.setMargins(stringToInt(screenWidth / 6.75),  stringToInt(screenHeight / 8), 0, 0);
			}else if(i == 18) {
				LParams.setMargins(stringToInt(screenWidth / 6.75)  + (i - 16) * stringToInt(screenWidth / 4.6956),  stringToInt(screenHeight / 8), 0, 0);
			}else if(i == 19) {
				LParams.setMargins(stringToInt(screenWidth / 6.75),  stringToInt(screenHeight / 8), 0, 0);
			}else if(i == 23) {
				LParams.setMargins(stringToInt(screenWidth / 13.5),   stringToInt(screenHeight / 64.0) , 0, 0);
			}else{
				LParams.setMargins(stringToInt(screenWidth / 67.5 ) + (i - 20) * stringToInt(screenWidth / 4.32),  stringToInt(screenHeight / 8.7272), 0, 0);
			}
			rotatView[i].setLayoutParams(LParams);
		}
		// Knobs 24-30 all sit on LineLi: 24-26 in a row at y 1470 and 28-30 in a row at y 924
		// (1920 high), with 27 as a six-detent preset selector.
		for(i = 24; i < 31; i ++){
			rotatView[i] = new RotatView(this);
			rotatView[i].setId(i);
			rotatView[i].setRotatBitmap(BBitmap);
			rotatView[i].SetXZClick(new RotatView.JCoallBack() {
				@Override
				public void onXZButton(String s, String g, int v) {
					IntStr =  s.substring(0,s.indexOf("."));
					Message msg = new Message();
					// Knob 27 maps six detent angles to presets 1-6, updates ButtonMic[1]
					// immediately and sends message id 52.
					if(v == 27){
						if (g.equals("220.0") || g.equals("268.0") || g.equals("324.0") || g.equals("34.0") || g.equals("90.0")|| g.equals("140.0")) {
							msg.what = 52;

							if (g.equals("220.0")) {
								IntStr = "1";
								ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a1_icon));
							} else if (g.equals("268.0")) {
								IntStr = "2";
								ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a2_icon));
							} else if (g.equals("324.0")) {
								IntStr = "3";
								ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a3_icon));
							} else if (g.equals("34.0")) {
								IntStr = "4";
								ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a4_icon));
							}else if (g.equals("90.0")) {
								IntStr = "5";
								ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a5_icon));
							}else if (g.equals("140.0")) {
								IntStr = "6";
								ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a6_icon));
							}
							// The send happens only when the detent changes, and lastAngle is
							// shared with knob 0, so moving knob 0 to "90.0" and then knob 27 to
							// "90.0" sends nothing for knob 27.
							if(!g.equals(lastAngle)) {
								if(canSend == 1){
									canSend = 0;
									xHandler.sendMessageDelayed(msg, 200);
								}
								lastAngle = g;
							}
						}
					}else {
						// Knobs 24-26 mirror onto 8-10; 28-30 have no partner and only send ids
						// 53-55.
						switch (v){
							case 24:
								msg.what = 48;
                                rotatView[8].setRad(Float.parseFloat(g));
                                break;
                            case 25:
                                msg.what = 50;
                                rotatView[9].setRad(Float.parseFloat(g));
                                break;
                            case 26:

                                msg.what = 51;
                                rotatView[10].setRad(Float.parseFloat(g));
                                break;
                            case 28:
                                msg.what = 53;
                                break;
                            case 29:

                                msg.what = 54;
                                break;
                            case 30:
                                msg.what = 55;
                                break;
                        }

						if(canSend == 1){
							canSend = 0;
							xHandler.sendMessageDelayed(msg, 200);
						}
					}
				}
			});
			LineLi.addView(rotatView[i]);
			LParams = (RelativeLayout.LayoutParams) rotatView[i].getLayoutParams();
			if(i < 27 ) {
				LParams.setMargins(stringToInt(screenWidth / 54) + (i - 24) * stringToInt(screenWidth / 3.2926),  stringToInt(screenHeight / 1.3061), 0, 0);
			}else if(i == 27) {
				LParams.setMargins(stringToInt(screenWidth / 6.75)  + stringToInt(screenWidth / 2.3027) * 1, stringToInt(screenHeight / 8.2403), 0, 0);
			}else{
				LParams.setMargins(stringToInt(screenWidth / 54) + (i - 28) * stringToInt(screenWidth / 3.2926),  stringToInt(screenHeight / 2.0779), 0, 0);
			}

			rotatView[i].setLayoutParams(LParams);
		}
		// Knobs 31-33 on LineLj mirror 11-13; only 31 is visible.
		for(i = 31; i < 34; i ++){
			rotatView[i] = new RotatView(this);
			rotatView[i].setId(i);
			rotatView[i].setRotatBitmap(BBitmap);
			rotatView[i].SetXZClick(new RotatView.JCoallBack() {
				@Override
				public void onXZButton(String s, String g, int v) {
					IntStr =  s.substring(0,s.indexOf("."));
					Message msg = new Message();
					switch (v){
						case 31:

							msg.what = 34;
							ArcPro[4].addProgress(Integer.parseInt(IntStr));
							ArcPro[3].addProgress(Integer.parseInt(IntStr));
							rotatView[11].setRad(Float.parseFloat(g));
							break;
						case 32:
							msg.what = 37;
							rotatView[12].setRad(Float.parseFloat(g));
							break;
						case 33:
							msg.what = 38;
							rotatView[13].setRad(Float.parseFloat(g));
							break;
					}
					if(canSend == 1){
						canSend = 0;
						xHandler.sendMessageDelayed(msg, 200);
					}
				}
			});
			if(i != 31)
			rotatView[i].setVisibility(View.GONE);

			LineLj.addView(rotatView[i]);
			LParams = (RelativeLayout.LayoutParams) rotatView[i].getLayoutParams();
			LParams.setMargins(stringToInt(screenWidth / 6.75) + (i - 31) * stringToInt(screenWidth / 13.5),  stringToInt(screenHeight / 8), 0, 0);
			rotatView[i].setLayoutParams(LParams);
		}

		// Two app-defined actions carry connect state and reported values from BLEService, and the
		// ACL disconnect broadcast covers a dropped link.
		IntentFilter filter =new IntentFilter();
		filter.addAction("cn.com.H1.openConn");
		filter.addAction("cn.com.H1.Loaded");
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        openConnReceiver = new OpenConnBadcast();
		registerReceiver(openConnReceiver,filter);



		// postAtTime uses the uptime clock, so the service is started one second after this point,
		// once the receiver above is already registered.
		Handler mhandle = new Handler();
		mhandle.postAtTime(new Runnable() {
			public void run() {
				servicej=new Intent(MainActivity.this,BLEService.class);
				servicej.setAction("cn.com.H1.Nothing");
				startService(servicej);
			}
		}, SystemClock.uptimeMillis() + 1000);




		// Polls bpLoaded without sleeping; setting it to 2 before posting ensures exactly one
		// MyHandler message per staged value, and MyHandler sets it back to 0 after setListKJ.
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (bpLoaded == 1) {
						bpLoaded = 2;
						Message aMag = new Message();
						aMag.what = 0;
						MyHandler.sendMessage(aMag);
					}
				}
			}
		}).start();

	}

	/**
	 * From API 17 a navigation bar is assumed when the usable height differs from the real height;
	 * on older devices it is assumed only when there is neither a hardware menu key nor a back
	 * key.
	 */
	public boolean isNavigationBarShow() {

		if (Build.VERSION.SDK_INT >= 17) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			Point realSize = new Point();
			display.getSize(size);
			display.getRealSize(realSize);

			return realSize.y != size.y;
		}else{
			boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();//MENU按键
			boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);//BACK按键
			if(menu || back){
				Log.e("bp","false");
				return false;
			}else{
				return true;
			}
		}

	}

	/**
	 * Sends the queued frame built from msg.what and the current IntStr, then sets canSend to 1 so
	 * the next control change can queue again.
	 */
	private Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(""+msg.what,""+IntStr);
			// E.g. what 35 with IntStr "2" sends byteSum(35, 2); IntStr must parse as an int or
			// this throws on the UI thread.
			sendService.sendMessage(byteSum(msg.what,Integer.parseInt(IntStr)));
			canSend = 1;
		}
	};

	/**
	 * Rounds to the nearest int with halves going up, e.g. 1920 / 109.714 = 17.5 becomes 18.
	 */
	public int stringToInt(double value) {
		return (int) Math.round(value);
	}

	/**
	 * Toggles one of four 0/1 states, swaps the switch image and the paired label, and sends the
	 * new state at once, with no canSend gate.
	 */
	View.OnClickListener SwitchClick = new View.OnClickListener() {
		public void onClick(View v) {
			// switchA's image is ImgSwitch[0], which is hidden, so this branch is only reachable
			// from that view; it sends id 7.
			if(v.getId() == 0){
				if(switchA == 0){
					switchA = 1;
					ImgSwitch[0].setImageBitmap(nBitmap);
				}else{
					switchA = 0;
					ImgSwitch[0].setImageBitmap(mBitmap);
				}
				sendService.sendMessage(byteSum(7,switchA));
			}else if(v.getId() == 1 || v.getId() == 9 || v.getId() == 12) {
				if(switchB == 0){
					switchB = 1;
					ImgSwitch[1].setImageBitmap(nBitmap);
					text_Views[9].setVisibility(View.GONE);
					text_Views[12].setVisibility(View.VISIBLE);
				}else{
					switchB = 0;
					ImgSwitch[1].setImageBitmap(mBitmap);
					text_Views[12].setVisibility(View.GONE);
					text_Views[9].setVisibility(View.VISIBLE);
				}
				sendService.sendMessage(byteSum(8,switchB));
			}else if(v.getId() == 2 || v.getId() == 7 || v.getId() == 10){
				if(switchC == 0){
					switchC = 1;
					ImgSwitch[2].setImageBitmap(nBitmap);
					text_Views[7].setVisibility(View.GONE);
					text_Views[10].setVisibility(View.VISIBLE);
				}else{
					switchC = 0;
					ImgSwitch[2].setImageBitmap(mBitmap);
					text_Views[10].setVisibility(View.GONE);
					text_Views[7].setVisibility(View.VISIBLE);
				}
				sendService.sendMessage(byteSum(46,switchC));
			}else if(v.getId() == 3 || v.getId() == 8 || v.getId() == 11){
				if(switchD == 0){
					switchD = 1;
					ImgSwitch[3].setImageBitmap(nBitmap);
					text_Views[8].setVisibility(View.GONE);
					text_Views[11].setVisibility(View.VISIBLE);
				}else{
					switchD = 0;
					ImgSwitch[3].setImageBitmap(mBitmap);
					text_Views[11].setVisibility(View.GONE);
					text_Views[8].setVisibility(View.VISIBLE);
				}
				sendService.sendMessage(byteSum(47,switchD));
			}
		}
	};

	/**
	 * mus_shifter holds the 0-10 step shown by text_img, starting at 5; setListKJ overwrites it
	 * when the device reports id 36.
	 */
	int mus_shifter = 5,m_shifter = 5;
	/**
	 * Id 0 steps down, id 1 resets to 5 and id 2 steps up, clamped to 0-10; the digit image is
	 * then updated and the value is sent as id 36 immediately, even when it did not change at a
	 * limit.
	 */
	View.OnClickListener ButMClick = new View.OnClickListener() {
		public void onClick(View v) {

			if(v.getId() == 0) {
                if(mus_shifter > 0) mus_shifter--;
			}else if(v.getId() == 1) {
                mus_shifter = 5;
			}else if(v.getId() == 2){
				if(mus_shifter < 10) mus_shifter++;
			}
            switch (mus_shifter){
                case 0:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num0));
                    break;
                case 1:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num1));
                    break;
                case 2:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num2));
                    break;
                case 3:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num3));
                    break;
                case 4:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num4));
                    break;
                case 5:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num5));
                    break;
                case 6:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num6));
                    break;
                case 7:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num7));
                    break;
                case 8:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num8));
                    break;
                case 9:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num9));
                    break;
                case 10:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num10));
                    break;
            }
			Log.e("xapp",""+mus_shifter);
			sendService.sendMessage(byteSum(36, mus_shifter));
		}
	};

	/**
	 * Buti is the selected source index sent with id 35 (0-4); ButVc tracks the connection button
	 * state.
	 */
	int ButVc = 0,ButVd = 0,ButVe = 0,ButVf = 0,ButVg = 0,ButVh = 0,Buti = 0;
	/**
	 * Shared by ButtonIView and text_Views 0-6; because both arrays use ids 0-6, the visible
	 * labels drive these branches.
	 */
	View.OnClickListener ButVClick = new View.OnClickListener() {
		public void onClick(View v) {

			if(v.getId() == 0){
				// Sends id 2 with value 1, with no canSend gate.
				sendService.sendMessage(byteSum(2,1));
				Toast.makeText(getApplicationContext(), "Effect Saved！", Toast.LENGTH_SHORT).show();
			}else if(v.getId() == 1){
				// Sends id 1 with value 1, then schedules the (0, 55) follow-up two seconds later
				// with CanLoad set, the same follow-up effectL uses.
				sendService.sendMessage(byteSum(1,1));
				Toast.makeText(getApplicationContext(), "Reseted！", Toast.LENGTH_SHORT).show();

                xbTask = new TimerTask(){



					@Override
					public void run() {

						xbtimer.cancel();
						IntStr = "55";
						BLEService.CanLoad = true;
						Message msg = new Message();
						msg.what = 0;
						xHandler.sendMessageDelayed(msg, 300);
					}
				};

				// Cancels any pending follow-up first, so repeated taps restart the two-second
				// wait and only one follow-up is sent.
				if(xbtimer != null) xbtimer.cancel();
				xbtimer = new Timer();
				xbtimer.schedule(xbTask, 2000);

			}else if(v.getId() == 22) {
				if(ButVc == 0){
					ButVc = 1;
					ButtonIView[2].setBackground(getResources().getDrawable(R.drawable.contb));
					servicej=new Intent(MainActivity.this,BLEService.class);
					servicej.setAction("cn.com.H1.Nothing");
					startService(servicej);
				}else{
					ButVc = 0;
					ButtonIView[2].setBackground(getResources().getDrawable(R.drawable.cont));
					stopService(servicej);
				}
			}else if(v.getId() > 1 && v.getId() < 7){
			text_Views[2].setTextColor(Color.argb(255, 255, 240, 0));
			text_Views[3].setTextColor(Color.argb(255, 255, 240, 0));
			text_Views[4].setTextColor(Color.argb(255, 255, 240, 0));
			text_Views[5].setTextColor(Color.argb(255, 255, 240, 0));
			text_Views[6].setTextColor(Color.argb(255, 255, 240, 0));

				text_Views[2].setBackground(getResources().getDrawable(R.drawable.lbutton));
				text_Views[3].setBackground(getResources().getDrawable(R.drawable.lbutton));
				text_Views[4].setBackground(getResources().getDrawable(R.drawable.lbutton));
				text_Views[5].setBackground(getResources().getDrawable(R.drawable.lbutton));
				text_Views[6].setBackground(getResources().getDrawable(R.drawable.lbutton));

			// Label 5 maps to Buti 1, label 6 to 0, and labels 2, 3, 4 to 2, 3, 4; setListKJ's id
			// 35 branch uses the same mapping in reverse.
			if(v.getId() == 5 || v.getId() == 15) {
				Buti = 1;
				text_Views[5].setTextColor(Color.argb(255,  254, 254, 254));
				text_Views[5].setBackground(getResources().getDrawable(R.drawable.rbutton));
			}else if (v.getId() == 6 || v.getId() == 16) {
				Buti = 0;
				text_Views[6].setTextColor(Color.argb(255,  254, 254, 254));
				text_Views[6].setBackground(getResources().getDrawable(R.drawable.rbutton));
			}else if(v.getId() == 2 || v.getId() == 17) {
				Buti = 2;
				text_Views[2].setTextColor(Color.argb(255,  254, 254, 254));
				text_Views[2].setBackground(getResources().getDrawable(R.drawable.rbutton));
			}else if(v.getId() == 3 || v.getId() == 18) {
				Buti = 3;
				text_Views[3].setTextColor(Color.argb(255,  254, 254, 254));
				text_Views[3].setBackground(getResources().getDrawable(R.drawable.rbutton));
			}else if(v.getId() == 4 || v.getId() == 19){
				Buti = 4;
				text_Views[4].setTextColor(Color.argb(255,  254, 254, 254));
				text_Views[4].setBackground(getResources().getDrawable(R.drawable.rbutton));
			}

			sendService.sendMessage(byteSum(35,Buti));
			}
		}
	};
	/**
	 * Ids 0-4 hide the main page and show sub page 1-5; ids 5-9 hide that sub page again and show
	 * the main page.
	 */
	View.OnClickListener ButImgClick = new View.OnClickListener() {
		public void onClick(View v) {

			if(v.getId() == 0){
				mactivity_main.setVisibility(View.GONE);
				sub_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 1) {
				mactivity_main.setVisibility(View.GONE);
				bsub_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 2) {
				mactivity_main.setVisibility(View.GONE);
				csub_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 3) {
				mactivity_main.setVisibility(View.GONE);
				dsub_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 4) {
				mactivity_main.setVisibility(View.GONE);
				esub_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 5) {
				sub_main.setVisibility(View.GONE);
				mactivity_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 6) {
				bsub_main.setVisibility(View.GONE);
				mactivity_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 7) {
				csub_main.setVisibility(View.GONE);
				mactivity_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 8) {
				dsub_main.setVisibility(View.GONE);
				mactivity_main.setVisibility(View.VISIBLE);
			}else if(v.getId() == 9) {
				esub_main.setVisibility(View.GONE);
				mactivity_main.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Exit dialog buttons: the positive one stops the service, if it was started, and finishes the
	 * activity; the others only close the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {

				case AlertDialog.BUTTON_POSITIVE:

					if(servicej != null )
						stopService(servicej);
					finish();
					break;
				case AlertDialog.BUTTON_NEGATIVE:

					break;
				case AlertDialog.BUTTON_NEUTRAL:

					break;
				default:
					break;

			}
		}
	};

	/**
	 * Positive answer to the knob 0 preset dialog: shows the preset picture, sends the preset as
	 * id 0 after 50 ms, then sends (0, 55) two seconds later.
	 */
	DialogInterface.OnClickListener effectL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {

				case AlertDialog.BUTTON_POSITIVE:

					// IntStr still holds the preset number 1-7 set by the knob 0 callback; other
					// values leave the picture unchanged.
					switch (Integer.parseInt(IntStr)){
						case 1:
							ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a1_icons));
							break;
						case 2:
							ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a2_icons));
							break;
						case 3:
							ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a3_icons));
							break;
						case 4:
							ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a4_icons));
							break;
						case 5:
							ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a5_icons));
							break;
						case 6:
							ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a6_icons));
							break;
						case 7:
							ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a7_icons));
							break;
					}
					Message msg = new Message();
					msg.what = 0;
					// If another send is still pending, the picture changes but nothing is sent
					// and no follow-up timer is started.
					if(canSend == 1) {
						// Clearing bpLoaded here makes GetsBuffs ready to accept the values the
						// device reports after the recall.
						bpLoaded = 0;
						canSend = 0;
						xHandler.sendMessageDelayed(msg, 50);
						// The task sets IntStr to "55" just before queuing what 0, so byteSum
						// builds the shorter (0, 55) frame.
						xTask = new TimerTask(){
							@Override
							public void run() {
								xtimer.cancel();
								IntStr = "55";
								BLEService.CanLoad = true;
								Message msg = new Message();
								msg.what = 0;
								xHandler.sendMessageDelayed(msg, 300);
							}
						};
						xtimer = new Timer();
						xtimer.schedule(xTask, 2000);
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:

					break;
				default:
					break;

			}
		}
	};


	/**
	 * Static so it can be registered by class; it touches only static fields, which onCreate has
	 * set by the time it registers the receiver.
	 */
	public static class OpenConnBadcast extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {

			// A dropped link stages the fake report id 70 with value 0 so setListKJ resets the
			// connection button and stops the service; if a value is already staged, only the
			// toast appears.
			if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
				if(bpLoaded == 0) {
					GetsBuffs[1] = 70;
					GetsBuffs[2] = 0;
					bpLoaded = 1;
				}
				Toast.makeText(Mcontext, "Q3 DisConnect！", Toast.LENGTH_SHORT).show();
			}
			// A true BPConn extra runs the handshake once per connection, guarded by bpConnect; a
			// false or missing extra only shows a toast.
			if(intent.getAction().equals("cn.com.H1.openConn")) {
			if(intent.getBooleanExtra("BPConn",false)) {
				Log.e("H1 ","Connected！");
				if(bpConnect == 0) {
					bpConnect = 1;
					BLEService.CanLoad = true;
					BLEService.CanWrite = true;
					// Builds the (0, 0x37) frame with length byte 0x04, the same bytes byteSum(0,
					// 55) produces.
					outBuffer[0] = 0x7e;
					outBuffer[1] = 0x0d;
					outBuffer[2] = 0x00;
					outBuffer[3] = 0x04;
					outBuffer[4] = 0x00;
					outBuffer[5] = 0x37;
					outBuffer[6] = 0x00;
					outBuffer[7] = 0x00;
					outBuffer[9] = 0x7f;
					// Checksum is the XOR of bytes 1-7 kept to six bits: 0x0d ^ 0x04 ^ 0x37 =
					// 0x3e; bytes 0 and 9 are outside it, so both copies sent below share this
					// checksum.
					outBuffer[8] = (byte) ((outBuffer[1] ^ outBuffer[2] ^ outBuffer[3] ^ outBuffer[4] ^ outBuffer[5] ^ outBuffer[6] ^ outBuffer[7]) & 0x3f);
					// Sends the frame first with 0x6e/0x6f as start and end bytes, then again with
					// 0x7e/0x7f; the buffer is left holding bytes 4 and 5 as 0 and 0x37, which
					// setListKJ checks before showing the popup.
					outBuffer[0] = 0x6e;
					outBuffer[9] = 0x6f;
					sendService.sendMessage(outBuffer);
					outBuffer[0] = 0x7e;
					outBuffer[9] = 0x7f;
					sendService.sendMessage(outBuffer);

					Toast.makeText(Mcontext, "Q3 Connected！", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(Mcontext, "Q3 DisConnect！", Toast.LENGTH_SHORT).show();
			}
			}
		// Stages a reported pid/value pair only while the mailbox is free; reports arriving while
		// bpLoaded is 1 or 2 are dropped.
		if(intent.getAction().equals("cn.com.H1.Loaded")) {
			if(bpLoaded == 0) {
				GetsBuffs[1] = intent.getByteExtra("pid", noValue);
				GetsBuffs[2] = intent.getByteExtra("pval", noValue);
				bpLoaded = 1;
			}
		}
		}
	}

	/**
	 * Applies one staged report to the matching widgets by parameter id in GetsBuffs[1] and value
	 * in GetsBuffs[2]; an id matching no branch changes nothing, and the mailbox is cleared at the
	 * end in every case.
	 */
	public void setListKJ(){

		// Id 0 reports the knob 0 preset 1-7, which sets that knob's detent angle and picture; the
		// popup opens only if the last frame built was the (0, 55) frame.
		if(GetsBuffs[1] == 0) {
			if(outBuffer[4] == 0 && outBuffer[5] == 0x37)
			Tan_Click();
			if (GetsBuffs[2] == 1){
				rotatView[0].setRad(220);
				ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a1_icons));
			}
			else if (GetsBuffs[2] == 2){
				rotatView[0].setRad(270);
                ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a2_icons));
			}
			else if (GetsBuffs[2] == 3){
				rotatView[0].setRad(309);
                ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a3_icons));
			}
			else if (GetsBuffs[2] == 4){
				rotatView[0].setRad(359);
				ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a4_icons));
			}
			else if (GetsBuffs[2] == 5){
				rotatView[0].setRad(42);
				ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a5_icons));
			}else if (GetsBuffs[2] == 6){
				rotatView[0].setRad(90);
				ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a6_icons));
			}else if (GetsBuffs[2] == 7){
				rotatView[0].setRad(140);
				ButtonMic[0].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a7_icons));
			}

		}


        // Ids 3, 11, 23 and 49 choose between two backgrounds by whether the value is 1.
        if(GetsBuffs[1] == 3){
            if(GetsBuffs[2] == 1)
                ButtonIView[3].setBackground(getResources().getDrawable(R.drawable.muteb));
            else
                ButtonIView[3].setBackground(getResources().getDrawable(R.drawable.mute));
        }
        if(GetsBuffs[1] == 4) {

            // Converts the value to an angle in steps of 3.6 degrees, with 40 mapping to 3.6, 39
            // to 360 and 0 to 61 * 3.6 = 219.6; the same formula repeats in every knob branch
            // below.
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39 )* 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);

            // Knob-style reports also set the linked arc meters and both knobs of a mirrored pair,
            // matching what the user callbacks do.
            ArcPro[0].addProgress(GetsBuffs[2]);
            rotatView[1].setRad(VVal);
        }
        if(GetsBuffs[1] == 5){
            if (GetsBuffs[2] == 1)
                rotatView[14].setRad(270);
            else if (GetsBuffs[2] == 2)
                rotatView[14].setRad(322);
            else if (GetsBuffs[2] == 3)
                rotatView[14].setRad(31);
            else if (GetsBuffs[2] == 4)
                rotatView[14].setRad(88);
        }

        if(GetsBuffs[1] == 6) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[15].setRad(VVal);
        }
        // Id 7 changes only the image; unlike ids 8, 46 and 47 it does not update switchA.
        if(GetsBuffs[1] == 7){
            if(GetsBuffs[2] == 1){
                ImgSwitch[0].setImageBitmap(nBitmap);
            } else {
                ImgSwitch[0].setImageBitmap(mBitmap);
            }
        }
        // Ids 8, 46 and 47 copy the reported value into the switch state, so the next tap in
        // SwitchClick toggles from what the device reported.
        if(GetsBuffs[1] == 8){
            switchB = GetsBuffs[2];
            if(GetsBuffs[2] == 1){
                ImgSwitch[1].setImageBitmap(nBitmap);
                text_Views[9].setVisibility(View.GONE);
                text_Views[12].setVisibility(View.VISIBLE);
            } else {
                ImgSwitch[1].setImageBitmap(mBitmap);
                text_Views[12].setVisibility(View.GONE);
                text_Views[9].setVisibility(View.VISIBLE);
            }
        }

        if(GetsBuffs[1] == 10) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            ArcPro[1].addProgress(GetsBuffs[2]);
            rotatView[2].setRad(VVal);
            rotatView[16].setRad(VVal);
        }
        if(GetsBuffs[1] == 11){
            if(GetsBuffs[2] == 1){
                ButtonIView[4].setBackground(getResources().getDrawable(R.drawable.cutdbb));
            } else {
                ButtonIView[4].setBackground(getResources().getDrawable(R.drawable.cutdb));
            }
        }
        if(GetsBuffs[1] == 12) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            ArcPro[5].addProgress(GetsBuffs[2]);
            rotatView[3].setRad(VVal);
            rotatView[17].setRad(VVal);
        }
        if(GetsBuffs[1] == 13) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            ArcPro[6].addProgress(GetsBuffs[2]);
            rotatView[4].setRad(VVal);
            rotatView[18].setRad(VVal);
        }
        if(GetsBuffs[1] == 14) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            ArcPro[7].addProgress(GetsBuffs[2]);
            ArcPro[2].addProgress(GetsBuffs[2]);
            rotatView[19].setRad(VVal);
            rotatView[23].setRad(VVal);
        }
        if(GetsBuffs[1] == 22){
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[5].setRad(VVal);
            rotatView[20].setRad(VVal);
        }
        if(GetsBuffs[1] == 23){
            if(GetsBuffs[2] == 1){
                ButtonIView[5].setBackground(getResources().getDrawable(R.drawable.cutdbb));
            } else {
                ButtonIView[5].setBackground(getResources().getDrawable(R.drawable.cutdb));
            }
        }
        if(GetsBuffs[1] == 24){
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[6].setRad(VVal);
            rotatView[21].setRad(VVal);
        }
        if(GetsBuffs[1] == 25){
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[7].setRad(VVal);
            rotatView[22].setRad(VVal);
        }
        // Id 26 computes VVal but applies it to no widget.
        if(GetsBuffs[1] == 26){
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
        }
        // Slider position is value times round(screenHeight / 109.714), capped at
        // round(screenHeight / 3.609); at 1920 high, value 29 gives 29 * 18 = 522 and value 30
        // gives 540, capped to 532.
        if(GetsBuffs[1] >= 15 && GetsBuffs[1] <= 21) {
            int cb = GetsBuffs[2] * stringToInt(screenHeight / 109.714);
			if(cb >= stringToInt(screenHeight / 3.609))
			cb = stringToInt(screenHeight / 3.609);

			xVerSB[GetsBuffs[1] - 15].setHua(cb);
        }
        // Ids 27-33 map to sliders 7-13 and ids 39-45 to sliders 14-20, reversing the offsets used
        // by the slider callback.
        if(GetsBuffs[1] >= 27 && GetsBuffs[1] <= 33) {
			int cb = GetsBuffs[2] * stringToInt(screenHeight / 109.714);
			if(cb >= stringToInt(screenHeight / 3.609))
				cb = stringToInt(screenHeight / 3.609);
            xVerSB[GetsBuffs[1] - 20].setHua(cb);
        }
        if(GetsBuffs[1] >= 39 && GetsBuffs[1] <= 45) {
			int cb = GetsBuffs[2] * stringToInt(screenHeight / 109.714);
			if(cb >= stringToInt(screenHeight / 3.609))
				cb = stringToInt(screenHeight / 3.609);
            xVerSB[GetsBuffs[1] - 25].setHua(cb);
        }
        if(GetsBuffs[1] == 34) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            ArcPro[3].addProgress(GetsBuffs[2]);
            ArcPro[4].addProgress(GetsBuffs[2]);
            rotatView[11].setRad(VVal);
            rotatView[31].setRad(VVal);
        }
        // Same reset-then-highlight as ButVClick, and Buti is synced so the next tap sends from
        // the reported selection.
        if(GetsBuffs[1] == 35) {
            text_Views[2].setTextColor(Color.argb(255, 255, 240, 0));
            text_Views[3].setTextColor(Color.argb(255, 255, 240, 0));
            text_Views[4].setTextColor(Color.argb(255, 255, 240, 0));
            text_Views[5].setTextColor(Color.argb(255, 255, 240, 0));
            text_Views[6].setTextColor(Color.argb(255, 255, 240, 0));

            text_Views[2].setBackground(getResources().getDrawable(R.drawable.lbutton));
            text_Views[3].setBackground(getResources().getDrawable(R.drawable.lbutton));
            text_Views[4].setBackground(getResources().getDrawable(R.drawable.lbutton));
            text_Views[5].setBackground(getResources().getDrawable(R.drawable.lbutton));
            text_Views[6].setBackground(getResources().getDrawable(R.drawable.lbutton));
            Buti = GetsBuffs[2];
            if(GetsBuffs[2] == 1){
                text_Views[5].setTextColor(Color.argb(255,  254, 254, 254));
                text_Views[5].setBackground(getResources().getDrawable(R.drawable.rbutton));
            }else if(GetsBuffs[2] == 0){
                text_Views[6].setTextColor(Color.argb(255,  254, 254, 254));
                text_Views[6].setBackground(getResources().getDrawable(R.drawable.rbutton));
            }else if(GetsBuffs[2] == 2){
                text_Views[2].setTextColor(Color.argb(255,  254, 254, 254));
                text_Views[2].setBackground(getResources().getDrawable(R.drawable.rbutton));
            }else if(GetsBuffs[2] == 3){
                text_Views[3].setTextColor(Color.argb(255,  254, 254, 254));
                text_Views[3].setBackground(getResources().getDrawable(R.drawable.rbutton));
            }else if(GetsBuffs[2] == 4){
                text_Views[4].setTextColor(Color.argb(255,  254, 254, 254));
                text_Views[4].setBackground(getResources().getDrawable(R.drawable.rbutton));
            }
        }
        // Values outside 0-10 are stored in mus_shifter but leave the digit image unchanged.
        if(GetsBuffs[1] == 36) {
            mus_shifter = GetsBuffs[2];
            switch (mus_shifter){
                case 0:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num0));
                    break;
                case 1:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num1));
                    break;
                case 2:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num2));
                    break;
                case 3:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num3));
                    break;
                case 4:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num4));
                    break;
                case 5:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num5));
                    break;
                case 6:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num6));
                    break;
                case 7:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num7));
                    break;
                case 8:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num8));
                    break;
                case 9:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num9));
                    break;
                case 10:
                    text_img.setBackground(getResources().getDrawable(R.drawable.num10));
                    break;
            }
        }
        if(GetsBuffs[1] == 37) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[12].setRad(VVal);
            rotatView[32].setRad(VVal);
        }
        if(GetsBuffs[1] == 38) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[13].setRad(VVal);
            rotatView[33].setRad(VVal);
        }

        if(GetsBuffs[1] == 46){
            switchC = GetsBuffs[2];
            if(GetsBuffs[2] == 1){
                ImgSwitch[2].setImageBitmap(nBitmap);
                text_Views[7].setVisibility(View.GONE);
                text_Views[10].setVisibility(View.VISIBLE);
            } else {
                ImgSwitch[2].setImageBitmap(mBitmap);
                text_Views[10].setVisibility(View.GONE);
                text_Views[7].setVisibility(View.VISIBLE);
            }
        }
        if(GetsBuffs[1] == 47){
            switchD = GetsBuffs[2];
            if(GetsBuffs[2] == 1){
                ImgSwitch[3].setImageBitmap(nBitmap);
                text_Views[8].setVisibility(View.GONE);
                text_Views[11].setVisibility(View.VISIBLE);
            } else {
                ImgSwitch[3].setImageBitmap(mBitmap);
                text_Views[11].setVisibility(View.GONE);
                text_Views[8].setVisibility(View.VISIBLE);
            }
        }
        if(GetsBuffs[1] == 48) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[8].setRad(VVal);
            rotatView[24].setRad(VVal);
        }
        if(GetsBuffs[1] == 49){
            if(GetsBuffs[2] == 1){
                ButtonIView[6].setBackground(getResources().getDrawable(R.drawable.stmob));
                ButtonIView[8].setBackground(getResources().getDrawable(R.drawable.stmob));
            } else {
                ButtonIView[6].setBackground(getResources().getDrawable(R.drawable.stmo));
                ButtonIView[8].setBackground(getResources().getDrawable(R.drawable.stmo));
            }
        }
        if(GetsBuffs[1] == 50) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[25].setRad(VVal);
        }
        if(GetsBuffs[1] == 51) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[10].setRad(VVal);
            rotatView[26].setRad(VVal);
        }
        // Mirrors the knob 27 preset table; a value outside 1-6 changes nothing.
        if(GetsBuffs[1] == 52){
            if (GetsBuffs[2] == 1){
                rotatView[27].setRad(220);
                ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a1_icon));
            }
            else if (GetsBuffs[2] == 2){
                rotatView[27].setRad(268);
                ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a2_icon));
            }
            else if (GetsBuffs[2] == 3){
                rotatView[27].setRad(324);
                ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a3_icon));
            }
            else if (GetsBuffs[2] == 4){
                rotatView[27].setRad(34);
                ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a4_icon));
            }
            else if (GetsBuffs[2] == 5){
                rotatView[27].setRad(90);
                ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a5_icon));
            }else if (GetsBuffs[2] == 6){
                rotatView[27].setRad(140);
                ButtonMic[1].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a6_icon));
            }
        }
        if(GetsBuffs[1] == 53) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[28].setRad(VVal);
        }
        if(GetsBuffs[1] == 54) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);

            rotatView[29].setRad(VVal);
        }
        // Id 55 also clears bpConnect and dismisses the popup that id 0 opened.
        if(GetsBuffs[1] == 55) {
            if(GetsBuffs[2] > 39)
                VVal = (float) ((GetsBuffs[2] - 39) * 3.6);
            else
                VVal = (float) ((GetsBuffs[2] + 61) * 3.6);
            rotatView[30].setRad(VVal);
            bpConnect = 0;
            if(mPopupWindow != null)
                mPopupWindow.dismiss();
        }
            // The fake (70, 0) report staged on disconnect resets the connection button, clears
            // bpConnect and stops the service if it was started.
            if(GetsBuffs[1] == 70) {
                if(GetsBuffs[2] == 0) {
                    ButVc = 0;
                    ButtonIView[2].setBackground(getResources().getDrawable(R.drawable.cont));
					bpConnect = 0;
                    if(servicej != null )
                        stopService(servicej);
                }
            }
            // Clearing the ids means a later poll cannot apply the same report twice.
            GetsBuffs[0] = 0; GetsBuffs[1] = 0; GetsBuffs[2] = 0;GetsBuffs[3] = 0;
    }

    /**
     * Writes the standard 10-byte frame into the shared outBuffer and returns that same array, so
     * each call overwrites the previous frame's contents; b4 and b5 are cast to bytes, keeping
     * only their low 8 bits.
     */
    public byte[] byteSum(int b4, int b5){
		outBuffer[0] = 0x7e;
		outBuffer[1] = 0x0d;
		outBuffer[2] = 0x00;
		outBuffer[3] = 0x05;
		// Only the exact pair (0, 55) gets length byte 0x04; all other frames carry 0x05.
		if(b4 == 0 && b5 == 55)
            outBuffer[3] = 0x04;
		outBuffer[4] = (byte)b4;
		outBuffer[5] = (byte)b5;
		outBuffer[6] = 0x00;
		outBuffer[7] = 0x00;
		outBuffer[9] = 0x7f;
		// E.g. byteSum(35, 2): 0x0d ^ 0x05 ^ 0x23 ^ 0x02 = 0x29, and masking with 0x3f leaves
		// 0x29.
		outBuffer[8] = (byte) ((outBuffer[1] ^ outBuffer[2] ^ outBuffer[3] ^ outBuffer[4] ^ outBuffer[5] ^ outBuffer[6] ^ outBuffer[7]) & 0x3f);
		return  outBuffer;
	}

	/**
	 * Builds the popup around xlayout once and reuses it afterwards; each call shows it again at
	 * the top right of ZheZhao, and setListKJ's id 55 branch dismisses it.
	 */
	public void Tan_Click() {
		if(mPopupWindow == null) {
			int width = screenWidth ;
			// Adds round(screenHeight / 13.7142) to the height, 140 at 1920 high, giving a
			// 2060-pixel popup.
			int height = screenHeight + stringToInt(screenHeight / 13.7142);
			mPopupWindow = new PopupWindow(xlayout, width, height, true);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
			// Alpha 0x7d over black gives a semi-transparent dark backdrop behind the popup
			// content.
			ColorDrawable dw = new ColorDrawable(0x7d000000);
			mPopupWindow.setBackgroundDrawable(dw);
			mPopupWindow.setClippingEnabled(true);
		}
			mPopupWindow.showAtLocation(ZheZhao, Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	/**
	 * For result code 2, logs the "data" string extra of the returned intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == 2){
			String content = data.getStringExtra("data");
			Log.e("xapp",content);
		}
	}
	/**
	 * Scales the source bitmap by 0.226 on both axes with filtering, so a 400x200 image becomes
	 * about 90x45.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h,int csize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(0.226f, 0.226f);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
				width, height, matrix, true);

		return resizedBitmap;
	}


	/**
	 * The back key opens an Exit dialog handled by listener; the method returns false for every
	 * key and never calls the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是返回键
			AlertDialog isExit = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).create();
			// 设置对话框消息
			isExit.setMessage("Exit?");
			// 添加选择按钮并注册监听
			isExit.setButton(AlertDialog.BUTTON_POSITIVE, "Sure", listener);
			isExit.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancal", listener);
			isExit.show();//显示对话框
		}
		return false;

	}

	/**
	 * Unregisters the receiver and stops the service before System.exit ends the whole process,
	 * which also discards all static state such as bpConnect and GetsBuffs.
	 */
	@Override
	public void onDestroy() {

		unregisterReceiver(openConnReceiver);
		if(servicej != null )
			stopService(servicej);

		System.exit(0);
		Log.e("btinfo3","close");
		super.onDestroy();
	}
}
