/*
 * Mutable holder for a converted control; target stays null until setTarget is called.
 */
package kd.bos.print.business.metedata.transformer.convert.converter;

/**
 * 旧模板控件转换的结果：转换出的新控件。
 */
public class ConvertResult<T> {

    private T target;

    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }
}
