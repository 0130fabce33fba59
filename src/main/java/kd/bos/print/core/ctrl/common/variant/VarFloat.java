package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_FLOAT: the rules of VarBase. */
public class VarFloat extends VarBase
{
}
