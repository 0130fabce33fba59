package kd.bos.print.service.transform;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads a RichText control into a rich text object carrying its HTML: a bound control reads the HTML
 * from its field, an unbound one shows its own HTML (the view text). Its text is cut, never wrapped.
 */
public class RichTextReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new RichTextObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        // Relies on RichTextObject being a TextObject.
        TextObject textObject = (TextObject) super.parseObject(dto);
        RichText richText = (RichText) dto.getControl();
        // Runs after the base bind, so for an unbound control the view text replaces any label
        // chosen there; a blank view text keeps it.
        if (StringUtils.isBlank(richText.getDataSource()) && StringUtils.isNotBlank(richText.getViewText())) {
            textObject.setBindField(richText.getViewText());
        }
        textObject.setFormulaData(richText.getFormulaData());
        textObject.setAdjustHeight(false);
        return textObject;
    }
}
