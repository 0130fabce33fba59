/* Stand-in for the platform's kd.bos.list.IListModel: the model of a list page. */
package kd.bos.list;

public interface IListModel {
}
