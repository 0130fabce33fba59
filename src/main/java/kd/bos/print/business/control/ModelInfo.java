/*
 * Serializable holder for a cached control model. The langs list is stored by reference, and
 * enableRich is kept as text rather than as a boolean.
 */
package kd.bos.print.business.control;

import java.io.Serializable;
import java.util.List;

/**
 * 缓存的设计器控件模型：模型JSON、生成时的打印语言（语言变化时重建）及是否启用富文本。
 */
public class ModelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String data;

    private List<String> langs;

    private String enableRich;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<String> getLangs() {
        return langs;
    }

    public void setLangs(List<String> langs) {
        this.langs = langs;
    }

    public String getEnableRich() {
        return enableRich;
    }

    public void setEnableRich(String enableRich) {
        this.enableRich = enableRich;
    }
}
