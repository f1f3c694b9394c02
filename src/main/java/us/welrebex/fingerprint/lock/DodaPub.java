package us.welrebex.fingerprint.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's ad and publishing helper: banner, interstitials, the cookie notice, the exit dialog
 * and the rating request. Answers are kept in SharedPreferences so they last across starts.
 */
public class DodaPub {

	/**
	 * Every call counts, with now set or no ad loaded; with every 3, calls 3, 6 and 9 show one.
	 */
	public static final String PREFS_NAME = "DODA";
	public static final String COOKIES_KEY = "cookies_accepted";
	public static final String RATE_CONT_KEY = "rate_cont";
	public static final String RATE_ANSWERED_KEY = "rate_answered";

	Activity activity;
	int layout_id;
	SharedPreferences prefs;
	AdView adView;
	InterstitialAd interstitial;
	int interstitial_cont = 0;

	public DodaPub(Activity activity, int layout_id){
		this.activity = activity;
		this.layout_id = layout_id;
		prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Loaded beforehand, so the first ads_interstitial call has one to show.
		interstitial = new InterstitialAd(activity);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void ads_banner(int id){
		adView = new AdView(activity);
		((ViewGroup)activity.findViewById(id)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/** Shows the loaded interstitial on every "every"-th call, or at once when now is true. */
	public void ads_interstitial(boolean now, int every){
		interstitial_cont++;
		// every of 0 throws ArithmeticException unless now is true. A due call with no ad loaded
		// is skipped, not retried.
		if((now || interstitial_cont % every == 0) && interstitial.isLoaded()){
			interstitial.show();
			// Reloaded at once so the next due call has one.
			interstitial.loadAd(new AdRequest.Builder().build());
		}
	}

	/** On the first start, a notice on the main layout; its OK removes it for good. */
	public void showCookies(){
		if(prefs.getBoolean(COOKIES_KEY, false))
			return;
		final ViewGroup layout = activity.findViewById(layout_id);
		final LinearLayout notice = new LinearLayout(activity);
		notice.setBackgroundColor(Color.BLACK);
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.WHITE);
		tv.setText("This app uses cookies to show ads.");
		// Width 0 with weight 1 gives the text the width the button leaves.
		notice.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button bt = new Button(activity);
		bt.setText("OK");
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				layout.removeView(notice);
				// Saved only on OK; until then the notice comes back at each start.
				prefs.edit().putBoolean(COOKIES_KEY, true).apply();
			}
		});
		notice.addView(bt);
		layout.addView(notice, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Waits delay ms, so that an interstitial comes first, then asks whether to leave. */
	public void showExitDialog(int delay){
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run(){
				new AlertDialog.Builder(activity)
				.setMessage("Do you want to leave the app?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						activity.finish();
					}
				})
				.setNegativeButton("NO", null)
				.show();
			}
		}, delay);
	}

	/** Counts its calls across starts; from the "times"-th on, asks for a rating until answered. */
	public void rateApp(int times){
		// Stored before the checks, so every call counts, even after an answer; a times of 1 or
		// less asks on the first call.
		int cont = prefs.getInt(RATE_CONT_KEY, 0) + 1;
		prefs.edit().putInt(RATE_CONT_KEY, cont).apply();
		if(cont < times || prefs.getBoolean(RATE_ANSWERED_KEY, false))
			return;
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				// Either button ends the asking; cancelling the dialog calls neither, so it asks
				// again on the next call.
				prefs.edit().putBoolean(RATE_ANSWERED_KEY, true).apply();
				if(which == DialogInterface.BUTTON_POSITIVE)
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		};
		new AlertDialog.Builder(activity)
		.setMessage("Do you like this app? Please rate it.")
		.setPositiveButton("RATE", answer)
		.setNegativeButton("NO THANKS", answer)
		.show();
	}

	public void finish(){
		// Null when ads_banner was never called.
		if(adView != null)
			adView.destroy();
	}
}
