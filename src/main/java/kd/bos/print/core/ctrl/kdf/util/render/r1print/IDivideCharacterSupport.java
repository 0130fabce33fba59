package kd.bos.print.core.ctrl.kdf.util.render.r1print;

/**
 * A cell whose text is drawn one character per divided cell.
 */
public interface IDivideCharacterSupport {

    /** Number of divided cells; 0 or less means not divided. */
    int getDivideCharNums();

    void setDivideCharNums(int divideCharNums);

    /**
     * Read on every divided draw for line visibility and line styles.
     */
    DivideModel getDivideModel();

    void setDivideModel(DivideModel model);
}
