/*
 * Declares nine constants, FB through DUMMY, whose ordinals follow this declaration order.
 */
package br.com.cyroto.radioclube;

public enum EnumActivities {
	FB,
	TWT,
	SITE,
	ABOUT,
	SHARE,
	INFO,
	SMS,
	RADIO,
	DUMMY
}
