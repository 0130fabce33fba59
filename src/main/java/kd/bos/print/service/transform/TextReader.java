package kd.bos.print.service.transform;

import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads a Text control into a TextObject.
 */
public class TextReader extends AbstractTextReader {

    /**
     * Returns a new TextObject on every call, so no two Text controls share one.
     */
    @Override
    public IReportObject createObject() {
        return new TextObject();
    }
}
