/* Stand-in for the platform's kd.bos.form.control.Button. */
package kd.bos.form.control;

public class Button extends Control {
    public Button(String key) {
        super(key);
    }
}
