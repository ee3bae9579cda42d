/*
 * Serializes an array into sibling elements that all reuse this writer's element name and
 * attributes, collecting them in the inherited buffer. A null array yields an empty tag through
 * isNullValue, and an empty array yields one empty tag. Otherwise each element is written by kind.
 * Nulls and simple values become single elements. Collections are wrapped in an open and close
 * pair around a CollectionWriter. Any other object is written as a bean through writeNamedObject.
 */
package com.bravator.sdk.xml2;

import com.bravator.sdk.xml.XmlContext;
import com.bravator.sdk.xml.util.ReflectionUtils;
import com.bravator.sdk.xml.util.StringUtils;

import java.lang.reflect.Array;

final class ArrayWriter extends XmlNodeWriter {

    public ArrayWriter(String elementName, String attributes, int depth, XmlContext mapper) {
        super(elementName, attributes, depth, mapper);
    }

    // writeArray
    public final String writeArray(Object value) {

        String temp
            , str = null;

        // check if null
        if( isNullValue(value, getElementName()) ) {
            // the empty tag is already in the buffer
            str = getBufferedText();
        } else {
            // The length is read reflectively, so any array type works, including primitive
            // arrays.
            int size = ReflectionUtils.getArrayLength(value);
            if( size == 0) {
                // An empty array gives a single empty tag; the result is returned directly, not
                // appended to the buffer.
                str = emptyTag(getElementName(), getAttributes());
            }
            else {
                // This tests the array's own class, not each element, so when it holds every
                // non-null element takes the text path.
                boolean simpleArray = ReflectionUtils.isSimpleType(value.getClass());
                // for each
                for (int i = 0; i < size; i++) {
                    boolean handled = false;
                    Object obj = Array.get(value, i);
                    boolean simpleValue = ReflectionUtils.isSimpleValue(obj);
                    boolean collection = ReflectionUtils.isCollection(obj);
                    if (obj == null) {
                        if(!simpleArray && !simpleValue )  {
                            append(emptyTag(getElementName(), getAttributes()));
                        } else {
                            append(emptyTag(getElementName(), getAttributes()));
                        }
                        handled = true;
                    }
                    if (!handled) {
                        if (simpleArray || simpleValue) {
                            // convert the value into text
                            temp = StringUtils.toText(obj, isEscapeValues());
                            // With element name "item" and values 1 and 2, this appends one "item"
                            // element per value, wrapping the text from toText; an empty text
                            // gives a bare empty tag without attributes.
                            temp = buildElement(getElementName(), getAttributes(), temp);
                            append(temp);
                        }
                        else if (collection)  {
                            append(openTag(getElementName(), getAttributes()));
                            // Depth is raised only around writeValue, whose CollectionWriter takes
                            // the current depth, so the nested items sit one level deeper.
                            increaseDepth();
                            writeValue(obj);
                            decreaseDepth();
                            append(closeTag(getElementName()));
                        } else { // bean element
                            // Bean elements get their own BeanWriter named after this array's
                            // element name.
                            writeNamedObject(obj, getElementName());
                        }
                    }
                }
                // Everything appended above, one element per array entry, is returned as one
                // string.
                str = getBufferedText();
            }
        }
        return str;
    }

}
