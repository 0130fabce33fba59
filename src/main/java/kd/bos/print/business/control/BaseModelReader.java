/*
 * Provides the XML-to-map conversion shared by the print design model readers, using dom4j.
 * Attributes become map entries, and child tags become entries whose values are decoded by their
 * DataType attribute. Shared property groups from /control/CommonProperties.xml are parsed once
 * into a static cache keyed by group Id, and readCommonProp gives each caller its own deep copy.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class BaseModelReader {

    private SAXReader saxReader;

    /**
     * Shared by all reader instances; maps each group's Id attribute in CommonProperties.xml to
     * that group's property maps.
     */
    private static Map<String, List<Map>> propertiesCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Builds the parser on first use and reuses it for every later parse by this instance; it
     * refuses any DOCTYPE and turns off external general and parameter entities. A parser that
     * lacks one of these features throws SAXException, which is ignored so a reader is still
     * returned.
     */
    private SAXReader getSaxReader() {
        if (saxReader == null) {
            saxReader = new SAXReader();
            try {
                saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
        }
        return saxReader;
    }

    protected Object read(Element element) throws Exception {
        return null;
    }

    protected Document getDocument(InputStream in) throws DocumentException {
        SAXReader reader = getSaxReader();
        Document doc = reader.read(in);
        return doc;
    }

    /**
     * Child tags are merged after attributes, so a child tag replaces an attribute with the same
     * name; e.g. Id="a" with a child <Id>b</Id> gives Id=b.
     */
    protected Map elementToObject(Element element) {
        Map obj = elementAttributeToObj(element);
        obj.putAll(elementTagToObj(element));
        return obj;
    }

    protected Map elementAttributeToObj(Element categoryEl) {
        Map node = new HashMap<>();
        List<Attribute> attributes = categoryEl.attributes();
        for (Attribute attribute : attributes) {
            String key = attribute.getName();
            String value = attribute.getValue();
            // Desc attributes are dropped; only exactly "true" or "false" become Booleans, so
            // "True" or "1" stay strings.
            if ("Desc".equals(key)) {
                continue;
            }
            if ("true".equals(value) || "false".equals(value)) {
                node.put(key, Boolean.parseBoolean(value));
            } else {
                node.put(key, value);
            }
        }
        return node;
    }

    protected Map elementTagToObj(Element categoryEl) {
        Map node = new HashMap<>();
        // Only direct children are read; a child tag name that repeats keeps the last child's
        // value.
        Iterator<Element> iterator = categoryEl.elementIterator();
        while (iterator.hasNext()) {
            Element next = iterator.next();
            node.put(next.getName(), getElementData(next));
        }
        return node;
    }

    /**
     * Function passes the Method attribute to DesignModelFunction.executeMethod, and Array and
     * JSON parse the text with fastjson; any other or missing DataType returns the raw text.
     */
    protected Object getElementData(Element element) {
        String dataType = element.attributeValue("DataType");
        if ("Function".equals(dataType)) {
            String method = element.attributeValue("Method");
            return DesignModelFunction.executeMethod(method);
        } else if ("Array".equals(dataType)) {
            return JSONArray.parse(element.getText());
        } else if ("JSON".equals(dataType)) {
            return JSONObject.parseObject(element.getText());
        } else {
            return element.getText();
        }
    }

    protected List<Map> readCommonProp(String key) throws Exception {
        List<Map> properties = propertiesCache.get(key);
        // On a miss the whole file is parsed and every group is cached, not just the requested
        // one; a key absent from the file stays uncached, so the file is parsed again on the next
        // call for it.
        if (properties == null) {
            String name = "/control/CommonProperties.xml";
            try (InputStream in = this.getClass().getResourceAsStream(name)) {
                SAXReader reader = getSaxReader();
                Document doc = reader.read(in);
                Element rootElement = doc.getRootElement();
                Iterator<Element> iterator = rootElement.elementIterator();
                while (iterator.hasNext()) {
                    Element propertiesEl = iterator.next();
                    List<Map> propertyList = new ArrayList<Map>(10);
                    List<Element> elements = propertiesEl.elements();
                    for (Element element : elements) {
                        Map propNode = elementToObject(element);
                        propertyList.add(propNode);
                    }
                    propertiesCache.put(propertiesEl.attributeValue("Id"), propertyList);
                }
            }
            properties = propertiesCache.get(key);
        }
        // The JSON round trip yields a deep copy, so callers such as getInheritProperties can
        // remove and overwrite entries without touching the cached lists.
        List<Map> copyList = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(properties), List.class);
        return copyList;
    }
}
