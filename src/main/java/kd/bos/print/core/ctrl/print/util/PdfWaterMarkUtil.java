/*
 * Loads a form's watermark settings and draws them as a repeating grid across PDF pages.
 * addWaterMark is the entry point: it normalizes the text, then picks a text, image or mixed
 * layout by the watermark type. Each layout fills the page from y=30 and x=0, stepping by the
 * block size plus an 80-point gap. Colour and opacity are set once on the writer's direct content
 * before drawing. Images are downloaded from the domain URL, shrunk to at most 22 pixels high and
 * rotated 10 degrees. Fonts come from a bundled font, falling back to a CJK font.
 */
package kd.bos.print.core.ctrl.print.util;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.watermark.WaterMark;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.print.core.ctrl.print.io.PrintFontMapper;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.service.ServiceFactory;
import kd.bos.url.UrlService;

public class PdfWaterMarkUtil {

	private final static Log log = LogFactory.getLog(PdfWaterMarkUtil.class);

	/**
	 * 水印之间的间隔距离
	 */
	private static final Integer WATERMARK_INTERVAL = 80;

    /**
     * Resolved once, when the class loads, and shared by all callers of checkIsTempLicense.
     */
    private static ILicenseService iLicenseService = ServiceFactory.getService(ILicenseService.class);

