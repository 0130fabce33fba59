/* Stand-in for the platform's kd.bos.metadata.form.FormRoot: the root element of a form layout (plug-ins, formats). */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.Plugin;

public class FormRoot {

    private List<Plugin> plugins = new ArrayList<>();
    private String inteFormat;

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    public String getInteFormat() {
        return inteFormat;
    }
}
