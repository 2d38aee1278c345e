/*
 * Stand-in for the InMobi SDK (an ad service, not rebuilt here): a targeting value.
 */
package com.inmobi.commons;

public enum HasChildren {
	TRUE, FALSE, UNKNOWN
}
