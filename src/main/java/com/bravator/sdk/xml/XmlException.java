/*
 * Unchecked exception for XML conversion failures, so callers need no throws clause.
 */
package com.bravator.sdk.xml;

public class XmlException extends RuntimeException {
	public XmlException() {
		super();
	}

	public XmlException(String s) {
		super(s);
	}

	public XmlException(Throwable throwable) {
		super(throwable);
	}

}
