/*
 * Contract for readers that turn a control of type C into a report object T and fill containers
 * with children.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.core.model.designer.common.IContainer;

public interface IR1ControlReader<T, C> {
    T createObject();

    T parseObject(C controlDto);

    void parseChildren(IContainer container, List<C> children);
}
