/* Stand-in for the platform's kd.bos.mvc.list.ListModel: what a list lists. */
package kd.bos.mvc.list;

import kd.bos.entity.MainEntityType;
import kd.bos.list.IListModel;

public class ListModel implements IListModel {
    private final MainEntityType dataEntityType;

    public ListModel(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }
}
