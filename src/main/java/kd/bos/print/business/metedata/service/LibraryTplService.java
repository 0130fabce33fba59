/*
 * Specializes the template service for library templates: the constructor points the entity key
 * and table at the library variants, and the entity types resolve to LibraryDesignMetadata and its
 * locale rows. Designer saves go through updatePrintMeta, which parses the submitted content and
 * merges locale values. It then rewrites the header row with direct SQL and updates the locale
 * names, both in one transaction. Library templates expose only the system data source and skip
 * pre-save checks.
 */
package kd.bos.print.business.metedata.service;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.util.print.UpdateLocalNameUtil;

public class LibraryTplService extends AbstractTplService<LibraryDesignMetadata> {
   /**
    * Entity types are cached in static fields on the first request, so every instance shares the
    * same resolved types.
    */
   private static IDataEntityType tplType = null;
   private static IDataEntityType tplTypeL = null;

   public IDataEntityType getDataEntityType() {
      if (tplType == null) {
         tplType = OrmUtils.getDataEntityType(LibraryDesignMetadata.class);
      }

      return tplType;
   }

   public IDataEntityType getDataEntityLType() {
      if (tplTypeL == null) {
         tplTypeL = OrmUtils.getDataEntityType(LibraryDesignMetadataL.class);
      }

      return tplTypeL;
   }

   /**
    * Reassigning the inherited fields makes getMetedataKey query the library entity and makes
    * updatePrintMeta target the library table and its _L locale table.
    */
   public LibraryTplService() {
      this.PRINT_METEDATA = "bos_printtpl_lbr";
      this.PRINT_METEDATA_TABLE = "t_svc_printtpl";
   }

   /**
    * The arguments are ignored; the result is always a one-element list holding the built system
    * data source.
    */
   public List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList, OpResult opResult) {
      Map<String, Object> systemDs = PrintDataSourceUtil.getBuilder(DsType.Sys).build();
      return Collections.singletonList(systemDs);
   }

   /**
    * Performs no checks: every call returns success "true" with an empty message.
    */
   public Map beforeSave(Map<String, Object> content) {
      Map result = new HashMap();
      result.put("success", "true");
      result.put("message", "");
      return result;
   }

   public PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang) {
      PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content, curLang);
      // Locale values arrive as a JSON map and are merged before the transaction opens, so a parse
      // or merge failure throws before any row is touched.
      Map<String, Map<String, Object>> localeValueMap = (Map)SerializeUtils.fromJsonString(localValueStr, Map.class);
      Map<String, LocaleValue> newLocalValueMap = PrintMetadataUtil.mergeMetedata(printMetadata, localeValueMap, curLang);
      // Locale names live in the header table name plus "_L", for example t_svc_printtpl_L.
      String metaTableL = this.PRINT_METEDATA_TABLE + "_L";
      TXHandle tx = TX.required();
      Throwable primaryError = null;

      try {
         String sql = "update %s set fdata=?,fnumber=?,fmodifierid=?,fmodifytime=?,fdirection=? where fid=?";
         // Only the table name is formatted into the SQL; every column value is bound as a
         // parameter.
         sql = String.format(sql, this.PRINT_METEDATA_TABLE);
         SqlParameter[] params = new SqlParameter[6];
         // Type codes are JDBC constants: -16 LONGNVARCHAR, 12 VARCHAR, -5 BIGINT, 93 TIMESTAMP.
         params[0] = new SqlParameter("fdata", -16, printMetadata.toString());
         params[1] = new SqlParameter("fnumber", 12, printMetadata.getKey());
         // The modifier and the modify time come from the current request's user and the server
         // clock at the moment of saving.
         params[2] = new SqlParameter("fmodifierid", -5, RequestContext.get().getUserId());
         params[3] = new SqlParameter("fmodifytime", 93, new Date());
         // vertical paper is stored as "B", anything else as "A"
         String direction = "vertical".equals(printMetadata.getPaper().getPaperDirection()) ? "B" : "A";
         params[4] = new SqlParameter("fdirection", 12, direction);
         params[5] = new SqlParameter("fid", 12, printMetadata.getId());
         DB.execute(DBRoute.base, sql, params);
         // Locale names are updated inside the same transaction, so a failure here also rolls back
         // the header update.
         UpdateLocalNameUtil.updateLocaleName(printMetadata.getId(), 12, printMetadata.getName(), metaTableL);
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

      // Returns the parsed metadata together with the merged locale map.
      return new PrintTplObj(printMetadata, newLocalValueMap);
   }

   /**
    * Overrides the base method without reading tpltype, so library templates are never rejected on
    * that field; an existing id goes to update, otherwise save.
    */
   public void saveOrUpdate(LibraryDesignMetadata designMeta) {
      String tplId = designMeta.getId();
      QFilter qFilter = new QFilter("id", "=", tplId);
      DynamicObject record = QueryServiceHelper.queryOne(this.getMetedataKey(), "id,number", new QFilter[]{qFilter});
      if (record != null) {
         this.update(designMeta);
      } else {
         this.save(designMeta);
      }

   }
}
