/* Stand-in for the platform's kd.bos.form.IMobileView: a view on a mobile client. */
package kd.bos.form;

public interface IMobileView extends IFormView {
}
