/*
 * Stand-in for the InMobi SDK (an ad service, not rebuilt here): a banner view that fetches no ad.
 * Each call logs its name and arguments under the tag IMBanner; loadBanner succeeds for any app id
 * but an empty one, and a click reports an interaction.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class IMBanner extends RelativeLayout {
	private static final String TAG = "IMBanner";
	private final String appId;
	private IMBannerListener listener;

	public IMBanner(Activity activity, String appId, int adSize) {
		super(activity);
		this.appId = appId;
		Log.i(TAG, "IMBanner " + appId + ", " + adSize);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onBannerInteraction(IMBanner.this, new HashMap<String, String>());
				}
			}
		});
	}

	public void setIMBannerListener(IMBannerListener listener) {
		Log.i(TAG, "setIMBannerListener " + listener);
		this.listener = listener;
	}

	public void setRefreshInterval(int seconds) {
		Log.i(TAG, "setRefreshInterval " + seconds);
	}

	public void setRequestParams(Map<String, String> params) {
		Log.i(TAG, "setRequestParams " + params);
	}

	public void setKeywords(String keywords) {
		Log.i(TAG, "setKeywords " + keywords);
	}

	public void setRefTagParam(String key, String value) {
		Log.i(TAG, "setRefTagParam " + key + ", " + value);
	}

	public void disableHardwareAcceleration() {
		Log.i(TAG, "disableHardwareAcceleration");
	}

	public void loadBanner() {
		Log.i(TAG, "loadBanner");
		// Without a listener this stub requests nothing, while InMobi's banner still loads an ad.
		if (listener == null) {
			return;
		}
		if (appId == null || appId.isEmpty()) {
			listener.onBannerRequestFailed(this, IMErrorCode.INVALID_REQUEST);
		} else {
			listener.onBannerRequestSucceeded(this);
		}
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
