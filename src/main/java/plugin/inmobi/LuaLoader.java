/*
 * Bridges Lua code running in a Corona app to the InMobi ads and analytics SDK on Android. When
 * required, it registers a library containing init, analytics and ad-creation functions and
 * attaches a CONSTANTS table of string and bit-mask values. initWithParams stores the app id and
 * the Lua listener, starts the SDK on the UI thread and applies the targeting fields from an
 * options table. Banner and interstitial wrappers build SDK views on the UI thread and turn SDK
 * callbacks into Lua events through raiseAdRequestEvent, which runs on the Corona runtime thread.
 * Ad fallbacks read the stored app id, so initWithParams should run before any ad is created.
 */
package plugin.inmobi;

import android.Manifest;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Lua interface for the Inmobi Plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {
	/** Tag for log messages. */
	@SuppressWarnings("unused")
	private static String coronaPluginLogTag = "CoronaPlugin";

	/**
	 * Built in invoke from the requiring Lua state; raiseAdRequestEvent uses it to deliver every
	 * ad event back on the Corona runtime thread.
	 */
	private CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher = null;
	/**
	 * Set by initWithParams. Banners and interstitials fall back to it when their own appId is
	 * absent or empty.
	 */
	private String applicationId = "";
	/**
	 * Lua registry reference to the listener passed to initWithParams. It stays -1 until a
	 * listener is given.
	 */
	private int coronaListener = -1;
	/**
	 * Used as the event name for every banner callback. The callback kind goes into a separate
	 * boolean field.
	 */
	private String bannerEventName ="bannerEvent";
	/**
	 * Used as the event name for every interstitial callback, in the same way as the banner name.
	 */
	private String interstitialEventName ="interstitialEvent";
	/**
	 * Created and added as a runtime listener on each require. It only removes itself when the
	 * runtime exits.
	 */
	private CoronaRuntimeEventHandler coronaRuntimeHandler;
	/**
	 * Holds the most recent interstitial only. Every show/load table returned by
	 * createInterstitialAd reads this field, so older tables act on the newest ad.
	 */
	private InterstitialAdWrapper interstitialAdWrapper = null;


	/**
	 * The result of system.getInfo("build"), read in initWithParams. It is sent as the "tp-ver"
	 * request parameter on every banner and interstitial.
	 */
	private String buildVersionString = null;
	
	/**
	 * Captured once, when the loader is constructed. createBannerAd returns nothing to Lua if it
	 * is null.
	 */
	CoronaActivity applicationCoronaActivity = CoronaEnvironment.getCoronaActivity();
	/**
	 * Converts the option strings passed from Lua into the values the SDK setters and the banner
	 * size code expect.
	 */
	CoronaInmobiUtils coronaInmobiUtils = new CoronaInmobiUtils();

	/**
	 * Creates a new Lua interface to this plugin.
	 */
	@SuppressWarnings("unused")
	public LuaLoader() {
		// Initialize member variables.
			initialize();
	}

	/**
	 * Resets the per-load state. The constructor calls it, and so does invoke, so a repeated
	 * require starts with no app id and no listener.
	 */
	protected void initialize() {
		coronaRuntimeTaskDispatcher = null;
		applicationId = "";
		coronaListener = -1;
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke(LuaState L) {
		// Reinitialize this plugin.
		initialize();
		// The dispatcher is bound to the Lua state that called require. Events are later queued
		// through it instead of touching Lua from SDK or UI threads.
		coronaRuntimeTaskDispatcher = new CoronaRuntimeTaskDispatcher(L);
		coronaRuntimeHandler = new CoronaRuntimeEventHandler();
		// Adds a new handler each time require runs. Each handler removes only itself in
		// onExiting.
		CoronaEnvironment.addRuntimeListener(coronaRuntimeHandler);
		
		// These are the four Lua entry points. Each wrapper's getName supplies the Lua field name,
		// and invoke forwards to the matching method on this loader.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				// Lua Functions
				new InitWrapper(),
				new getAnalyticsWrapper(),
				new createBannerAdWrapper(),
				new createInterstitialAdWrapper()
		};

		// require passes the module name as argument 1. The library is registered under that name,
		// and its table is left on the stack for setConstants and for the return value.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// Must run after register, because it stores CONSTANTS into the table left at the top of
		// the stack.
		setConstants(L);
		
		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}
	
	/**
	 * Adds a CONSTANTS sub-table to the library table on top of the stack. Lua then reads values
	 * such as lib.CONSTANTS.ADSIZE_300X250, which is "300x250", and passes them back to
	 * initWithParams or createBannerAd.
	 */
	void setConstants(LuaState L)
	{
		// Pushes the key and then an empty table. Until the final setTable, the library table sits
		// at -3 under them.
		L.pushString("CONSTANTS");
		L.newTable();
		
		// Each entry pushes a key and a value and then calls setTable(-3). That stores the pair in
		// the CONSTANTS table and pops both, so the index -3 stays valid for the next pair.
		L.pushString("LOGLEVEL_NONE");
		L.pushString("none");
		L.setTable(-3);
		L.pushString("LOGLEVEL_DEBUG");
		L.pushString("debug");
		L.setTable(-3);
		L.pushString("LOGLEVEL_VERBOSE");
		L.pushString("verbose");
		L.setTable(-3);
		
		L.pushString("ADSIZE_320X50");
		L.pushString("320x50");
		L.setTable(-3);
		L.pushString("ADSIZE_300X250");
		L.pushString("300x250");
		L.setTable(-3);
		L.pushString("ADSIZE_468X60");
		L.pushString("468x60");
		L.setTable(-3);
		L.pushString("ADSIZE_728X90");
		L.pushString("728x90");
		L.setTable(-3);
		L.pushString("ADSIZE_120X600");
		L.pushString("120x600");
		L.setTable(-3);
		
		L.pushString("UNKNOWN");
		L.pushString("unknown");
		L.setTable(-3);
		
		L.pushString("GENDER_MALE");
		L.pushString("male");
		L.setTable(-3);
		L.pushString("GENDER_FEMALE");
		L.pushString("female");
		L.setTable(-3);
		L.pushString("GENDER_UNKNOWN");
		L.pushString("unknown");
		L.setTable(-3);
		
		L.pushString("EDUCATION_UNKNOWN");
		L.pushString("unknown");
		L.setTable(-3);
		L.pushString("EDUCATION_HIGHSCHOOLORLESS");
		L.pushString("highSchool");
		L.setTable(-3);
		L.pushString("EDUCATION_COLLEGEORGRADUATE");
		L.pushString("college");
		L.setTable(-3);
		L.pushString("EDUCATION_POSTGRADUATEORABOVE");
		L.pushString("postgraduate");
		L.setTable(-3);
		
		L.pushString("ETHNICITY_ASIAN");
		L.pushString("asian");
		L.setTable(-3);
		L.pushString("ETHNICITY_HISPANIC");
		L.pushString("hispanic");
		L.setTable(-3);
		L.pushString("ETHNICITY_OTHER");
		L.pushString("other");
		L.setTable(-3);
		L.pushString("ETHNICITY_UNKNOWN");
		L.pushString("unknown");
		L.setTable(-3);
		L.pushString("ETHNICITY_AFRICAN_AMERICAN");
		L.pushString("africanamerican");
		L.setTable(-3);
		L.pushString("ETHNICITY_CAUCASIAN");
		L.pushString("caucasian");
		L.setTable(-3);
		
		L.pushString("MARITAL_STATUS_SINGLE");
		L.pushString("single");
		L.setTable(-3);
		L.pushString("MARITAL_STATUS_DIVORCED");
		L.pushString("divorced");
		L.setTable(-3);
		L.pushString("MARITAL_STATUS_ENGAGED");
		L.pushString("engaged");
		L.setTable(-3);
		L.pushString("MARITAL_STATUS_RELATIONSHIP");
		L.pushString("relationship");
		L.setTable(-3);
		L.pushString("MARITAL_STATUS_UNKNOWN");
		L.pushString("unknown");
		L.setTable(-3);
		
		L.pushString("TRUE");	
		L.pushString("true");
		L.setTable(-3);
		
		L.pushString("FALSE");
		L.pushString("false");
		L.setTable(-3);
		
		L.pushString("SEXUAL_ORIENTATION_STRAIGHT");	
		L.pushString("straight");
		L.setTable(-3);
		L.pushString("SEXUAL_ORIENTATION_BISEXUAL");	
		L.pushString("bisexual");
		L.setTable(-3);
		L.pushString("SEXUAL_ORIENTATION_GAY");	
		L.pushString("gay");
		L.setTable(-3);
		L.pushString("SEXUAL_ORIENTATION_UNKNOWN");	
		L.pushString("unknown");
		L.setTable(-3);
		
		// The EXCLUDE values are single bits (2, 4, 8), meant to be ORed together in the
		// deviceIdMasks option of initWithParams.
		L.pushString("EXCLUDE_ODIN1");		
		L.pushInteger(2);
		L.setTable(-3);
		L.pushString("EXCLUDE_FB_ATTR_ID");		
		L.pushInteger(4);
		L.setTable(-3);
		L.pushString("EXCLUDE_UM5_ID");		
		L.pushInteger(8);
		L.setTable(-3);
		
		// Stores the finished CONSTANTS table under the "CONSTANTS" key in the library table, then
		// pops the key and the table.
		L.setTable(-3);
	}

	//initialize inmobi with accound id
	public int initWithParams(LuaState L) {
		// Fetch the parameters.
		if(L != null)
		{
			// enforceCallingOrSelfPermission throws a SecurityException when a permission is not
			// granted. A manifest that lacks any of the three makes the Lua call fail before
			// anything is stored.
			Log.v(coronaPluginLogTag, "  Enforcing Mandatory Permissions \"INTERNET\",\"READ_PHONE_STATE\",\"ACCESS_NETWORK_STATE\" : ");
			applicationCoronaActivity.enforceCallingOrSelfPermission(Manifest.permission.INTERNET, null);
			applicationCoronaActivity.enforceCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE, null);
			applicationCoronaActivity.enforceCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE, null);

			//getting app id
			applicationId = L.toString(1);
			
			// Calls back into Lua, so it runs here on the Lua thread rather than inside the
			// UI-thread runnables that later use the value.
			buildVersionString = getBuildVersionString( L );
			
			//getting callback method
			int fIndex = 2;
			// Arguments are (appId, listener, options) or (appId, options). This index moves to 2
			// when no listener is given. For example, init("id", {age = "30"}) reads its options
			// from index 2.
			int nextStartIndex = 3;
			// Only a function or a table listener is accepted here. Anything else at index 2 is
			// treated as the options table.
			if (CoronaLua.isListener(L, fIndex, "adsRequest"))
			{
				coronaListener = CoronaLua.newRef(L, fIndex);			
			}
			else
			{
				nextStartIndex = 2;
			}

			// L.toString gives null for a nil or non-convertible first argument, which takes this
			// branch. A message is sent to the listener, and none of the options are applied.
			if(applicationId == null)
			{
				Log.v(coronaPluginLogTag, "Inmobi App Id is passed as NULL ");
				raiseAdRequestEvent("plugininmobievent", "isError", "AppId is missing. You need to pass AppId to request Ads.");
			}
			else
			{
				// initialize Inmobi with account id
				applicationCoronaActivity.runOnUiThread(new Runnable()
				{
					// InMobi.initialize runs later on the UI thread, so the option setters below
					// may reach the SDK before initialization has happened.
					@Override
					public void run() {
						Log.v(coronaPluginLogTag, "Intializing Inmobi with App id  " + applicationId);
						InMobi.initialize(applicationCoronaActivity, applicationId);

					}
				});

				//getting table
				if(L.isTable(nextStartIndex))
				{
					// Each option follows the same pattern: getField pushes the field, a typed
					// check decides whether to apply it, and pop(1) removes it. A missing or
					// wrongly typed field is skipped without error.
					L.getField(nextStartIndex, "logLevel");
					if(L.isString(-1))
					{
						String logLevelValue = L.toString(-1);
						// The log-level strings are the CONSTANTS LOGLEVEL values, mapped by the
						// utils helper.
						InMobi.setLogLevel(coronaInmobiUtils.getLogLevel(logLevelValue));
						Log.v(coronaPluginLogTag, "  logLevel : " + logLevelValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "gender");
					if(L.isString(-1))
					{
						String genderValue = L.toString(-1);
						InMobi.setGender(coronaInmobiUtils.getGenderType(genderValue));
						Log.v(coronaPluginLogTag, "  gender : " + genderValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "education");
					if(L.isString(-1))
					{
						String educationValue = L.toString(-1);
						InMobi.setEducation(coronaInmobiUtils.getEducationType(educationValue));
						Log.v(coronaPluginLogTag, "  education : " + educationValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "ethnicity");
					if(L.isString(-1))
					{
						String ethnicityValue = L.toString(-1);
						InMobi.setEthnicity(coronaInmobiUtils.getEthnicityType(ethnicityValue));
						Log.v(coronaPluginLogTag, "  ethnicity : " + ethnicityValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "dob");
					if(L.isString(-1))
					{
						String dobValue = L.toString(-1);
						InMobi.setDateOfBirth(CoronaInmobiUtils.getCalendarDate(dobValue));
						Log.v(coronaPluginLogTag, "  dob : " + dobValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "income");
					// Lua's isString also accepts numbers, so income = 50000 and income = "50000"
					// both reach parseInt.
					if(L.isString(-1))
					{
						String incomeValue = L.toString(-1);
						try{
						// A value that does not parse, such as "50k", is silently ignored, and the
						// SDK income is left unchanged.
						InMobi.setIncome(Integer.parseInt(incomeValue));
						}catch (NumberFormatException e) {
						}
						Log.v(coronaPluginLogTag, "  income : " + incomeValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "age");
					if(L.isString(-1))
					{
						String ageValue = L.toString(-1);
						try{
							// As with income, a non-numeric age is dropped without an event or a
							// log of the failure.
							InMobi.setAge(Integer.parseInt(ageValue));
						}catch (NumberFormatException e) {
						}
						Log.v(coronaPluginLogTag, "  age : " + ageValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "maritalStatus");
					if(L.isString(-1))
					{
						String maritalStatusValue = L.toString(-1);
						InMobi.setMaritalStatus(coronaInmobiUtils.getMaritalStatus(maritalStatusValue));
						Log.v(coronaPluginLogTag, "  maritalStatus : " + maritalStatusValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "hasChildren");
					if(L.isString(-1))
					{
						String hasChildrenValue = L.toString(-1);
						InMobi.setHasChildren(coronaInmobiUtils.getHasChildren(hasChildrenValue));
						Log.v(coronaPluginLogTag, "  hasChildren : " + hasChildrenValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "sexualOrientation");
					if(L.isString(-1))
					{
						String sexualOrientationValue = L.toString(-1);
						InMobi.setSexualOrientation(coronaInmobiUtils.getSexualOrientation(sexualOrientationValue));
						Log.v(coronaPluginLogTag, "  sexualOrientation : " + sexualOrientationValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "language");
					if(L.isString(-1))
					{
						String languageValue = L.toString(-1);
						InMobi.setLanguage(languageValue);
						Log.v(coronaPluginLogTag, "  language : " + languageValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "interests");
					if(L.isString(-1))
					{
						String interestsValue = L.toString(-1);
						InMobi.setInterests(interestsValue);
						Log.v(coronaPluginLogTag, "  interests : " + interestsValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "postalCode");
					if(L.isString(-1))
					{
						String postalCodeValue = L.toString(-1);
						InMobi.setPostalCode(postalCodeValue);
						Log.v(coronaPluginLogTag, "  postalCode : " + postalCodeValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "areaCode");
					if(L.isString(-1))
					{
						String areaCodeValue = L.toString(-1);
						InMobi.setAreaCode(areaCodeValue);
						Log.v(coronaPluginLogTag, "  areaCode : " + areaCodeValue);
					}
					L.pop(1);

					// Expects an array of mask bits, for example { CONSTANTS.EXCLUDE_ODIN1,
					// CONSTANTS.EXCLUDE_UM5_ID }.
					L.getField(nextStartIndex, "deviceIdMasks");
					if(!L.isNil(-1))
					{
						int maskIdsValue = 0;
						// Iterates over a copy of the table, so next() works at fixed negative
						// indexes.
						L.pushValue(-1);
						for (L.pushNil(); L.next(-2); /* removes 'value'; keeps 'key' for next iteration */)
						{
							// A copy of the key is tested so that no conversion happens on the
							// original key, which next() still needs. Lua forbids calling toString
							// on the key it iterates.
							L.pushValue(-2);
							if (L.isString(-1) || L.isNumber(-1))
							{
								// Index -2 is the value, since the key copy is on top. ORing {2,
								// 8} gives 10, and a repeated bit such as {2, 2} still gives 2.
								maskIdsValue = maskIdsValue | L.toInteger(-2);
								Log.v(coronaPluginLogTag, "  deviceIdMasks : " + L.toInteger(-2));
							}
							L.pop(2);
						}
						Log.v(coronaPluginLogTag, "  maskIdsValue : " + maskIdsValue);
						InMobi.setDeviceIDMask(maskIdsValue);
					}
					L.pop(1);

					// City, state and country are gathered first and sent in a single SDK call.
					String cityValue = null;
					String stateValue = null;
					String countryValue = null;
					L.getField(nextStartIndex, "city");
					if(L.isString(-1))
					{
						cityValue = L.toString(-1);
						Log.v(coronaPluginLogTag, "  city : " + cityValue);
					}
					L.pop(1);

					L.getField(nextStartIndex, "state");
					if(L.isString(-1))
					{
						stateValue = L.toString(-1);
						Log.v(coronaPluginLogTag, "  state : " + stateValue);
					}
					L.pop(1);
					
					L.getField(nextStartIndex, "country");
					if(L.isString(-1))
					{
						countryValue = L.toString(-1);
						Log.v(coronaPluginLogTag, "  country : " + countryValue);
					}
					L.pop(1);
					// The location is set only when at least one part was given. Missing parts are
					// passed as null.
					if(cityValue !=null || stateValue != null|| countryValue != null)
					InMobi.setLocationWithCityStateCountry(cityValue,stateValue,countryValue);
					
					//setLocationInquiryAllowed
					L.getField(nextStartIndex, "location");
					if(L.isString(-1))
					{
						Log.v(coronaPluginLogTag, "  location : " + L.toString(-1));
						// Only the exact string "true" allows location inquiry. Any other string,
						// including "TRUE" or "yes", turns it off.
						InMobi.setLocationInquiryAllowed("true".equals(L.toString(-1))); 
					}
				}
			} 
		}
		return 0;
	}
	
	/**
	 * Returns a new table with five analytics functions. Each function reads its own Lua arguments
	 * when called, and getParameters turns an optional params table into a string map.
	 */
	public int getAnalytics(LuaState L) {
		L.newTable();
		
		// Session start takes an optional params table as argument 1. A missing or non-table
		// argument gives an empty map.
		L.pushJavaFunction(new JavaFunction()
		{
			@Override
			public int invoke(LuaState L) {		
				Log.v(coronaPluginLogTag, "  startSessionManually  params : " + getParameters(L, 1));
				InMobiAnalytics.startSessionManually(getParameters(L, 1));
				return 0;
			}
		});
		L.setField(-2, "startSessionManually");
		
		L.pushJavaFunction(new JavaFunction()
		{
			@Override
			public int invoke(LuaState L) {	
				// beginSection, endSection and tagEvent act only when argument 1 is a string name.
				// Their params table is argument 2.
				if(L.getTop() > 0)
				{
					if(L.isString(1))
					{
						Log.v(coronaPluginLogTag, "  beginSection  name : " + L.toString(1) + "params : " + getParameters(L, 2));
						InMobiAnalytics.beginSection(L.toString(1), getParameters(L, 2));	
					}
				}
				return 0;
			}
		});
		L.setField(-2, "beginSection");
		
		L.pushJavaFunction(new JavaFunction()
		{
			@Override
			public int invoke(LuaState L) {	
				if(L.getTop() > 0)
				{
					if(L.isString(1))
					{
						Log.v(coronaPluginLogTag, "  endSection  name : " + L.toString(1) + "params : " + getParameters(L, 2));
						InMobiAnalytics.endSection(L.toString(1), getParameters(L, 2));
					}
				}
				return 0;
			}
		});
		L.setField(-2, "endSection");
		
		L.pushJavaFunction(new JavaFunction()
		{
			@Override
			public int invoke(LuaState L) {	
				if(L.getTop() > 0)
				{
					if(L.isString(1))
					{
						Log.v(coronaPluginLogTag, "  tagevent  name : " + L.toString(1) + "params : " + getParameters(L, 2));
						InMobiAnalytics.tagEvent(L.toString(1), getParameters(L, 2));
					}
				}
				return 0;
			}
		});
		L.setField(-2, "tagEvent");
		
		L.pushJavaFunction(new JavaFunction()
		{
			@Override
			public int invoke(LuaState L) {	
				Log.v(coronaPluginLogTag, "  endSessionManually  params : " + getParameters(L, 1));
				InMobiAnalytics.endSessionManually(getParameters(L, 1));
				return 0;
			}
		});
		L.setField(-2, "endSessionManually");
		return 1;
	}
	
	/**
	 * Copies the string-keyed entries of the table at idx into a map, using Lua's string form of
	 * each value. Keys that are not strings, and any idx that is not a table, are skipped, and an
	 * empty map results.
	 */
	Map<String, String> getParameters(LuaState L, int idx)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		if(L.isTable(idx))
		{
			// The table is copied to the top so that the fixed indexes -2 and -1 inside the loop
			// point to it, to the key copy and to the value.
			L.pushValue(idx);
			for (L.pushNil(); L.next(-2); /* removes 'value'; keeps 'key' for next iteration */)
			{
				// The key is duplicated before the check, which keeps toString from changing the
				// key that next() will read.
				L.pushValue(-2);
				if (L.isString(-1) ) 
				{
					// With the key copy at -1 and the value at -2, {level = 3} becomes "level" ->
					// "3". A duplicate key cannot occur because Lua table keys are unique.
					parameters.put(L.toString(-1), L.toString(-2));
				}
				L.pop(2);
			}
		}
		return parameters;
	}

	//Banner Ads Support
	public int createBannerAd(LuaState L) {
		// Arguments are (sizeString, options). It returns a table of show/hide functions bound to
		// one new BannerAdWrapper.
		if(L != null){
			if (applicationCoronaActivity == null) {
				return 0;
			}
			
			int xValue = 0;
			int yValue = 0;
			// The default refresh in seconds. It is also used when the given interval is 20 or
			// less.
			int refreshIntervalValue = 60;
			String keywordsValue = null;
			String refTagKey = null;
			String refTagValue= null;
			String bannerAppId = null;
			boolean disableHardwareAcceleration = false;
			// Maps a CONSTANTS.ADSIZE string to the integer size code that BannerAdWrapper.show
			// switches on.
			int adUnitSize  =  coronaInmobiUtils.getAdUnitCode(L.toString(1));
			Map<String, String> bannerAdditionalParams = new HashMap<String, String>();
			
			
			int fIndex = 2;
			// Without an options table, the banner uses position (0, 0), a 60 second refresh, the
			// shared app id and no extra parameters.
			if(L.isTable(fIndex))
			{
				L.getField(fIndex, "appId");
				if(L.isString(-1))
				{
					bannerAppId = L.toString(-1);
					Log.v(coronaPluginLogTag, "  bannerAppId : " + bannerAppId);
				}
				L.pop(1);
				
				L.getField(fIndex, "x");
				if(L.isNumber(-1))
				{
					// Lua numbers are rounded, not truncated. So x = 10.6 becomes 11 before the
					// coordinate conversion.
					xValue = (int)Math.round(L.toNumber(-1));
					Log.v(coronaPluginLogTag, "  x : " + xValue);
				}
				L.pop(1);
				
				L.getField(fIndex, "y");
				if(L.isNumber(-1))
				{
					yValue = (int)Math.round(L.toNumber(-1));
					Log.v(coronaPluginLogTag, "  y : " + yValue);
				}
				L.pop(1);
				
				L.getField(fIndex, "refreshInterval");
				if(L.isNumber(-1))
				{
					// Rounding happens before the check, so 20.4 becomes 20 and is reset to 60,
					// while 20.6 becomes 21 and is kept. Negative values are reset as well.
					refreshIntervalValue = (int)Math.round(L.toNumber(-1));
					if(refreshIntervalValue <=20)
					{
						refreshIntervalValue = 60;
					}
					Log.v(coronaPluginLogTag, "  intervalInSeconds : " + refreshIntervalValue);
				}
				L.pop(1);
				
				L.getField(fIndex, "keywords");
				if(L.isString(-1))
				{
					keywordsValue = L.toString(-1);
					Log.v(coronaPluginLogTag, "  keywords : " + keywordsValue);
				}
				L.pop(1);
				
				L.getField(fIndex, "refTagKey");
				if(L.isString(-1))
				{
					refTagKey = L.toString(-1);
					Log.v(coronaPluginLogTag, "  refTagKey : " + refTagKey);
				}
				L.pop(1);
				
				L.getField(fIndex, "refTagValue");
				if(L.isString(-1))
				{
					refTagValue = L.toString(-1);
					Log.v(coronaPluginLogTag, "  refTagValue : " + refTagValue);
				}
				L.pop(1);
				
				L.getField(fIndex, "additionalParams");
				// Entries with string or number keys are copied as strings, using the same
				// key-copy iteration as getParameters.
				if(!L.isNil(-1) && L.isTable(-1)) 
				{
					L.pushValue(-1);
					for (L.pushNil(); L.next(-2); /* removes 'value'; keeps 'key' for next iteration */)
					{
						L.pushValue(-2);
						if (L.isString(-1) || L.isNumber(-1)) 
						{
							bannerAdditionalParams.put(L.toString(-1), L.toString(-2));
						}
						L.pop(2);
					}
					Log.v(coronaPluginLogTag, "  additionalParams : " + bannerAdditionalParams);
				}
				L.pop(1);
				
				L.getField(fIndex, "disableHardwareAcceleration");
				if(L.isString(-1))
				{
					// Only the exact string "true" disables hardware acceleration, and a boolean
					// true is ignored because isString rejects booleans.
					disableHardwareAcceleration = "true".equals(L.toString(-1));
					Log.v(coronaPluginLogTag, "  disableHardwareAcceleration : " + disableHardwareAcceleration);
				}
				L.pop(1);
				
			}
			
			// Converts Corona content coordinates into Android pixel coordinates. If the
			// conversion returns null, the raw Lua values are used instead.
			Point startPosition = applicationCoronaActivity.convertCoronaPointToAndroidPoint(xValue, yValue);
			if(startPosition != null)
			{
				xValue = startPosition.x;
				yValue = startPosition.y;
			}
			
            // Create a banner ad.
			BannerAdWrapper bannerAd = new BannerAdWrapper(applicationCoronaActivity, bannerAppId, xValue, yValue, refreshIntervalValue,adUnitSize);
			// Only stores the values. Nothing reaches the SDK until show() builds the banner on
			// the UI thread.
			bannerAd.setNetworkParams(keywordsValue, refTagKey, refTagValue, bannerAdditionalParams, disableHardwareAcceleration);
			// show() and hide() may be called in any order and any number of times. hide() drops
			// the banner, and a later show() builds a fresh one.
			NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
					// Lua Functions
					new ShowBannerAdWrapper(bannerAd),
					new DestroyBannerAdWrapper(bannerAd)
			};
			
			// Create the Lua library in the Lua state.
			
			String libName = bannerAd.toString();
			// The library name comes from the wrapper's default toString, so each banner gets its
			// own name. register leaves the table on the stack for the return below.
			L.register(libName, luaFunctions);
			
		}
		// Returns the registered show/hide table, which is left on the stack by register.
		return 1;
	}
	
	/**
	 * Queues a task that builds an event named eventName, sets the field eventCallBack to true and
	 * adds an optional message. For example, a failed banner gives name "bannerEvent",
	 * onAdRequestFailed = true, and the message holds the error text.
	 */
	@SuppressWarnings("unused")
	private void raiseAdRequestEvent(final String eventName, final String eventCallBack, final String description) {
		// SDK callbacks may come from other threads, so the Lua work is done only inside the task,
		// on the Corona runtime thread.
		coronaRuntimeTaskDispatcher.send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				try {
					// Fetch the Lua state from the runtime.
					LuaState L = runtime.getLuaState();

					// Push the event's data to the Lua stack.
					CoronaLua.newEvent(L, eventName);

					// The callback kind is a boolean field rather than a type string, so listeners
					// test event.onClick or event.onAdRequestCompleted.
					L.pushBoolean(true);
					L.setField(-2, eventCallBack);
					
					if (description != null) {
						L.pushString(description);
						L.setField(-2,  "message");
					}

					// Dispatch the event to Lua's listener.
					CoronaLua.dispatchEvent(L, coronaListener, 0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Among the lifecycle callbacks, only onExiting has a body: it unregisters this handler. The
	 * others are empty.
	 */
	public class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
	
		@Override
		public void onLoaded(CoronaRuntime runtime) {
		}
	
		@Override
		public void onStarted(CoronaRuntime runtime) {

		}
	
		@Override
		public void onSuspended(CoronaRuntime runtime) {

		}
	
		@Override
		public void onResumed(CoronaRuntime runtime) {

		}
	
		@Override
		public void onExiting(CoronaRuntime runtime) {
			// Stop listening once the Corona runtime exits.
			CoronaEnvironment.removeRuntimeListener(this);
		}
	};
	
	/**
	 * Calls the Lua function system.getInfo("build") through the stack and reads its single string
	 * result.
	 */
	private String getBuildVersionString( LuaState L )
	{
		L.getGlobal("system");
		L.getField(-1, "getInfo");
		L.pushString("build");
		// One argument in and one result out. Any Lua error raised by the call propagates to the
		// caller of initWithParams.
		L.call(1, 1);
		return  L.toString(-1);
	}
	
	/**
	 * Exposes getAnalytics to Lua under that name and returns its analytics table.
	 */
	private class getAnalyticsWrapper implements NamedJavaFunction{

		@Override
		public int invoke(LuaState L) {
			return getAnalytics(L);
		}

		@Override
		public String getName() {
			return "getAnalytics";
		}
		
	}
	
	private class createBannerAdWrapper implements NamedJavaFunction
	{
		@Override
		public int invoke(LuaState L) {
			return createBannerAd(L);
		}

		@Override
		public String getName() {
			return "createBannerAd";
		}
	}

	/**
	 * Owns one banner and the AbsoluteLayout that holds it in the Corona overlay. All view work
	 * happens on the UI thread. The wrapper is also the SDK listener, and each callback becomes a
	 * banner event.
	 */
	private class BannerAdWrapper implements IMBannerListener
	{
		/**
		 * Null before the first show() has run and again after hide(). show() uses it to decide
		 * whether to build or to reload.
		 */
		private IMBanner iMBanner = null;

		/**
		 * Created together with the banner and removed by hide(), so each shown banner has its own
		 * container.
		 */
		private AbsoluteLayout absoluteLayout = null;

		CoronaActivity coronaActivity;

		/**
		 * Position, refresh interval, app id and size code are fixed when the wrapper is created.
		 * A different banner needs a new createBannerAd call.
		 */
		final int x;
		final int y;
		final int refreshInterval;
		final IMBannerListener iMBannerListener;
		final String bannerAppId;
		final int adUnitSize;
		String keywords;

		String refTagKey;

		String refTagValue;

		Map<String, String> additionalParams;
		boolean disableHardwareAcceleration;

		/**
		 * refreshinterval is expected to be already validated, because createBannerAd replaces
		 * values of 20 or less with 60.
		 */
		public BannerAdWrapper(CoronaActivity coronaActivity, String bannerAppId, int x, int y, int refreshinterval,int adUnitSize) {
			this.coronaActivity = coronaActivity;
			this.x = x;
			this.y = y;
			this.refreshInterval = refreshinterval;
			// Kept in a field so that the UI-thread runnable in show() can pass the wrapper as the
			// listener.
			this.iMBannerListener = this;
			this.bannerAppId = bannerAppId;
			this.adUnitSize = adUnitSize;
			Log.v(coronaPluginLogTag, "bannerAppId : " + this.bannerAppId
					+ "adUnitSize : " + this.adUnitSize 
					+ "refreshInterval : " + this.refreshInterval);
			
		}

		/**
		 * Must be called before show(), since show() reads these fields and writes the "tp"
		 * entries into additionalParams.
		 */
		void setNetworkParams(String keywords, String refTagKey, String refTagValue, Map<String, String> additionalParams, boolean disableHardwareAcceleration) {

			this.keywords = keywords;
			this.refTagKey = refTagKey;
			this.refTagValue = refTagValue;
			this.additionalParams = additionalParams;
			this.disableHardwareAcceleration = disableHardwareAcceleration;

			Log.v(coronaPluginLogTag, "keywords : " + this.keywords
					+ "refTagKey : " + this.refTagKey 
					+ "refTagValue : " + this.refTagValue
					+ "additionalParams : " + this.additionalParams
					+ "disableHardwareAcceleration : " + this.disableHardwareAcceleration);
		}

		/**
		 * The check runs on the calling thread, but the banner is assigned on the UI thread. Two
		 * quick calls can therefore both queue a build, and the runnable's own null check turns
		 * the second into a reload.
		 */
		public void show(){
			
			if(iMBanner == null){
				coronaActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// An earlier show() queued before this one has built the banner already.
						if(iMBanner != null){
							iMBanner.loadBanner();
							return;
						}
						// Pixel size before density scaling. Code 13 gives 120x600, 10 gives
						// 300x250, 12 gives 468x60 and 11 gives 728x90. Any other code keeps
						// 320x50.
						int adWidth = 320;
						int adHeight = 50;
						if (adUnitSize == 13) {
							adWidth = 120;
							adHeight = 600;
						}
						else if (adUnitSize == 10) {
							adWidth = 300;
							adHeight = 250;
						}
						else if (adUnitSize == 12) {
							adWidth = 468;
							adHeight = 60;
						}
						else if (adUnitSize == 11) {
							adWidth = 728;
							adHeight = 90;
						}
						else if (adUnitSize == 15) {
							adWidth = 320;
							adHeight = 50;
						}

						//calculating according density factor
						final float densityFactor = coronaActivity.getResources().getDisplayMetrics().density;
						// Adding 0.5 rounds to the nearest pixel. With density 1.5, 320x50 becomes
						// 480.5 → 480 by 75.5 → 75.
						adWidth = (int) (adWidth * densityFactor + 0.5f);
						adHeight = (int) (adHeight * densityFactor + 0.5f);

						// An empty or missing banner app id falls back to applicationId, which is
						// read now, on the UI thread.
						if(bannerAppId !=null 
								&& !("").equalsIgnoreCase(bannerAppId))
						{
							    Log.v(coronaPluginLogTag, "  Creating Inmobi Banner Ad with App Id : " + bannerAppId);
								iMBanner = new IMBanner(coronaActivity, bannerAppId, adUnitSize);
						}
						else
						{
							Log.v(coronaPluginLogTag, "  Banner App Id is null so using Application App Id : " + applicationId);
							Log.v(coronaPluginLogTag, "  Creating Inmobi Banner Ad with App Id : " + applicationId);
							iMBanner = new IMBanner(coronaActivity, applicationId, adUnitSize);
						}
						// The layout size is the scaled ad size plus the offsets. For example, x =
						// 10 and y = 0 with 320x50 at density 2 give 650 by 100.
						iMBanner.setLayoutParams(new ViewGroup.LayoutParams(x + adWidth, y + adHeight));

						//Adding Banner listener
						iMBanner.setIMBannerListener(iMBannerListener);

						if(iMBanner != null)
						{
							Log.v(coronaPluginLogTag,"IMBanner object is created for Inmobi Banner Ad ...");
							// setLayerType exists only from Honeycomb on, so it is looked up by
							// reflection and any failure is ignored.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								 try {
							         Method method = ViewGroup.class.getMethod("setLayerType", int.class, Paint.class);
							         method.invoke(iMBanner, View.LAYER_TYPE_SOFTWARE, null);
							     } catch (Exception e) {
							     }
							}
							// Each show builds a new container inside the Corona overlay view and
							// places the banner in it.
							absoluteLayout = new AbsoluteLayout(coronaActivity);
							coronaActivity.getOverlayView().addView(absoluteLayout);
							absoluteLayout.addView(iMBanner);

							// set the refersh interval
							iMBanner.setRefreshInterval(refreshInterval);
							
							// Writes into the map given to setNetworkParams, which is the same map
							// createBannerAd built.
							additionalParams.put("tp", "p_ansca");
							additionalParams.put("tp-ver", buildVersionString);

							iMBanner.setRequestParams(additionalParams);
							
							iMBanner.setKeywords(keywords);

							// The ref tag is sent only when both key and value are present and
							// non-blank after trimming. A key with no value is dropped.
							if(refTagKey != null){
								if(refTagValue != null){
									if(!("").equalsIgnoreCase(refTagKey.trim())){
										if(!("").equalsIgnoreCase(refTagValue.trim())){
											iMBanner.setRefTagParam(refTagKey, refTagValue);
										}
									}
								}
							}

							// The SDK call is made only for a true flag. A false flag leaves the
							// SDK default in place.
							if(disableHardwareAcceleration){
								iMBanner.disableHardwareAcceleration();
							}

							Log.v(coronaPluginLogTag,"Loading Inmobi Banner Ad ...");
							iMBanner.loadBanner();
						}
					}
				});
			}else{ // refersh the add
				// Reached only once a banner exists. The reload is made on the calling thread, not
				// posted to the UI thread.
				Log.v(coronaPluginLogTag,"Refreshing Inmobi Banner Ad ...");
				iMBanner.loadBanner();
			}
		}

		/**
		 * Destroys the banner, detaches it and its container from their parents and clears both
		 * fields, so the next show() builds everything again.
		 */
		public void hide(){
			Log.v(coronaPluginLogTag,"Hiding Inmobi Banner Ad ...");
			// Queued even while iMBanner is null, so it runs after a show() queued just before.
			coronaActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Both objects are checked for null, so a repeated hide(), or a hide() before
					// any show, does nothing.
					if(iMBanner != null){
						iMBanner.destroy();
						ViewGroup parent = (ViewGroup) iMBanner.getParent();
						if (parent != null) {
							parent.removeView(iMBanner);
						}
						iMBanner=null;
					}
					if(absoluteLayout != null){
						ViewGroup parent = (ViewGroup) absoluteLayout.getParent();
						if (parent != null) {
							parent.removeView(absoluteLayout);
						}
						absoluteLayout=null;
					}
				}
			});
		}
		
		//InMobi Callbacks for Banner	
		@Override
		public void onBannerInteraction(IMBanner banner, Map<String, String> params) {
			// Each SDK callback below only logs and raises a banner event. The second argument
			// names the event field.
			Log.v(coronaPluginLogTag,"User Interacting with Banner Ad ...");
			// raise an event
			raiseAdRequestEvent(bannerEventName, "onClick", null);

		}

		@Override
		public void onBannerRequestFailed(IMBanner adView, IMErrorCode error) {
			// Sends "onAdRequestFailed", with the error text as the event message.
			Log.v(coronaPluginLogTag,"Failed to recieve Inmobi Banner Ad ... ");
			if(error != null)
			{
				Log.v(coronaPluginLogTag," And Cause of Failure is " + error);
			}

			//raise an event
			raiseAdRequestEvent(bannerEventName, "onAdRequestFailed", error.toString());
		}

		@Override
		public void onBannerRequestSucceeded(IMBanner adView) {
			Log.v(coronaPluginLogTag,"Request to Inmobi Banner Ad Succeeded ... ");
			//raise an event
			raiseAdRequestEvent(bannerEventName, "onAdRequestCompleted", null);
		}

		@Override
		public void onDismissBannerScreen(IMBanner banner) {
			Log.v(coronaPluginLogTag,"Inmobi Banner Ad was Dismissed  ...  ");
			//raise an event
			raiseAdRequestEvent(bannerEventName, "onDismissScreen", null);
		}

		@Override
		public void onLeaveApplication(IMBanner banner) {
			Log.v(coronaPluginLogTag,"User Leaving Application from Banner Ad...  ");
			//raise an event
			raiseAdRequestEvent(bannerEventName, "onLeaveApplication",  null);
		}

		@Override
		public void onShowBannerScreen(IMBanner banner) {
			Log.v(coronaPluginLogTag,"Showing full screen Banner Ad...  ");
			//raise an event
			raiseAdRequestEvent(bannerEventName, "onPresentScreen", null);
		}
		
	}	
	/**
	 * Lua "show" function of a banner table. It returns no values to Lua.
	 */
	private class ShowBannerAdWrapper implements NamedJavaFunction 
	{
		BannerAdWrapper bannerAdWrapper;
		ShowBannerAdWrapper(BannerAdWrapper bannerAdWrapper)
		{
			this.bannerAdWrapper = bannerAdWrapper;
		}
		@Override
		public int invoke(LuaState L) {
			bannerAdWrapper.show();
			return 0;
		}

		@Override
		public String getName() {
			return "show";
		}
	}
	
	/**
	 * Lua "hide" function of a banner table. It destroys and removes the banner rather than only
	 * hiding it.
	 */
	private class DestroyBannerAdWrapper implements NamedJavaFunction {
		BannerAdWrapper bannerAdWrapper;
		DestroyBannerAdWrapper(BannerAdWrapper bannerAdWrapper)
		{
			this.bannerAdWrapper = bannerAdWrapper;
		}
		@Override
		public int invoke(LuaState L) {
			bannerAdWrapper.hide();
			return 0;
		}

		@Override
		public String getName() {
			return "hide";
		}
	}
	
	//Interstitial Ads Support
	
	private class createInterstitialAdWrapper implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// Takes one optional options table with appId, keywords, additionalParams and
			// disableHardwareAcceleration. No ref tag is read from it.
			int fIndex = 1;
			String keywordsValue = null;
			String refTagKey = null;
			String refTagValue= null;
			String interstitialAppId = null;
			Map<String, String> interstitialAdditionalParams = new HashMap<String, String>();
		
			boolean disableHardwareAcceleration = false;
			// Each field uses the getField/check/pop pattern. Missing or wrongly typed fields keep
			// the defaults above.
			if(L.isTable(fIndex))
			{
				L.getField(fIndex, "appId");
				if(L.isString(-1))
				{
					interstitialAppId = L.toString(-1);
					Log.v(coronaPluginLogTag, "  interstitialAppId : " + interstitialAppId);
				}
				L.pop(1);
				
				L.getField(fIndex, "keywords");
				if(L.isString(-1))
				{
					keywordsValue = L.toString(-1);
					Log.v(coronaPluginLogTag, "  keywords : " + keywordsValue);
				}
				L.pop(1);
				
				L.getField(fIndex, "additionalParams");
				if(!L.isNil(-1) && L.isTable(-1)) 
				{
					L.pushValue(-1);
					for (L.pushNil(); L.next(-2); /* removes 'value'; keeps 'key' for next iteration */)
					{
						L.pushValue(-2);
						if (L.isString(-1) || L.isNumber(-1)) 
						{
							interstitialAdditionalParams.put(L.toString(-1), L.toString(-2));
						}
						L.pop(2);
					}
					Log.v(coronaPluginLogTag, "  additionalParams : " + interstitialAdditionalParams);
				}
				L.pop(1);
				
				L.getField(fIndex, "disableHardwareAcceleration");
				if(L.isString(-1))
				{
					disableHardwareAcceleration = "true".equals(L.toString(-1));
					Log.v(coronaPluginLogTag, "  disableHardwareAcceleration : " + disableHardwareAcceleration);
				}
				L.pop(1);
			}
			
			// Replaces any earlier interstitial in the shared field. The app id fallback reads
			// applicationId at this moment.
			interstitialAdWrapper = new InterstitialAdWrapper(interstitialAppId, keywordsValue, refTagKey, refTagValue,interstitialAdditionalParams, disableHardwareAcceleration);
			// run() creates and configures the interstitial on the UI thread. Until it has run,
			// show() does nothing; load() is queued behind it.
			applicationCoronaActivity.runOnUiThread(interstitialAdWrapper);
			
			// The returned table has show and load functions. Both read the shared field when
			// called, not the wrapper created here.
			L.newTable();
			L.pushJavaFunction(new JavaFunction()
			{
				@Override
				public int invoke(LuaState L) {
					Log.v(coronaPluginLogTag, "  Calling Show() of InterstitialAdWrapper ");
					// Does nothing unless the interstitial is READY or LOADING. Calling load()
					// first and then show() displays the ad once it arrives.
					interstitialAdWrapper.show();
					return 0;
				}
			});
			L.setField(-2, "show");
			L.pushJavaFunction(new JavaFunction()
			{
				@Override
				public int invoke(LuaState L) {
					Log.v(coronaPluginLogTag, "  Calling load() of InterstitialAdWrapper ");
					interstitialAdWrapper.load();
					return 0;
				}
			});
			L.setField(-2, "load");
			
            return 1;
		}
		
		@Override
		public String getName() {
			return "createInterstitialAd";
		}
	}
	
	/**
	 * Wraps one interstitial. run() builds it on the UI thread, and load/show post their SDK calls
	 * to the UI thread behind it. A show request made while loading is kept in showMethodCalled
	 * until the load succeeds or fails.
	 */
	private class InterstitialAdWrapper  implements IMInterstitialListener, Runnable
	{
		IMInterstitial iMInterstitial;
		/**
		 * Set by show() while loading. onInterstitialLoaded clears it and shows the ad, and
		 * onInterstitialFailed clears it without showing.
		 */
		boolean showMethodCalled;  
		private String appId;
		private String keywords;
		private Map<String, String> additionalParams;
		boolean disableHardwareAcceleration;
		InterstitialAdWrapper(String appId, String keywords, String refTagKey, String refTagValue, Map<String, String> additionalParams, boolean disableHardwareAcceleration)
		{
			// An empty or null id uses the shared applicationId, which is still empty if
			// initWithParams has not run yet.
			if(appId !=null 
					&& !("").equalsIgnoreCase(appId))
			{
					this.appId = appId;
			}
			else
			{
				Log.v(coronaPluginLogTag, "  Interstitial App Id is null so using Application App Id : " + applicationId);
				this.appId = applicationId;
			}
			
			this.keywords = keywords;
			this.additionalParams = additionalParams;
			this.disableHardwareAcceleration = disableHardwareAcceleration;
			Log.v(coronaPluginLogTag, "keywords : " + this.keywords
					+ "additionalParams : " + this.additionalParams
					+ "disableHardwareAcceleration : " + this.disableHardwareAcceleration);
			
		}
		
		public void load() {
            // iMInterstitial is only assigned when run() executes on the UI thread. The load is
            // queued there after run(), so a load() that arrives before then still loads.
            Log.v(coronaPluginLogTag,"  Trying to Load Inmobi Interstitial Ad....");
            loadInterstitialOnUIThread();
        }

        public void show() {
            // In READY the ad is shown at once. In LOADING the request is remembered and
            // onInterstitialLoaded shows it. In any other state, or before run() has built the
            // interstitial, the call is dropped.
            if (iMInterstitial == null) {
            	return;
            }
            if (iMInterstitial.getState() == IMInterstitial.State.READY) {
            	 Log.v(coronaPluginLogTag, " Inmobi Interstitial Ad is read to Show ....");
            	showInterstitialOnUIThread();
            // Still loading: remember the request and show once loaded
            } else if (iMInterstitial.getState() == IMInterstitial.State.LOADING) {
            	Log.v(coronaPluginLogTag, "Inmobi Interstitial Ad is still Loading....");
                showMethodCalled = true;
            }
        }
        
        /**
         * The null check runs on the UI thread, after any earlier queued run(), so a load
         * requested right after creation still finds the interstitial.
         */
        private void loadInterstitialOnUIThread() {
        	applicationCoronaActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			if (iMInterstitial != null) {
        				Log.v(coronaPluginLogTag, " Loading Inmobi Interstitial Ad  ....");
        				iMInterstitial.loadInterstitial();
        			}
        		}
        	});
        }

        /**
         * Posted to the UI thread because show() and onInterstitialLoaded can be called from other
         * threads.
         */
        private void showInterstitialOnUIThread() {
        	applicationCoronaActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			if (iMInterstitial != null) {
        				Log.v(coronaPluginLogTag, " Showing Inmobi Interstitial Ad  ....");
        				iMInterstitial.show();
        			}
        		}
        	});
        }
		
		//Interstitial Callback Methods
		@Override
		public void onDismissInterstitialScreen(IMInterstitial ad) {
			Log.v(coronaPluginLogTag,"Inmobi Interstitial Ad was Dismissed  ...  ");
			//raise an event
			raiseAdRequestEvent(interstitialEventName, "onDismissScreen", null);
		}

		@Override
		public void onInterstitialFailed(IMInterstitial ad, IMErrorCode error) {
			Log.v(coronaPluginLogTag,"Failed to recieve Inmobi Interstitial Ad ... ");
			if(error != null)
			{
				Log.v(coronaPluginLogTag," And Cause of Failure is " + error);
			}
			// Clears a pending show so that a later successful load does not display the ad on its
			// own.
			showMethodCalled = false;
			raiseAdRequestEvent(interstitialEventName, "onAdRequestFailed", null);
		}

		@Override
		public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params) {
			Log.v(coronaPluginLogTag,"User Interacting with Interstitial Ad ...");
			//raise an event
			raiseAdRequestEvent(interstitialEventName, "onClick", null);
		}

		@Override
		public void onInterstitialLoaded(IMInterstitial ad) {
			Log.v(coronaPluginLogTag,"Request to Inmobi Interstitial Ad Succeeded ... ");
			//raise an event
			raiseAdRequestEvent(interstitialEventName, "onAdRequestCompleted", null);
			// The event is queued before the show is posted, so the Lua listener receives
			// onAdRequestCompleted before onPresentScreen.
			if (showMethodCalled) {
				showMethodCalled = false;
				showInterstitialOnUIThread();
			}
		}

		@Override
		public void onLeaveApplication(IMInterstitial interstitial) {
			Log.v(coronaPluginLogTag,"User Leaving Application from Interstitial Ad...  ");
			//raise an event
			raiseAdRequestEvent(interstitialEventName, "onLeaveApplication", null);
		}

		@Override
		public void onShowInterstitialScreen(IMInterstitial ad) {
			Log.v(coronaPluginLogTag,"Showing full screen Interstitial Ad...  ");
			//raise an event
			raiseAdRequestEvent(interstitialEventName, "onPresentScreen", null);
		}

		/**
		 * Runs once on the UI thread and assigns iMInterstitial. show() and load() need it in
		 * place, and until then they do nothing or wait behind it.
		 */
		@Override
		public void run() {
			// create and configure the interstitial
			iMInterstitial = new IMInterstitial(applicationCoronaActivity, appId);
			iMInterstitial.setKeywords(keywords);
			// Writes into the map built by createInterstitialAd. These entries overwrite any "tp"
			// or "tp-ver" keys passed from Lua.
			additionalParams.put("tp", "p_ansca");
			additionalParams.put("tp-ver", buildVersionString);
			
			iMInterstitial.setRequestParams(additionalParams);
			
			if(disableHardwareAcceleration){
				iMInterstitial.disableHardwareAcceleration();
			}
			// The listener is set last, so callbacks are wired only after the interstitial is
			// configured.
			iMInterstitial.setIMInterstitialListener(this);

		}
	}

	/**
	 * Exposes initWithParams to Lua under that name and forwards its arguments unchanged.
	 */
	private class InitWrapper implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "initWithParams";
		}

		@Override
		public int invoke(LuaState L)
		{
			return initWithParams(L);
		}
	}
	

}
