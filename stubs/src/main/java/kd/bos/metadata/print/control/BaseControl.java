/* Stand-in for the platform's kd.bos.metadata.print.control.BaseControl: a control of a legacy print layout. */
package kd.bos.metadata.print.control;

import kd.bos.dataentity.entity.LocaleString;

public class BaseControl<T> {

    private LocaleString height;

    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }
}
