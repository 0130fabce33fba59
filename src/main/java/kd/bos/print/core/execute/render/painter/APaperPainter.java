/*
 * Base for page-level painters: page index and template key default to 0 and empty for subclasses
 * to override, while the template name is read from the paper info.
 */
package kd.bos.print.core.execute.render.painter;

/**
 * 模板层上的绘制类
 */
public abstract class APaperPainter<T> extends BasePainter<T> {

    private int fileIndex;

    public int getPageIndex() {
        return 0;
    }

    public String getTplKey() {
        return "";
    }

    public String getTplName() {
        return this.getPaperInfo().getTplName();
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }
}
