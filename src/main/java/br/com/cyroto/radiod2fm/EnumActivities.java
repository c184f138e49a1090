/*
 * Nine constants in a fixed order; ordinal() follows that order.
 */
package br.com.cyroto.radiod2fm;

public enum EnumActivities {
	FB, TWT, SITE, ABOUT, SHARE, INFO, SMS, RADIO, DUMMY
}
