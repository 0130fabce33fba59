package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_BOOLEAN: the rules of VarBase. */
public class VarBoolean extends VarBase
{
}
