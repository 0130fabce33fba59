/* Stand-in for the platform's kd.bos.entity.QueryEntityType: an entity defined by a query. */
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    public QueryEntityType(String name) {
        super(name);
    }
}
