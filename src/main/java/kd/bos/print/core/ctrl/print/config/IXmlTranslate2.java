package kd.bos.print.core.ctrl.print.config;

import kd.bos.print.core.model.ui.io.Painter2Xml;
import kd.bos.print.core.model.ui.io.Xml2Painter;

/**
 * A painter translator that writes and reads through the painter XML writer and reader in use,
 * so it can share their common attributes and styles.
 */
public interface IXmlTranslate2 extends IXmlTranslate {

	void setPainter2Xml(Painter2Xml handle);

	void setXml2Painter(Xml2Painter handle);
}
