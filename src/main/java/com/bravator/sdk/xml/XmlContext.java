/*
 * Holds the alias tables that a converter shares with the readers and writers it creates:
 * name-to-class type aliases and string-keyed field aliases, both wrapped as synchronized maps. It
 * also holds the DOM root node, which XmlReader stores here before unmarshalling. The getters
 * return the live maps, so changes made through them affect later conversions.
 */
package com.bravator.sdk.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public final class XmlContext {
	private Map aliasTypes;
	private Map aliasFields;
	private Node rootNode;
	
	public XmlContext() {
		aliasTypes = Collections.synchronizedMap(new HashMap());
		aliasFields = Collections.synchronizedMap(new HashMap());
	}
	
	
	public Class getType(String name) {
		return (Class) aliasTypes.get(name);
	}

	public Map getTypes() {
		return aliasTypes;
	}

	public void putType(String name, Class clazz) {
		aliasTypes.put(name, clazz);
	}
	
	public void putField(String name, String alias) {
		aliasFields.put(name, alias);
	}
	
	public void setTypes(Map aliasTypes) {
		this.aliasTypes = aliasTypes;
	}


	public void setRootNode(Node n) {
		this.rootNode = n;

	}

	public Object getField(String name) {
		if(aliasFields == null)
			return null;
		else
			return aliasFields.get(name);
	}
	
	public Node getRootNode() {
		return rootNode;
	}
	
	public Map getFields() {
		return aliasFields;
	}
}
