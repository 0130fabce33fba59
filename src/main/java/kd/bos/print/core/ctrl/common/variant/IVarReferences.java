package kd.bos.print.core.ctrl.common.variant;

/** A value held by reference (VT_REFERENCES); the referenced value is read on each call. */
public interface IVarReferences
{
  /**
   * Each call returns the current referenced value, not a copy taken earlier.
   */
  Variant getValue();
}
