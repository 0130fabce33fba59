/*
 * Writes a ConfigManager as a printconfig element. It holds its PrintConfigModel's element,
 * followed by one element for each non-null job config, and each object's own createXmlTrans
 * translator produces its element. Reading reverses this and finds each child by its translator's
 * element name.
 */
package kd.bos.print.core.ctrl.print.config.xml;

import kd.bos.print.core.ctrl.print.ConfigManager;
import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.ui.PrintConfigModel;

import org.jdom.Element;

public class PrinterConfigXml extends AbstractXmlTranslate
{
  public static final String NAME = "printconfig";

  public PrinterConfigXml(IConfigModel model)
  {
    super(model);
  }

  public String getName() {
    return "printconfig";
  }

  public Element toXmlElement()
  {
    // Builds rootElement before any child is added to it.
    createRoot(this.model);
    ConfigManager printModel = (ConfigManager)this.model;

    PrintConfigModel configModel = printModel.getModel();
    IXmlTranslate xmlranslate = configModel.createXmlTrans();
    Element childElement = xmlranslate.toXmlElement();
    this.rootElement.addContent(childElement);

    PrintJobConfig[] managers = printModel.getJobsConfigs();
    // Null entries in the job array are skipped, and jobs are written in array order.
    for (int i = 0; i < managers.length; ++i) {
      PrintJobConfig manager = managers[i];
      if (manager != null)
      {
        xmlranslate = manager.createXmlTrans();
        childElement = xmlranslate.toXmlElement();
        this.rootElement.addContent(childElement);
      }
    }
    return this.rootElement;
  }

  public Object fromXmlElement(Element element)
  {
    ConfigManager printModel = (ConfigManager)this.model;
    PrintConfigModel configModel = printModel.getModel();
    IXmlTranslate xmlranslate = configModel.createXmlTrans();
    Element child = getChild(element, xmlranslate.getName());
    // A missing child leaves the model unchanged rather than resetting it.
    if (child != null) {
      xmlranslate.fromXmlElement(child);
    }
    PrintJobConfig[] managers = printModel.getJobsConfigs();
    for (int i = 0; i < managers.length; ++i) {
      PrintJobConfig manager = managers[i];
      if (manager != null)
      {
        xmlranslate = manager.createXmlTrans();

        // A job's element is first matched by name plus an id attribute equal to the job's ID, so
        // jobs sharing an element name each find their own. If that fails, an element matched by
        // name alone is used.
        child = getChild(element, xmlranslate.getName(), "id", manager.getID());

        if (child == null) {
          child = getChild(element, xmlranslate.getName());
        }
        if (child != null) {
          xmlranslate.fromXmlElement(child);
        }
      }
    }
    return this;
  }
}
