/*
 * The states a Resource can be given through setState.
 */
package com.bravator.sdk.c.a;

public enum ResourceState {
	enum_AD_RESOURCE, enum_AD_ALL_COMPLETE
}
