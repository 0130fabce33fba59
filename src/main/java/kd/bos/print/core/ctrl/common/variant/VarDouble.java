package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_DOUBLE: the rules of VarBase. */
public class VarDouble extends VarBase
{
}
