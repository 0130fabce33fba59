package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * What a converter is given: the field's value with its property, and whether the field holds
 * private data that is masked when privacy protection is on.
 */
public class ConvertParam {

    private final PropertyObject propObject;

    private final boolean privacy;

    /**
     * privacy only marks the field for masking. Masking also needs privacy protection to be
     * enabled.
     */
    public ConvertParam(PropertyObject propObject, boolean privacy) {
        this.propObject = propObject;
        this.privacy = privacy;
    }

    public PropertyObject getPropObject() {
        return propObject;
    }

    public boolean isPrivacy() {
        return privacy;
    }
}
