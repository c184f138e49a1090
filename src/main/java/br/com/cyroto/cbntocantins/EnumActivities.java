/*
 * An enum with nine constants, whose ordinals follow the listed order.
 */
package br.com.cyroto.cbntocantins;

public enum EnumActivities {

	FB, TWT, SITE, ABOUT, SHARE, INFO, SMS, RADIO, DUMMY
}
