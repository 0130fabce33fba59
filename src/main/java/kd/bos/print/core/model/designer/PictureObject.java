/*
 * Stores where a designer picture gets its image from: a bound field, stored content, or an
 * expression with a linked flag. It also stores a scale code. All are plain fields that no setter
 * checks.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Picture of the designer: an image field of a data source, a linked image named by an
 * expression, or stored image content. Scale 0 keeps the natural size, 3 fits the box.
 */
public class PictureObject extends AbstractElement implements IReportObject, IBindFieldSupport {

    private String datasource;

    private String bindField;

    private String imageContent;

    private String imageExpression;

    /**
     * False until set.
     */
    private boolean linked;

    /**
     * Defaults to 0, which is the natural-size code, so an unset picture keeps its size.
     */
    private int scale;

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    @Override
    public String getBindField() {
        return bindField;
    }

    @Override
    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

    public String getImageExpression() {
        return imageExpression;
    }

    public void setImageExpression(String imageExpression) {
        this.imageExpression = imageExpression;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
