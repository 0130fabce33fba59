/* Stand-in for the platform's kd.bos.workflow.api.IWorkflowService: approval comments of a bill for printing. */
package kd.bos.workflow.api;

import java.util.Collection;
import java.util.Map;

public interface IWorkflowService {

    Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type);

    Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String approveLineType, Map<String, Object> param);
}
