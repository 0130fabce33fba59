package kd.bos.print.core.service;

/**
 * Storage of print result files and of the result record of a task.
 */
public interface IAttachService {

    /**
     * Saves one result file and returns the path it can be read back from.
     */
    String savePrtFile(String fileName, byte[] data);

    /**
     * Records the files of a task so they can be found by its task id.
     */
    void savePrtResult(PrtAttach attach);

    /**
     * Reads back the record that savePrtResult stored under the same task id.
     */
    PrtAttach getPrtAttach(String taskId);

    /**
     * The bytes of a stored image, or null.
     */
    byte[] getImage(String imageKey);
}
