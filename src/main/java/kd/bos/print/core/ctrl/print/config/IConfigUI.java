package kd.bos.print.core.ctrl.print.config;

/**
 * A configuration panel: it creates the model it edits.
 */
public interface IConfigUI {

	IConfigModel createConfigModel();
}
