/* Stand-in for the platform's kd.bos.svc.util.print.PrtTaskResult: the files a print task produced. */
package kd.bos.svc.util.print;

import java.util.ArrayList;
import java.util.List;

public class PrtTaskResult {

    private String taskId;
    private List<Attach> attach = new ArrayList<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<Attach> getAttach() {
        return attach;
    }

    public void setAttach(List<Attach> attach) {
        this.attach = attach;
    }

    public static class Attach {

        private String attachId;
        private String fileName;
        private String filePath;

        public Attach() {
        }

        public Attach(String attachId, String fileName, String filePath) {
            this.attachId = attachId;
            this.fileName = fileName;
            this.filePath = filePath;
        }

        public String getAttachId() {
            return attachId;
        }

        public void setAttachId(String attachId) {
            this.attachId = attachId;
        }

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
    }
}
