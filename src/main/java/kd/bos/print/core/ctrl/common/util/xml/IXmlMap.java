/*
 * Maps one kind of object, singly or as a whole map, to and from JDOM elements under a tag.
 */
package kd.bos.print.core.ctrl.common.util.xml;

import java.util.Map;

import org.jdom.Element;

public interface IXmlMap {
   String getTag();
   Object getKey(Object obj);
   Object load(Element elm, IXmlIO io);
   Element save(Object obj, IXmlIO io);
   Map loadMap(Element elm, IXmlIO io);
   Element saveMap(Object obj, IXmlIO io);
}
