package kd.bos.print.business.designer;

/**
 * 模板类型，随设计器参数 tplType 传递；模板库模板为 LibraryTpl。
 */
public enum TplType {

    /**
     * This is the only constant, so any other tplType value has no match in this enum.
     */
    LibraryTpl
}
