/*
 * Runs a single-activity fingerprint-scanner screen. A title panel, three instruction panels and
 * the scanner panel share one layout, and each show_* method hides every panel before revealing
 * one and recording its id in display_layout, which the back button reads to step backward.
 * Picking a colour on the third instruction panel themes the screen and opens the scanner.
 * Pressing the scan image starts a seven-second countdown with vibration and a sweeping laser.
 * Lifting the finger stops it and compares the time left against a narrow window to decide between
 * granted and denied, and a grant ends the process one second later.
 */
package us.welrebex.fingerprint.lock;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

public class FingerprintDoda extends Activity{
  
    /**
     * Inclusive bounds on the remaining countdown time, in milliseconds, that count as a
     * successful scan. With SCAN_TIME at 7000 this means holding for roughly 2950 to 3150 ms.
     */
    public static final long MILLIS_MAX = 4050;
    public static final long MILLIS_MIN = 3850;
	
	DodaPub doda;
	Vibrator vibrator;
	
	RelativeLayout layout_main;
	RelativeLayout layout_title;
	RelativeLayout layout_configuration;
    RelativeLayout layout_instructions1;
    RelativeLayout layout_instructions2;
    RelativeLayout layout_instructions3;
	RelativeLayout layout_app;
	
	TextView tv_title1;
	TextView tv_title2;
	TextView tv_app; 
	TextView tv_app2; 
    TextView ins1_tv; 
    TextView ins1_text_tv; 
    TextView ins2_tv; 
    TextView ins2_text_tv; 
    TextView ins3_tv; 
	
	Button bt_start;
    Button ins1_bt; 
    Button ins2_bt; 
    Button ins3_bt; 
    Button ins4_bt; 
    Button ins5_bt; 
	
	ImageView iv_app;
	ImageView iv_app2;
	
	CountDownTimer timer_scan;
	CountDownTimer timer_unlocked;
	
	/**
	 * Set once any colour is picked. Back navigation between instruction panels is allowed only
	 * after that.
	 */
	boolean instructions_completed = false;
	
	/**
	 * Id of the panel currently visible. It must always match the panel shown, since onBackPressed
	 * branches on it.
	 */
	String display_layout = TITLE_ID;
	int exit_cont = 0;
	int start_cont = 0;
	/**
	 * Remaining milliseconds reported by the latest scan tick, read when the finger lifts or the
	 * countdown ends.
	 */
	long millis_cont = 0;
	int touch_scan_height = 0;
	int layout_color = Color.GREEN;
	
