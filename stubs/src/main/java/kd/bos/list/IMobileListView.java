/* Stand-in for the platform's kd.bos.list.IMobileListView: a list on a mobile client. */
package kd.bos.list;

import kd.bos.form.IMobileView;

public interface IMobileListView extends IListView, IMobileView {
}
