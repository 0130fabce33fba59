/*
 * Only two modes exist, so ruling out one implies the other.
 */
package kd.bos.form.operate.printop;

/**
 * 打印操作的方式：直接打印到打印机，或预览（含导出）。
 */
public enum PrintTypes {

	Print,

	Preview
}
