/*
 * Xls node for an image, which stores the image as the cell's value together with a scale setting.
 * toXml wraps the common XlsCell XML in an image element. It then appends the image as text,
 * wrapped in a Swing ImageIcon, Java-serialized and Base64-encoded.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import javax.swing.ImageIcon;

import kd.bos.print.core.ctrl.print.xls.output.xml.Painter2Xml;

import org.jdom.Element;

/**
 * 相应 kd.bos.print.core.model.ui.component.ImageCell
 */
public class XlsImageCell extends XlsCell {

	/**
	 * 缩放模型
	 */
	private int _scaleModel = 0;

	/**
	 * 设置缩放模型
	 */
	public void setScaleModel(int model) {
		this._scaleModel = model;
	}

	/**
	 * 返回缩放模型
	 */
	public int getScaleModel() {
		return _scaleModel;
	}

	public void setImage(Image img) {
		this._value = img;
	}

	/**
	 * 图片以序列化后的Base64文本写入xml
	 */
	public Element toXml() {
		Element element = new Element(Painter2Xml.TAB_IMG);
		element.addContent(super.toXml());
		Object img = this.getValue();
		ImageIcon icon = null;
		if (img != null && img instanceof Image) {
			icon = new ImageIcon((Image) img);
		} else {
			// A null or non-Image value gets an icon built from a one-byte array, so an icon is
			// still serialized.
			byte[] emptydata = new byte[1];
			icon = new ImageIcon(emptydata);
		}
		if (icon != null) {
			String content = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oop = new ObjectOutputStream(bos);
				oop.writeObject(icon);
				oop.close();
				content = Base64.getEncoder().encodeToString(bos.toByteArray());
				bos.close();
			} catch (Exception exc) {

			}
			// If serialization throws, the exception is dropped and content is still null when it
			// is added here.
			element.addContent(content);
		}
		return element;
	}
}
