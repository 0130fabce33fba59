/* Stand-in for the platform's kd.bos.mservice.print.BosPrintService: the print service contract
   (implemented by the project's BosPrintServiceImpl). */
package kd.bos.mservice.print;

public interface BosPrintService<T> {

    String doPrint(String taskId, T work);

    String doPreview(T work);
}
