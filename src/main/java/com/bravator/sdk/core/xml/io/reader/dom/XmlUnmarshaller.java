/*
 * Maps a DOM tree onto Java objects by reflection, recursing from readBean through readField to
 * readValue for nested beans. Collection and array fields grow across repeated sibling elements,
 * because readField appends to whatever the field already holds. Scalars are parsed from the
 * element text. Any exception, at any depth, is wrapped once in an XmlException by unmarshal.
 */
package com.bravator.sdk.core.xml.io.reader.dom;

import com.bravator.sdk.xml.XmlContext;
import com.bravator.sdk.xml.XmlException;
import com.bravator.sdk.xml.util.ReflectionUtils;
import com.bravator.sdk.xml.util.StringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Reads the context's root node into a new instance of the class: each child element names a
 * field (decapitalized), as the xml2 writers write them.
 */
public final class XmlUnmarshaller {
	private Class type;
	private XmlContext context;

	public XmlUnmarshaller(Class type, XmlContext context) {
		this.type = type;
		this.context = context;
	}

	public final Object unmarshal() {
		try {
			return readBean(type, context.getRootNode());
		} catch (Exception e) {
			throw new XmlException(e);
		}
	}

	private Object readBean(Class beanClass, Node node) throws Exception {
		// The class needs a no-argument constructor that newInstance can call; otherwise the
		// exception ends the whole unmarshal.
		Object bean = beanClass.getDeclaredConstructor().newInstance();
		Field[] fields = ReflectionUtils.getFields(beanClass);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// An element named Files is matched to the field files; an element whose name matches
			// no field is silently ignored, and text children were already skipped above.
			String name = StringUtils.decapitalize(child.getNodeName());
			for (int i = 0; i < fields.length; i++)
				if (fields[i].getName().equals(name))
					readField(bean, fields[i], child);
		}
		return bean;
	}

	private void readField(Object bean, Field field, Node node) throws Exception {
		Class fieldType = field.getType();
		if (Collection.class.isAssignableFrom(fieldType)) {
			// A null collection field is given a new ArrayList, which the field accepts only when
			// its declared type is List, Collection or another supertype of ArrayList.
			Collection values = (Collection) field.get(bean);
			if (values == null) {
				values = new ArrayList();
				field.set(bean, values);
			}
			// An element without element children adds its text as a String, so two sibling Tags
			// elements holding a and b give the list [a, b].
			if (!hasElements(node)) {
				values.add(node.getTextContent());
				return;
			}
			// a wrapper whose children are beans of the aliased types
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Children are matched by node name to the types registered in the context;
				// children with no registered type, and non-elements, are skipped.
				Class childType = context.getType(child.getNodeName());
				if (child.getNodeType() == Node.ELEMENT_NODE && childType != null)
					values.add(readBean(childType, child));
			}
		} else if (fieldType.isArray()) {
			// each element of an array repeats the field's element; an empty array is one empty tag
			Object old = field.get(bean);
			int length = old == null ? 0 : Array.getLength(old);
			// An empty tag sets an empty array only when nothing came before it, so a later empty
			// tag does not wipe earlier items.
			if (!node.hasChildNodes()) {
				if (old == null)
					field.set(bean, Array.newInstance(fieldType.getComponentType(), 0));
				return;
			}
			// The array grows by one per element and the old items are copied each time: two Files
			// elements take the length from 0 to 1 to 2.
			Object values = Array.newInstance(fieldType.getComponentType(), length + 1);
			if (old != null)
				System.arraycopy(old, 0, values, 0, length);
			Array.set(values, length, readValue(fieldType.getComponentType(), node));
			field.set(bean, values);
		} else {
			field.set(bean, readValue(fieldType, node));
		}
	}

	/**
	 * Types that isSimpleType rejects are read as nested beans; the rest are parsed with the
	 * wrapper's valueOf, so a bad number throws NumberFormatException.
	 */
	private Object readValue(Class valueType, Node node) throws Exception {
		if (!ReflectionUtils.isSimpleType(valueType))
			return readBean(valueType, node);
		String s = node.getTextContent();
		if (valueType == String.class)
			return s;
		// The text is not trimmed, so surrounding whitespace makes a number fail to parse.
		if (valueType == int.class || valueType == Integer.class)
			return Integer.valueOf(s);
		if (valueType == long.class || valueType == Long.class)
			return Long.valueOf(s);
		// Boolean.valueOf gives false for any text other than true, ignoring case.
		if (valueType == boolean.class || valueType == Boolean.class)
			return Boolean.valueOf(s);
		if (valueType == double.class || valueType == Double.class)
			return Double.valueOf(s);
		if (valueType == float.class || valueType == Float.class)
			return Float.valueOf(s);
		if (valueType == short.class || valueType == Short.class)
			return Short.valueOf(s);
		if (valueType == byte.class || valueType == Byte.class)
			return Byte.valueOf(s);
		// Among field types, only char and Character get here; the first character is taken, and
		// empty text throws StringIndexOutOfBoundsException.
		return Character.valueOf(s.charAt(0));
	}

	private static boolean hasElements(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return true;
		return false;
	}
}
