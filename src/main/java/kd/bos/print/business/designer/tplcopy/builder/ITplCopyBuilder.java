/*
 * Single-method contract that produces a copied template's metadata as a raw map.
 */
package kd.bos.print.business.designer.tplcopy.builder;

import java.util.Map;

/**
 * 模板复制：生成新模板的元数据（Map形式）。
 */
public interface ITplCopyBuilder {

    Map build();
}
