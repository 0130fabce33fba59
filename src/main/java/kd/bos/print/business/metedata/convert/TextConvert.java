/*
 * Supplies a new Text as the target object that the base converter fills.
 */
package kd.bos.print.business.metedata.convert;

import kd.bos.print.api.metedata.control.Text;

public class TextConvert extends AbstractMetatataConvert<Text> {

    @Override
    protected Text getControl() {
        return new Text();
    }
}