	/**
	 * 获取图片水印
	 * @param waterMark
	 * @return
	 */
	private static Image getImage(WaterMark waterMark) {
		Image image = null;
		String imgUrl = waterMark.getPicture();
		if (StringUtils.isNotBlank(imgUrl)) {
			// The stored picture path is relative, so the domain context URL is prefixed to make a
			// fetchable address.
			String imageUrl = UrlService.getDomainContextUrl() + imgUrl;
			// 读取图片字节数组
			byte[] imageBytes = transferOri2Byte(imageUrl);
			if (imageBytes != null && imageBytes.length > 0) {
				try {
					image = Image.getInstance(imageBytes);
					image.setRotationDegrees(10);
					image.scalePercent(100.0f);
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		return image;
	}

	/**
	 * 若treeview菜单和实体不一致，获取实体ID
	 * @param billFormId
	 * @return
	 */
	private static String getRealBillFormId(String billFormId) {
		try {
			// If the metadata lookup throws, the exception is logged and the given id is returned
			// unchanged.
			FormConfig formConfig = FormMetadataCache.getFormConfig(billFormId);
			return formConfig.getEntityTypeId();
		} catch (Exception e) {
			log.error(e);
		}
		return billFormId;
	}

	/**
	 * 许可类型非空即视为临时许可
	 * @return
	 */
	public static boolean checkIsTempLicense(){
        // Returns true for any non-blank license type and false for null or blank.
        String licenseType = iLicenseService.getLicenseType();
	    return StringUtils.isNotBlank(licenseType);
    }

	/**
	 * 获取水印配置
	 * @param formId
	 * @return
	 */
	public static WaterMark getWaterMark(String formId) {
		String realBillFormId = PdfWaterMarkUtil.getRealBillFormId(formId);
		IWaterMarkProxy waterMarkService = ServiceFactory.getService(IWaterMarkProxy.class);
		return waterMarkService.loadFromCache(realBillFormId);
	}

	/**
	 * PDF文档加上水印
	 * 
	 * @param writer       writer
	 * @param document     document
	 * @param font         水印的字体属性
	 * @param waterMark    水印的配置参数
	 */
	public static void addWaterMark(PdfWriter writer, Document document, Font font,
			WaterMark waterMark) {

		if (waterMark == null) {
			return;
		}

		float pageWidth = document.getPageSize().getWidth();
		float pageHeight = document.getPageSize().getHeight();

		String wmText = waterMark.getText();
		if (wmText == null) {
			wmText = "";
		}
		// 支持水印换行，传过来的 wmText 为数据库中的text，字符串中带有 \n （/n） 没有换行格式
		wmText = wmText.replaceAll("\\\\n", "\n").replaceAll("\\/n", "\n");
		// Writing the text back matters because mixWatermark rereads it from the WaterMark and
		// splits it on real newlines. This also means the caller's object is changed.
		waterMark.setText(wmText);
		
		// Any type other than 1 to 4 draws nothing. Type 2 draws even when the text is empty.
		String type = waterMark.getType();
		if ("1".equals(type)) { // 文字水印
            if (StringUtils.isNotBlank(wmText)) { // 文字非空才加水印
            	PdfContentByte pdfContent = PdfWaterMarkUtil.getPdfContent(writer, waterMark);
				textWatermark(pdfContent, font, wmText, pageWidth, pageHeight);
			}
		} else if ("2".equals(type)) { // 图片水印
			PdfContentByte pdfContent = PdfWaterMarkUtil.getPdfContent(writer, waterMark);
			imgWatermark(pdfContent, waterMark, pageWidth, pageHeight);
		} else if ("3".equals(type) || "4".equals(type)) { // 图文混排，先图后文或是先文后图
			PdfContentByte pdfContent = PdfWaterMarkUtil.getPdfContent(writer, waterMark);
			mixWatermark(pdfContent, font, waterMark, pageWidth, pageHeight);
		}
	}

	/**
	 * 
	 * @param writer    writer
	 * @return          PdfContentByte
	 * @param waterMark 水印的配置参数
	 */
	private static PdfContentByte getPdfContent(PdfWriter writer, WaterMark waterMark) {
		PdfContentByte pdfContent = writer.getDirectContent(); // 生成添加了透明效果组件,有了这个组件就可以向文档的任意位置添加图像、模板、文本,也可以对文字和图形进行定位。
		return PdfWaterMarkUtil.setColorAndOpacity(pdfContent, waterMark);
	}

	/**
	 * 水印样式属性设置， 设置字体颜色和透明度.
	 * @param pdfContent  pdfContent
	 * @param waterMark   水印的配置参数
	 * @return
	 */
	private static PdfContentByte setColorAndOpacity(PdfContentByte pdfContent,
			WaterMark waterMark) {
		int rgb = 0x0333;
		String color = waterMark.getColor();
		if (StringUtils.isNotBlank(color)) {
			// The first character (such as '#') is skipped. For example, "#FF0000" parses to
			// 16711680, which is red.
			rgb = Integer.parseInt(color.substring(1), 16);
		}
		pdfContent.setColorFill(new Color(rgb));

		// 设置透明度
		PdfGState graphicsState = new PdfGState();
		// 透明度默认值
		float opacity = 0.85f;
		// 透明度范围[0-100 ]
		int globalAlpha = waterMark.getGlobalAlpha();
		// globalAlpha==0为默认值
		if (globalAlpha > 0 && globalAlpha <= 100) {
			// For example, 50 gives an opacity of 0.5. A value of 0 or anything outside 1 to 100
			// keeps the 0.85 default.
			opacity = globalAlpha / 100f;
		}

		graphicsState.setFillOpacity(opacity);
		pdfContent.setGState(graphicsState);
		return pdfContent;
	}

	/**
	 * 修改pdf水印, （单种类型：文字水印）
	 * 
	 * @param pdfContent    
	 * @param textFont
	 * @param wmText
	 * @param pageWidth
	 * @param pageHeight
	 */
	private static void textWatermark(PdfContentByte pdfContent, Font textFont, String wmText, float pageWidth, float pageHeight) {

		float size = textFont.getSize();
		String[] splitText = wmText.split("\n");
		// Block width is the longest line times the font size, and block height is (lines − 1) ×
		// size. For size 12 with lines "ab" and "abcd": width 48 and height 12, so columns step
		// 128 and rows step 92. A single line gives height 0, so rows step only 80.
		float xLen = getXLen(size, splitText);
		float yLen = (splitText.length - 1) * size;
		float radian = 10; // 文字旋转角度

		for (float heigh = 30; heigh < pageHeight; heigh += yLen + PdfWaterMarkUtil.WATERMARK_INTERVAL) {
			for (float width = 0; width < pageWidth; width += xLen + PdfWaterMarkUtil.WATERMARK_INTERVAL) {
				drawText(pdfContent, textFont, size, splitText, radian, width, heigh);
			}
		}
	}

	/**
	 * 画文字
	 * @param pdfContent 
	 * @param textFont 
	 * @param size 
	 * @param splitText 
	 * @param radian 
	 * @param x 
	 * @param y 
	 */
	private static void drawText(PdfContentByte pdfContent, Font textFont, float size, String[] splitText, float radian, float x, float y) {
		for (String text : splitText) {
            ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT,
                    new Phrase(text, textFont), x, y, radian);
            // Each following line moves along the 10-degree tilt. For size 12, that is about 11.82
            // down and 2.08 to the right, so the lines stay aligned with the rotated text.
            y = (float) (y - size * Math.cos(Math.toRadians(radian)));
            x = (float) (x + size * Math.sin(Math.toRadians(radian)));
        }
	}

	/**
	 * 获取x方向长度
	 * @param size 
	 * @param splitText 
	 */
	private static float getXLen(float size, String[] splitText) {
		float xLen = 0f;
		for (String text : splitText) {
			// Width is estimated as character count times font size, not measured from the font.
			float textLen = text.length() * size;
			if (textLen > xLen) {
				xLen = textLen;
			}
		}
		return xLen;
	}

	private static void imgWatermark(PdfContentByte pdfContent, WaterMark waterMark, float pageWidth, float pageHeight) {

		Image image = PdfWaterMarkUtil.getImage(waterMark);
		if (image == null) {
			return;
		}
		// The size comes from the already-downscaled image, so the tile step follows the 22-pixel
		// height limit.
		float xLen = image.getWidth(), yLen = image.getHeight();

		try {
			for (float heigh = 30; heigh < pageHeight; heigh += yLen + PdfWaterMarkUtil.WATERMARK_INTERVAL) {
				for (float width = 0; width < pageWidth; width += xLen + PdfWaterMarkUtil.WATERMARK_INTERVAL) {
					// The same Image instance is repositioned before each addImage call.
					pdfContent.addImage(PdfWaterMarkUtil.getWaterMarkImage(image, width, heigh));
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * 图片与文字混排
	 * 
	 * @param pdfContent
	 * @param font
	 * @param waterMark
	 * @param pageWidth
	 * @param pageHeight
	 */
	private static void mixWatermark(PdfContentByte pdfContent, Font font, WaterMark waterMark, float pageWidth, float pageHeight) {
		
		try {
			String type = waterMark.getType();
			Image image = PdfWaterMarkUtil.getImage(waterMark);
			String wmText = waterMark.getText();
			float imageHeight = 0, imageWidth = 0;
			if (image != null) {
				imageHeight = image.getHeight();
				imageWidth = image.getWidth();
			}
			float size = font.getSize();
			// This relies on addWaterMark having already normalized and stored the text. A null
			// text would fail here, and the failure would be logged by the catch below.
			String[] splitText = wmText.split("\n");
			float textXLen = getXLen(size, splitText);
			float textYLen = (splitText.length - 1) * size;

			float xLen = 0, yLen = 0;
			if (type.equals("3")) { // 先图后文
				// Type 3 stacks the image above the text. For a 50x22 image and a 48x12 text
				// block, the cell is 50 wide and 44 high, giving steps of 130 and 124.
				xLen = Math.max(textXLen, imageWidth);
				yLen = textYLen + imageHeight + 10;
			}
			if (type.equals("4")) { // 先文后图
				// Type 4 puts the text to the right of the image. Using the same sizes, the cell
				// is 108 wide and 22 high. If the image fails to load, its size counts as 0.
				xLen = textXLen + imageWidth + 10;
				yLen = Math.max(textYLen, imageHeight);
			}

			float radian = 10;
			for (float heigh = 30; heigh < pageHeight; heigh += yLen + PdfWaterMarkUtil.WATERMARK_INTERVAL) {
				for (float width = 0; width < pageWidth; width += xLen + PdfWaterMarkUtil.WATERMARK_INTERVAL) {
					// 添加水印
					if (image != null) { // 图片非空才加水印
						// --------------图片水印---------
						image = PdfWaterMarkUtil.getWaterMarkImage(image, width, heigh);
						pdfContent.addImage(image);
					}
					if (!StringUtils.isBlank(wmText)) { // 文字非空才加水印
						// ---------文字------------------------
						if (type.equals("3")) { // 先图后文
							// The text starts 5 units below the image's bottom edge. With no
							// image, it starts at the row's baseline.
							drawText(pdfContent, font, size, splitText, radian, width, heigh - imageHeight - 5);
						}
						if (type.equals("4")) { // 先文后图
							// The text starts 5 units to the right of the image.
							drawText(pdfContent, font, size, splitText, radian, width + imageWidth + 5, heigh);
						}
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * 水印图片设置属性
	 * @param image 图片
	 * @param xPosition   x坐标（背景图的左下方）最左下角为原点
	 * @param yPosition   y坐标
	 * @return image
	 */
	private static Image getWaterMarkImage(Image image, float xPosition, float yPosition) {

		// The position is in page coordinates with the origin at the bottom-left. The passed image
		// is changed in place and then returned.
		image.setAbsolutePosition(xPosition, yPosition);
		image.scalePercent(100.0f);
		return image;
	}
	
	/**
	 * 根据图片地址获得byte数组
	 * 
	 * @param path 图片的URL地址
	 * @return byte[]
	 */
	private static byte[] transferOri2Byte(String path) {

		byte[] result = null;
		// 利用Http方式获取图片
        try(InputStream is = new URL(path).openStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // Any I/O or decode failure, including an unreadable image that leaves this null, is
            // logged, and the method returns null.
            BufferedImage sourceImage = ImageIO.read(is);
            // 大小调整 添加高度限制，宽度按比例调整
            int height = sourceImage.getHeight();
            int width = sourceImage.getWidth();

            if (height > 22) {
                // Height is capped at 22 pixels and width scaled to match, using integer division.
                // For example, 100x44 becomes 50x22. Images 22 pixels high or smaller keep their
                // size.
                width = sourceImage.getWidth() * 22 / height;
                height = 22;
            }

            // 绘制调整后的图片
            BufferedImage bufferedImage = new BufferedImage(width, height, sourceImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : sourceImage.getType());
            Graphics2D graphics = bufferedImage.createGraphics();
            // The SRC composite copies pixels including alpha, which keeps transparent areas
            // transparent.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
            graphics.drawImage(sourceImage.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            graphics.dispose();
            // The result is always re-encoded as PNG, whatever the source format was.
            ImageIO.write(bufferedImage, "png", byteArrayOutputStream);
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            log.error(e);
        }
        return result;
	}
	
	/**
	 * 生成的字体
	 * @return BaseFont
	 */
	private static BaseFont createBaseFont() {

		String fontName = "宋体";
		java.awt.Font awtFont = KDFont.loadFontFromJAR(fontName, java.awt.Font.PLAIN, 12);
		// Converts the AWT font loaded from the bundled resources into an iText BaseFont through
		// the print font mapper.
		return PrintFontMapper.createInstance().awtToPdf(awtFont);

	}
	
	/**
	 * 采用自定义方式获取font
	 * @param waterMark
	 * @return
	 */
	public static Font getFont(WaterMark waterMark){
	    Font textFont = null;
		BaseFont bfChinese = null;
		try {
            bfChinese = PdfWaterMarkUtil.createBaseFont();
        }catch(Exception ex){
            log.error("水印打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- "+ex.getCause());
            try {
                // Falls back to the CJK font STSong-Light with horizontal UCS-2 encoding, not
                // embedded. If this also fails, getFont returns null.
                bfChinese = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", false);
            }catch (Exception e){
                log.error(e);
            }
       }
		if (bfChinese != null) {
			textFont = createFont(bfChinese, waterMark);
		}
		return textFont;
	}

	/**
	 * A blank size gives a 12-point font in 0.85 gray.
	 */
	private static Font createFont(BaseFont bfChinese, WaterMark waterMark) {

		int fontSize = 12; // 水印字体大小默认为12号字
		String size = waterMark.getFontSize();
		if (StringUtils.isNotBlank(size)) { // 有效性验证
			try{
				// Sizes such as "16px" have the unit stripped, giving 16. Text that still fails to
				// parse falls back to 12.
				size = size.replace("px", "");
				fontSize = Integer.parseInt(size);
			} catch(Exception ignore){
				log.error("watermark font transfer error：fontSize=%s", size);
				fontSize = 12;
			}
			// 创建字体
			return new Font(bfChinese, fontSize, Font.NORMAL);
		} else {
			// 创建font
			return new Font(bfChinese, fontSize, Font.NORMAL, new GrayColor(0.85f));
		}
	}
}
