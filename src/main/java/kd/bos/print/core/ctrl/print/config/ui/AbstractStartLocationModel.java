package kd.bos.print.core.ctrl.print.config.ui;

/**
 * Where on the paper printing starts.
 */
public abstract class AbstractStartLocationModel {
}
