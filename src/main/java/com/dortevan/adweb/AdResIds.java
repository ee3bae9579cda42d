/*
 * Holds the int raw resource from which AdWebController loads the ADView properties.
 */
package com.dortevan.adweb;

public final class AdResIds {
	public final static int adPropertiesRes;
	
	static {
		adPropertiesRes = 2130968581;
	}
}
