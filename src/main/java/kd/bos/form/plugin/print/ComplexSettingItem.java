package kd.bos.form.plugin.print;

/**
 * 打印设置（或打印方案）高级设置的一行：过滤类型 1 为条件过滤、2 为“其它”，
 * 满足条件的单据用该行的模板打印。Read back from the stored condition JSON;
 * the same row as the print condition's.
 */
public class ComplexSettingItem extends kd.bos.print.business.scheme.entity.ComplexSettingItem {
}
