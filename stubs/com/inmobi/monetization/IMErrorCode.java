/*
 * Stand-in for the InMobi SDK (an ad service, not rebuilt here): why an ad request failed.
 */
package com.inmobi.monetization;

public enum IMErrorCode {
	/**
	 * This stub has only this code; InMobi's enum has more, such as NO_FILL.
	 */
	INVALID_REQUEST
}
