// Stand-in for the printer SDK's description of one variable field of a format.
package com.zebra.sdk.printer;

public class FieldDescriptionData {

    public final int fieldNumber;

    /**
     * The field's name, or null when the format gives none.
     */
    public final String fieldName;

    public FieldDescriptionData(int fieldNumber, String fieldName) {
        this.fieldNumber = fieldNumber;
        this.fieldName = fieldName;
    }
}
