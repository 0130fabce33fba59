/* Stand-in for the platform's kd.bos.mservice.print.BosPrintBusinessService: the print business service contract
   (implemented by the project's BosPrintBusinessServiceImpl). */
package kd.bos.mservice.print;

import java.util.List;

import kd.bos.print.api.PrintParam;

public interface BosPrintBusinessService {

    String doPrint(String taskId, PrintParam param);

    String createPdfUrl(String formId, List<Object> pkIds);
}
