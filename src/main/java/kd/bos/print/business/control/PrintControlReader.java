/*
 * Builds the control palette part of the print design model. read walks the category elements and,
 * for each control child, loads /control/<Id>.xml, turning its root attributes, its Default and
 * Accept data and its grouped Properties into nested maps. Property nodes are either written
 * inline or pulled from shared CommonProperties groups through InheritProperty, which can filter
 * and override them. Registered facades see each property or inherited list before it is added and
 * may change it.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.facade.IPrintControlModelFacade;

import org.dom4j.Document;
import org.dom4j.Element;

public class PrintControlReader extends BaseModelReader {

    private List<IPrintControlModelFacade> controlModelFacades;

    /**
     * Falls back to an empty list, so the facade callbacks below are skipped when no facades were
     * set.
     */
    public List<IPrintControlModelFacade> getControlModelFacades() {
        if (controlModelFacades == null) {
            controlModelFacades = Collections.emptyList();
        }
        return controlModelFacades;
    }

    public void setControlModelFacades(List<IPrintControlModelFacade> controlModelFacades) {
        this.controlModelFacades = controlModelFacades;
    }

    /**
     * Each category becomes its attribute map plus a list of controls stored under the category's
     * own tag name; e.g. <Basic Name="x"><Control Id="Text"/></Basic> yields {Name=x, Basic=[map
     * of Text.xml]}.
     */
    @Override
    protected Object read(Element element) throws Exception {
        List categoryList = new ArrayList();
        Iterator<Element> iterator = element.elementIterator();
        while (iterator.hasNext()) {
            Element categoryEl = iterator.next();
            Map category = elementAttributeToObj(categoryEl);
            categoryList.add(category);
            List<Element> controlEls = categoryEl.elements();
            List controls = new ArrayList(10);
            category.put(categoryEl.getName(), controls);
            for (Element e : controlEls) {
                String controlName = e.attributeValue("Id");
                Map control = readControl(controlName);
                controls.add(control);
            }
        }
        return categoryList;
    }

    private Map readControl(String key) throws Exception {
        String name = "/control/" + key + ".xml";
        // Requires the resource /control/<key>.xml with a Properties child under its root.
        try (InputStream in = this.getClass().getResourceAsStream(name)) {
            Document doc = getDocument(in);
            Element rootElement = doc.getRootElement();
            Map control = elementAttributeToObj(rootElement);
            loadExtProp(control, rootElement);
            Element propertiesEl = rootElement.element("Properties");
            List properties = new ArrayList();
            control.put(propertiesEl.getName(), properties);
            Iterator<Element> groupIterator = propertiesEl.elementIterator();
            while (groupIterator.hasNext()) {
                Element groupEl = groupIterator.next();
                Map groupNode = elementAttributeToObj(groupEl);
                List<Element> elements = groupEl.elements();
                List propNodes = new ArrayList();
                for (Element groupChildEl : elements) {
                    // Within a group only the Nodes child holds properties; any other child is
                    // stored on the group as data decoded by its DataType.
                    if ("Nodes".equals(groupChildEl.getName())) {
                        Iterator<Element> iterator = groupChildEl.elementIterator();
                        while (iterator.hasNext()) {
                            Element propEl = iterator.next();
                            if ("InheritProperty".equals(propEl.getName())) {
                                List<Map> inheritProperties = getInheritProperties(propEl);
                                // The facades receive the whole inherited list after Remove, Use
                                // and ModifyProperty have been applied, and may edit it before it
                                // is appended.
                                getControlModelFacades().forEach(facade -> facade.beforeAddProps(inheritProperties));
                                propNodes.addAll(inheritProperties);
                            } else {
                                Map property = elementToObject(propEl);
                                getControlModelFacades().forEach(facade -> facade.beforeAddProp(property));
                                // A property that a facade has emptied is left out.
                                if (property != null && !property.isEmpty()) {
                                    propNodes.add(property);
                                }
                            }
                        }
                    } else {
                        groupNode.put(groupChildEl.getName(), getElementData(groupChildEl));
                    }
                }
                groupNode.put("Nodes", propNodes);
                properties.add(groupNode);
            }
            return control;
        }
    }

    /**
     * Default and Accept are optional; when present, their data decoded by DataType is copied onto
     * the control map.
     */
    private void loadExtProp(Map control, Element rootElement) {
        Element extEl = rootElement.element("Default");
        if (extEl != null) {
            control.put("Default", getElementData(extEl));
        }
        extEl = rootElement.element("Accept");
        if (extEl != null) {
            control.put("Accept", getElementData(extEl));
        }
    }

    /**
     * Ref names the shared group. Remove is a JSON array of Ids to drop and Use a JSON array of
     * the only Ids to keep; if both exist, only Remove counts. Each ModifyProperty, keyed by its
     * Id, is merged over the matching kept property. E.g. shared Ids a, b, c with Use ["a","c"]
     * and a ModifyProperty Id=c Visible=false returns a, then c with Visible=false.
     */
    private List<Map> getInheritProperties(Element propEl) throws Exception {
        String ref = propEl.attributeValue("Ref");
        List<Map> inheritProperties = readCommonProp(ref);
        List<Element> modifyList = propEl.elements("ModifyProperty");
        Map<Object, Map> modifyMap = null;
        if (modifyList != null && modifyList.size() > 0) {
            modifyMap = new HashMap<Object, Map>(4);
            for (Element element : modifyList) {
                Map map = elementToObject(element);
                modifyMap.put(map.get("Id"), map);
            }
        }
        Element remove = propEl.element("Remove");
        Element use = propEl.element("Use");
        JSONArray removeProps = null;
        JSONArray useProps = null;
        if (remove != null) {
            String text = remove.getText();
            removeProps = JSONArray.parseArray(text);
        } else if (use != null) {
            String text = use.getText();
            useProps = JSONArray.parseArray(text);
        }
        Iterator<Map> iterator = inheritProperties.iterator();
        while (iterator.hasNext()) {
            Map next = iterator.next();
            Object id = next.get("Id");
            // Ids are matched with equals, so the Ids in the arrays must be JSON strings to match
            // the string Ids read from attributes.
            if (removeProps != null && removeProps.contains(id)) {
                iterator.remove();
                continue;
            }
            if (useProps != null && !useProps.contains(id)) {
                iterator.remove();
                continue;
            }
            if (modifyMap != null) {
                Map map = modifyMap.get(id);
                if (map != null) {
                    next.putAll(map);
                }
            }
        }
        return inheritProperties;
    }
}
