/*
 * Reads each child of the given element into a map of its attributes and child tags, returning
 * them as a list in document order.
 */
package kd.bos.print.business.control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class TabLayoutReader extends BaseModelReader {

    @Override
    protected Object read(Element element) throws Exception {
        List tabLayouts = new ArrayList();
        Iterator<Element> iterator = element.elementIterator();
        while (iterator.hasNext()) {
            Element layoutEl = iterator.next();
            tabLayouts.add(elementToObject(layoutEl));
        }
        return tabLayouts;
    }
}
