package kd.bos.print.core.model.widget.grid;

/**
 * Role of a cell in a merge block: the top-left cell that prints the block (Merged) or a cell
 * covered by it (BeMerged).
 */
public enum MergeType {
    /**
     * The one cell at the top left of a block.
     */
    Merged,
    BeMerged
}
