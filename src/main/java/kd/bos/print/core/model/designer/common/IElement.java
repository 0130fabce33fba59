package kd.bos.print.core.model.designer.common;

/**
 * Element of the designer model, known by its id.
 */
public interface IElement {

    /**
     * Null until set.
     */
    String getId();

    void setId(String id);
}
