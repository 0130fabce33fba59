/*
 * Imports a picture design node into a PWPicture widget, choosing its image source and always
 * copying the scale type.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPicture;

public class R1PPicture_D2W extends AR1PNode_D2W implements IBindFieldSupport {
	
	private String datasource;
	
	private String bindField;

	@Override
	protected IPrintWidget createWidget(IReportObject node) {
		return new PWPicture();
	}

	@Override
	protected void importSpecial(IReportObject design, IPrintWidget widget) {
		PictureObject node = (PictureObject) design;
		PWPicture widgetPicture = (PWPicture) widget;
		String datasource = node.getDatasource();
		// The source is chosen in order. A non-blank datasource binds the picture to that field;
		// otherwise a linked picture uses its image expression as the bind field; otherwise the
		// embedded image content is wrapped in an ImageField with an empty name and set as a fixed
		// output value.
		if(StringUtils.isNotBlank(datasource)) {
			widgetPicture.setDatasource(datasource);
			widgetPicture.setBindField(node.getBindField());
		} else {
			if(node.isLinked()){
				widgetPicture.setBindField(node.getImageExpression());
			}else{
				widgetPicture.setOutputValue(new ImageField("",node.getImageContent()));
			}
		}
		widgetPicture.setScaleType(node.getScale());
	}

	/**
	 * These accessors only read and write this importer's own fields, not the widget's.
	 */
	@Override
	public void setBindField(String bindField) {
		this.bindField = bindField;
	}

	@Override
	public String getBindField() {
		return bindField;
	}

	@Override
	public void setDatasource(String ds) {
		this.datasource = ds;
	}

	@Override
	public String getDatasource() {
		return this.datasource;
	}
}
