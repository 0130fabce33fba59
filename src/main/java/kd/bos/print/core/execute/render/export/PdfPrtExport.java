package kd.bos.print.core.execute.render.export;

import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.service.PrtAttach;

/**
 * Writes painted pages into PDF files, one file per file index, each saved as a print attachment
 * when it is closed.
 */
public class PdfPrtExport extends AbstractPdfExport<PaperPainter> {

    @Override
    public void endOne() throws Exception {
        // Nothing was exported into this file.
        if (document == null) {
            return;
        }
        // The document is closed and the stream flushed before saving, so the saved bytes hold the
        // complete PDF.
        document.close();
        os.flush();

        PrtAttach.AttachDetail attachDetail = new PrtAttach.AttachDetail();
        attachDetail.setFileName(getFileName());
        attachDetail.setSource("B");
        // PaperNumRender sorts files by this sequence and looks up their page items by it.
        attachDetail.setSeq(curFileIndex);
        attachDetail.setFilePath(saveFile(attachDetail.getFileName()));
        attachList.add(attachDetail);
        os.close();

        // The next export call begins a new file.
        document = null;
        os = null;
    }

    /**
     * Stores the finished file and returns its path.
     */
    protected String saveFile(String fileName) throws Exception {
        return savePrtFile(fileName, os);
    }
}
