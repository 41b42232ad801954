/*
 * Holds a fixed array of three integer attribute IDs.
 */
package com.caltador.document.signature;

public final class AttributeIds {
    public static final int[] attrIds = {2130903163, 2130904155, 2130904157};
}
