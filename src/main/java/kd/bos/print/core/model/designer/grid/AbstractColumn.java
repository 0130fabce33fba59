package kd.bos.print.core.model.designer.grid;

import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * Column of a designer grid; its width is the element width.
 */
public abstract class AbstractColumn extends AbstractElement {
}
