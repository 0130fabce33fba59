package kd.bos.print.core.data.datasource;

import java.io.Serializable;

/**
 * Join of a referenced form to the main one: rows of the referenced form whose refField compares
 * (by compareType, "=" when blank) to the main row's mainField.
 */
public class RefParam implements Serializable {

    private String mainField;

    private String compareType;

    private String refField;

    /**
     * There are no setters, so a join cannot change once built. compareType may be blank; the
     * class comment reads a blank as "=".
     */
    public RefParam(String mainField, String compareType, String refField) {
        this.mainField = mainField;
        this.compareType = compareType;
        this.refField = refField;
    }

    public String getMainField() {
        return mainField;
    }

    public String getCompareType() {
        return compareType;
    }

    public String getRefField() {
        return refField;
    }
}
