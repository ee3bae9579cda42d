package com.dortevan.adweb;

public final class AdResIds {
	public final static int adLayoutRes;
	
	static {
		adLayoutRes = 2130968581;
	}
}
