package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.service.provider.AttachmentServiceProvider;

/**
 * Rows of a template's data sources. The print plug-ins are told before each load and may change
 * what is queried; custom data sources are filled by the plug-ins, approval data from the workflow
 * service, system fields need no rows, and form data sources (the bills, the forms they reference)
 * are read by the subclass.
 */
public abstract class BaseDataProvider implements IPrintDataProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized and is null after deserialization. Every use below checks
     * for null, so the provider then loads data without firing plug-in events.
     */
    private transient PrintPluginProxy pluginProxy;

    private Long inteFormatId;

    @Override
    public List<DataRowSet> getData(PrtDataSource dataSource) {
        // Fired for every data source, before its type is read. A plug-in can therefore change the
        // source's query fields or filter before the branches below use them.
        if (pluginProxy != null) {
            pluginProxy.fireBeforeLoadData(new BeforeLoadDataEvent(dataSource));
        }
        DsType dsType = dataSource.getDsType();
        // The rows of a custom source are whatever the plug-ins put on the event. Without a proxy,
        // the event's rows are returned as the event holds them.
        if (dsType == DsType.CUSTOM) {
            CustomDataLoadEvent evt = new CustomDataLoadEvent((CustomDataSource) dataSource);
            if (pluginProxy != null) {
                pluginProxy.fireLoadCustomData(evt);
            }
            return evt.getCustomDataRows();
        }
        if (dsType == DsType.APPROVELINE) {
            return WorkflowDataProvider.getWorkflowApproveLine((WorkflowDataSource) dataSource);
        }
        if (dsType == DsType.APPROVEACTIVITY) {
            return WorkflowDataProvider.getWorkflowApproveActivity((WorkflowDataSource) dataSource);
        }
        // Checked after the workflow types. Any source that is neither one of those nor a form
        // source gets an empty list, not null.
        if (dataSource instanceof FormDataSource) {
            return loadFormData((FormDataSource) dataSource);
        }
        return new ArrayList<>();
    }

    /**
     * Rows of a form data source: its bills (main source) or the rows of a referenced form.
     */
    protected abstract List<DataRowSet> loadFormData(FormDataSource dataSource);

    /**
     * The filters of the data source: its own filter, and for a referenced form also its stored
     * filter condition.
     */
    protected static QFilter[] getFilters(FormDataSource dataSource) {
        // Holds at most two filters. When neither is set, the result is an empty array.
        List<QFilter> filters = new ArrayList<>(2);
        if (dataSource.getQFilter() != null) {
            filters.add(dataSource.getQFilter());
        }
        if (dataSource instanceof RefDataSource && ((RefDataSource) dataSource).getFilterCondition() != null) {
            FilterBuilder builder = new FilterBuilder(dataSource.getMainEntityType(),
                    ((RefDataSource) dataSource).getFilterCondition(), true);
            builder.buildFilter(true);
            // A filter condition that builds to no filter adds nothing.
            if (builder.getQFilter() != null) {
                filters.add(builder.getQFilter());
            }
        }
        return filters.toArray(new QFilter[0]);
    }

    @Override
    public void setPluginProxy(PrintPluginProxy pluginProxy) {
        this.pluginProxy = pluginProxy;
    }

    @Override
    public PrintPluginProxy getPluginProxy() {
        return pluginProxy;
    }

    /**
     * The bytes of an image field's picture (its stored path or URL).
     */
    @Override
    public byte[] getImageByte(String imageId) {
        return AttachmentServiceProvider.getProvider().getImage(imageId);
    }

    @Override
    public void setInteFormatId(Long inteFormatId) {
        this.inteFormatId = inteFormatId;
    }
}
