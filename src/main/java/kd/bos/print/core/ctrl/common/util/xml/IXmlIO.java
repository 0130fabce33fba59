package kd.bos.print.core.ctrl.common.util.xml;

/** The reader/writer context handed through the XML load and save hooks. */
public interface IXmlIO {
}
