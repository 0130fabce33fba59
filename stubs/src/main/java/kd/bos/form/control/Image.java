/* Stand-in for the platform's kd.bos.form.control.Image: keeps the URL of the picture it shows. */
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public Image(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
