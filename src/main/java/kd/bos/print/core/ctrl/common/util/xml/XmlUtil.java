/*
 * Converts between JDOM element trees and XML held in streams, byte arrays, files and strings, and
 * encodes maps of strings, string arrays and nested maps as name/value/type elements. Parsing
 * funnels through loadXmlSource, which disables external entities and swaps the thread's context
 * class loader around the SAX build; saving funnels through saveXmlStream. loadChilds and
 * saveChilds drive caller-supplied hooks over child elements, and the abstract hook classes supply
 * the collection handling, leaving subclasses to parse or write one child. makeMapElements and
 * makeMap are inverse encoders for the map format, which main round-trips and logs.
 */
package kd.bos.print.core.ctrl.common.util.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.JDOMFactory;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class XmlUtil {
   private static final Log log = LogFactory.getLog(XmlUtil.class);
   public static final String ATTR_NAME = "name";
   public static final String ATTR_VALUE = "value";
   public static final String ATTR_TYPE = "type";

   /**
    * Asks the hook for a container sized to the number of direct children named childTag, then
    * hands it each child with its position; three Item children give newObject(3) followed by
    * loadChild at indexes 0, 1 and 2.
    */
   public static Object loadChilds(Element elm, String childTag, IXmlIO io, ILoadHook hook) {
      List list = elm.getChildren(childTag);
      int len = list.size();
      Object obj = hook.newObject(len);

      for(int i = 0; i < len; ++i) {
         hook.loadChild(obj, (Element)list.get(i), i, io);
      }

      return obj;
   }

   /**
    * The count is taken before any child is requested, which ASaveMap relies on; a null from
    * saveChild omits that child, so the output may hold fewer elements than the count.
    */
   public static void saveChilds(Object obj, Element elm, IXmlIO io, ISaveHook h) {
      int len = h.getChildCount(obj);

      for(int i = 0; i < len; ++i) {
         Element item = h.saveChild(obj, i, io);
         if (item != null) {
            elm.addContent(item);
         }
      }

   }

   public static Element loadXmlStream(InputStream is) throws IOException, JDOMException {
      return loadXmlSource(new InputSource(is));
   }

   /**
    * Returns the root element; a parse failure logs the three class loaders and rethrows the
    * JDOMException.
    */
   private static Element loadXmlSource(InputSource is) throws IOException, JDOMException {
      SAXBuilder builder = new SAXBuilder();
      // external entities are not resolved
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = null;
      ClassLoader oldCL = Thread.currentThread().getContextClassLoader();

      try {
         // parse with the class loader that loaded JDOM, restored afterwards
         try {
            Thread.currentThread().setContextClassLoader(JDOMFactory.class.getClassLoader());
         }
         catch(SecurityException se) {
            // A refused loader swap is only logged, and parsing goes ahead with the caller's
            // loader.
            log.error("SecurityException" + se.getMessage());
         }

         doc = builder.build(is);
      }
      catch(JDOMException je) {
         log.error("JDOM Parser ERROR!");
         log.error("this classloader = " + XmlUtil.class.getClassLoader());
         log.error("thread classloader = " + Thread.currentThread().getContextClassLoader());
         log.error("system classloader = " + ClassLoader.getSystemClassLoader());
         throw je;
      }
      finally {
         try {
            Thread.currentThread().setContextClassLoader(oldCL);
         }
         catch(SecurityException se) {
            log.error("JDOM Parser ERROR!");
            log.error("this classloader = " + XmlUtil.class.getClassLoader());
            log.error("thread classloader = " + Thread.currentThread().getContextClassLoader());
            log.error("system classloader = " + ClassLoader.getSystemClassLoader());
         }
      }

      if (doc != null) {
         return doc.getRootElement();
      }
      return null;
   }

   /**
    * Java bytes are signed, so the zero-or-negative test catches every byte above 127; the three
    * bytes of a UTF-8 byte order mark are consumed before parsing, and the stream is closed on
    * both the normal and the failing path.
    */
   public static Element loadXmlBytes(byte[] bytes) throws IOException, JDOMException {
      Element e;
      ByteArrayInputStream bios = new ByteArrayInputStream(bytes);
      Throwable error = null;

      try {
         // skip leading non-ASCII bytes, e.g. a byte order mark
         for(int i = 0; i < bytes.length && bytes[i] <= 0; ++i) {
            bios.read();
         }

         e = loadXmlStream(bios);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (bios != null) {
            if (error != null) {
               try {
                  bios.close();
               } catch (Throwable t) {
                  error.addSuppressed(t);
               }
            } else {
               bios.close();
            }
         }
      }

      return e;
   }

   /**
    * Both overloads open the file themselves and close it whether or not parsing fails.
    */
   public static Element loadXmlFile(String filename) throws IOException, JDOMException {
      return loadXmlFile(new File(filename));
   }

   public static Element loadXmlFile(File file) throws IOException, JDOMException {
      Element root;
      InputStream in = new FileInputStream(file);
      Throwable error = null;

      try {
         root = loadXmlStream(in);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (in != null) {
            if (error != null) {
               try {
                  in.close();
               } catch (Throwable t) {
                  error.addSuppressed(t);
               }
            } else {
               in.close();
            }
         }
      }

      return root;
   }

   /**
    * The string is parsed as characters, so the declared encoding is not applied. Leading non-ASCII
    * characters, e.g. a byte order mark, are skipped.
    */
   public static Element loadXmlString(String xml) throws IOException, JDOMException {
      // For a string starting with one U+FEFF character, the loop stops at index 1 and only the
      // rest is parsed.
      int start = 0;
      while (start < xml.length() && (xml.charAt(start) == 0 || xml.charAt(start) > 127)) {
         ++start;
      }
      return loadXmlSource(new InputSource(new StringReader(xml.substring(start))));
   }

   /**
    * Indents with tabs, adds line breaks, declares UTF-8 and trims whitespace-only text; the
    * stream stays open for the caller, and the result is true whenever nothing is thrown.
    */
   public static boolean saveXmlStream(OutputStream fos, Element elm) throws IOException {
      XMLOutputter outter = new XMLOutputter("\t", true, "UTF-8");
      outter.setTrimAllWhite(true);
      outter.output(elm, fos);
      return true;
   }

   public static byte[] saveXmlBytes(Element elm) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Throwable error = null;

      byte[] bytes;
      try {
         saveXmlStream(baos, elm);
         bytes = baos.toByteArray();
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (baos != null) {
            if (error != null) {
               try {
                  baos.close();
               } catch (Throwable t) {
                  error.addSuppressed(t);
               }
            } else {
               baos.close();
            }
         }
      }

      return bytes;
   }

   public static boolean saveXmlFile(String filename, Element elm) throws IOException {
      FileOutputStream fos = new FileOutputStream(filename);
      Throwable error = null;

      boolean result;
      try {
         result = saveXmlStream(fos, elm);
      } catch (Throwable t) {
         error = t;
         throw t;
      } finally {
         if (fos != null) {
            if (error != null) {
               try {
                  fos.close();
               } catch (Throwable t) {
                  error.addSuppressed(t);
               }
            } else {
               fos.close();
            }
         }
      }

      return result;
   }

   /**
    * Same write-and-close sequence as the String overload, but any IOException, including one from
    * opening the file, is logged before being rethrown.
    */
   public static boolean saveXmlFile(File file, Element elm) throws IOException {
      try {
         FileOutputStream fos = new FileOutputStream(file);
         Throwable error = null;

         boolean result;
         try {
            result = saveXmlStream(fos, elm);
         } catch (Throwable t) {
            error = t;
            throw t;
         } finally {
            if (fos != null) {
               if (error != null) {
                  try {
                     fos.close();
                  } catch (Throwable t) {
                     error.addSuppressed(t);
                  }
               } else {
                  fos.close();
               }
            }
         }

         return result;
      }
      catch(IOException ex) {
         log.error(ex);
         throw ex;
      }
   }

   /**
    * Declares GB2312, not the UTF-8 used by saveXmlStream.
    */
   public static String outputString(Element elm) {
      XMLOutputter outter = new XMLOutputter("\t", true, "GB2312");
      return outter.outputString(elm);
   }

   /**
    * Output goes to the debug log; a write failure is logged as an error and not thrown.
    */
   public static void printElement(Element elm) {
      XMLOutputter outter = new XMLOutputter("\t", true, "GB2312");

      try {
         StringWriter sw = new StringWriter();
         outter.output(elm, sw);
         log.debug(sw.toString());
      } catch (IOException ex) {
         log.error(ex.getMessage());
      }

   }

   /**
    * Pairs the nth key with the nth value by walking the keySet and values views in step,
    * converting both with toString; a null or empty map yields null rather than an empty list.
    */
   public static final List hashMap2Attributes(HashMap attrs) {
      if (attrs != null && attrs.size() != 0) {
         ArrayList list = new ArrayList();
         Iterator ikey = attrs.keySet().iterator();
         Iterator ival = attrs.values().iterator();

         while(ikey.hasNext()) {
            list.add(new Attribute(ikey.next().toString(), ival.next().toString()));
         }

         return list;
      }
      return null;
   }

   public static final HashMap attributes2HashMap(List attrs) {
      if (attrs != null && attrs.size() != 0) {
         HashMap map = new HashMap();

         for(int i = 0; i < attrs.size(); ++i) {
            Attribute attr = (Attribute)attrs.get(i);
            map.put(attr.getName(), attr.getValue());
         }

         return map;
      }
      return null;
   }

   /**
    * One tagName element per entry, named by its key: a String becomes a value attribute, a
    * String[] or Map[] a type attribute plus Item children, and a Map a type attribute plus nested
    * Property elements. For example, a to {"x","y"} gives a Property named a, typed String[],
    * holding Item texts x and y. A null map gives an empty list, and keys must be Strings because
    * of the cast.
    */
   public static final List makeMapElements(Map map, String tagName) {
      List list = new ArrayList();
      if(map != null)
      {
	      Iterator keys = map.keySet().iterator();
	      Iterator vals = map.values().iterator();
	
	      while(keys.hasNext()) {
	         Element e = new Element(tagName);
	         e.setAttribute("name", (String)keys.next());
	         Object value = vals.next();
	         // A null value, or a non-array value other than String and Map such as an Integer,
	         // leaves only the name attribute, which makeMap reads back as null.
	         if (value != null) {
	            if (value instanceof String) {
	               e.setAttribute("value", (String)value);
	            } else if (value instanceof Object[]) {
	               // Inside the array branch only String[] and Map[] are accepted; any other
	               // array, such as Integer[], throws.
	               List itemsE = null;
	               if (value instanceof String[]) {
	                  e.setAttribute("type", "String[]");
	                  itemsE = makeStrArrayElements((String[]) value, "Item");
	               } else {
	                  if (!(value instanceof Map[])) {
	                     throw new UnsupportedOperationException("Unkown value type:" + value);
	                  }
	
	                  e.setAttribute("type", "java.util.Map[]");
	                  itemsE = makeMapArrayElements((Map[]) value, "Item");
	               }
	
	               e.setContent((List)itemsE);
	            } else if (value instanceof Map) {
	               e.setAttribute("type", "java.util.Map");
	               List itemsE = makeMapElements((Map)value, "Property");
	               e.setContent((List)itemsE);
	            }
	         }
	
	         list.add(e);
	      }
	}
      return list;
   }

   public static List<Element> makeStrArrayElements(String[] values, String tagName) {
      List<Element> list = new ArrayList<>(values.length);

      for(int i = 0; i < values.length; ++i) {
         Element e = new Element(tagName);
         e.addContent(values[i]);
         list.add(e);
      }

      return list;
   }

   /**
    * Each map becomes one tagName element whose children are that map's Property elements.
    */
   public static List<Element> makeMapArrayElements(Map[] value, String tagName) {
      List<Element> list = new ArrayList<>(value.length);

      for(int i = 0; i < value.length; ++i) {
         Element e = new Element(tagName);
         e.setContent(makeMapElements(value[i], "Property"));
         list.add(e);
      }

      return list;
   }

   /**
    * Reverses makeMapArrayElements; an element with no tagName children yields a null slot,
    * because makeMap returns null for an empty list.
    */
   public static Map[] makeMapArray(List es, String tagName) {
      Map[] mapArray = new Map[es.size()];

      for(int i = 0; i < mapArray.length; ++i) {
         Element eChild = (Element)es.get(i);
         mapArray[i] = makeMap(eChild.getChildren(tagName));
      }

      return mapArray;
   }

   public static String[] makeStrArray(List es) {
      String[] strArray = new String[es.size()];

      for(int i = 0; i < strArray.length; ++i) {
         Element eChild = (Element)es.get(i);
         strArray[i] = eChild.getText();
      }

      return strArray;
   }

   /**
    * The map is created lazily on the first child, so an empty list returns null and an empty
    * nested map comes back as null; the for-update puts each name/value after the body, by which
    * time the map exists.
    */
   public static final HashMap makeMap(List es) {
      HashMap properties = null;

      Element eChild;
      String name;
      Object value;
      for(Iterator i = es.iterator(); i.hasNext(); properties.put(name, value)) {
         eChild = (Element)i.next();
         if (properties == null) {
            properties = new HashMap();
         }

         name = eChild.getAttributeValue("name");
         value = eChild.getAttributeValue("value");
         // A value attribute takes precedence; only without one is the type read, and an unknown
         // or missing type stores null. Example: name m, type java.util.Map, with one Property
         // child k=v becomes m mapped to {k=v}.
         if (value == null) {
            String type = eChild.getAttributeValue("type");
            if ("java.util.Map".equals(type)) {
               value = makeMap(eChild.getChildren("Property"));
            } else if ("String[]".equals(type)) {
               value = makeStrArray(eChild.getChildren("Item"));
            } else if ("java.util.Map[]".equals(type)) {
               value = makeMapArray(eChild.getChildren("Item"), "Property");
            }
         }
      }

      return properties;
   }

   /**
    * Encodes a map holding every supported value kind, logs it, decodes it with makeMap, then
    * encodes and logs it again so the two outputs can be compared.
    */
   public static void main(String[] args) {
      HashMap m = new HashMap();
      HashMap mapVal = new HashMap();
      mapVal.put("mapVal-simple-name", "mapVal-simple-value");
      mapVal.put("mapVal-array-name", new String[]{"mapVal_item1", "mapVal_item2", "mapVal_item3"});
      HashMap[] maps = new HashMap[]{mapVal, mapVal};
      m.put("simple-name", "simple-value");
      m.put("str-array-name", new String[]{"item1", "item2", "item3"});
      m.put("map-name", mapVal);
      m.put("map-array-name", maps);
      List es = makeMapElements(m, "Property");
      Element e = new Element("Map");
      e.setContent(es);
      printElement(e);
      m = makeMap(e.getChildren("Property"));
      es = makeMapElements(m, "Property");
      e = new Element("Map");
      e.setContent(es);
      printElement(e);
   }

   /**
    * getChildCount snapshots the entries into a field that saveChild indexes, so it must run
    * first, as saveChilds ensures; each call replaces the snapshot, so one instance serves one
    * save at a time.
    */
   public abstract static class ASaveMap implements ISaveHook, ISaveMapHook {
      private Object[] entries;

      public ASaveMap() {
      }

      public int getChildCount(Object obj) {
         this.entries = ((Map)obj).entrySet().toArray();
         return this.entries.length;
      }

      public Element saveChild(Object obj, int index, IXmlIO io) {
         return this.saveEntry((Map.Entry)this.entries[index], io);
      }
   }

   /**
    * The subclass's two-argument loadChild parses one element into returnObj and returns whether
    * to keep it; a false result skips the element, so the list may be shorter than the child
    * count.
    */
   public abstract static class ALoadArrayList implements ILoadHook, ILoadExHook {
      protected Object returnObj;

      public ALoadArrayList() {
      }

      public void loadChild(Object obj, Element elm, int index, IXmlIO io) {
         if (this.loadChild(elm, io)) {
            ((ArrayList)obj).add(this.returnObj);
         }

      }

      public Object newObject(int childCount) {
         return new ArrayList(childCount);
      }
   }

   /**
    * Like ALoadArrayList, but the subclass also sets returnKey; a repeated key replaces the
    * earlier value.
    */
   public abstract static class ALoadHashMap implements ILoadHook, ILoadExHook {
      protected Object returnObj;
      protected Object returnKey;

      public ALoadHashMap() {
      }

      public void loadChild(Object obj, Element elm, int index, IXmlIO io) {
         if (this.loadChild(elm, io)) {
            ((HashMap)obj).put(this.returnKey, this.returnObj);
         }

      }

      public Object newObject(int childCount) {
         return new HashMap(childCount);
      }
   }

   /**
    * saveChilds calls getChildCount once, then saveChild for indexes 0 up to count minus one.
    */
   public interface ISaveHook {
      int getChildCount(Object obj);

      Element saveChild(Object obj, int index, IXmlIO io);
   }

   @FunctionalInterface
   public interface ISaveMapHook {
      Element saveEntry(Map.Entry entry, IXmlIO io);
   }

   @FunctionalInterface
   public interface ILoadExHook {
      boolean loadChild(Element elm, IXmlIO io);
   }

   /**
    * loadChilds passes newObject the matching-child count, then hands its result to every
    * loadChild call and returns it.
    */
   public interface ILoadHook {
      Object newObject(int childCount);

      void loadChild(Object obj, Element elm, int index, IXmlIO io);
   }
}
