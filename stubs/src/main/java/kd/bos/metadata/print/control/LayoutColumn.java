/* Stand-in for the platform's kd.bos.metadata.print.control.LayoutColumn: a column of a legacy layout grid. */
package kd.bos.metadata.print.control;

import kd.bos.dataentity.entity.LocaleString;

public class LayoutColumn extends BaseControl<LayoutColumn> {

    private LocaleString width;

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }
}