	public static final int SCAN_TIME = 7000;
    public static final String TITLE_ID = "TITLE";
    public static final String CONFIGURATION_ID = "CONFIGURATION";
    public static final String INSTRUCTIONS1_ID = "INSTRUCTIONS1";
    public static final String INSTRUCTIONS2_ID = "INSTRUCTIONS2";
    public static final String INSTRUCTIONS3_ID = "INSTRUCTIONS3";
    public static final String APP_ID = "APP";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fingerprint);
	    
        tv_title1 = findViewById(R.id.title_tv);
        tv_title2 = findViewById(R.id.title2_tv);
        bt_start = findViewById(R.id.title_bt);
        layout_main = findViewById(R.id.rl_main);
        layout_title = findViewById(R.id.rl_title);
        layout_app = findViewById(R.id.rl_app);
        layout_instructions1 = findViewById(R.id.rl_instructions1);
        layout_instructions2 = findViewById(R.id.rl_instructions2);
        layout_instructions3 = findViewById(R.id.rl_instructions3);
        ins1_tv = findViewById(R.id.instructions1_tv);
        ins1_text_tv = findViewById(R.id.instructions1_text_tv);
        ins1_bt = findViewById(R.id.instructions1_bt);
        ins2_tv = findViewById(R.id.instructions2_tv);
        ins2_text_tv = findViewById(R.id.instructions2_text_tv);
        ins2_bt = findViewById(R.id.instructions2_bt);
        ins3_tv = findViewById(R.id.instructions3_tv);
        ins3_bt = findViewById(R.id.instructions3_bt1);
        ins4_bt = findViewById(R.id.instructions3_bt2);
        ins5_bt = findViewById(R.id.instructions3_bt3);
        tv_app = findViewById(R.id.app_tv);
        tv_app2 = findViewById(R.id.app2_tv);
        iv_app = findViewById(R.id.app_iv);
        iv_app2 = findViewById(R.id.app2_iv);
        // The scan logic hangs on this touch listener rather than on a click handler, because it
        // needs separate press and release events.
        iv_app.setOnTouchListener(fingerprintTouchListener);
        
	    Typeface tface = Typeface.createFromAsset(getAssets(),"app_font/nasalization.ttf");
	    tv_title1.setTypeface(tface);
	    tv_title2.setTypeface(tface);
        bt_start.setTypeface(tface);
        ins1_tv.setTypeface(tface);
        ins1_text_tv.setTypeface(tface);
        ins1_bt.setTypeface(tface);
        ins2_tv.setTypeface(tface);
        ins2_text_tv.setTypeface(tface);
        ins2_bt.setTypeface(tface);
        ins3_tv.setTypeface(tface);
        ins3_bt.setTypeface(tface);
        ins4_bt.setTypeface(tface);
        ins5_bt.setTypeface(tface);
        tv_app.setTypeface(tface);
        tv_app2.setTypeface(tface);
	    
	    // Both title lines get the same top-to-bottom green gradient.
	    setGradient(tv_title1, Color.parseColor("#12ff00"), Color.parseColor("#076100"));
	    setGradient(tv_title2, Color.parseColor("#12ff00"), Color.parseColor("#076100"));
	    
	    // The helper is tied to the root layout id, and its banner goes into banner_admob.
	    doda = new DodaPub(this,R.id.rl_main);
	    doda.ads_banner(R.id.banner_admob);
	    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  
	    setTime(tv_app);
	    
	    doda.showCookies();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.boost, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() 
	{   
		// This outer if has no braces, so it guards the whole chain below. On the scanner panel,
		// Back does nothing. On an instruction panel before a colour is chosen, it also does
		// nothing, and on the title panel it ends in the exit dialog.
		if(!display_layout.equals(APP_ID))
		if(display_layout.equals(INSTRUCTIONS3_ID) && instructions_completed){
    		show_instructions(INSTRUCTIONS2_ID);
    	}else if(display_layout.equals(INSTRUCTIONS2_ID) && instructions_completed){
    		show_instructions(INSTRUCTIONS1_ID);
    	}else if(display_layout.equals(INSTRUCTIONS1_ID) && instructions_completed){
    		show_title(null);
    		doda.ads_interstitial(false, 1);
    	}else if(display_layout.equals(TITLE_ID)){ 
    			doda.ads_interstitial(false, 1);
    			doda.showExitDialog(500);
    	}
	}
	
 	@Override
	 protected void onDestroy() {
	  super.onDestroy();
	  doda.finish();
	  // Timers are cancelled so no tick or finish callback, including the exit after a grant,
	  // fires after the activity is gone.
	  if(timer_scan != null)
	  	timer_scan.cancel();
	  if(timer_unlocked != null)
	  	timer_unlocked.cancel();
	 }
	
	@Override
	protected void onStart() {
	  super.onStart();
	 }

	@Override
	protected void onStop() {
	  super.onStop();
	 }
	
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    // Paired with deactivateApp in onPause so the event logger sees foreground sessions.
	    AppEventsLogger.activateApp(this);
	 }
	
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    AppEventsLogger.deactivateApp(this);
	 }
	
	public void start_click(View v){
		 doda.ads_interstitial(false, 1);
		 show_instructions(INSTRUCTIONS1_ID);
	 }
	
	public void instructions_click(View v){
		
		// The clicked view's tag must be a numeric string, or parsing throws
		// NumberFormatException. Tags 1 and 2 advance through the instructions, 3 to 5 pick blue,
		// green or red and open the scanner, and any other number is ignored.
		switch (Integer.valueOf(v.getTag().toString())) {
		case 1:
			show_instructions(INSTRUCTIONS2_ID);
			break;
		case 2:
			show_instructions(INSTRUCTIONS3_ID);
			break;
		case 3:
			// The colour is set before show_app so the scanner panel appears already themed.
			changeLayoutColor(Color.BLUE);
			instructions_completed = true;
			show_app(null);
			break;
		case 4:
			changeLayoutColor(Color.GREEN);
			instructions_completed = true;
			show_app(null);
			break;
		case 5:
			changeLayoutColor(Color.RED);
			instructions_completed = true;
			show_app(null);
			break;
		default:
			break;
		}
	 }
	
	 /**
	  * The null checks in these show methods keep a panel missing from the layout from crashing;
	  * the call then changes nothing, not even display_layout.
	  */
	 public void show_app(View v){
		if(layout_app != null){
			hide_layouts();	
			layout_app.setVisibility(View.VISIBLE);
			display_layout = APP_ID;
			
			doda.ads_interstitial(false,1);
			doda.rateApp(1);
		}
	}
	
	public void show_title(View v){
		if(layout_title != null){
			hide_layouts();	
			layout_title.setVisibility(View.VISIBLE);
			display_layout = TITLE_ID;
						
		}
	}
	
	public void show_configuration(View v){
		if(layout_configuration != null){
			hide_layouts();	
			layout_configuration.setVisibility(View.VISIBLE);
			display_layout = CONFIGURATION_ID;
		}
	}

	/**
	 * An unknown id still hides every panel but shows none and leaves display_layout unchanged.
	 */
	public void show_instructions(String ins_id){
		
		RelativeLayout rl = null;
		hide_layouts();
		
		if(ins_id.equals(INSTRUCTIONS1_ID)) 
			rl=layout_instructions1;
		else if(ins_id.equals(INSTRUCTIONS2_ID)) 
			rl=layout_instructions2;
		else if(ins_id.equals(INSTRUCTIONS3_ID)) 
			rl=layout_instructions3; 
		
		if(rl != null){
			rl.setVisibility(View.VISIBLE);
			display_layout = ins_id;
		}
	 }

	 private void hide_layouts(){
		
		if(layout_title != null)
			layout_title.setVisibility(View.GONE);
		if(layout_app != null)
			layout_app.setVisibility(View.GONE);
		if(layout_configuration != null)
			layout_configuration.setVisibility(View.GONE);
		if(layout_instructions1 != null)
			layout_instructions1.setVisibility(View.GONE);
		if(layout_instructions2 != null)
			layout_instructions2.setVisibility(View.GONE);
		if(layout_instructions3 != null)
			layout_instructions3.setVisibility(View.GONE);

	}
	
	private void setGradient(TextView textView, int color_ini, int color_end) {

		// The gradient runs vertically over the first 50 pixels. CLAMP paints anything lower in
		// the end colour, so taller text is dark below that point.
		Shader textShader = new LinearGradient(0, 0, 0, 50,
		       new int[]{color_ini, color_end},
		       new float[]{0, 1}, Shader.TileMode.CLAMP);
		   textView.getPaint().setShader(textShader);
	}
	
	/**
	 * Only BLUE, GREEN and RED are handled. The chosen value is kept in layout_color so scan start
	 * and abort can pick the matching panel images.
	 */
	private void changeLayoutColor(int color){
		
		switch (color) {
		case Color.BLUE:
			layout_app.setBackgroundResource(R.drawable.back_blue);
			layout_main.setBackgroundResource(R.drawable.back_blue);
			iv_app.setImageResource(R.drawable.fingerprint_scan_panel_blue);
			layout_color=Color.BLUE;
			break;
		case Color.GREEN:
			layout_app.setBackgroundResource(R.drawable.back_green);
			layout_main.setBackgroundResource(R.drawable.back_green);
			iv_app.setImageResource(R.drawable.fingerprint_scan_panel_green);
			layout_color=Color.GREEN;
			break;
		case Color.RED:
			layout_app.setBackgroundResource(R.drawable.back_red);
			layout_main.setBackgroundResource(R.drawable.back_red);
			iv_app.setImageResource(R.drawable.fingerprint_scan_panel_red);
			layout_color=Color.RED;
			break;
		default:
			break;
		}
			
	}
	
	 private void fingerprintScan_start(){
		 
		iv_app2.setVisibility(View.VISIBLE);
		animate_xray_laser(iv_app2); 		 
		// Shows the pressed version of the panel in the current theme colour. An unhandled colour
		// leaves the image as it is.
		switch (layout_color) {
			case Color.BLUE:
				iv_app.setImageResource(R.drawable.fingerprint_scan_panel_2_blue);
				break;
			case Color.GREEN:
				iv_app.setImageResource(R.drawable.fingerprint_scan_panel_2_green);
				break;
			case Color.RED:
				iv_app.setImageResource(R.drawable.fingerprint_scan_panel_2_red);
				break;
			default:
				break;
		}
		
		// Ticks every 50 ms for 7000 ms, about 140 ticks, each giving a 17 ms vibration pulse.
		timer_scan = new CountDownTimer(SCAN_TIME, 50) {
	
			public void onTick(long millisUntilFinished) {
				
				vibrator.vibrate(17);
				millis_cont = millisUntilFinished;
				Log.d("DODA", millis_cont+"");
			}
	
			public void onFinish() {
				// When the full 7000 ms run out, the last tick leaves millis_cont far below
				// MILLIS_MIN, so a held finger always ends as denied.
				fingerprintScan_completed();
				timer_scan.cancel();
 			}
	
	   }.start();
	
	}
	
	/**
	 * Handles both a finger lift and the natural end of the countdown. It restores the idle panel,
	 * stops the laser and timer, then judges millis. For example, a release after about 3 s leaves
	 * about 4000 ms and is granted, while a release after 1 s leaves about 6000 ms and is denied.
	 */
	private void fingerprintScan_abort(long millis){
		 
	   iv_app2.setVisibility(View.GONE);
	   
 	  switch (layout_color) {
		case Color.BLUE:
			iv_app.setImageResource(R.drawable.fingerprint_scan_panel_blue);
			break;
		case Color.GREEN:
			iv_app.setImageResource(R.drawable.fingerprint_scan_panel_green);
			break;
		case Color.RED:
			iv_app.setImageResource(R.drawable.fingerprint_scan_panel_red);
			break;
		default:
			break;
		}
	   
	   iv_app2.clearAnimation(); 
	   iv_app2.setVisibility(View.GONE);
	   // Stops the countdown so no further ticks vibrate or overwrite millis_cont after the finger
	   // is lifted.
	   timer_scan.cancel();
	   Log.d("SL", "time: "+millis);
	   // releasing the finger while the remaining scan time is in this window unlocks
	   if(millis >= MILLIS_MIN && millis <= MILLIS_MAX){  
		   tv_app2.setText("ACCESS GRANTED");
		   
		   // One-second delay so the granted message and its blink are visible before System.exit
		   // ends the process.
		   timer_unlocked = new CountDownTimer(1000, 1000) {
				
				public void onTick(long millisUntilFinished){
				 
				}
			 
				public void onFinish(){
					System.exit(0);
				}
		   }.start();
		   
	   }else{
		   tv_app2.setText("DENIED ACCESS");
	   }
	   	
	   AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
	   // RESTART with a repeat count of 3 plays the fade four times, 200 ms each, so the verdict
	   // blinks for about 800 ms.
	   alphaAnimation.setRepeatCount(3);
	   alphaAnimation.setDuration(200);
	   alphaAnimation.setRepeatMode(Animation.RESTART);
	   tv_app2.clearAnimation();
	   tv_app2.setAnimation(alphaAnimation);
	
	}
	 
    /**
     * Treated exactly like a release with the last recorded time left.
     */
    private void fingerprintScan_completed() {
    	
    	fingerprintScan_abort(millis_cont);
    }
	 
	 View.OnTouchListener fingerprintTouchListener = new View.OnTouchListener() {
      
	     @Override
	     public boolean onTouch(View v, MotionEvent event) {
	    	 
    	    // Clears any leftover verdict blink before a new scan starts.
    	    if(event.getAction() == MotionEvent.ACTION_DOWN){
    	    		tv_app2.clearAnimation();
    	    		fingerprintScan_start();
    	    }else if(event.getAction() == MotionEvent.ACTION_UP){
    	    		fingerprintScan_abort(millis_cont);
    	    }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
    	    		// A gesture the system cancels ends the scan, but never unlocks.
    	    		fingerprintScan_abort(0);
    	    }
	         // Returning true for ACTION_DOWN is what makes Android deliver the later UP and
	         // CANCEL events of the same gesture to this listener.
	         return true;
	     }
	 };
	 
	 
	public void animate_xray_laser(View v){
		
		AnimationSet set = new AnimationSet(true);
		set.setFillEnabled(true);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		
		Log.d("SL", "hieght: "+touch_scan_height);
		
		// The laser travels from its start down half the scan image's height less 35 px, then
		// reverses. A 400 px image gives a 165 px sweep taking 500 ms each way. The distance uses
		// iv_app's height, not v's.
		TranslateAnimation animation = new TranslateAnimation(0,0,0,iv_app.getHeight()/2-35);
		
		animation.setDuration(500);
		animation.setRepeatCount(Animation.INFINITE); 
		animation.setRepeatMode(Animation.REVERSE);
		set.addAnimation(animation);
		
		// The flicker between full and 70% opacity runs alongside the sweep inside the same set.
		AlphaAnimation anim = new AlphaAnimation(1f, 0.7f);
		anim.setDuration(85);
		anim.setRepeatCount(Animation.INFINITE);
		set.addAnimation(anim);
		
		v.clearAnimation();
		v.startAnimation(set);
		
	}
	
	public void animate_fingerprint_scan_panel(View v){
		   
        // An endless 50 ms flicker between full and half opacity on the given view.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(50);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
 		v.clearAnimation();
        v.startAnimation(alphaAnimation);
	
	}
	
	private void setTime(TextView tv){
		
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();

		// Sets the time once, when the activity is created. %k is the 24-hour hour padded with a
		// space and %M is two-digit minutes, so 9:05 shows as " 9:05".
		tv.setText( today.format("%k:%M") );

	}
}
