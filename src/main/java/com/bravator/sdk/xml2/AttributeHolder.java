package com.bravator.sdk.xml2;

import java.util.Map;

/**
 * Result of the field scan in BeanWriter.writeBean: names lists the fields written as elements,
 * and attributeMap maps a field to its attribute field names.
 */
final class AttributeHolder {

    // field names left to write as elements
    public String[] names;

    // field name -> names of the attribute fields that belong to it
    private Map attributeMap;

    private boolean hasAttributes = false;

    // getter of attributeMap
    public final Map getAttributeMap() {
        return attributeMap;
    }

    // setter of attributeMap
    public final void setAttributeMap(Map attributeMap) {
        this.attributeMap = attributeMap;
    }

    // setter of hasAttributes
    public final void setHasAttributes(boolean hasAttributes) {
        this.hasAttributes = hasAttributes;
    }

    // getter of hasAttributes
    public final boolean hasAttributes() {
        return hasAttributes;
    }
}
