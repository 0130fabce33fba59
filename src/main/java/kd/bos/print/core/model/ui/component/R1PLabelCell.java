/*
 * Text cell holding the settings a renderer reads when drawing: divide-character count and model,
 * currency-column flag, adjustable-height flag, line-wrap parameters, measured text height and
 * flex offsets. The constructor picks the renderer: the factory's adjustable-height render in fast
 * execution mode, otherwise the shared string render. The divide model is created lazily on first
 * read. The XML translator is built once by reflection through a proxy class and then cached on
 * the instance.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.lang.reflect.Method;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintStringRender;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteWorkFactory;
import kd.bos.print.core.execute.render.common.AdjustHeightRender;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

/**
 * 支持隔位符、币别列及自适应行高绘制的文本单元格
 */
public class R1PLabelCell extends LabelCell 
							implements IDivideCharacterSupport,
							ICurrencySupport,
							IAdjustHeightRenderSupport
{
	protected static final String SHOW_DIVIDE_LINE = "showDivideLine";
	protected static final String STYLECACHE = "r1_divideStyle";
	
	//隔位符一些参数
	private int _divideCharNums = -1;							//用于隔位符显示
	private DivideModel _divideModel;							//隔位符显示的参数
	private boolean _isCurrencyColumn;							//是否为币别列
	private boolean _isAdjustHeight;							//是否使用自适应行高的绘制方式
	private LineWrapParam lineWrapParam;
	private float textHeight;
	private float[] flexOffset;
	private IXmlTranslate xmlTranslate;
	
	public R1PLabelCell()
    {
		// The renderer is chosen once, when the cell is built, so a later change to the execution
		// mode does not affect existing cells.
		if(ExecuteContext.get().isRunFast()) {
			AdjustHeightRender adjustHeightRender = ExecuteWorkFactory.get().getAdjustHeightRender();
			setRender(adjustHeightRender);
		}else {
			setRender(R1PrintStringRender.getInstance());
		}
    }
	
	public float getTextHeight() {
		return textHeight;
	}

	public void setTextHeight(float textHeight) {
		this.textHeight = textHeight;
	}
	
	@Override
	public Color getBackGround() {
		if(this.getStyle() != null){
			return this.getStyle().getBackground();
		}
		return null;
	}
	
	public final int getDivideCharNums()
	{
		return _divideCharNums;
	}
	
	@Override
	public final void setDivideCharNums(int divideCharNums)
	{
		_divideCharNums = divideCharNums;
	}
	
	@Override
	public DivideModel getDivideModel()
	{
		// Never returns null: a default model is created and kept on first access, so later calls
		// return the same object until setDivideModel replaces it.
		if(_divideModel == null)
		{
			_divideModel = new DivideModel();
		}
		return _divideModel;
	}
	
	@Override
	public void setDivideModel(DivideModel model)
	{
		_divideModel = model;
	}
	
	@Override
	public boolean isCurrencyColumnSupport()
	{
		return _isCurrencyColumn;
	}
	
	public void setCurrencyColumnSupport(boolean isSupport)
	{
		_isCurrencyColumn = isSupport;
	}

	@Override
	public boolean isUseAdjustHeightRender()
	{
		return _isAdjustHeight;
	}

	public void setUseAdjustHeightRender(boolean isAdjustHeight)
	{
		_isAdjustHeight = isAdjustHeight;
	}

	/**
	 * 通过代理类创建XML转换器并缓存
	 */
	@Override
	public IXmlTranslate createXmlTrans() {
		// Only a successful result is cached; after a failure each call tries the reflection
		// again.
		if(xmlTranslate!=null){
			return xmlTranslate;
		}
		try {
			// The proxy is found by name at runtime, and its static createInstance receives this
			// cell before createXmlTrans is called on the instance it returns.
			Class<?> classP = Class.forName("kd.bos.print.core.model.ui.component.R1PLabelCellProxy");
			Object obj = classP.getMethod("createInstance", new Class[]{R1PLabelCell.class}).invoke(null, new Object[]{this});
			Method method = classP.getMethod("createXmlTrans",new Class[0]);
			xmlTranslate = (IXmlTranslate)method.invoke(obj, new Object[0]);
			return xmlTranslate;
		} catch (Exception e) {
			// Any reflection or translator failure, for example a missing proxy class or method,
			// is rethrown as a PrintException with code "-1" and the cause attached.
			throw new PrintException("-1",e);			
		}
	}

	public LineWrapParam getLineWrapParam() {
		return lineWrapParam;
	}

	public void setLineWrapParam(LineWrapParam lineWrapParam) {
		this.lineWrapParam = lineWrapParam;
	}

	public float[] getFlexOffset() {
		return flexOffset;
	}

	public void setFlexOffset(float[] flexOffset) {
		this.flexOffset = flexOffset;
	}

}
