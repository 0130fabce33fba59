/* Stand-in for the platform's old print engine data provider interface
   (com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider). */
package com.kingdee.bos.ctrl.reportone.r1.print.data;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.ReportQueryParam;

public interface IPrintDataProvider {

    void setInteFormatId(Long inteFormatId);

    void setPageId(String pageId);

    void setMainEntityType(MainEntityType mainEntityType);

    void setCustomFieldsMap(Map<String, Set<String>> customFields);

    void setCustomDynamicObjectTypes(Map<String, DynamicObjectType> types);

    void setQueryParam(ReportQueryParam queryParam);

    void setPkIds(List<Object> pkIds);
}
