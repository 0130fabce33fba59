/*
 * Carries a finished print to its listeners. The printing view is the event source, EventOption
 * holds the operation key, the print parameters and the task id, and doNext starts true and is
 * read back after the listeners have run.
 */
package kd.bos.form.operate.printop;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 打印完成事件：事件源为发起打印的表单视图。
 */
public class AfterDoPrintEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned once in the constructor, though its own fields stay settable.
	 */
	private final EventOption eventOption;

	/**
	 * 是否继续：为 false 时不再通知后面的插件，也不展示打印结果
	 */
	private boolean doNext = true;

	public AfterDoPrintEventArgs(IFormView view, EventOption eventOption) {
		super(view);
		this.eventOption = eventOption;
	}

	public IFormView getView() {
		// The cast holds because the constructor only accepts an IFormView as the source.
		return (IFormView) getSource();
	}

	public EventOption getEventOption() {
		return eventOption;
	}

	public boolean isDoNext() {
		return doNext;
	}

	public void setDoNext(boolean doNext) {
		this.doNext = doNext;
	}

	/**
	 * 打印的信息：操作标识、打印参数、打印任务id（结果文件在其下）
	 */
	public static class EventOption {

		private String operateKey;

		private Map<String, Object> printParam;

		private String taskId;

		public String getOperateKey() {
			return operateKey;
		}

		public void setOperateKey(String operateKey) {
			this.operateKey = operateKey;
		}

		public Map<String, Object> getPrintParam() {
			return printParam;
		}

		public void setPrintParam(Map<String, Object> printParam) {
			this.printParam = printParam;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}
	}
}
