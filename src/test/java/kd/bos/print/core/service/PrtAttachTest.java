/*
 * Checks that ShareResource merges attachment lists handed in out of order by parallel workers
 * into one list ordered by each detail's seq, sums the page counts passed with each list, and
 * stamps the attachment with the task id of the current ExecuteContext. The context is filled with
 * a user service, a task id and temp file storage before the ShareResource is made. It is cleared
 * after each test so no later test sees it.
 */
package kd.bos.print.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.execute.render.painter.share.ShareResource;

class PrtAttachTest {

    @AfterEach
    void clearContext() {
        ExecuteContext.set(null);
    }

    @Test
    void filesFromParallelWorkersEndUpInFileOrder() {
        PrintServiceProxy services = new PrintServiceProxy();
        services.register(new IUserService() {
            public long getUserId() {
                return 7L;
            }

            public long getOrgId() {
                return 100L;
            }

            public String getTenantId() {
                return "t1";
            }
        });
        ExecuteContext.get().setServiceProxy(services);
        ExecuteContext.get().setTaskId("task-1");
        ExecuteContext.get().setpFileStorageType(new PFileStorageType("temp", 3600));
        ShareResource share = new ShareResource();

        // the worker of file 3 finishes first, then the one holding files 1 and 2
        share.addAttachList(details(3), 2);
        // The second arguments, 2 and 5, are the page counts of each worker's output and add up to
        // the 7 checked below.
        share.addAttachList(details(1, 2), 5);

        List<String> names = share.getAttach().getAttachDetail().stream()
                .map(PrtAttach.AttachDetail::getFileName).collect(Collectors.toList());
        assertEquals(Arrays.asList("f1.xlsx", "f2.xlsx", "f3.xlsx"), names);
        assertEquals(7, share.getPdfPageSize());
        assertEquals("task-1", share.getAttach().getTaskId());
    }

    /**
     * Builds one detail per seq, named f<seq>.xlsx, so the expected file names follow the seqs
     * whatever order the lists arrive in.
     */
    private static List<PrtAttach.AttachDetail> details(int... seqs) {
        List<PrtAttach.AttachDetail> list = new ArrayList<>();
        for (int seq : seqs) {
            PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
            detail.setFileName("f" + seq + ".xlsx");
            detail.setSeq(seq);
            list.add(detail);
        }
        return list;
    }
}
