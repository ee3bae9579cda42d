/*
 * Reflection helpers for the XML mapping: listing fields, reading their values, and telling
 * simple, array and collection values apart. Most lookups go through getFields, which walks the
 * class chain on every call and makes each returned field accessible.
 */
package com.bravator.sdk.xml.util;

import com.bravator.sdk.xml.XmlException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ReflectionUtils {

	// instance fields of the class and its superclasses, static and transient ones left out
	public static final Field[] getFields(Class type) {
		List fields = new ArrayList();
		// Stops at Object; subclass fields come first, so a name repeated in a superclass resolves
		// to the subclass field.
		for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			for (int i = 0; i < declared.length; i++) {
				int mod = declared[i].getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod))
					continue;
				declared[i].setAccessible(true);
				fields.add(declared[i]);
			}
		}
		return (Field[]) fields.toArray(new Field[fields.size()]);
	}

	public static final Object getFieldValue(String name, Class type, Object bean) {
		try {
			// For an unknown name, field returns null and get throws NullPointerException; only
			// IllegalAccessException is turned into XmlException.
			return field(type, name).get(bean);
		} catch (IllegalAccessException e) {
			throw new XmlException(e);
		}
	}

	public static final boolean isSimpleType(Class type) {
		// Primitives, their wrappers and String; readValue reads anything else as a nested bean.
		return type.isPrimitive() || type == String.class || type == Integer.class
				|| type == Long.class || type == Boolean.class || type == Double.class
				|| type == Float.class || type == Short.class || type == Byte.class
				|| type == Character.class;
	}

	public static final boolean isSimpleValue(Object value) {
		return value != null && isSimpleType(value.getClass());
	}

	public static final boolean isSimpleField(Class type, String name) {
		return isSimpleType(field(type, name).getType());
	}

	public static final boolean isArrayField(Class type, String name) {
		return field(type, name).getType().isArray();
	}

	public static final boolean isCollectionField(Class type, Object bean, String name) {
		// Decides by the current value, not the declared type, so a collection field that is still
		// null gives false.
		return isCollection(getFieldValue(name, type, bean));
	}

	public static final boolean isCollection(Object value) {
		return value instanceof Collection;
	}

	public static final boolean isContainer(Object value) {
		// Maps and arrays also count; null does not.
		return value instanceof Collection || value instanceof Map
				|| (value != null && value.getClass().isArray());
	}

	public static final Iterator iterator(Object collection) {
		return ((Collection) collection).iterator();
	}

	public static final int getArrayLength(Object array) {
		return Array.getLength(array);
	}

	public static final String toElementName(Class type) {
		// Simple name only: com.bravator.sdk.model.AdInfo gives AdInfo, and a nested class loses
		// its outer name.
		return type.getSimpleName();
	}

	/**
	 * Linear search over getFields, which is rebuilt on each call; returns null when no field has
	 * the name.
	 */
	private static Field field(Class type, String name) {
		Field[] fields = getFields(type);
		for (int i = 0; i < fields.length; i++)
			if (fields[i].getName().equals(name))
				return fields[i];
		return null;
	}
}
