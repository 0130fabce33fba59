/* Stand-in for the platform's kd.bos.orm.datamanager.DataEntityCacheManager: the stand-in reads entities straight from
   the database and keeps no entity cache, so there is nothing to evict. */
package kd.bos.orm.datamanager;

public class DataEntityCacheManager {

    private final String name;

    public DataEntityCacheManager(String name) {
        this.name = name;
    }

    public void removeByPrimaryKey(Object[] pks) {
    }
}
