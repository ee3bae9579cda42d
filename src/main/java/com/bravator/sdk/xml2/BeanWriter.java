/*
 * Serializes a bean by reflection. writeBean scans the class fields and treats each one whose name
 * begins with "attribute" as an attribute of every field its remainder starts with. It chooses the
 * tag name, opens the tag, raises depth and calls writeFields, which writes the remaining fields
 * and closes the tag. Simple fields become text elements, while arrays and collections are
 * delegated to ArrayWriter and CollectionWriter. Other objects recurse into a nested BeanWriter
 * through writeElement. The prefix is set to the bean's class name, so field element names are
 * looked up in the mapper as "ClassName.field".
 */
package com.bravator.sdk.xml2;

import com.bravator.sdk.xml.XmlContext;
import com.bravator.sdk.xml.util.ReflectionUtils;
import com.bravator.sdk.xml.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BeanWriter extends XmlNodeWriter {

    // bean
    private Object bean;

    // beanClass
    private Class beanClass;

    // attributeMap
    private Map attributeMap;

    /**
     * Set by writeBean and read again by writeFields for the closing tag, so writeFields must only
     * run after writeBean has chosen it.
     */
    private String tagName;

    // names of the fields written as elements
    private String[] fieldNames;

    /** construct(depth) */
    public BeanWriter(int depth, XmlContext mapper) {
        // A null element name makes writeBean take the tag name from the mapper or from the class.
        this(null, "", depth, mapper);
    }

    /** construct(depth, elementName) */
    public BeanWriter(int depth, String elementName, XmlContext mapper) {
        this(elementName, "", depth, mapper);
    }

    /**
     * tagName here is stored as the element name; writeBean copies it into the tagName field when
     * it is not null.
     */
    public BeanWriter(String tagName, String attributes, int depth, XmlContext mapper) {
        super(tagName, attributes, depth, mapper);
    }

    // buildAttributes
    private String buildAttributes(String field) {
        // An empty string lets callers concatenate the result straight into a tag when the field
        // has no attributes.
        String attr = "";
        // This flag is turned on in writeBean only when at least one attribute field matched
        // another field.
        if (super.getUseAttributeMap()) {
            if ((attributeMap != null) && attributeMap.containsKey(field)) {
                for (
                    final Iterator i = ((List) attributeMap.get(field)).iterator();
                    i.hasNext();
                )
                {
                    // Each entry is a full field name. For field "size" and entry
                    // "attributeSizeUnit", substring(9) drops "attribute" to leave "SizeUnit", and
                    // dropping the field's length leaves "Unit". That is decapitalized and used as
                    // the attribute name, with the attribute field's value quoted after it.
                    final String current = i.next().toString();
                    // get value
                    final Object value = ReflectionUtils.getFieldValue(current, beanClass, bean);
                    // serialize obj into text
                    final String str = StringUtils.toText(value, super.isEscapeValues());
                    // attribute name follows "attribute" and the field name
                    attr += " " + StringUtils.decapitalize(current.substring(9).substring(field.length()));
                    attr += "=" + "\"" + str + "\"";
                }
            }
        }

        return attr;
    }

    // writeFields
    private void writeFields() {
        String name, str;
        Object obj;
        for (
             int  i = 0, length = fieldNames.length;
             i < length;
             i++)
        {
            name = fieldNames[i];
            // simple field
            if (ReflectionUtils.isSimpleField(beanClass, name))
            {
                // getValue
                obj = ReflectionUtils.getFieldValue(name, beanClass, bean);
                // get valueText
                str = StringUtils.toText(obj, super.isEscapeValues());
                // Simple fields whose text is null or empty produce no element at all.
                if ((str == null) || (str.length() <= 0)) continue;
                // set newName
                String newName = name.substring(0, 1).toUpperCase()
                    + name.substring(1);
                // build the element and append it to the buffer
                super.append(buildElement(newName, buildAttributes(name), str));
            } else if (ReflectionUtils.isArrayField(beanClass, name))
            {
                // The field name is the array's element name, so every item repeats it, and the
                // built attributes go on every item tag.
                ArrayWriter aw = new ArrayWriter(
                    name, buildAttributes(name), super.getDepth(), super.getMapper());
                aw.setEscapeValues(super.isEscapeValues());
                // The prefix is passed on so names inside the array resolve against this bean's
                // class.
                aw.setPrefix(super.getPrefix());
                obj = ReflectionUtils.getFieldValue(name, beanClass, bean);
                // A null array or collection field is skipped, with no empty tag written for it.
                if (obj == null) continue;
                super.append(aw.writeArray(obj));
            } else if (ReflectionUtils.isCollectionField(beanClass, bean, name))
            {
                CollectionWriter cw = new CollectionWriter(
                    name, super.getDepth(), super.getMapper());
                cw.setEscapeValues(super.isEscapeValues());
                cw.setPrefix(super.getPrefix());
                // Collection attributes are only set when this bean has attribute fields;
                // otherwise the writer keeps its empty default.
                if (super.getUseAttributeMap())
                    cw.setAttributes(buildAttributes(name));
                obj = ReflectionUtils.getFieldValue(name, beanClass, bean);
                if (obj == null) continue;
                super.append(cw.writeCollection(obj));
            } else {
                // Any other field is written as a nested bean element named after the field; a
                // null value writes nothing.
                obj = ReflectionUtils.getFieldValue(name, beanClass, bean);
                final String attr = buildAttributes(name);
                if(!super.isNullValueOf(obj, name, attr))
                    super.writeElement(obj, name, attr);
            }
        }
        // This undoes the increaseDepth done in writeBean just before writeFields is called.
        super.decreaseDepth();
        // The closing tag resolves the same tagName as openTag did in writeBean, so the two match.
        super.append("</" + resolveName(tagName) + ">");
    }

    // writeBean
    public final String writeBean(Object object) {
        // A null bean produces only an empty tag with the constructor's element name and
        // attributes.
        if (object != null) {
            beanClass = object.getClass();
            // The prefix must be set before any name is resolved, since resolveName qualifies each
            // name with it.
            super.setPrefix(beanClass.getName());
            bean = object;
            Field[] beanFields = ReflectionUtils.getFields(beanClass);
            int length = beanFields.length;
            List beanFieldList = new ArrayList() , beanAttributeList = new ArrayList();
            Map beanAttributeMap = new HashMap();
            final AttributeHolder holder = new AttributeHolder();
            // hasAttributes
            boolean hasAttributes = false;
            for (
                 int i = 0;
                 i < length;
                 ++i)
            {
                // fields named "attribute..." hold attributes of other fields
                if (beanFields[i].getName().startsWith("attribute")) {
                    // "attribute" is nine characters, so this keeps the rest of the name, e.g.
                    // "SizeUnit".
                    beanAttributeList.add(beanFields[i].getName().substring(9));
                    hasAttributes = true;
                }
                // Attribute fields are listed too; they are removed below only when matched, so an
                // unmatched one is still written as an ordinary element.
                beanFieldList.add(beanFields[i].getName());
            }
            if (hasAttributes)
            {
                for (
                    Iterator it = beanAttributeList.iterator();
                    it.hasNext();
                )
                {
                    String name = it.next().toString();
                    String propName = StringUtils.decapitalize(name);
                    boolean found = false;
                    Iterator i = beanFieldList.iterator();
                    // attach the attribute to every field its name starts with
                    for (;
                        i.hasNext();
                    )
                    {
                        String curFieldStr = i.next().toString();
                        if (propName.startsWith(curFieldStr))
                        {
                            // The remainder must be longer than the field name, so an attribute
                            // never attaches to a field with exactly its own name. For "sizeUnit",
                            // both fields "size" and "sizeU" would receive it.
                            if (propName.length() > curFieldStr.length()) {
                                List l = null;
                                if (beanAttributeMap.containsKey(curFieldStr))
                                    l = (List) beanAttributeMap.get(curFieldStr);
                                else {
                                    l = new ArrayList();
                                    beanAttributeMap.put(curFieldStr, l);
                                }
                                // The full field name is stored so buildAttributes can read the
                                // attribute's value by reflection.
                                l.add("attribute" + name);
                                found = true;
                            }
                        }
                    }

                    if(found) {
                        // A matched attribute field is dropped from the element list so it appears
                        // only as an attribute.
                        beanFieldList.remove("attribute" + name);
                        holder.setHasAttributes(true);
                    }
                }

                holder.setAttributeMap(beanAttributeMap);
                holder.names = StringUtils.toStringArray(beanFieldList.toArray());
            } else {
                holder.setHasAttributes(false);
                holder.names = StringUtils.toStringArray(beanFieldList.toArray());
            }
            fieldNames = holder.names;
            // Without a match, useAttributeMap stays false and attributeMap stays null, so
            // buildAttributes returns "".
            if (holder.hasAttributes()) {
                super.setUseAttributeMap(holder.hasAttributes());
                attributeMap = holder.getAttributeMap();
            }
            // A name given to the constructor wins. Otherwise the mapper is searched by the full
            // class name, and failing that the name is derived from the class.
            if (super.getElementName() == null) {
                String s = super.lookupName(beanClass.getName());
                if (s == null) {
                    tagName = ReflectionUtils.toElementName(beanClass);
                } else {
                    tagName = s;
                }
            } else {
                tagName = super.getElementName();
            }
            super.append(openTag(tagName, super.getAttributes()));
            super.increaseDepth();
            writeFields();
            // The buffer now holds the opening tag, all field elements and the closing tag written
            // by writeFields.
            return super.getBufferedText();
        }
        super.append(emptyTag(super.getElementName(), super.getAttributes()));
        return super.getBufferedText();
    }
}
