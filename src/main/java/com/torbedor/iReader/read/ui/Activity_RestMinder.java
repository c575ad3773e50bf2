/*
 * Runs a full-screen rest reminder that closes itself after a countdown or when the user taps the
 * yes button. A background thread sleeps in 50 ms steps for five seconds, posting a tick message
 * to a main-thread handler each step. It then waits 300 ms more and posts message 453, which
 * finishes the activity. The yes button can change the rest-reminder config when the checkbox is
 * ticked, reports the click, and finishes at once. Night mode swaps the drawables and background,
 * and volume keys are consumed while the reminder shows.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_RestMinder extends Activity implements ScreenAutoTracker {
	
	public final static int REQUEST_CODE_REMIND = 100;
	/**
	 * Counting down from 5000 in steps of 50 gives 100 ticks of 50 ms each.
	 */
	public final static int COUNTDOWN_DURATION_MS = 5 * 1000;
	
	boolean finished = false;
	private CheckBox noRemindCheckBox;
	private String bookName;
	private int bookId;
	private ImageView yesButton;
	
	/**
	 * Started once from onCreate; with the final 300 ms sleep, finish is requested roughly 5.3 s
	 * after start.
	 */
	Thread countdownThread = new Thread(){

		@Override
		public void run() {
			// An interrupted sleep is only printed and the loop goes on, so an interrupt shortens
			// a step but does not stop the countdown.
			for(int countdown = COUNTDOWN_DURATION_MS; countdown > 0; countdown -= 50){
				try {
					currentThread().sleep(50);
					Message msg = new Message();
					msg.what = 452;
					msg.arg1 = 1;
					uiHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				currentThread().sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(453);
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages, including the
	 * finish for 453, are handled on that thread.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 452:
				break;
			case 453:
				finish();
				break;
			}
		}
	};

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		try {
			JSONObject p = new JSONObject();
			p.put("$screen_name", getString(R.string.rest_minder_title));
			p.put("$title", getString(R.string.rest_minder_title));
			return p;
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onCreate", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_restminder);
		noRemindCheckBox = (CheckBox)findViewById(R.id.restminder_no_id);
		yesButton = (ImageView)findViewById(R.id.yes_btn_id);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				// Ticking the checkbox passes 0 to restMindTimeTo before closing; the click event
				// records "1" for checked and "2" otherwise.
				if(noRemindCheckBox.isChecked()){
					ConfigChanger config = new ConfigChanger();
					config.restMindTimeTo(0);
				}
				BehaviorCollector.trackRestMinderClick(bookName, bookId+"", noRemindCheckBox.isChecked()?"1":"2");
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		if(ConfigMgr.getInstance().getReadConfig().isNightMode()){
			yesButton.setImageResource(R.drawable.remind_night_switch_0);
			noRemindCheckBox.setBackgroundResource(R.drawable.switch_remain_night_selector);
			((ImageView)this.findViewById(R.id.rest_cup)).setImageResource(R.drawable.restreminder_cup_night);
			this.findViewById(R.id.bg_remain).setBackgroundColor(APP.getResources().getColor(R.color.color_read_tip_night));
		}
		// The extras are read after the click listener is set, which is fine because the listener
		// reads bookName and bookId only when tapped; a missing bid becomes 0.
		bookName = getIntent().getStringExtra("bname");
		bookId = getIntent().getIntExtra("bid", 0);
		BehaviorCollector.trackRestMinderExposure(bookName, bookId+"");
		countdownThread.start();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onCreate", false);
	}

	// Volume keys are swallowed while the reminder is shown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up is consumed for the same keys as onKeyDown, so neither half of a volume press
		// reaches the default handling.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onResume", true);
		super.onResume();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onResume", false);
	}

	@Override
	public String getScreenUrl() {
		// No screen URL is supplied for tracking; only getTrackProperties describes this screen.
		return null;
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onStart", false);
	}
	
}
