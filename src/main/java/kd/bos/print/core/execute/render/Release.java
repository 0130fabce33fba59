package kd.bos.print.core.execute.render;

/**
 * Something holding resources (temporary files, caches) that are given back when its work ends.
 */
public interface Release {

    /**
     * Called once the holder's work has ended, to give back its resources.
     */
    void release();
}
