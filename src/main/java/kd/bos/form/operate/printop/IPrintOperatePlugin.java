package kd.bos.form.operate.printop;

/**
 * 表单插件实现此接口，可在打印（预览）完成后收到通知；把 doNext 置为 false 可阻止后续插件和默认的结果展示。
 */
public interface IPrintOperatePlugin {

	/**
	 * Receives the form view as the event source together with the print details.
	 */
	void afterDoPrintOperation(AfterDoPrintEventArgs e);
}
