package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;

/**
 * A template control with the controls placed in it, as the readers walk the page tree.
 */
public class ControlDto {

    /**
     * The control is fixed; children are attached afterwards, as parents are resolved.
     */
    private final Control control;

    private List<ControlDto> children;

    public ControlDto(Control control) {
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    /**
     * The controls placed in this one, null when there are none.
     */
    public List<ControlDto> getChildren() {
        return children;
    }

    /**
     * Replaces the list; callers add to the existing list and then set it back.
     */
    public void setChildren(List<ControlDto> children) {
        this.children = children;
    }
}
