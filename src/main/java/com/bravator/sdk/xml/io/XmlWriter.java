/*
 * Serializes an object through BeanWriter with value escaping turned on, using the alias context
 * it is given. It prefixes the output with an XML declaration that names the configured encoding,
 * or UTF-8 when none is set.
 */
package com.bravator.sdk.xml.io;

import com.bravator.sdk.core.log.LogSink;
import com.bravator.sdk.xml.XmlContext;
import com.bravator.sdk.xml2.BeanWriter;

public final class XmlWriter {
	
	private StringBuffer buffer;
	private String encoding;
	private boolean indent;
	private boolean logging;
	private LogSink logSink;
	private XmlContext context;

	public XmlWriter(XmlContext context) {
		this.logging = false;
		this.context = context;
	}

	public final String write(Object object) {
		BeanWriter beanWriter = new BeanWriter(0, context);
		beanWriter.setEscapeValues(true);

		String objXml = beanWriter.writeBean(object);

		// Each write starts a new document.
		buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"");
		// The encoding is only written into the declaration; the returned String is not itself
		// encoded with it.
		buffer.append(encoding != null ? encoding : "UTF-8");
		buffer.append("\"?>");

		this.buffer.append(objXml);

		if (logging)
			logSink.write(buffer.toString());

		return buffer.toString();
	}

	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public final void setIndent(boolean indent) {
		this.indent = indent;
	}
}
