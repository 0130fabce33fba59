/* Stand-in for the platform's kd.bos.form.MobileFormShowParameter: show parameters of a mobile form. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
