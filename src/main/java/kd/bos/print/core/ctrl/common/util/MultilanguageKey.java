package kd.bos.print.core.ctrl.common.util;

/** An attribute read for its language: either a text or, when isKey, a resource key. */
public class MultilanguageKey {
    private String attrValue;
    /**
     * This is false unless set; LangUtil.getAttrKeyValue sets it for a "#key:" value.
     */
    private boolean isKey;

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public void setIsKey(boolean isKey) {
        this.isKey = isKey;
    }
}
