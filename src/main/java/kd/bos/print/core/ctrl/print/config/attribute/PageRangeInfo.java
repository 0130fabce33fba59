/*
 * Describes which pages of a print job to output, as a range type chosen from the PAGE_ constants
 * plus parsed detail for two of the types. Callers set the type first and then pass the detail
 * string to setParsingRangInfo, which reads it according to that type. isInScope and getRageRanges
 * then answer from the stored type, the odd/even selector and the PageRanges. Only the type
 * survives the XML round trip.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.standard.PageRanges;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;

import org.jdom.Element;

/**
 * 打印属性_页码设置
 * 
 */
public class PageRangeInfo implements PrintRequestAttribute,IXmlTranslate {

	private static final long serialVersionUID = -254254110309547471L;
	public static final String NAME = "PageRangeInfo"; //$NON-NLS-1$
	/**
	 * PAGE_ALL through PAGE_CUSTOM are range types, while PAGE_ODD and PAGE_EVEN are the values
	 * oddEvenValue takes under PAGE_ODDEVEN.
	 */
	public static final short PAGE_ALL = 0;
	public static final short PAGE_CURRENT= 1;
	public static final short PAGE_ODDEVEN= 2;
	public static final short PAGE_REVERSE= 3;
	public static final short PAGE_TWINE= 4;
	public static final short PAGE_CUSTOM = 5;
	public static final short PAGE_ODD = 6;
	public static final short PAGE_EVEN= 7;
	private short pageRangeType = PAGE_ALL;
    private static final Log log = LogFactory.getLog(PageRangeInfo.class);

	private PageRanges pageRanges;
	/**
	 * -1 means no odd/even selection has been parsed.
	 */
	private int oddEvenValue=-1;
	
	
	public PageRangeInfo() {
	}

	public PageRangeInfo(short pageRangeType) {
		this.pageRangeType = validateType(pageRangeType);
	}

	public void setPageRangeType(short pageRangeType){
		this.pageRangeType=this.validateType(pageRangeType);
	}
	
	public short getPageRangeType() {
		return pageRangeType;
	}
	
	/**
	 * The odd/even type parses rngInfo into oddEvenValue, which is otherwise reset to -1, and the
	 * custom type parses it into pageRanges. A non-numeric string throws NumberFormatException.
	 */
	public void setParsingRangInfo(String rngInfo){
		oddEvenValue=-1;
		if(pageRangeType==PAGE_ODDEVEN){
			oddEvenValue=Integer.parseInt(rngInfo);
		}else if(pageRangeType==PAGE_CUSTOM){
			pageRanges=new PageRanges(rngInfo);
		}
	}
	
	public boolean isInScope(int pageNum){
		if(pageRangeType==PAGE_ODDEVEN){
			// Delegates to KDPrinterUtils only for selector values 6 and 7; any other value,
			// including the unset -1, ends in false.
			if(oddEvenValue==PAGE_ODD){
				return KDPrinterUtils.isOddNum(pageNum);
			}else if(oddEvenValue==PAGE_EVEN){
				return KDPrinterUtils.isEvenNum(pageNum);
			}
		}else if(pageRanges!=null){
			// Used for every type except PAGE_ODDEVEN once a custom range has been parsed,
			// whatever the current type; ranges "1-3,5" accept pages 1, 2, 3 and 5 but not 4.
			return pageRanges.contains(pageNum);
		}
		return false;
	}
	
	public Object getRageRanges(){
		if(pageRangeType==PAGE_ODDEVEN)
			return String.valueOf(oddEvenValue);
		if(pageRangeType==PAGE_CUSTOM){
			return pageRanges;
		}
		return null;
	}
	
	@Override
	public Class getCategory() {
		return PageRangeInfo.class;
	}

	@Override
	public String getName() {
		return NAME;
	}

	private short validateType(short pType){
		// Unknown codes, including 6 and 7, collapse to PAGE_ALL rather than throwing.
		switch (pType) {
		case PAGE_ALL:
		case PAGE_CURRENT:
		case PAGE_ODDEVEN:
		case PAGE_REVERSE:
		case PAGE_TWINE:
		case PAGE_CUSTOM:
			return pType;
		default:
			return PAGE_ALL;
		}
	}

	@Override
	public Element toXmlElement() {
		Element e=AbstractXmlTranslate.createElement(getName());
		// Writes only the type code as element text; oddEvenValue and pageRanges are not stored.
		e.setText(""+pageRangeType); //$NON-NLS-1$
		return e;
	}

	@Override
	public Object fromXmlElement(Element e) {
		if(e==null)
			return null;
		if(e.getName().equals(getName())){
			try{
				// Non-numeric text is logged and the previous type is kept.
				pageRangeType=(short)Integer.parseInt(e.getText());
			}catch(Exception ex){
                log.error(ex);
			}
		}
		return this;
	}
}
