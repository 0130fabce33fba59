package kd.bos.print.core.model.ui.component;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.kdf.util.render.CellImageRender;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;

/**
 * A picture: either an image in memory or the key of a stored image, loaded when painted.
 */
public class ImageCell extends PainterCell {

	private static final int SCALE_STRETCH = 1;

	private static final int SCALE_FIT = 3;

	private Image image;

	private String imageKey;

	/**
	 * 1 stretches the image to the cell, 3 fits it into the cell keeping its proportions, any other
	 * mode draws it at its own size.
	 */
	private int scale;

	public ImageCell() {
		super();
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@Override
	protected void paintSelf(Graphics g, PainterInfo info) {
		// Once loaded, the image stays in the field, so later paints do not fetch it again. A null
		// fetch or decode leaves the field null, and the next paint asks again.
		if (image == null && StringUtils.isNotBlank(imageKey)) {
			byte[] bytes = ExecuteService.getAttachService().getImage(imageKey);
			if (bytes != null) {
				image = ImageUtil.makeImage(bytes);
			}
		}
		// Nothing is drawn when there is no image and the key gives no loadable one.
		if (image == null) {
			return;
		}
		if (scale == SCALE_STRETCH) {
			// Width and height are truncated to int, so a 10.9-pixel cell gets a 10-pixel image.
			g.drawImage(image, 0, 0, (int) width, (int) height, null);
		} else if (scale == SCALE_FIT) {
			Style theStyle = style == null ? Styles.getDefaultStyle() : style;
			new CellImageRender().draw(g, new Rectangle(0, 0, (int) width, (int) height), image, theStyle);
		} else {
			g.drawImage(image, 0, 0, null);
		}
	}
}
