package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_NULL: the rules of VarBase. */
public class VarNull extends VarBase
{
}
