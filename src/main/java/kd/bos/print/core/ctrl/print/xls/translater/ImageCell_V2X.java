/*
 * Translates an ImageCell painter into an XlsImageCell. The image is taken from the painter; if it
 * has none, bytes are loaded from the attachment service by the painter's image key and decoded
 * with ImageUtil. The scale setting is copied, and a container parent is flagged as holding a
 * picture.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import java.awt.Image;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;

/**
 * ImageCell转适配器
 */
public class ImageCell_V2X extends AR1PNode_V2X {
	/**
	 * 创建ImageCell
	 */
	protected IXlsNode createXlsNode() {
		return new XlsImageCell();
	}

	/**
	 * @param n
	 *            ImageCell 对象
	 * @param o
	 *            XlsImageCell 对象
	 */
	protected void exportSpecial(IPainter n, IXlsNode o) {
		ImageCell dc = (ImageCell) n;
		XlsImageCell xls = (XlsImageCell) o;
		Image image = dc.getImage();

		// A lookup happens only when no image is in memory and the key is not blank; missing bytes
		// leave the image null, and XlsImageCell.toXml then writes a placeholder icon.
		if (image == null) {
			String imgKey = dc.getImageKey();
			if (StringUtils.isNotBlank(imgKey)) {
				byte[] imagebyte = ExecuteService.getAttachService().getImage(imgKey);
				if (imagebyte != null) {
					image = ImageUtil.makeImage(imagebyte);
				}
			}
		}

		xls.setImage(image);
		xls.setScaleModel(dc.getScale());

		// This works because export set the parent before calling exportSpecial.
		IXlsNode parent = o.getParent();
		if (parent instanceof XlsContainer) {
			((XlsContainer) parent).setPicContianer();
		}
	}

}
