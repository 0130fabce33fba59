/* Stand-in for the platform's kd.bos.bill.IBillView: a view showing one bill. */
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
