/*
 * Supplies a new Paper as the target object that the base converter fills.
 */
package kd.bos.print.business.metedata.convert;

import kd.bos.print.api.metedata.control.Paper;

public class PaperConvert extends AbstractMetatataConvert<Paper> {

    @Override
    protected Paper getControl() {
        return new Paper();
    }
}
