/* Stand-in for the platform's kd.bos.servicehelper.print.dataprovider.PrintDataProviderFactory: data providers of the
   old print engine. The old engine is not here; a provider only keeps what it is given, with its type. */
package kd.bos.servicehelper.print.dataprovider;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.ReportQueryParam;

public class PrintDataProviderFactory {

    public static IPrintDataProvider createProvider(String type) {
        return new Provider(type);
    }

    public static class Provider implements IPrintDataProvider {

        private final String type;
        private Long inteFormatId;
        private String pageId;
        private MainEntityType mainEntityType;
        private Map<String, Set<String>> customFields;
        private Map<String, DynamicObjectType> customTypes;
        private ReportQueryParam queryParam;
        private List<Object> pkIds;

        Provider(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        @Override
        public void setInteFormatId(Long inteFormatId) {
            this.inteFormatId = inteFormatId;
        }

        @Override
        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        @Override
        public void setMainEntityType(MainEntityType mainEntityType) {
            this.mainEntityType = mainEntityType;
        }

        @Override
        public void setCustomFieldsMap(Map<String, Set<String>> customFields) {
            this.customFields = customFields;
        }

        @Override
        public void setCustomDynamicObjectTypes(Map<String, DynamicObjectType> types) {
            this.customTypes = types;
        }

        @Override
        public void setQueryParam(ReportQueryParam queryParam) {
            this.queryParam = queryParam;
        }

        @Override
        public void setPkIds(List<Object> pkIds) {
            this.pkIds = pkIds;
        }
    }
}
