// Stand-in for the host platform: access-control constants.
package com.zk.acc.util;

public class AccConstUtil {
	/** Person ids to leave out when there are none: an id no person has. */
	public static final String FILTER_PERSON_IDS = "-1";
}
