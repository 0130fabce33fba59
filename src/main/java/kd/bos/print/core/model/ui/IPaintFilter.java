package kd.bos.print.core.model.ui;

/**
 * Decides, per layer of children, whether a painter tree paints that layer.
 */
public interface IPaintFilter {

	/**
	 * Whether the filter is switched on; an unapplied filter lets every layer through.
	 */
	boolean isApply();

	/**
	 * Whether the children of the given layer are painted, in preview or in print.
	 */
	boolean accept(int layer, boolean isPreviewing);
}
