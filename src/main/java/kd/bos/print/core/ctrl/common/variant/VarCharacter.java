package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_CHARACTER: the rules of VarBase. */
public class VarCharacter extends VarBase
{
}
