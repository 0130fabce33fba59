/* Stand-in for the platform's kd.bos.mservice.form.FormService: the form service (which app a form belongs to). */
package kd.bos.mservice.form;

public interface FormService {

    String getAppId(String formId);
}
