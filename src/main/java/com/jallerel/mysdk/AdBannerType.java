/*
 * Six screen places, by corner or edge middle, for the ad banner.
 */
package com.jallerel.mysdk;

public enum AdBannerType {
	LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, CENTER_TOP, CENTER_BOTTOM
}
