/*
 * Binds the localized-name row layout to table T_SVC_PRINTTPL_L.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

@DataEntityTypeAttribute(tableName = "T_SVC_PRINTTPL_L")
public class LibraryDesignMetadataL extends AbstractDesignMetadataL {

}
