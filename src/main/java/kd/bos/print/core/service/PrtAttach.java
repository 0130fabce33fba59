package kd.bos.print.core.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of one print task: who printed what, and the files written for it.
 */
public class PrtAttach implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskId;

    private long orgId;

    private long userId;

    private String appId;

    private String formId;

    private String diskType;

    /**
     * Never null on a new object. It stays ordered by seq only when files are added through
     * addAttachDetail.
     */
    private List<AttachDetail> attachDetail = new ArrayList<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    /**
     * Returns the live list. Adding to it directly bypasses the ordering of addAttachDetail.
     */
    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    /**
     * Files are written by several workers at once, so they arrive in any order; each one is put
     * after every file of a lower or equal sequence number, keeping the list in file order.
     * Files without a sequence number (0) keep the order they were added in.
     */
    public void addAttachDetail(AttachDetail detail) {
        // Walks back past every entry with a higher seq. Example: [1, 3] plus 2 gives [1, 2, 3],
        // and a second 2 lands after the first, giving [1, 2, 2, 3]. A seq of 0 passes every
        // numbered file, so unnumbered files sort before them.
        int index = attachDetail.size();
        while (index > 0 && attachDetail.get(index - 1).getSeq() > detail.getSeq()) {
            index--;
        }
        attachDetail.add(index, detail);
    }

    /**
     * One result file: its name, where it was saved, its place in the task and its kind
     * (source code, e.g. "B" or "C").
     */
    public static class AttachDetail implements Serializable {

        private static final long serialVersionUID = 1L;

        private String fileName;

        private String filePath;

        /**
         * 0 until setSeq is called.
         */
        private int seq;

        private String source;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
