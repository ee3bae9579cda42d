/*
 * Contract for turning objects into XML text and back, with class aliases registered by name.
 */
package com.bravator.sdk.xml;

public interface XmlConverter {

	  public String toXml(Object object);

	  public Object fromXml(String xml, Class type);

	  public void registerAlias(String alias, Class type);

}
