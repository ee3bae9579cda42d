package com.bravator.sdk.xml2;

import com.bravator.sdk.xml.XmlContext;

/**
 * Base of the writers. Each writer builds its output in its own buffer, and nested writers hand
 * back text that the parent adds with append.
 */
abstract class XmlNodeWriter {

    private String elementName;

    private StringBuffer buffer;

    private int depth;

    private XmlContext mapper;

    private String attributes = "";

    private boolean useAttributeMap = false;

    private boolean escapeValues = false;

    private boolean closed = false;

    // class name that qualifies element names looked up in the mapper
    private String prefix;

    /**
     * The mapper stays null here until setMapper is called. resolveName and every tag builder read
     * it, so a mapper must be set before any tag is built.
     */
    public XmlNodeWriter() {
        buffer = new StringBuffer();
    }

    public XmlNodeWriter(String elementName, int depth, XmlContext mapper) {
        this(elementName, "", depth, mapper);
    }

    public XmlNodeWriter(String elementName, String attributes, int depth, XmlContext mapper) {
        setMapper(mapper);
        this.elementName = elementName;
        this.attributes = attributes;
        this.depth = depth;
        buffer = new StringBuffer();
    }

    // setter of depth
    public void setDepth(int depth) {
        this.depth = depth;
    }

    // setter of mapper
    public void setMapper(XmlContext mapper) {
        this.mapper = mapper;
    }

    // writes a collection value
    public void writeValue(Object value) {
        final CollectionWriter cw = new CollectionWriter(getElementName(), getDepth(), getMapper());
        cw.setEscapeValues(isEscapeValues());
        append(cw.writeCollection(value));
    }

    // writes a bean as an element with the given name and attributes
    public void writeElement(Object value, String name, String attributes) {
        final BeanWriter bw = new BeanWriter(resolveName(name), attributes, getDepth(), getMapper());
        bw.setAttributes(attributes);
        bw.setEscapeValues(isEscapeValues());
        append(bw.writeBean(value));
    }

    // appends text to the buffer, ignoring null
    public void append(String text) {
        // Null is ignored so that results which may be null can be passed straight in.
        if( text != null ) {
            buffer.append(text);
        }
    }

    // setter of escapeValues
    public void setEscapeValues(boolean escapeValues) {
        this.escapeValues = escapeValues;
    }

    // getter of escapeValues
    public boolean isEscapeValues() {
        return escapeValues;
    }

    // writes an empty tag when the value is null
    public boolean isNullValue(Object value, String name) {
        // Returns true only after the empty tag is in the buffer, so callers must not write the
        // value again.
        boolean b = false;
        if( value == null ) {
            append(emptyTag(name, attributes));
            b = true;
        }
        return b;
    }

    // getBufferedText
    public String getBufferedText() {
        return buffer.toString();
    }

    // emptyTag
    protected final String emptyTag(String tagName, String attributes) {
        // Attributes go straight after the name, so they must be empty or start with a space, as
        // in " id=\"3\"".
        return new StringBuilder()
            .append("<")
            .append(resolveName(tagName))
            .append(attributes)
            .append("/>")
            .toString();
    }

    // openTag
    protected final String openTag(String tagName, String attributes) {
        return new StringBuilder()
            .append("<")
            .append(resolveName(tagName))
            .append(attributes)
            .append(">")
            .toString();
    }

    // empty value gives an empty tag without attributes, else the value inside open and close tags
    protected final String buildElement(String tagName, String attributes, String value) {
        final String name = resolveName(tagName);
        // An empty value drops the attributes, so ("name", " a=\"1\"", "") gives "<name/>" after
        // name resolution. value must not be null, because equals is called on it.
        return value.equals("")
            ? new StringBuilder()
                .append("<")
                .append(name)
                .append("/>")
                .toString()
            : new StringBuilder()
                .append("<")
                .append(name)
                .append(attributes)
                .append(">")
                .append(value)
                .append("</")
                .append(name)
                .append(">")
                .toString();
    }

    // writeObject
    public void writeObject(Object bean) {
        final BeanWriter bw = new BeanWriter(getDepth(),  getMapper());
        bw.setEscapeValues(isEscapeValues());
        append(bw.writeBean(bean));
    }

    // writes a bean under the given element name
    public void writeNamedObject(Object bean, String name) {
        System.out.println("ELM: " + name + " " + resolveName(name));
        final BeanWriter bw = new BeanWriter(getDepth(), resolveName(name), getMapper());
        bw.setEscapeValues(isEscapeValues());
        append(bw.writeBean(bean));
    }

    // setAttributes
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    // setUseAttributeMap
    public void setUseAttributeMap(boolean useAttributeMap) {
        this.useAttributeMap = useAttributeMap;
    }

    /**
     * Unlike isNullValue, this writes nothing, and name and att do not affect the result.
     */
    public boolean isNullValueOf(Object value, String name, String att) {
        return value == null;
    }

    // resolveName
    public String resolveName(String name) {
        // The key is prefix + "." + name, as in "com.x.Order.items". A null prefix becomes
        // "null.items". When there is no entry, name is returned unchanged.
        Object o = mapper.getField(new StringBuilder()
            .append(getPrefix())
            .append(".")
            .append(name)
            .toString());
        return o == null? name: o.toString();
    }

    // openResolvedTag
    protected final String openResolvedTag(String tagName, String attributes) {
        // Produces the same text as openTag.
        return new StringBuilder()
            .append("<")
            .append(resolveName(tagName))
            .append(attributes)
            .append(">")
            .toString();
    }

    // increaseDepth
    public void increaseDepth() {
        depth++;
    }

    // lookupName
    public String lookupName(String name) {
        // Looks up the full name as given, with no prefix, and returns null rather than the name
        // when there is no entry.
        Object o = mapper.getField(name);
        return o == null? null: o.toString();
    }

    // decreaseDepth
    public void decreaseDepth() {
        // Writers pair this with an earlier increaseDepth when they close a nested element.
        depth--;
    }

    // getDepth
    public int getDepth() {
        return depth;
    }

    // closeTag
    protected final String closeTag(String tagName) {
        return new StringBuilder()
            .append("</")
            .append(resolveName(tagName))
            .append(">")
            .toString();
    }

    // getElementName
    public String getElementName() {
        return elementName;
    }

    // setter of prefix
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    // getter of useAttributeMap
    public boolean getUseAttributeMap() {
        return useAttributeMap;
    }

    // getter of attributes
    public String getAttributes() {
        return attributes;
    }

    // getter of mapper
    public XmlContext getMapper() {
        return mapper;
    }

    // getter of prefix
    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns the same text as getBufferedText.
     */
    public String toString() {
        return buffer.toString();
    }
}
