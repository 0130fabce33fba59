/* Stand-in for the platform's kd.bos.mvc.form.IFormController: the controller behind a page. */
package kd.bos.mvc.form;

public interface IFormController {
}
