/* Stand-in for the platform's kd.bos.form.ShowType: how a form is opened. */
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, NewWindow, MainNewTabPage
}
