/*
 * Parses XML text into a DOM tree using a non-validating, namespace-aware builder that drops
 * comments. It stores the document element in the shared XmlContext, then passes the target class
 * and that context to XmlUnmarshaller to build the result object. Configuration, parse and I/O
 * failures are rethrown as XmlException.
 */
package com.bravator.sdk.xml.io;

import com.bravator.sdk.core.xml.io.reader.dom.XmlUnmarshaller;
import com.bravator.sdk.xml.XmlContext;
import com.bravator.sdk.xml.XmlException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlReader {

	private Class type;

	public XmlReader(Class type) {
		this.type = type;
	}


	public final Object read(String xml, XmlContext context) {
		final DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// With coalescing off, CDATA sections stay as their own nodes beside adjacent text when
		// the unmarshaller walks the tree.
		factory.setCoalescing(false);
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		// Keep external entities out of parsed documents
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final ParserConfigurationException e) {
			// the parser does not support these features
		}

		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			throw new XmlException("Configuration issue : " + e);
		}

		Document doc = null;
		try {
			// The text is parsed as characters, so no charset can garble it.
			doc = builder.parse(new InputSource(new StringReader(xml)));
		} catch (final SAXException e) {
			throw new XmlException("Parser Initialization issue : " + e);
		} catch (final IOException e) {
			throw new XmlException("Parser Initialization issue : " + e);
		}

		
		Node docNode = doc.getDocumentElement();
		// The root must be stored before the unmarshaller is built, because it is given only the
		// class and the context, not the document. A later read on the same context overwrites
		// this root.
		context.setRootNode(docNode);
		
		XmlUnmarshaller unmarshaller = new XmlUnmarshaller(type, context);
		return unmarshaller.unmarshal();
	}

}
