/*
 * Reads /PrintDesignModel.xml into a map keyed by each top-level element's tag name. An element
 * with a Reader attribute is handed to the registered reader for that key. Any other element goes
 * through the shared attribute and child-tag mapping, and a repeated tag name keeps the last
 * value.
 */
package kd.bos.print.business.control;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.facade.IPrintControlModelFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;

import org.dom4j.Document;
import org.dom4j.Element;

public class PrintDesignModelReader extends BaseModelReader {
    private Map<String, BaseModelReader> readerMap = new HashMap<>();

    /**
     * Registers the two delegate readers; the control reader gets the facades from
     * PrtFacadeFactory so they can adjust control properties.
     */
    public PrintDesignModelReader() {
        List<IPrintControlModelFacade> controlModelFacades = PrtFacadeFactory.getControlModelFacades();
        PrintControlReader controlReader = new PrintControlReader();
        controlReader.setControlModelFacades(controlModelFacades);
        readerMap.put("PrintControlReader", controlReader);
        readerMap.put("TabLayoutReader", new TabLayoutReader());
    }

    public Map read() throws Exception {
        return read("/PrintDesignModel.xml");
    }

    private Map read(String path) throws Exception {
        Map meta = new HashMap<>();
        try (InputStream inputStream = this.getClass().getResourceAsStream(path)) {
            Document document = getDocument(inputStream);
            Element rootElement = document.getRootElement();
            Iterator<Element> iterator = rootElement.elementIterator();
            while (iterator.hasNext()) {
                Element element = iterator.next();
                String readerKey = element.attributeValue("Reader");
                if (StringUtils.isNotBlank(readerKey)) {
                    // A Reader value must be one of the two registered keys, PrintControlReader or
                    // TabLayoutReader.
                    BaseModelReader reader = readerMap.get(readerKey);
                    Object readObj = reader.read(element);
                    meta.put(element.getName(), readObj);
                } else {
                    meta.put(element.getName(), elementToObject(element));
                }
            }
        }
        return meta;
    }
}
