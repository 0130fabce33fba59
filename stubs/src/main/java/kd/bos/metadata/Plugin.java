/* Stand-in for the platform's kd.bos.metadata.Plugin: a plug-in registered on a form (class name, type, enabled). */
package kd.bos.metadata;

public class Plugin {

    private String className;
    private int type;
    private boolean enabled = true;

    public String getClassName() {
        return className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
