/* Stand-in for the platform's kd.bos.form.MessageBoxResult: the button a message box was closed with. */
package kd.bos.form;

public enum MessageBoxResult {
    None, OK, Cancel, Yes, No
}
