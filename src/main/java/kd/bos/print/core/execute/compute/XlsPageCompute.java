package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.XlsRenderCaptain;

/**
 * Page computation for Excel output: the pages are written into workbooks by one consumer.
 */
public class XlsPageCompute extends PrintPageCompute {

    public XlsPageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
    }

    @Override
    protected RenderCaptain createPainterCaptain() {
        // Only the captain differs from the base computation. The xls captain writes the pages
        // into workbooks.
        return new XlsRenderCaptain(getExecuteLife());
    }
}
