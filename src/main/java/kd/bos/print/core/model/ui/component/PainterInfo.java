package kd.bos.print.core.model.ui.component;

import java.lang.reflect.Method;

import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.ui.IPaintFilter;

/**
 * What a painter tree needs to know while painting one paper: the job's configuration (the
 * attribute manager), the index of the paper, scale, text encoding and the paint filter.
 */
public class PainterInfo {

	private Object attributeManager;

	private int paperIndex;

	/**
	 * With the default of 1.0 on both axes, Paper.paintCanvas skips scaling altogether.
	 */
	private double scaleX = 1.0;

	private double scaleY = 1.0;

	/**
	 * 0 leaves texts as they are, 1 converts traditional to simplified Chinese, 2 the reverse.
	 */
	private int encode;

	private boolean previewing;

	private IPaintFilter paintFilter;

	public PainterInfo(Object attributeManager) {
		this.attributeManager = attributeManager;
	}

	public Object getAttributeManager() {
		return attributeManager;
	}

	/**
	 * Calls the public no-argument method of that name on the attribute manager, e.g.
	 * "getPrintJob"; null without a manager.
	 */
	public Object invokeGet(String methodName) {
		if (attributeManager == null) {
			return null;
		}
		try {
			// getMethod finds only public methods, inherited ones included, and only the overload
			// that takes no arguments.
			Method method = attributeManager.getClass().getMethod(methodName);
			return method.invoke(attributeManager);
		} catch (Exception e) {
			// Any failure is wrapped with code "-1", whether the method is missing or its call
			// fails.
			throw new PrintException("-1", e);
		}
	}

	public int getPaperIndex() {
		return paperIndex;
	}

	public void setPaperIndex(int paperIndex) {
		this.paperIndex = paperIndex;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public int getEncode() {
		return encode;
	}

	public void setEncode(int encode) {
		this.encode = encode;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	public IPaintFilter getPaintFilter() {
		return paintFilter;
	}
}
