/*
 * Holds what one report run needs: the report model, a data visitor per data-source name, the main
 * form id, the primary-key list with its current index, and output options such as PDF name,
 * watermark and splice printing. hookDataProvider builds the visitors from a data-source map and
 * links reference sources to the main visitor. beginInit then pushes the current main-row key into
 * dependent sources and resets them, and clear drops the visitors and the model. setPkIds and
 * setPluginProxy must run before hookDataProvider for the main visitor and the plugin to see their
 * values.
 */
package kd.bos.print.core.execute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.RefDataVisitor;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.util.StringUtils;

/**
 * 运行模型
 *
 */
public class RuntimeModel {

    /**
     * 包含模型的定义
     */
    private ReportModel reportModel;
    /**
     * 数据访问器
     */
    private HashMap<String, R1PDataVisitor> mapDataVisitor;
    /**
     * 当前运行的主表标识
     */
    private String formId;
    /**
     * 当前运行的主表id索引
     */
    private int pkIndex;
    /**
     * 主键列表
     */
    private List<Object> pkIds;
    /**
     * 生成的pdf名称
     */
    private String pdfName;

    private WaterMark waterMark;

    /**
     * 数据提供商
     */
    private IPrintDataProvider dataProvider;

    /**
     * 拼接打印
     */
    private boolean splicePrint;

    /**
     * 插件代理
     */
    private PrintPluginProxy pluginProxy;

    /**
     * 初始化
     */
    public RuntimeModel(ReportModel metadata) {
        reportModel = metadata;
    }

    public ReportModel getReportModel() {
        return reportModel;
    }

    public void clear() {
        // A visitor registered under several names, such as a form source and its children,
        // appears more than once in values() and is cleared each time.
        if (mapDataVisitor != null && mapDataVisitor.size() > 0) {
            mapDataVisitor.values().forEach(r1PDataVisitor -> {
                r1PDataVisitor.clear();
            });
            mapDataVisitor.clear();
        }
        mapDataVisitor = null;

        // Only a list with more than one id is cleared and dropped; an empty or single-id list
        // stays set.
        if (null != pkIds && pkIds.size() > 1) {
            pkIds.clear();
            pkIds = null;
        }
        
        reportModel = null;
    }

    /**
     * 建立初始化开始前的初始化
     */
    public void beginInit() {

        // Requires hookDataProvider to have run and a MainDataVisitor to be registered under
        // formId. Its "id" field supplies the key pushed to dependent sources.
        MainDataVisitor mainDataVisitor = (MainDataVisitor) getDataVisitor(getFormId());
        Field pkField = mainDataVisitor.getField("id");
        Object pkId = pkField.getValue();
        for (R1PDataVisitor visitor : getDataVisitors().values()) {
            PrtDataSource dataSource = visitor.getDataSource();
            // The main visitor is skipped and, because of the continue, is not reset. Ref visitors
            // are tested before the source type. Workflow sources get the key through
            // String.valueOf, so 1001L becomes "1001".
            if (visitor instanceof MainDataVisitor) {
                continue;
            } else if (visitor instanceof RefDataVisitor) {
                ((RefDataVisitor) visitor).notifyRefDsUpdateParam();
            } else if (dataSource instanceof CustomDataSource) {
                CustomDataSource customDataSource = (CustomDataSource) dataSource;
                customDataSource.setPkId(pkId);
                customDataSource.setMainDataRow(mainDataVisitor.getDataRow());
            } else if (dataSource instanceof WorkflowDataSource) {
                ((WorkflowDataSource) dataSource).setBusinessKey(String.valueOf(pkId));
                ((WorkflowDataSource) dataSource).setFormId(getFormId());
            }
            // Every non-main visitor is reset, and a visitor shared by several names is reset once
            // per name.
            visitor.reset();
        }
    }

    /**
     * 初始化
     */
    public void hookDataProvider(IPrintDataProvider dataProvider, Map<String, PrtDataSource> dsMap) {

        this.dataProvider = dataProvider;

        // Visitors are built only once. A later call just replaces dataProvider, which
        // getImageByte uses, while the existing visitors keep the provider they were given.
        if (mapDataVisitor != null) {
            return;
        }

        this.mapDataVisitor = new HashMap<>(16);

        dsMap.forEach((key, ds) -> {
            R1PDataVisitor dataVisitor = null;
            if (ds instanceof MainDataSource) {
                this.formId = ((MainDataSource) ds).getFormId();
                dataVisitor = new MainDataVisitor(ds);
                ((MainDataVisitor) dataVisitor).setPkIds(getPkIds());
            } else if (ds instanceof RefDataSource) {
                dataVisitor = new RefDataVisitor(ds);
            } else {
                dataVisitor = new R1PDataVisitor(ds);
            }
            dataVisitor.setDelegate(dataProvider);
            mapDataVisitor.put(key, dataVisitor);

            // Child data sources of a form source map to the parent's visitor, so a child name and
            // its parent name return the same object.
            if (ds instanceof FormDataSource) {
                List<PrtDataSource> childrenDs = ((FormDataSource) ds).getChildrenDs();
                for (PrtDataSource child : childrenDs) {
                    mapDataVisitor.put(child.getDsName(), dataVisitor);
                }
            }
        });

        if (StringUtils.isNotEmpty(this.formId)) {

            // Expects the main source to be keyed by its form id in dsMap.
            MainDataSource mainDataSource = (MainDataSource) dsMap.get(this.formId);

            if (mainDataSource != null) {

                List<RefDataSource> allRefDataSource = mainDataSource.getAllRefDataSource();

                if (allRefDataSource != null && !allRefDataSource.isEmpty()) {

                    R1PDataVisitor mainDataVisitor = mapDataVisitor.get(this.formId);

                    allRefDataSource.forEach(item -> {

                        String formId = item.getFormId();

                        // Each reference source's visitor is looked up by that source's formId, so
                        // dsMap must key every reference source by its form id.
                        mapDataVisitor.get(formId).hookRelayMainVisitor(mainDataVisitor);

                    });

                }

            }

        }

        if (this.getPluginProxy() != null) {
            this.getPluginProxy().initDataVisitor(getDataVisitors());
        }

    }

    private HashMap<String, R1PDataVisitor> getDataVisitors() {
        return this.mapDataVisitor;
    }

    public R1PDataVisitor getDataVisitor(String dataSource) {
        return getDataVisitors().get(dataSource);
    }

    public byte[] getImageByte(String imageKey) {

        // Needs hookDataProvider to have run, and uses the provider from its latest call.
        byte[] imageByte = dataProvider.getImageByte(imageKey);
        return imageByte;
    }

    public PrintPluginProxy getPluginProxy() {
        return pluginProxy;
    }

    public void setPluginProxy(PrintPluginProxy pluginProxy) {
        this.pluginProxy = pluginProxy;
    }

    public Object getPkId() {
        // Returns the id at pkIndex, or null when there is no list or the index is past its end.
        // setPkIds resets the index to 0.
        if (pkIds != null && pkIds.size() > pkIndex) {
            return pkIds.get(pkIndex);
        }
        return null;
    }

    /**
     * Does nothing; the current id comes from pkIds and pkIndex.
     */
    @Deprecated
    public void setPkId(Object pkId) {

    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
        this.pkIndex = 0;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPdfName() {
        return pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public boolean isSplicePrint() {
        return splicePrint;
    }

    public void setSplicePrint(boolean splicePrint) {
        this.splicePrint = splicePrint;
    }
}
