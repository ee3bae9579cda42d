/*
 * Serializes a collection. A null collection is returned as an empty tag. Otherwise a first pass
 * rejects nested containers with XmlException and records the class of the last non-simple
 * element. A second pass writes each item: simple values as repeated elements named after this
 * writer's element name, beans through writeObject inside one wrapper element opened at the first
 * bean, and nulls as empty tags. The wrapper closes after the item whose index is size minus one;
 * elementType, hasBeanElements and wrapperOpen are held on the instance.
 */
package com.bravator.sdk.xml2;

import com.bravator.sdk.xml.XmlContext;
import com.bravator.sdk.xml.XmlException;
import com.bravator.sdk.xml.util.ReflectionUtils;
import com.bravator.sdk.xml.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;

final class CollectionWriter extends XmlNodeWriter {

    // class of the bean elements
    private Class elementType;

    private boolean hasBeanElements = false;

    // the wrapper of the bean elements is open
    private boolean wrapperOpen = false;

    /**
     * Only depth is set here; element name, mapper and attributes keep their defaults.
     */
    public CollectionWriter(int depth) {
        super();
        setDepth(depth);
    }

    public CollectionWriter(String elementName, int depth, XmlContext mapper) {
        super(elementName, depth, mapper);
    }

    // writeCollection
    public final String writeCollection(Object object) {
        String text = null;
        if (!isNullValue(object, getElementName())) {
            // find the class of the bean elements, rejecting nested collections
            for (
                final Iterator i = ReflectionUtils.iterator(object);
                i.hasNext();
            ) {
                final Object obj = i.next();
                if (obj != null) {
                    if (!ReflectionUtils.isSimpleType(obj.getClass())) {
                        if (ReflectionUtils.isContainer(obj)) throw new XmlException(
                                "Inner Collection object is not supported.");
                        // elementType is overwritten for each bean, so it ends as the class of the
                        // last non-simple element.
                        elementType = obj.getClass();
                        hasBeanElements = true;
                    }
                }
            }
            final Iterator i = ReflectionUtils.iterator(object);
            // The size is taken from the collection to spot the last item when closing the
            // wrapper.
            final int size = ((Collection) object).size();
            for (
                 int index = 0;
                 i.hasNext();
                 index++
             ) {
                // the element may be a simple value or a bean instance
                final Object obj = i.next();
                if (obj == null) {
                    final String elementName = getElementName();
                    final String attributes = getAttributes();
                    if (obj == null) {
                        // In a collection that holds beans, a null becomes an empty tag named
                        // after elementType inside the wrapper, which it opens when it comes
                        // before the first bean.
                        if (hasBeanElements) {
                            if (!wrapperOpen) {
                                append(openResolvedTag(getElementName(), attributes));
                                increaseDepth();
                                wrapperOpen = true;
                            }
                            // A null among beans is named after elementType, not after this
                            // writer's element name.
                            append(emptyTag(ReflectionUtils.toElementName(elementType), attributes));
                        } else {
                            append(emptyTag(elementName, attributes));
                        }
                    }
                } else if (ReflectionUtils.isSimpleType(obj.getClass())) {
                    // Each simple value gets its own element. For element name "tag" and items "a"
                    // and "b", this gives one "tag" element around each value.
                    append(openResolvedTag(getElementName(), getAttributes()));
                    final String str = StringUtils.toText(obj, isEscapeValues());
                    append(str);
                    append(closeTag(getElementName()));
                } else {
                    if (ReflectionUtils.isContainer(obj)) throw new XmlException(
                            "Inner Collection object is not supported.");
                    if (!wrapperOpen) {
                        append(openResolvedTag(getElementName(), getAttributes()));
                        increaseDepth();
                        wrapperOpen = true;
                    }
                    // writeObject passes no element name, so each bean's tag comes from the mapper
                    // or its class; a newline follows each bean.
                    writeObject(obj);
                    append("\n");
                }
                // For items [bean, "x"] with size 2, index 0 opens the wrapper and writes the
                // bean. Index 1 writes the "x" element inside the wrapper, then closes it since
                // the index equals 1.
                if (wrapperOpen && index == size - 1) {
                    decreaseDepth();
                    append(closeTag(getElementName()));
                }
            }
            text = getBufferedText();
        } else {
            // For a null collection, a freshly built empty tag is returned rather than the buffer
            // text.
            text = emptyTag(getElementName(), getAttributes());
        }
        return text;
    }
}
