/*
 * Holds page setup settings for printing: the JDK print request and document attribute sets, a
 * frugal-print flag, header, footer and center alignment, a watermark cell, background colour and
 * image, and printer offsets. Both attribute sets are created on first access, and the background
 * image is loaded from imagePath only when first asked for. set copies another model's settings
 * into this one, and copy builds a fresh model through set. createXmlTrans hands the model to
 * PageSetupTranslate, which stores it as XML.
 */
package kd.bos.print.core.ctrl.print.config.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import javax.print.PrintService;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;
import kd.bos.print.core.ctrl.print.config.xml.PageSetupTranslate;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.MixVariantLabelCell;

public class PageSetupModel extends AbstractConfigModel {
	public static final int FIX = 0;
	public static final int FLOAT = 1;
	/**
	 * Stays null until getPrintRequestAttributeSet first creates it, and clear skips it while
	 * null.
	 */
	private PrintRequestAttributeSet printRequestAttrSet;
	private DocAttributeSet          docAttrSet;
	private boolean                  isFrugalPrintField = false;
	private int footerAlign =0;
	private int headerAlign =0;
	
	
	// watermark
	private MixVariantLabelCell waterMark; // 水印
	private boolean waterMark_onlyFirstPage = false; // 水印只显示在第一页

	// backgroud
	private Color   backGroundColor; // 背景颜色
	private Image   backGround; // 背景图片
	private String  imagePath; // 背景图片路径
	private String  backGroundUrl;
	/**
	 * PageSetupTranslate writes fill modes 0 and 1 unchanged and writes any other value as 2,
	 * including this default of 3.
	 */
	private byte   backGroundFillMode = (byte)3;
	
	// 光标校正
	private float pageAdjustX = 0f;
	private float pageAdjustY = 0f;

    /**
     * getUnPrintableArea compares this name with the end of a service's name to decide whether the
     * cached area can be reused.
     */
    private String printService; /* 打印机名称 */
	// 不可打印区域长度
	private PageIntervalInfo unPrintableArea;
	
	//居中对齐属性
	private int centerAlign = 0;
	/**
	 * These are the values stored in centerAlign. PageSetupTranslate leaves out the center_align
	 * element when the value is CENTERALIGN_DEFAULT.
	 */
	public static final int CENTERALIGN_DEFAULT = 0;
	public static final int CENTERALIGN_HORIZONTAL = 1;
	public static final int CENTERALIGN_VERTICAL = 2;
	public static final int CENTERALIGN_CENTER = 3;
	/**
	 * Shared style for new watermarks: grey text at size 50 rotated by -45. PageSetupTranslate
	 * compares watermark styles with this instance by reference.
	 */
	public static final Style WATERMARK_DEFAULTSTYLE;
	
	static{
		StyleAttributes sa = Styles.getDefaultSA();
		sa.setFontColor(new Color(173,173,173));
		sa.setFontSize(50);
		sa.setRotation(-45);
		WATERMARK_DEFAULTSTYLE = Styles.getStyle(sa);
	}
	
	public PageSetupModel(){
		// Each new model gets its own watermark cell, so setting text on it does not affect other
		// models until set shares a cell between them.
		waterMark = new MixVariantLabelCell();
		waterMark.setStyle(WATERMARK_DEFAULTSTYLE);
		waterMark.setLayer(99); /* 水印设置较高的层级 */
	}
	
	/**
	 * If both printService and service are null, the cached area is dropped and an empty
	 * PageIntervalInfo is returned. Without a service the cached area (or an empty one) is
	 * returned. Otherwise the area is recomputed from the service and its Media request attribute,
	 * unless the service name ends with printService, in which case the cached value is returned.
	 */
	public PageIntervalInfo getUnPrintableArea(PrintService service) {
		if(printService == null && service == null){
			unPrintableArea = null;
			return new PageIntervalInfo();
		}
		if(service == null)
			return unPrintableArea != null ? unPrintableArea : new PageIntervalInfo();
		
		String thename = service.getName();
		// If printService matches the end of the name, the cached field is returned unchanged, and
		// it is still null when nothing has been computed yet. For example, printService
		// "Office-2" matches a service named "\\host\Office-2".
		if(printService == null || ! thename.endsWith(printService))
			unPrintableArea = KDPrinterUtils.countUnPrintableArea(service,
					(Media) getPrintRequestAttributeSet().get(Media.class));
		
		return unPrintableArea;
	}
	
	
	
	public PrintRequestAttributeSet getPrintRequestAttributeSet(){
		if(printRequestAttrSet == null)
			printRequestAttrSet = new HashPrintRequestAttributeSet();
		return printRequestAttrSet;
	}
	
	public DocAttributeSet getDocAttributeSet(){
		if(docAttrSet == null)
			docAttrSet = new HashDocAttributeSet();
		return docAttrSet;
	}

	/**
	 * 设置零散打印标记
	 * 
	 * @param b
	 */
	public void setFrugalPrint(boolean b) {
		this.isFrugalPrintField = b;
	}
	
