package kd.bos.print.core.ctrl.print.xls.exobject;

/**
 * An object written to a sheet; objects of higher layers are written later, over lower ones.
 */
public interface IExObject {

    /**
     * Used as an Integer key; cells with equal layers share one list in APaper.
     */
    int getLayer();
}
