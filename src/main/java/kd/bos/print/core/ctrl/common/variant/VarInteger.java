package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_INTEGER: the rules of VarBase. */
public class VarInteger extends VarBase
{
}
