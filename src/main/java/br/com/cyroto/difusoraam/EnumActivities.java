/*
 * Declares nine plain constants with no fields or methods of their own.
 */
package br.com.cyroto.difusoraam;

public enum EnumActivities {
	FB, TWT, SITE, ABOUT, SHARE, INFO, SMS, RADIO, DUMMY;
}
