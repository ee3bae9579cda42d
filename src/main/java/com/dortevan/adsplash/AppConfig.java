/*
 * Final class that declares no fields, methods or constructors of its own.
 */
package com.dortevan.adsplash;

final public class AppConfig {
}
