/* Stand-in for the platform's kd.bos.metadata.dao.MetadataReader: reads stored design metadata rows. */
package kd.bos.metadata.dao;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataReader {

    public MetadataReader(boolean loadReferences) {
    }

    /** The entity metadata of the stored entity design with this id, or null. */
    public AbstractMetadata readMeta(String id, IDataEntityType designType, boolean loadInheritance) {
        DesignEntityMeta design = (DesignEntityMeta) BusinessDataReader.read(id, designType, Boolean.FALSE);
        if (design == null) {
            return null;
        }
        EntityMetadata meta = new EntityMetadata();
        meta.setId(design.getId());
        meta.setModelType(design.getModelType());
        return meta;
    }
}