	/**
	 * 是否零散打印
	 * 
	 * @return
	 */
	public boolean isFrugalPrint() {
		return this.isFrugalPrintField;
	}

	public int getFooterAlign() {
		return footerAlign;
	}

	public void setFooterAlign(int align) {
		this.footerAlign = align;
	}

	@Override
	public void setDefault() {
		// Resets only the attribute sets, the frugal flag and header and footer alignment. The
		// watermark, background, center alignment and printer name keep their values.
		this.clear();
		this.isFrugalPrintField = false;
		this.footerAlign = 0;
		this.headerAlign = 0;
	}

	public void clear() {
		// Only empties sets that already exist, so clear never creates them.
		if(this.printRequestAttrSet != null)
			this.printRequestAttrSet.clear();
		if(this.docAttrSet != null)
			this.docAttrSet.clear();
	}


	@Override
	public IXmlTranslate createXmlTrans() {
		return new PageSetupTranslate(this);
	}


	@Override
	public void set(IConfigModel from) {
		PageSetupModel model = (PageSetupModel) from;
		// The set is cleared and refilled rather than replaced, so this model keeps its own set
		// instance. docAttrSet and unPrintableArea are not copied.
		this.getPrintRequestAttributeSet().clear();
		this.getPrintRequestAttributeSet().addAll(model.getPrintRequestAttributeSet());
		this.isFrugalPrintField = model.isFrugalPrintField;
		
		// The watermark cell and background image are shared by reference, so after set or copy
		// both models edit the same cell.
		this.waterMark = model.getWaterMark();
		this.waterMark_onlyFirstPage = model.waterMark_onlyFirstPage;
		this.imagePath = model.imagePath;
		this.backGround = model.backGround;
		this.backGroundUrl = model.backGroundUrl;
		this.backGroundColor = model.backGroundColor;
		this.backGroundFillMode = model.backGroundFillMode;
		
		this.footerAlign = model.footerAlign;
		this.headerAlign = model.headerAlign;
		this.centerAlign = model.centerAlign;
		this.printService = model.printService;
		this.pageAdjustX = model.pageAdjustX;
		this.pageAdjustY = model.pageAdjustY;
	}


	@Override
	public Object copy() {
		PageSetupModel newModel = new PageSetupModel();
		newModel.set(this);
		return newModel;
	}


	public MixVariantLabelCell getWaterMark() {
		return waterMark;
	}


	public void setWaterMark(MixVariantLabelCell waterMark) {
		this.waterMark = waterMark;
	}


	public boolean isWaterMark_onlyFirstPage() {
		return waterMark_onlyFirstPage;
	}


	public void setWaterMark_onlyFirstPage(boolean isOnlyFirstPage) {
		this.waterMark_onlyFirstPage = isOnlyFirstPage;
	}


	public Image getBackGround() {
		if(this.backGround ==null && imagePath != null){//做了延迟加载
			File image = new File(imagePath);
			if(image.exists()){
				// Toolkit.createImage loads asynchronously, so the image is passed to
				// KDPrinterUtils.waitForImage before it is returned.
				backGround = Toolkit.getDefaultToolkit().createImage(imagePath);
				KDPrinterUtils.waitForImage(backGround, new Component(){});
			}else
				imagePath = null;
		}
		return backGround;
	}


	public void setBackGround(Image backGround) {
		this.backGround = backGround;
	}


	public String getBackGroundUrl() {
		return backGroundUrl;
	}


	public void setBackGroundUrl(String backGroundUrl) {
		this.backGroundUrl = backGroundUrl;
	}


	public Color getBackGroundColor() {
		return backGroundColor;
	}


	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	/**
	 * A new path does not clear an image that is already loaded. getBackGround keeps returning the
	 * old image until backGround is set to null.
	 */
	public void setImagePath(String path) {
		imagePath = path;
	}


	public byte getBackGroundFillMode() {
		return backGroundFillMode;
	}


	public void setBackGroundFillMode(byte backGroundFillMode) {
		this.backGroundFillMode = backGroundFillMode;
	}


	public int getCenterAlign() {
		return centerAlign;
	}


	public void setCenterAlign(int centerAlign) {
		this.centerAlign = centerAlign;
	}


	/**
	 * These offsets are copied by set, but PageSetupTranslate neither writes nor reads them.
	 */
	@Deprecated
	public float getPageAdjustX() {
		return pageAdjustX;
	}


	
	@Deprecated
	public void setPageAdjustX(float pageCorrectX) {
		this.pageAdjustX = pageCorrectX;

	}


	@Deprecated
	public float getPageAdjustY() {
		return pageAdjustY;
	}


	
	@Deprecated
	public void setPageAdjustY(float pageCorrectY) {
		this.pageAdjustY = pageCorrectY;
	}



	public int getHeaderAlign() {
		return headerAlign;
	}



	public void setHeaderAlign(int headerAlign) {
		this.headerAlign = headerAlign;
	}
	
}
