/*
 * Stand-in for the InMobi SDK (an ad service, not rebuilt here): an interstitial that fetches no
 * ad. Each call logs its name and arguments under the tag IMInterstitial; a load with an app id
 * becomes READY on the main looper, and show in READY makes it ACTIVE.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class IMInterstitial {
	public enum State {
		INIT, LOADING, READY, ACTIVE
	}

	private static final String TAG = "IMInterstitial";
	private final String appId;
	private IMInterstitialListener listener;
	private State state = State.INIT;

	public IMInterstitial(Activity activity, String appId) {
		this.appId = appId;
		Log.i(TAG, "IMInterstitial " + appId);
	}

	public void setKeywords(String keywords) {
		Log.i(TAG, "setKeywords " + keywords);
	}

	public void setRequestParams(Map<String, String> params) {
		Log.i(TAG, "setRequestParams " + params);
	}

	public void disableHardwareAcceleration() {
		Log.i(TAG, "disableHardwareAcceleration");
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		Log.i(TAG, "setIMInterstitialListener " + listener);
		this.listener = listener;
	}

	public State getState() {
		Log.i(TAG, "getState " + state);
		return state;
	}

	public void loadInterstitial() {
		Log.i(TAG, "loadInterstitial");
		if (appId == null || appId.isEmpty()) {
			if (listener != null) {
				listener.onInterstitialFailed(this, IMErrorCode.INVALID_REQUEST);
			}
			return;
		}
		state = State.LOADING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = State.READY;
				if (listener != null) {
					listener.onInterstitialLoaded(IMInterstitial.this);
				}
			}
		});
	}

	public void show() {
		Log.i(TAG, "show");
		if (state == State.READY) {
			// This stub's show only changes state and notifies the listener; InMobi's shows the ad
			// full screen and later reports when it is dismissed.
			state = State.ACTIVE;
			if (listener != null) {
				listener.onShowInterstitialScreen(this);
			}
		}
	}
}
