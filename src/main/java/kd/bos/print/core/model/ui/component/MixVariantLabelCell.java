package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;

/**
 * Text mixing plain characters with variables, e.g. "第&[pageNumber]页": every &[name] is
 * replaced by the variable's value.
 */
public class MixVariantLabelCell extends VariantLabelCell {

	public MixVariantLabelCell() {
		super();
	}

	public String getParserText(PainterInfo info) {
		// In run-fast mode the raw text is returned, and its &[name] markers are left unreplaced.
		if (ExecuteContext.get().isRunFast()) {
			return getText();
		}
		return KPrintUtil.parseVariant(info, getText());
	}
}
