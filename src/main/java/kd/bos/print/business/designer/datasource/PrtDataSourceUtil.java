/*
 * Builds the datasource trees a print template designer offers for one entity, starting from the
 * entity's metadata id. The entity number is looked up first, and a blank result stops with
 * KDBizException. The main tree is a list whose first node holds the system fields and whose
 * second, when present, holds the form's own fields. Attachment and workflow trees are nested
 * inside that second node. buildRefDataSource builds only the form node, retagged as a reference
 * datasource.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.business.designer.datasource.simple.BillDsBuilder;
import kd.bos.print.business.designer.datasource.simple.QueryDsBuilder;
import kd.bos.print.business.designer.datasource.simple.ReportDsBuilder;

public class PrtDataSourceUtil {
    protected static final String PROJECT_NAME = "bos-print-business";
    private static final Log log = LogFactory.getLog(PrtDataSourceUtil.class);

    /**
     * Decides the workflow flag itself: only bill and basedata entities are checked through
     * WorkflowDsBuilder.existWorkflow with the entity name, and every other type passes false.
     */
    public static DataSourceInfo buildDataSource(String entityId) {
        String numberById = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(numberById)){
            throw new KDBizException(ResManager.loadKDString("当前模版绑定的数据源不存在。", "PrtDataSourceUtil_0",
                    PROJECT_NAME));
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(numberById);
        boolean existWorkflow = false;
        if (mainEntityType instanceof BillEntityType || mainEntityType instanceof BasedataEntityType){
            String formId = mainEntityType.getName();
            existWorkflow = WorkflowDsBuilder.existWorkflow(formId);
        }
        return buildDataSource(mainEntityType, entityId, existWorkflow);
    }


    /**
     * Same lookup as the one-argument form, but the caller's flag is used without checking whether
     * a workflow exists.
     */
    public static DataSourceInfo buildDataSource(String entityId, boolean withWorkflow) {
        String numberById = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(numberById)){
            throw new KDBizException(ResManager.loadKDString("当前模版绑定的数据源不存在。", "PrtDataSourceUtil_0",
                    PROJECT_NAME));
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(numberById);
        return buildDataSource(mainEntityType, entityId, withWorkflow);
    }

    private static DataSourceInfo buildDataSource(MainEntityType mainEntityType, String entityId, boolean withWorkflow) {
        //0 构建所有的节点
        List<Map<String,Object>> dataSources = new ArrayList<>();

        //1 构建系统字段
        BaseDsBuilder sysBuilder = new SystemDsBuilder();
        // The system node always goes first, so the form node, when added, lands at index 1, which
        // the attachment and workflow steps below rely on.
        dataSources.add(sysBuilder.build());

        //2 单据业务字段
        if (mainEntityType instanceof BillEntityType){
            Map<String, Object> build = buildFormDataSource(mainEntityType);
            if (build != null){
                dataSources.add(build);
            }
        } else {
            // Non-bill entities get a form node only when their design metadata reports model type
            // ReportFormModel. For example, a basedata entity with another model type ends with
            // just the system node, so the attachment and workflow trees are skipped even when
            // withWorkflow is true.
            EntityMetadata aReadMeta = (EntityMetadata) new MetadataReader(false).readMeta(
                    MetadataDao.getIdByNumber(mainEntityType.getName(), MetaCategory.Entity),
                    OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
            if (aReadMeta != null && "ReportFormModel".equals(aReadMeta.getModelType())) {
                Map<String, Object> build = buildFormDataSource(mainEntityType);
                if (build != null){
                    dataSources.add(build);
                }
            }
        }

        //3.1 附件字段
        String formId = mainEntityType.getName();
        // The info is created with the list before the nested trees are added; setDataSource at
        // the end sets the same list again.
        DataSourceInfo dsInfo = new DataSourceInfo(entityId, formId,null,dataSources, "1.0.01", "1.0.01");
        BaseDsBuilder attachBuilder = new AttachDsBuilder();
        Map<String, Object> attachTree = attachBuilder.setEntityId(entityId).setEntityNum(formId).build();
        if (attachTree != null){
            List items = (List)attachTree.get("Items");
            // An attachment tree with no items is left out rather than shown empty.
            if (items != null && !items.isEmpty() && dataSources.size() > 1){
                // Only done when a form datasource was added at index 1.
                Map<String, Object> main = dataSources.get(1);
                List mainItems = (List)main.get("Items");
                mainItems.add(0, attachTree);
            }
        }

        //3.2 构建工作流字段
        if (mainEntityType instanceof BillEntityType || mainEntityType instanceof BasedataEntityType){
            // containWf records the flag for bill and basedata entities whether or not the
            // workflow tree is added; other entity types leave it unset.
            dsInfo.setContainWf(withWorkflow);
            if (withWorkflow){
                BaseDsBuilder builder = new WorkflowDsBuilder();
                Map<String, Object> workflowTree = builder.setEntityId(entityId).setEntityNum(formId).build();
                if (workflowTree != null){
                    List items = (List)workflowTree.get("Items");
                    if (!items.isEmpty() && dataSources.size() > 1){
                        Map<String, Object> main = dataSources.get(1);
                        List mainItems = (List)main.get("Items");
                        // Inserting at 0 after the attachment tree pushes that tree down, so the
                        // form node's Items end up as: workflow tree, attachment tree, then the
                        // form's own fields.
                        mainItems.add(0, workflowTree);
                    }
                }
            }
        }
        dsInfo.setDataSource(dataSources);
        return dsInfo;
    }

    /**
     * Chooses between this class's builder and PrintDataSourceUtil by the simple-datasource
     * configuration flag; both paths return the list of reference datasource nodes.
     */
    public static List loadRefDs(String entityId){
        if (ConfigConstUtil.isUseSimpleDs()){
            return buildRefDataSource(entityId).getDataSource();
        } else {
            return PrintDataSourceUtil.buildRefDataSource(entityId);
        }
    }

    /**
     * A missing entity throws KDBizException with an ErrorCode rather than a localized message.
     * The result carries no entity or form id, only the node list.
     */
    public static DataSourceInfo buildRefDataSource(String entityId) {
        //0 构建所有的节点
        List<Map<String,Object>> dataSources = new ArrayList<>();

        String numberById = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(numberById)){
            throw new KDBizException(new ErrorCode("3", "datasource is not found."));
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(numberById);

        /**
         * 构建单据业务字段
         */
        Map<String, Object> ds = buildFormDataSource(mainEntityType);
        if (ds != null){
            // Replaces the builder's Icon, DsType and tag so the node shows as a reference
            // datasource; a null form node leaves the list empty.
            DsType dsType = DsType.Ref;
            ds.put("Icon", dsType.getIcon());
            ds.put("DsType", dsType);
            ds.put("IsDataGridDs", Boolean.TRUE);

            Map<String, Object> tag = new HashMap<>();
            tag.put("Name", ResManager.loadKDString("关联", "PrintDataSourceUtil_1", PROJECT_NAME));
            tag.put("Color", "#16B0F1");
            ds.put("Tag", tag);
            dataSources.add(ds);
        }

        DataSourceInfo dsInfo = new DataSourceInfo();
        dsInfo.setDataSource(dataSources);
        return dsInfo;
    }
    /**
     * 构建单据数据源
     * @param mainEntityType 核心入口实体元数据
     * @return 单据数据源
     */
    private static Map<String, Object> buildFormDataSource(MainEntityType mainEntityType) {
        // The first matching type wins: query entities use QueryDsBuilder, bill entities use
        // BillDsBuilder, and every other type falls to ReportDsBuilder, the only builder also
        // given the entity number. All three receive every datasource facade from
        // PrtFacadeFactory.
        List<IPrtDataSourceFacade> prtDataSourceServices = PrtFacadeFactory.getAllPrtDataSourceFacades();
        if (mainEntityType instanceof QueryEntityType){
           return new QueryDsBuilder()
                   .setEntityType(mainEntityType)
                   .setPrtDataSourceServices(prtDataSourceServices)
                   .build();
        } else if (mainEntityType instanceof BillEntityType){
            return new BillDsBuilder()
                    .setEntityType(mainEntityType)
                    .setPrtDataSourceServices(prtDataSourceServices)
                    .build();
        }
        return new ReportDsBuilder()
                .setEntityType(mainEntityType)
                .setPrtDataSourceServices(prtDataSourceServices)
                .setEntityNum(mainEntityType.getName())
                .build();
    }


}
