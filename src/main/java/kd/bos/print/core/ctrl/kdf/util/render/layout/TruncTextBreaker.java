/*
 * Breaks styled text into rows using split positions and flex offsets precomputed by a
 * TruncWrapProcess built from the LineWrapParam, rather than measuring against a line length. The
 * process runs lazily on the first nextRow call, and each call consumes one wrap entry. From then
 * on, hasNext switches from the inherited position check to the entry iterator.
 */
package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.Iterator;

import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.process.TruncWrapProcess;

public class TruncTextBreaker extends TextLayoutBreaker{

    private final LineWrapParam param;
    private TruncWrapProcess process;

    private Iterator<TruncWrapProcess.TruncWrapInfo> wrapInfoIter;


    public TruncTextBreaker(AttributedString text, FontRenderContext frc, LineWrapParam param) {
        super(text, frc);
        this.param = param;
    }

    @Override
    public SureRow nextRow(float length) {
        TextLayout result;
        if (wrapInfoIter == null){
            process = new TruncWrapProcess(param);
            wrapInfoIter = process.process(param.isWordFlex()).iterator();
        }

        // The length argument is not used; the row ends at the entry's split position, forced to
        // at least one character past pos.
        TruncWrapProcess.TruncWrapInfo wrapInfo  =wrapInfoIter.next();
        float flexOffset = wrapInfo.getFlexOffset();
        int endIndex = wrapInfo.getSplitPosition();

        if(endIndex<=pos) //断行位置在当前位置之前，说明已经走过换行位置了
            endIndex=pos+1;
        result = measurer.getLayout(pos, endIndex);
        AttributedString as = new AttributedString(this.text.getIterator(), pos, endIndex);
        int textLength = endIndex - pos;
        pos = endIndex;

        // The process also serves as the measurer that supplies character widths when the row is
        // drawn.
        return new SureTextLayout(as, result,process, flexOffset,textLength);
    }

    @Override
    public boolean hasNext() {
        if (wrapInfoIter != null){
            return wrapInfoIter.hasNext();
        }
        return super.hasNext();
    }
}
