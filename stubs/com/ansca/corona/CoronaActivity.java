/*
 * Stand-in for the Corona runtime (the host engine is not rebuilt here): the activity that holds
 * the overlay view, creates the runtime and runs the main.lua named by its launching Intent's data.
 */
package com.ansca.corona;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CoronaActivity extends Activity {
	private FrameLayout overlayView;
	private CoronaRuntime runtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlayView = new FrameLayout(this);
		setContentView(overlayView);
		CoronaEnvironment.setCoronaActivity(this);
		runtime = new CoronaRuntime();
		Uri mainLua = getIntent().getData();
		if (mainLua != null) {
			// Runs main.lua inside onCreate on the UI thread; Corona runs Lua on a separate
			// thread.
			runtime.run(mainLua.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		runtime.exit();
		super.onDestroy();
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}

	/** Plain stand-in: content coordinates are taken as pixels. */
	public Point convertCoronaPointToAndroidPoint(int x, int y) {
		return new Point(x, y);
	}
}
