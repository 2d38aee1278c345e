/*
 * Each test appends its Lua snippet to the shared prelude, launches CoronaActivity on it through
 * run, and compares the lines logged under one tag with an expected list. The prelude's listener
 * prints every event as one line, and a snippet reacts to events by defining a global onEvent. The
 * granted field decides the permissions at launch, and the controller kept by run lets destroy
 * tear down whatever a test left running.
 */
package plugin.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.inmobi.monetization.IMBanner;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs main.lua code in the Corona stand-in as an app would, and reads what the plug-in handed to
 * InMobi from the stand-in's log lines and what the Lua listener received from print (tag Corona).
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	/**
	 * The listener prints the event name, then the names of fields equal to true, sorted because
	 * pairs has no fixed order, then the message if there is one. After that it calls a global
	 * onEvent if the snippet defined one.
	 */
	private static final String PRELUDE = """
			local inmobi = require "plugin.inmobi"
			local C = inmobi.CONSTANTS
			local function listener(event)
				local fields = {}
				for key, value in pairs(event) do
					if value == true then fields[#fields + 1] = key end
				end
				table.sort(fields)
				print("event " .. event.name .. " " .. table.concat(fields, " ") .. (event.message and (" " .. event.message) or ""))
				if onEvent then onEvent(event) end
			end
			""";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Not final, so a test can drop a permission before calling run; JUnit builds a fresh instance
	 * for each test, so the change never carries over.
	 */
	private String[] granted = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE};
	private ActivityController<CoronaActivity> controller;

	/**
	 * CoronaActivity runs the path in the Intent's data as main.lua during setup. The idle that
	 * follows runs tasks posted to the main looper, such as an interstitial load, before any
	 * assertion reads the logs.
	 */
	private CoronaActivity run(String lua) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		File main = folder.newFile("main.lua");
		Files.write(main.toPath(), (PRELUDE + lua).getBytes(StandardCharsets.UTF_8));
		controller = Robolectric.buildActivity(CoronaActivity.class,
				new Intent(Intent.ACTION_MAIN, Uri.fromFile(main))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * CoronaEnvironment keeps its listeners in a private static list with no getter, so the list
	 * is read by reflection.
	 */
	private static List<?> runtimeListeners() throws Exception {
		java.lang.reflect.Field field = CoronaEnvironment.class.getDeclaredField("runtimeListeners");
		field.setAccessible(true);
		return (List<?>) field.get(null);
	}

	@After
	public void destroy() {
		// Skips an activity that the test already destroyed; destroying runs the runtime's exit,
		// which notifies the runtime listeners.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void requireReturnsLibraryWithConstants() throws Exception {
		// print joins its arguments with tabs, so the expected text is one tab-separated line.
		run("print(type(inmobi.initWithParams), type(inmobi.getAnalytics), type(inmobi.createBannerAd),"
				+ " type(inmobi.createInterstitialAd), C.ADSIZE_300X250, C.EXCLUDE_UM5_ID)");
		assertEquals(List.of("function\tfunction\tfunction\tfunction\t300x250\t8"), log("Corona"));
	}

	@Test
	public void initWithParamsInitializesAndMapsTargeting() throws Exception {
		run("""
				inmobi.initWithParams("app-1", listener, { gender = C.GENDER_FEMALE, dob = "05-11-1990",
					deviceIdMasks = { C.EXCLUDE_ODIN1, C.EXCLUDE_UM5_ID, C.EXCLUDE_ODIN1 }, city = "Pune", location = C.TRUE })
				""");
		// Only city is given, so state and country reach InMobi as null. The day-month-year dob is
		// logged as yyyy-MM-dd. A successful init prints no event.
		assertEquals(List.of("initialize app-1", "setGender FEMALE", "setDateOfBirth 1990-11-05",
				"setDeviceIDMask 10", "setLocationWithCityStateCountry Pune, null, null",
				"setLocationInquiryAllowed true"), log("InMobi"));
	}

	@Test
	public void initWithParamsReadsOptionsFromPositionTwoAndSkipsNonNumericIncome() throws Exception {
		// A table in second place is read as options even though no listener comes before it; the
		// non-numeric income leaves no setIncome line.
		run("inmobi.initWithParams('app-1', { gender = 'MALE', income = 'abc', age = 30 })");
		assertEquals(List.of("initialize app-1", "setGender MALE", "setAge 30"), log("InMobi"));
	}

	@Test
	public void initWithParamsWithoutPermissionThrowsAndInitializesNothing() throws Exception {
		granted = new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
		// pcall catches the error raised for the missing READ_PHONE_STATE permission, so print
		// shows false followed by the message.
		run("local ok, message = pcall(inmobi.initWithParams, 'app-1', listener) print(ok, message)");
		List<String> printed = log("Corona");
		assertTrue(printed.toString(), printed.get(0).startsWith("false\t") && printed.get(0).contains("READ_PHONE_STATE"));
		assertTrue(log("InMobi").isEmpty());
	}

	@Test
	public void initWithParamsWithoutAppIdRaisesErrorEventToListener() throws Exception {
		// A nil app id becomes an error event sent to the listener rather than a Lua error, and
		// InMobi is never called.
		run("inmobi.initWithParams(nil, listener)");
		assertEquals(List.of("event plugininmobievent isError AppId is missing. You need to pass AppId to request Ads."),
				log("Corona"));
		assertTrue(log("InMobi").isEmpty());
	}

	@Test
	public void analyticsHandsNameAndParamsToInMobi() throws Exception {
		run("inmobi.getAnalytics().tagEvent('score', { points = 100 })");
		assertEquals(List.of("tagEvent score, {points=100}"), log("InMobiAnalytics"));
	}

	@Test
	public void bannerShowsOnOverlayAndHideRemovesIt() throws Exception {
		CoronaActivity activity = run("""
				inmobi.initWithParams("app-1", listener)
				local banner = inmobi.createBannerAd(C.ADSIZE_320X50, { x = 0, y = 0 })
				function onEvent(event) if event.onClick then banner.hide() end end
				banner.show()
				""");
		ViewGroup overlay = activity.getOverlayView();
		AbsoluteLayout layout = (AbsoluteLayout) overlay.getChildAt(0);
		IMBanner banner = (IMBanner) layout.getChildAt(0);
		assertEquals(List.of("event bannerEvent onAdRequestCompleted"), log("Corona"));

		// The click reaches the listener as onClick, and onEvent calls hide, which must empty the
		// overlay, detach the banner and destroy it; idling first lets any work queued by the
		// click finish.
		banner.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("event bannerEvent onClick", log("Corona").get(1));
		assertEquals(0, overlay.getChildCount());
		assertEquals(null, banner.getParent());
		assertTrue(log("IMBanner").contains("destroy"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void bannerSizeFollowsDensityAndShortRefreshFallsBackTo60() throws Exception {
		CoronaActivity activity = run("""
				inmobi.initWithParams("app-1", listener)
				inmobi.createBannerAd(C.ADSIZE_300X250, { x = 10, y = 20.4, refreshInterval = 15 }).show()
				""");
		ViewGroup.LayoutParams params = ((ViewGroup) activity.getOverlayView().getChildAt(0)).getChildAt(0).getLayoutParams();
		// hdpi scales by 1.5, so 300x250 becomes 450x375. The expected sizes also add x 10 and y
		// 20, with 20.4 cut to an integer. The requested refresh of 15 reaches the banner as 60.
		assertEquals(10 + 450, params.width);
		assertEquals(20 + 375, params.height);
		assertTrue(log("IMBanner").contains("IMBanner app-1, 10"));
		assertTrue(log("IMBanner").contains("setRefreshInterval 60"));
	}

	@Test
	public void bannerWithEmptyAppIdRaisesRequestFailed() throws Exception {
		run("""
				inmobi.initWithParams("", listener)
				inmobi.createBannerAd(C.ADSIZE_320X50, { appId = "" }).show()
				""");
		// Initializing with an empty app id prints no missing-AppId event; the banner's empty
		// appId makes loadBanner fail, and the error code arrives as the event's message.
		assertEquals(List.of("event bannerEvent onAdRequestFailed INVALID_REQUEST"), log("Corona"));
	}

	@Test
	public void interstitialLoadedThenShownFromListener() throws Exception {
		run("""
				inmobi.initWithParams("app-1", listener)
				local ad = inmobi.createInterstitialAd({ keywords = "cars" })
				function onEvent(event) if event.onAdRequestCompleted then ad.show() end end
				ad.load()
				""");
		// The load finishes on the main looper, and onEvent then shows the ad, which is READY by
		// then, giving onPresentScreen.
		assertEquals(List.of("event interstitialEvent onAdRequestCompleted", "event interstitialEvent onPresentScreen"),
				log("Corona"));
	}

	@Test
	public void interstitialShownWhileLoadingShowsOnceLoaded() throws Exception {
		// show is called before the load finishes, when IMInterstitial.show would do nothing. One
		// logged show plus the presented screen mean the plug-in holds the request until the ad is
		// loaded.
		run("""
				inmobi.initWithParams("app-1", listener)
				local ad = inmobi.createInterstitialAd({ appId = "inter-1" })
				ad.load()
				ad.show()
				""");
		assertEquals(List.of("event interstitialEvent onAdRequestCompleted", "event interstitialEvent onPresentScreen"),
				log("Corona"));
		assertEquals(1, log("IMInterstitial").stream().filter("show"::equals).count());
	}

	@Test
	public void interstitialShowFromScriptThreadBeforeUiSetupDoesNotThrow() throws Exception {
		// Corona runs Lua off the UI thread, so the wrapper's UI-thread setup may not have run yet.
		CoronaActivity activity = run("function later() print('show', pcall(inmobi.createInterstitialAd({}).show)) end");
		// The runtime's LuaState is reached by reflection, and later runs on a plain thread
		// instead of the main looper; a printed true means pcall caught no error.
		java.lang.reflect.Field field = CoronaActivity.class.getDeclaredField("runtime");
		field.setAccessible(true);
		LuaState L = ((CoronaRuntime) field.get(activity)).getLuaState();
		Thread script = new Thread(() -> {
			L.getGlobal("later");
			L.call(0, 0);
		});
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("show\ttrue"), log("Corona"));
	}

	@Test
	public void runtimeExitRemovesRuntimeListener() throws Exception {
		// Even an empty snippet requires the plug-in through the prelude, which registers exactly
		// one LuaLoader.CoronaRuntimeEventHandler; destroying the activity must leave the list
		// empty.
		run("");
		assertEquals(1, runtimeListeners().size());
		assertSame(LuaLoader.CoronaRuntimeEventHandler.class, runtimeListeners().get(0).getClass());
		controller.pause().stop().destroy();
		assertFalse(runtimeListeners().iterator().hasNext());
	}
}
