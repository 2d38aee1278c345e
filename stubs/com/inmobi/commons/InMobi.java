/*
 * Stand-in for the InMobi SDK (an ad service, not rebuilt here): initialization and user
 * targeting. Each call logs its name and arguments under the tag InMobi.
 */
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class InMobi {
	public enum LOG_LEVEL {
		NONE, DEBUG, VERBOSE
	}

	private InMobi() {
	}

	private static void log(String call, Object... args) {
		StringBuilder line = new StringBuilder(call);
		for (int i = 0; i < args.length; i++) {
			line.append(i == 0 ? " " : ", ").append(args[i]);
		}
		Log.i("InMobi", line.toString());
	}

	/**
	 * This stub only logs the app id, unlike the InMobi SDK, whose initialize sets the SDK up for
	 * that app.
	 */
	public static void initialize(Activity activity, String appId) {
		log("initialize", appId);
	}

	public static void setLogLevel(LOG_LEVEL logLevel) {
		log("setLogLevel", logLevel);
	}

	public static void setGender(GenderType gender) {
		log("setGender", gender);
	}

	public static void setEducation(EducationType education) {
		log("setEducation", education);
	}

	public static void setEthnicity(EthnicityType ethnicity) {
		log("setEthnicity", ethnicity);
	}

	public static void setDateOfBirth(Calendar dateOfBirth) {
		log("setDateOfBirth", dateOfBirth == null ? null
				: new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateOfBirth.getTime()));
	}

	public static void setIncome(int income) {
		log("setIncome", income);
	}

	public static void setAge(int age) {
		log("setAge", age);
	}

	public static void setMaritalStatus(MaritalStatus maritalStatus) {
		log("setMaritalStatus", maritalStatus);
	}

	public static void setHasChildren(HasChildren hasChildren) {
		log("setHasChildren", hasChildren);
	}

	public static void setSexualOrientation(SexualOrientation sexualOrientation) {
		log("setSexualOrientation", sexualOrientation);
	}

	public static void setLanguage(String language) {
		log("setLanguage", language);
	}

	public static void setInterests(String interests) {
		log("setInterests", interests);
	}

	public static void setPostalCode(String postalCode) {
		log("setPostalCode", postalCode);
	}

	public static void setAreaCode(String areaCode) {
		log("setAreaCode", areaCode);
	}

	public static void setDeviceIDMask(int deviceIdMask) {
		log("setDeviceIDMask", deviceIdMask);
	}

	public static void setLocationWithCityStateCountry(String city, String state, String country) {
		log("setLocationWithCityStateCountry", city, state, country);
	}

	public static void setLocationInquiryAllowed(boolean allowed) {
		log("setLocationInquiryAllowed", allowed);
	}
}
