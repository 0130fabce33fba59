package kd.bos.print.core.ctrl.print.config;

/**
 * A part of the print configuration that can be reset, copied and written to XML.
 */
public interface IConfigModel {

	String getID();

	/**
	 * Binds the model to the configuration of the print job it belongs to.
	 */
	void installManager(PrintJobConfig manager);

	void setDefault();

	IXmlTranslate createXmlTrans();

	/**
	 * Takes over the values of another model of the same kind.
	 */
	void set(IConfigModel from);

	/**
	 * Returns a new model of the same kind that holds this model's values; callers cast the
	 * result.
	 */
	Object copy();
}
