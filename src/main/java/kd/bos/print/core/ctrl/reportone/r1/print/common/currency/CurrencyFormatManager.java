/*
 * Maps currency codes to a symbol, an upper-case prefix and an upper-case amount function, all
 * read once from the classpath XML /PrtCurrencyformat.xml. getInfos loads the data lazily through
 * loadConfigFile, loadXmlStream and parseConfigFile. parseConfigFile first instantiates the
 * function classes by id, then links each code to one of them. Lookups of unknown codes return an
 * empty symbol or a DefaultUpperFunction. DefaultUpperFunction strips commas and spells the digits
 * out through the shared NumberTranslate with the PRC Chinese big-number resource.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.currency;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.currency.ICurrencyUpperFunction;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.formatter.NumberTranslate;
import kd.bos.print.core.ctrl.kdf.formatter.PRCChineseBigNumberResource;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.JDOMFactory;
import org.jdom.input.SAXBuilder;

public class CurrencyFormatManager
{
  private String getMsError()
  {
    // The %s placeholder is filled with the failing class name in createUpperFunction.
    return ResManager.loadKDString("实例化金额大写格式化函数异常。 %s", "CurrencyFormatManager_0", "bos-print-core", new Object[0]);
  }

  private static final Log log = LogFactory.getLog(CurrencyFormatManager.class);

  private static NumberTranslate numberTranslate = new NumberTranslate(PRCChineseBigNumberResource.getInstance());
  private static CurrencyFormatManager instance;
  /**
   * Keys are currency codes and values are CurrencyFormatInfo. The map is null until getInfos
   * first runs, and stays empty if the file cannot be read or parsed.
   */
  private HashMap _infos;

  public static CurrencyFormatManager shareInstance()
  {
    // There is no lock here; the instance is created on the first call.
    if (instance == null) {
      instance = new CurrencyFormatManager();
    }
    return instance;
  }

  /**
   * Used for codes absent from the configuration. It ignores locale and isAddPrefix.
   */
  static class DefaultUpperFunction implements ICurrencyUpperFunction
  {
    public String format(Locale locale, Variant value, boolean isAddPrefix)
    {
      CurrencyFormatManager formater = CurrencyFormatManager.shareInstance();

      String num = value.toString();
      // Removes grouping separators, so "1,234.5" becomes "1234.5" before translation.
      num = num.replace(",", "");
      return formater.upperFomat(num);
    }
  }

  private HashMap getInfos()
  {
    // The map is assigned before loading, so a failed load leaves an empty map that is never
    // retried.
    if (this._infos == null) {
      this._infos = new HashMap();
      Element root = loadConfigFile();
      if (root != null)
        parseConfigFile(root, this._infos);
    }
    return this._infos;
  }

  private Element loadConfigFile()
  {
    Element root = null;

    // try-with-resources closes the stream, and the outer IOException catch covers errors from
    // closing.
    try (InputStream is = CurrencyFormatManager.class.getResourceAsStream("/PrtCurrencyformat.xml")) {
      try {
        // Parse errors are logged and root stays null, so getInfos keeps an empty map.
        root = loadXmlStream(is);
      }
      catch (IOException ex) {
        log.error("解析金额格式化配置文件XML格式异常。 ", ex);
      }
      catch (JDOMException ex)
      {
        log.error("解析金额格式化配置文件XML格式异常。 ", ex);
      }
    }
    catch (IOException ex)
    {
      log.error(ex);
    }
    return root;
  }

  private static Element loadXmlStream(InputStream is)
    throws IOException, JDOMException
  {
    SAXBuilder builder = new SAXBuilder();
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = null;

    // For the duration of the build, the thread context class loader is switched to JDOM's loader,
    // so anything loaded through the context loader comes from JDOM's loader.
    ClassLoader oldCL = Thread.currentThread()
      .getContextClassLoader();
    try
    {
      Thread.currentThread()
        .setContextClassLoader(JDOMFactory.class.getClassLoader());
    }
    catch (SecurityException se)
    {
      log.error("SecurityException" + se.getMessage());
    }
    try
    {
      // On a parse failure the three class loaders are logged and the exception is rethrown to
      // loadConfigFile.
      doc = builder.build(is);
    }
    catch (JDOMException je)
    {
      log.error("JDOM Parser ERROR!");
      log.error("this classloader = " + CurrencyFormatManager.class.getClassLoader());
      log.error("thread classloader = " + Thread.currentThread()
        .getContextClassLoader());
      log.error("system classloader = " + ClassLoader.getSystemClassLoader());
      throw je;
    } finally {
      try {
        // Restoring in finally leaves the caller thread's loader unchanged even when build throws.
        Thread.currentThread()
          .setContextClassLoader(oldCL);
      }
      catch (SecurityException se)
      {
        log.error("JDOM Parser ERROR!");
        log.error("this classloader = " + CurrencyFormatManager.class.getClassLoader());
        log.error("thread classloader = " + Thread.currentThread()
          .getContextClassLoader());
        log.error("system classloader = " + ClassLoader.getSystemClassLoader());
      }

    }

    if (doc != null) {
      return doc.getRootElement();
    }
    return null;
  }

  private void parseConfigFile(Element xmlRoot, HashMap mapInfos)
  {
    // The expected layout is a root with UpperFormatFunctions and Codes children.
    Element nodeFuncs = xmlRoot.getChild("UpperFormatFunctions");
    Element nodeCodes = xmlRoot.getChild("Codes");

    HashMap mapFuncs = new HashMap();
    // Functions are read first because codes refer to them by id. Entries missing an id or class
    // name, or whose class fails to instantiate, are skipped. A repeated id keeps the later
    // function.
    Iterator itFuncs = nodeFuncs.getChildren().iterator();
    while (itFuncs.hasNext()) {
      Element nodeFunc = (Element)itFuncs.next();
      String id = nodeFunc.getAttributeValue("id");
      String funcClassName = nodeFunc.getAttributeValue("function");
      if ((!StringUtils.isEmpty(id)) && (!StringUtils.isEmpty(funcClassName)))
      {
        ICurrencyUpperFunction func = createUpperFunction(funcClassName);
        if (func != null)
          mapFuncs.put(id, func);
      }
    }
    Iterator itCodes = nodeCodes.getChildren().iterator();
    while (itCodes.hasNext()) {
      Element nodeCode = (Element)itCodes.next();
      String id = nodeCode.getAttributeValue("id");
      String symbol = nodeCode.getAttributeValue("symbol");
      String upperPrefix = nodeCode.getAttributeValue("upperPrefix");
      String upperFunc = nodeCode.getAttributeValue("upperFunction");
      // Codes without an id are skipped; a repeated id overwrites the earlier entry.
      if (!StringUtil.isEmptyString(id))
      {
        CurrencyFormatInfo info = new CurrencyFormatInfo();
        info.setCurrencyCode(id);
        info.setSymbol(symbol);
        info.setUpperPrefix(upperPrefix);

        // A missing or unknown upperFunction id stores null here, and getUpperFunction then
        // returns that null rather than the default.
        info.setUpperFunction((ICurrencyUpperFunction)mapFuncs.get(upperFunc));
        mapInfos.put(id, info);
      }
    }
  }

  private ICurrencyUpperFunction createUpperFunction(String className) {
    ICurrencyUpperFunction func = null;
    try {
      // Requires a public no-argument constructor; reflection and cast failures are logged and
      // yield null.
      func = (ICurrencyUpperFunction)Class.forName(className).newInstance();
    }
    catch (InstantiationException e)
    {
      log.error(String.format(getMsError(), new Object[] { className }), e);
    }
    catch (IllegalAccessException e) {
      log.error(String.format(getMsError(), new Object[] { className }), e);
    }
    catch (ClassNotFoundException e) {
      log.error(String.format(getMsError(), new Object[] { className }), e);
    }
    catch (ClassCastException e) {
      log.error(String.format(getMsError(), new Object[] { className }), e);
    }
    return func;
  }

  public String getSymbol(String code) {
    CurrencyFormatInfo info = (CurrencyFormatInfo)getInfos().get(code);
    if (info != null) {
      return info.getSymbol();
    }
    return "";
  }

  public ICurrencyUpperFunction getUpperFunction(String code) {
    CurrencyFormatInfo info = (CurrencyFormatInfo)getInfos().get(code);
    if (info != null) {
      return info.getUpperFunction();
    }
    // Each call for an unknown code returns a new default function.
    return new DefaultUpperFunction();
  }

  public String upperFomat(String code, Locale locale, Variant value, boolean isAddPrefix)
  {
    return 
      getUpperFunction(code).format(locale, value, isAddPrefix);
  }

  public String upperFomat(String num)
  {
    return numberTranslate.toNumber(num);
  }

  public String[] getAllCodes()
  {
    // The TreeSet sorts codes in natural string order; for example, "USD","CNY" becomes
    // "CNY","USD".
    TreeSet set = new TreeSet(getInfos().keySet());
    return (String[]) set.toArray(new String[0]);
  }
}
