/*
 * Persists print template design metadata for subclasses that supply the header and locale entity
 * types, and adds reading, saving, updating and choosing between the two. A template is stored as
 * a header record plus one locale row per entry of its localized name; getDesignMetaL builds those
 * rows. save and update write the header and its locale rows inside one required transaction.
 * saveOrUpdate looks up the template id in the entity named by getMetedataKey, so a subclass that
 * reassigns PRINT_METEDATA changes where that lookup goes.
 */
package kd.bos.print.business.metedata.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadataL;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractTplService<T extends AbstractDesignMetadata> {
   /**
    * These names are protected, non-final fields so a subclass constructor can retarget them;
    * getMetedataKey and subclass SQL read them at call time.
    */
   protected String PRINT_METEDATA = "bos_print_meta";
   protected String PRINT_METEDATA_TABLE = "t_svc_printmeta";
   protected String PRINT_RESOURCE = "bos_print_resource";
   private Log log = LogFactory.getLog(kd.bos.print.business.metedata.service.AbstractTplService.class);

   public String getMetedataKey() {
      return this.PRINT_METEDATA;
   }

   public abstract IDataEntityType getDataEntityType();

   public abstract IDataEntityType getDataEntityLType();

   /**
    * Loads the header record by id through the subclass's entity type and casts it to T unchecked,
    * so that entity type must map to T.
    */
   public T getDesignMeta(String tplId) {
      T read = (T)BusinessDataReader.read(tplId, this.getDataEntityType(), Boolean.FALSE);
      return read;
   }

   /**
    * Reads the header through getDesignMeta and parses its stored data string into a
    * PrintMetadata.
    */
   public PrintMetadata getMetadata(String tplId) {
      AbstractDesignMetadata designMeta = this.getDesignMeta(tplId);
      String metaData = designMeta.getData();
      PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(metaData);
      return printMetadata;
   }

   public abstract List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList, OpResult opResult);

   public abstract Map beforeSave(Map<String, Object> content);

   public abstract PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang);

   /**
    * Header and all its locale rows are written in one required transaction; a failure in either
    * write marks it for rollback and propagates, and the handle is closed, with any close error
    * attached as suppressed.
    */
   public void save(T designMeta) {
      // Locale rows are built before the transaction opens; the header is then written first, and
      // all locale rows follow in a single call.
      List<AbstractDesignMetadataL> langList = this.getDesignMetaL(designMeta);
      TXHandle tx = TX.required();
      Throwable primaryError = null;

      try {
         BusinessDataWriter.save(this.getDataEntityType(), new Object[]{designMeta});
         BusinessDataWriter.save(this.getDataEntityLType(), langList.toArray());
      } catch (Throwable error) {
         primaryError = error;
         tx.markRollback();
         throw error;
      } finally {
         if (tx != null) {
            if (primaryError != null) {
               try {
                  tx.close();
               } catch (Throwable closeError) {
                  primaryError.addSuppressed(closeError);
               }
            } else {
               tx.close();
            }
         }

      }

   }

   public void saveWithEnable(T metadata) {
   }

   /**
    * Replaces a template by deleting and reinserting both its header and its locale rows under one
    * transaction, rather than updating them in place.
    */
   public void update(T designMeta) {
      String tplId = designMeta.getId();
      T dbDesignMeta = this.getDesignMeta(tplId);
      // Creation time and creator are copied from the stored record because the incoming object is
      // written as a new row after the delete and would otherwise lose them.
      designMeta.setCreatetime(dbDesignMeta.getCreatetime());
      designMeta.setCreator(dbDesignMeta.getCreator());
      List<AbstractDesignMetadataL> designMetaL = this.getDesignMetaL(designMeta);
      TXHandle tx = TX.required();
      Throwable primaryError = null;

      try {
         // For each entity the delete runs before the save, so reinserting under the same id does
         // not collide with the existing row.
         BusinessDataWriter.delete(this.getDataEntityType(), new Object[]{designMeta.getId()});
         BusinessDataWriter.save(this.getDataEntityType(), new Object[]{designMeta});
         BusinessDataWriter.delete(this.getDataEntityLType(), new Object[]{designMeta.getId()});
         BusinessDataWriter.save(this.getDataEntityLType(), designMetaL.toArray());
      } catch (Throwable error) {
         primaryError = error;
         tx.markRollback();
         throw error;
      } finally {
         if (tx != null) {
            if (primaryError != null) {
               try {
                  tx.close();
               } catch (Throwable closeError) {
                  primaryError.addSuppressed(closeError);
               }
            } else {
               tx.close();
            }
         }

      }

   }

   /**
    * Chooses update or save by whether a record with this id exists; for example, an existing id
    * whose tpltype is "1" is rejected with a KDBizException before anything is written, while any
    * other tpltype goes to update.
    */
   public void saveOrUpdate(T designMeta) {
      String tplId = designMeta.getId();
      QFilter qFilter = new QFilter("id", "=", tplId);
      DynamicObject record = QueryServiceHelper.queryOne(this.getMetedataKey(), "id,number,tpltype", new QFilter[]{qFilter});
      if (record != null) {
         String tpltype = record.getString("tpltype");
         if ("1".equals(tpltype)) {
            throw new KDBizException(ResManager.loadKDString("系统预制模板不允许修改。", "PrintDesignerPlugin_7", "bos-print-business", new Object[0]));
         }

         this.update(designMeta);
      } else {
         this.save(designMeta);
      }

   }

   /**
    * Builds one locale row per entry of the localized name; for example, a name with two locales
    * yields two rows that share the template id, each with its own generated pkId and locale key.
    * An empty name yields an empty list, so no locale rows are written.
    */
   protected List<AbstractDesignMetadataL> getDesignMetaL(T designMeta) {
      ILocaleString localName = designMeta.getlName();
      List<AbstractDesignMetadataL> langList = new ArrayList();
      localName.forEach((key, value) -> {
         // The row class follows the header's runtime type: DesignMetadata gets DesignMetadataL,
         // and any other subtype gets LibraryDesignMetadataL.
         AbstractDesignMetadataL metadataL = (AbstractDesignMetadataL)(designMeta instanceof DesignMetadata ? new DesignMetadataL() : new LibraryDesignMetadataL());
         metadataL.setPkId(DBServiceHelper.genStringId());
         metadataL.setId(designMeta.getId());
         metadataL.setLocaleId(key);
         metadataL.setName(value);
         langList.add(metadataL);
      });
      return langList;
   }

   public String getPreviewUrl(PrintMetadata printMetadata, String curLang) {
      return BosPrintBusinessServiceImpl.preview(printMetadata, curLang);
   }
}
