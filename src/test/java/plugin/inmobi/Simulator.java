/*
 * Sends every log line to standard output, so one run shows Lua print output and each SDK call as
 * it happens; unlike LuaLoaderTest it asserts nothing.
 */
package plugin.inmobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the device's and Corona's launcher's part. Grants the permissions that the
 * manifest requests, starts CoronaActivity on a main.lua (-Dmain=PATH, default example/main.lua),
 * lets queued UI and runtime tasks run, then destroys the activity. Run it with
 * mvn -q test -Dtest=Simulator -Dmain=example/main.lua
 */
@RunWith(RobolectricTestRunner.class)
public class Simulator {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application application = RuntimeEnvironment.getApplication();
		// requestedPermissions lists what the manifest asks for, so the grant follows the manifest
		// rather than a fixed list.
		String[] requested = application.getPackageManager()
				.getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(application).grantPermissions(requested);
		// A relative path, as the default is, resolves against the process's working directory.
		File mainLua = new File(System.getProperty("main", "example/main.lua")).getAbsoluteFile();
		ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class,
				new Intent(Intent.ACTION_MAIN, Uri.fromFile(mainLua))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying runs the runtime's exit, so runtime listeners receive onExiting.
		controller.pause().stop().destroy();
	}
}
