/*
 * Shows a full-screen splash with a random tip and a progress bar that fills over a timed delay.
 * When the splash ends it opens either the welcome slides or the dashboard, then finishes itself.
 * onCreate builds the views and the countdown timer. onResume starts the timer once the listed
 * permissions are granted, or after the single permission request is answered. Clicking the logo,
 * clicking the organisation name or pressing back cancels the timer and leaves at once, and
 * skipSplash chooses the next screen by comparing the installed version code with the one last
 * stored in preferences.
 */
package com.dorrolio.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.util.GlobalActions;

import java.util.Random;

public class Splash extends AppCompatActivity {

	/**
	 * The base delay. Each onCreate adds the stored offset to it for that splash only, so the
	 * delay does not grow from one instance to the next.
	 */
	public static int SPLASH_DELAY = 1000;

	public static final int PERMISSIONS_FINAL_REQUEST = 678;
	/**
	 * Default shared preferences, read here for the delay offset and in skipSplash for the version
	 * and first-run flags.
	 */
	private SharedPreferences getPrefs;

	private ProgressBar progressBar;
	private TextView tvTipOfTheDay;

	/**
	 * Static, so the timer belongs to the class: each onCreate replaces it, and every handler
	 * cancels or starts whichever timer was built last.
	 */
	private static CountDownTimer countDownTimer;
	/**
	 * Limits the permission request to once per activity instance, so later resumes of the same
	 * instance do not ask again.
	 */
	private boolean permissionsRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Hide Notification Bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		//Set default preferences
		PreferenceManager.setDefaultValues(this, R.xml.pref_custom_preferences_to_save, false);
		// With readAgain false, values the user has already set are left as they are.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		//Load specific preferences
		getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvTipOfTheDay = (TextView) findViewById(R.id.tvTipOfTheDay);

		String[] tips = getResources().getStringArray(R.array.tips_of_the_day);
		Random rn = new Random();
		// nextInt returns an index from 0 to tips.length - 1, so every tip can be picked; an empty
		// tips array would make it throw.
		int randomTipIndex = rn.nextInt(tips.length);
		tvTipOfTheDay.setText(tips[randomTipIndex]);

		//Set version name
		TextView tvAppVersion = (TextView) findViewById(R.id.appVersion);
		tvAppVersion.setText("2.0.0 (stable)");

		/* Countdown timer that fills the progress bar and then
		 * leaves the Splash Screen.*/
		final int splashDelay = SPLASH_DELAY + Integer.parseInt(getPrefs.getString("pref_splash_tip_of_the_day_time_offset", "0"));

		// Progress is counted in milliseconds: with the 1000 ms base and an offset preference of
		// 500, the bar's maximum is 1500. The offset is parsed as an int, so a non-numeric value
		// throws.
		progressBar.setMax(splashDelay);

		// Ticks every 10 ms, and each tick sets the bar to the elapsed time: with a 1500 ms delay
		// and 600 ms left, the bar shows 900.
		countDownTimer = new CountDownTimer(splashDelay, 10) {
			public void onTick(long millisUntilFinished) {
				progressBar.setProgress((int)(splashDelay - millisUntilFinished));
			}

			public void onFinish() {
				// The bar is set to its maximum before leaving, whatever the last tick showed.
				progressBar.setProgress(splashDelay);
				countDownTimer.cancel();
				skipSplash();
			}
		};

		findViewById(R.id.orgName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first keeps onFinish from calling skipSplash a second time.
				countDownTimer.cancel();
				skipSplash();
				GlobalActions.visitWebsite(Splash.this);
			}
		});

		findViewById(R.id.logo_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countDownTimer.cancel();
				skipSplash();
			}
		});
	}

	@Override
	protected void onResume() {
		// The timer starts here when every listed permission is granted. Otherwise the request is
		// made once, and onRequestPermissionsResult starts the timer whatever the answer.
		super.onResume();
		//Check for permissions
		if((ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)) {
			//If important permissions have been granted, continue with the app flow
			countDownTimer.start();
		} else if (!permissionsRequested) {
			//Ask for permissions
			permissionsRequested = true;
			ActivityCompat.requestPermissions(this,
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.CAMERA,
							Manifest.permission.INTERNET,
							Manifest.permission.READ_CALENDAR,
							Manifest.permission.WRITE_CALENDAR,
							Manifest.permission.ACCESS_NETWORK_STATE
					},
					PERMISSIONS_FINAL_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Only this request code starts the timer; any other code does nothing.
			case PERMISSIONS_FINAL_REQUEST: {
				//Continue with the app flow whether or not the permissions have been granted
				countDownTimer.start();
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves on to the next screen, as a finished splash would, instead of the default
		// back behaviour.
		countDownTimer.cancel();
		skipSplash();
	}

	private void skipSplash() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

			// A missing stored code reads as 0, so on a fresh install any positive version code
			// counts as newer.
			long storedVersionCode = getPrefs.getLong("lastRunVersionCode", 0);
			long currentVersionCode = pInfo.versionCode;

			// The welcome slides are considered only when the version code has grown; otherwise
			// the dashboard opens directly.
			if(currentVersionCode > storedVersionCode) {
				SharedPreferences.Editor editor = getPrefs.edit();

				// On the first run the slides are shown and the flag is cleared. On later upgrades
				// the slides are shown only if the welcome-screen preference is on, which defaults
				// to true.
				if(getPrefs.getBoolean("firstRun", true)) {
					editor.putBoolean("firstRun", false);
					startActivity(new Intent(Splash.this, ScreenSlideActivity.class));
				} else if(getPrefs.getBoolean("pref_show_welcome_screen", true)) {
					startActivity(new Intent(Splash.this, ScreenSlideActivity.class));
				} else {
					startActivity(new Intent(Splash.this, Dashboard.class));
				}

				//Keep record of the last running app version for future use
				editor.putLong("lastRunVersionCode", currentVersionCode);
				editor.apply();
			} else {
				startActivity(new Intent(Splash.this, Dashboard.class));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be read, no next screen is started, but the splash still
			// finishes below.
			e.printStackTrace();
		}

		// Runs on every path, so the splash is removed from the back stack whichever screen was
		// opened.
		Splash.this.finish();
	}
}
