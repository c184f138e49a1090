/*
 * Declares nine constants, FB through DUMMY, with no fields or methods.
 */
package br.com.cyroto.tradicao;

public enum EnumActivities
{
	FB, TWT, SITE, ABOUT, SHARE, INFO, SMS, RADIO, DUMMY
}
