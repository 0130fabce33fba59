/*
 * A barcode cell whose config map may hold a rotate angle. Before painting, a rotation of 90 or
 * 270 degrees swaps the cell's width and height about the same centre, and does so only once. Its
 * view comes from BarcodeCellView. Its XML translator is made by reflection through a proxy class
 * and cached for later calls.
 */
package kd.bos.print.core.model.ui.component;

import java.util.Map;

import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.ui.view.BarcodeCellView;

public class BarCodeCell extends PainterCell {

	private Map config;

	private IXmlTranslate xmlTranslate;

	private boolean rotated;


	public BarCodeCell() {
		super();

	}

	public Map getConfig() {
		return config;
	}

	public void setConfig(Map config) {
		this.config = config;
	}


	public void beforePainting() {
		if (config == null) {
			return;
		}
		Integer rotate = (Integer) config.get("rotate");
		// The rotated flag stops a repeat call from swapping the sizes back. For example, a 100x40
		// cell at (0,0) has its centre at (50,20) and becomes a 40x100 cell at (30,-30).
		if (!rotated && null != rotate && (rotate == 90 || rotate == 270)) {// 旋转90或270度时，绕中心点交换宽高
            float xCenter = x + width / 2;
            float yCenter = y + height / 2;
            float oriX = xCenter - height / 2;
            float oriY = yCenter - width / 2;
		    x = oriX;
		    y = oriY;
		    float tempHeight = height;
		    height = width;
		    width = tempHeight;
		    rotated = true;
		}

	}

	public void updateView() {
		setPainterView(BarcodeCellView.createPainterView());
	}

	public IXmlTranslate createXmlTrans() {
		if (xmlTranslate != null) {
			return xmlTranslate;
		}

		try {
			Class proxyClass = Class
					.forName("kd.bos.print.core.model.ui.component.BarCodeCellProxy");
			Object proxy = proxyClass.newInstance();
			xmlTranslate = (IXmlTranslate) (proxyClass.getMethod(
					"createXmlTrans", BarCodeCell.class)).invoke(proxy, this);
			return xmlTranslate;
		} catch (Exception e) {
			throw new PrintException("-1", e);
		}
	}
}
