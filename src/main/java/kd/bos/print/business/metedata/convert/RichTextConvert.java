/*
 * Supplies a new RichText as the target object that the base converter fills.
 */
package kd.bos.print.business.metedata.convert;

import kd.bos.print.api.metedata.control.RichText;

public class RichTextConvert extends AbstractMetatataConvert<RichText> {

    @Override
    protected RichText getControl() {
        return new RichText();
    }
}
