package kd.bos.print.core.execute.exporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.print.core.exception.PrintException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Creates the translator objects named in a mapping file: each
 * {@code <object key="painter class" class="translator class"/>} maps a painter class to the
 * class translating it. A painter class without a mapping of its own uses the mapping of its
 * nearest superclass.
 */
public class ExportObjectFactory {

    private final Map<String, String> classes = new HashMap<>();

    public ExportObjectFactory(InputStream config) throws IOException {
        try {
            Document doc = new SAXBuilder().build(config);
            for (Iterator iter = doc.getRootElement().getChildren("object").iterator(); iter.hasNext();) {
                Element element = (Element) iter.next();
                // A repeated key keeps the class of its last element.
                classes.put(element.getAttributeValue("key"), element.getAttributeValue("class"));
            }
        } catch (JDOMException e) {
            // Parse errors surface as IOException, with the JDOM exception kept as the cause.
            throw new IOException("Bad export object config: " + e.getMessage(), e);
        }
    }

    /**
     * A new translator for the painter class of that name.
     */
    public Object newObject(String key) {
        try {
            Class<?> painterClass = Class.forName(key);
            // Walks up the superclass chain until a mapped name is found. For example, a painter B
            // extending A, with only A mapped, gets A's translator. Past Object the class is null,
            // meaning no mapping exists.
            while (painterClass != null && !classes.containsKey(painterClass.getName())) {
                painterClass = painterClass.getSuperclass();
            }
            if (painterClass == null) {
                throw new PrintException("-1", "No export object for " + key);
            }
            // Each call builds a new translator through the no-argument constructor of the mapped
            // class.
            return Class.forName(classes.get(painterClass.getName())).newInstance();
        } catch (ReflectiveOperationException e) {
            // Unknown class names and failed instantiation both become a PrintException.
            throw new PrintException("-1", e);
        }
    }
}
