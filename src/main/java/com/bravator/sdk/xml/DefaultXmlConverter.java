/*
 * Converts between objects and XML by handing one XmlContext of registered aliases to a new
 * XmlReader or XmlWriter on each call. Because both reader and writer look aliases up in that
 * shared context, an alias registered between calls takes effect from the next conversion. Any
 * exception raised during a conversion is logged through ErrorLogger, and the method returns null
 * instead of throwing.
 */
package com.bravator.sdk.xml;

import com.bravator.sdk.core.log.ErrorLogger;
import com.bravator.sdk.xml.io.XmlReader;
import com.bravator.sdk.xml.io.XmlWriter;

final class DefaultXmlConverter implements XmlConverter {
	private String encoding;
	
	private XmlContext context;
	private boolean indent;

	public DefaultXmlConverter() {
		this.context = new XmlContext();
	}
	
	public final Object fromXml(String xml, Class type) {
		Object result = null;
		try {
			XmlReader reader = new XmlReader(type);
			result = reader.read(xml, context);
		} catch (final Exception e) {
			ErrorLogger.log(e);
		}
		return result;
	}

	public final String toXml(Object object) {
		String writeResult = null;

		try {
			// A null object is rejected by throwing inside the try block, so the exception is
			// caught below, logged, and toXml returns null.
			if (object == null)
				throw new XmlException("null value can not convert as Xml");

			final XmlWriter writer = new XmlWriter(
					context);

			writer.setEncoding(this.encoding);
			writer.setIndent(this.indent);
			
			writeResult = writer.write(object);
			
		} catch (final Exception e) {
			ErrorLogger.log(e);
		}
		return writeResult;
	}

	public final void registerAlias(String alias, Class type) {
		if (type == null)
			throw new XmlException("Provide Class type for the field alias");

		context.putType(alias, type);
	}
	
	public final void registerTypeAlias(Class type, String alias) {
		if (type == null)
			throw new XmlException("Provide Class type for the field alias");

		// This alias goes into the field alias map, keyed by the fully qualified class name alone,
		// without the dot and field suffix that registerFieldAlias adds.
		context.putField(type.getName(), alias);
	}

	public final void registerFieldAlias(Class cls, String field, String alias) {
		if (cls == null)
			throw new XmlException("Provide Class type for the field alias");

		context.putField(cls.getName() + "." + field, alias);
	}
	
	public final void setIndent(boolean indent) {
		this.indent = indent;
	}

}
