package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_LONG: the rules of VarBase. */
public class VarLong extends VarBase
{
}
