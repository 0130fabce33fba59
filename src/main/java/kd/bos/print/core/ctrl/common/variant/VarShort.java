package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_SHORT: the rules of VarBase. */
public class VarShort extends VarBase
{
}
