package br.com.cyroto.rcappmundo.alvorada;

public enum EnumActivities {
	/**
	 * facebook
	 */
	FB, 
	/**
	 * twitter
	 */
	TWT, 
	/**
	 * site
	 */
	SITE, 
	/**
	 * creditos
	 */
	ABOUT, 
	/**
	 * compartilhar
	 */
	SHARE, 
	/**
	 * Informações
	 */
	INFO, 
	/**
	 * sms
	 */
	SMS, 
	/**
	 * radio
	 */
	RADIO, 
	
	DUMMY;
}
