package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_BYTE: the rules of VarBase. */
public class VarByte extends VarBase
{
}
