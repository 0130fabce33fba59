/*
 * Turns each runtime model's design pages into printable pages and hands them to a paper process.
 * It runs once per model, and once per main-data record when the model has a form id. call() puts
 * the creating thread's ExecuteContext on the worker thread and then runs compute(). For each
 * design page, executeOne runs the page's runner inside a RelativeContext and collects the
 * generated pages into onePWPageList. It adds all-page and last-page widgets to those pages, and
 * endExecuteOne pads, fills the page total, sorts layers and passes the pages on. The shared
 * executeLife carries the stop, heartbeat and error signals between this thread and the consumer.
 */
package kd.bos.print.core.execute.compute;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.PageObject;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.WidgetLayerHelpUtils;
import kd.bos.print.core.execute.helper.ExecuteHelper;
import kd.bos.print.core.execute.importer.R1PrintD2WImporter;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPageEnum;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.MulPageRelativeContext;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.util.RelativeContextUtils;
import kd.bos.print.core.model.widget.runner.util.SplicePrintUtils;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.utils.PTuple;
import kd.bos.service.InteTimeZone;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.StringUtils;

/**
 * 计算相关的处理
 */
public class PrintPageCompute implements Callable<Object> {

    private static Log log = LogFactory.getLog(PrintPageCompute.class);
    /**
     * 渲染器主类
     */
    protected RenderCaptain renderCaptain;
    /**
     * 执行线程参数
     */
    private ExecuteContext executeContext;
    /**
     * 页面计算和管理类
     */
    protected PageObject pageObject = new PageObject();
    /**
     * 计算对象辅助工具
     */
    protected IWidgetExecuteHelper executeHelper;
    /**
     * 设计部件转换为打印部件的导入工具
     */
    private R1PrintD2WImporter d2w = new R1PrintD2WImporter(null, null);
    /**
     * 运行时选择列表
     */
    protected List<RuntimeModel> runModelList;
    /**
     * 打印运行时生命周期
     */
    protected ExecuteLife executeLife = ExecuteLife.getOrCreate();

    /**
     * One provider is shared by every ExecuteHelper this instance creates, so the page total
     * filled in endExecuteOne reaches all widgets that deferred that variable.
     */
    private DelayVarProvider delayVarProvider = new DelayVarProvider();

    /**
     * Replaced for each runtime model in compute(); only the last one created receives endProcess
     * once the loop ends.
     */
    protected PaperProcess paperProcess;

    /**
     * widgetId 映射层级
     */
    private Map<String, Integer> widgetLayerMap;

    /**
     * The ExecuteContext is captured on the constructing thread so that call(), which may run on
     * another thread, can install the same context.
     */
    public PrintPageCompute(List<RuntimeModel> runModelList) {
        this.renderCaptain = createPainterCaptain();
        this.runModelList = runModelList;
        this.executeContext = ExecuteContext.get();
    }

    public ExecuteLife getExecuteLife() {
        return executeLife;
    }

    protected RenderCaptain createPainterCaptain() {
        return new RenderCaptain(executeLife);
    }

    public RenderCaptain getRenderCaptain() {
        return renderCaptain;
    }

    @Override
    public Object call() throws Exception {
        try {
            // Must come before compute(), which reads ExecuteContext.get() to set plugin proxies
            // and tenant properties.
            ExecuteContext.set(executeContext);
            compute();
        } finally {
            // Runs even when compute() throws. It empties the list object the caller passed in,
            // not just this reference.
            if (runModelList != null) {
                runModelList.clear();
                runModelList = null;
            }
        }
        // The result is always TRUE; failures reach the caller only as the rethrown exception.
        return Boolean.valueOf(true);
    }

    /**
     * 计算流程主调用方法
     */
    protected void compute() throws Exception {
        try {
            // The stop flag is checked before each model; once it is set, the remaining models are
            // skipped and endProcess still runs.
            for (RuntimeModel runtimeModel : runModelList) {
                if (executeLife.isStop() == false) {
                    ReportModel reportModel = runtimeModel.getReportModel();
                    R1PrintInfo pi = reportModel.getR1PrintInfo();
                    // The model's plugin proxy goes into both the context and the data service
                    // before any page runs, so fireAfterOutputWidget and data reads use this
                    // model's plugins.
                    ExecuteContext.get().setPluginProxy(runtimeModel.getPluginProxy());
                    ExecuteContext.get().getServiceProxy().getDataService().setPluginProxy(runtimeModel.getPluginProxy());

                    paperProcess = createPaperProcess(pi);

                    // This overwrites the paper height in the shared print info before
                    // getPaperInfo stores that object, so the paper info sees the fixed height.
                    if (pi.isDynamicPaper()) {
                        pi.setPaperHeight(297000);
                    }

                    PaintPaperInfo paperInfo = getPaperInfo(runtimeModel);

                    compute(runtimeModel, paperInfo);

                    // Releases the model's data once all of its records are computed.
                    runtimeModel.clear();
                } else {
                    log.info("外部强制终止，计算线程将停止运行。");
                    break;
                }
            }
            paperProcess.endProcess(renderCaptain);
        } catch (Throwable throwable) {
            // Any throwable marks the lifecycle as a compute error, so the consuming side can tell
            // that output is incomplete, and is then rethrown unchanged.
            log.info("计算线程异常", throwable);
            executeLife.setComputeErr();
            throw throwable;
        }
    }

    /**
     * 使用运行时具体对象的模式进行计算
     *
     * @param runtimeModel
     */
    protected void compute(RuntimeModel runtimeModel, PaintPaperInfo paperInfo) throws Exception {
        // A new helper is built for each model, but each one is given the same delayVarProvider.
        executeHelper = new ExecuteHelper(runtimeModel);
        ((ExecuteHelper) executeHelper).setDelayVarProvider(delayVarProvider);
        String formId = runtimeModel.getFormId();
        ReportModel reportModel = runtimeModel.getReportModel();
        R1PrintInfo pi = reportModel.getR1PrintInfo();
        Dimension dim = pi.getPrintableAreaSize();
        // The layer order is rebuilt for each model and read later by endExecuteOne when it sorts
        // page children.
        widgetLayerMap = WidgetLayerHelpUtils.recordPageWidgetLayer(reportModel.getPages());
        if (StringUtils.isEmpty(formId)) {
            // 无数据源仅仅执行一次
            executeOne(dim.width, dim.height, runtimeModel, paperInfo);
        } else {
            // 有数据源，则按每条数据执行一次
            MainDataVisitor dataVisitor = (MainDataVisitor) runtimeModel.getDataVisitor(formId);
            // Before each record the loop stops if a stop was requested or the consumer has
            // reported a failure. Otherwise it reinitialises the model, prints the current record
            // and advances the visitor.
            while (dataVisitor.hasNext()) {
                if (executeLife.isStop()) {
                    log.info("外部强制终止，计算线程将停止运行。");
                    break;
                }
                if (executeLife.isConsumeSuccess() == false) {
                    log.info("消费线程异常，计算线程将停止计算。");
                    break;
                }
                runtimeModel.beginInit();
                executeOne(dim.width, dim.height, runtimeModel, paperInfo);
                dataVisitor.next();
            }
        }
    }

    /**
     * The print info is passed by reference, so later changes to it are visible through the paper
     * info.
     */
    protected PaintPaperInfo getPaperInfo(RuntimeModel runtimeModel) {
        PaintPaperInfo paperInfo = new PaintPaperInfo();
        R1PrintInfo r1PrintInfo = runtimeModel.getReportModel().getR1PrintInfo();
        paperInfo.setR1PrintInfo(r1PrintInfo);
        paperInfo.setTplName(runtimeModel.getPdfName());
        paperInfo.setWaterMark(runtimeModel.getWaterMark());
        return paperInfo;
    }

    /**
     * Collects the output pages for one executeOne call across all design pages; endExecuteOne
     * empties it after handing the pages on.
     */
    private List<PWPage> onePWPageList = new ArrayList<>();

    /**
     * 使用reportModel 进行计算
     * 进行dataIndex的计算
     *
     * @param pageWidth
     * @param pageHeight
     * @param runtimeModel
     */
    protected void executeOne(int pageWidth, int pageHeight, RuntimeModel runtimeModel, PaintPaperInfo paperInfo) throws Exception {
        // Page counting restarts for each record, so page numbers and the page total are per
        // record.
        pageObject.resetPage();

        List<PWPage> pwPages = importPage(runtimeModel);

        boolean splicePrint = RelativeContextUtils.splicePrint(runtimeModel, pwPages);
        // The old splice path is used only when the tenant property is the string "true" and the
        // utility detects splicing. With any other value, the new multi-page context is used if
        // the model asks for splicing; otherwise each design page gets its own RelativeContext.
        String useDeprecatedSpliceprint = SystemPropertyUtils.getProptyByTenant("use_deprecated_spliceprint", ExecuteContext.get().getServiceProxy().getUserService().getTenantId());
        splicePrint = "true".equals(useDeprecatedSpliceprint) && splicePrint;
        ExecuteContext.get().setSplicePrint(splicePrint);
        RelativeContext relativeContext = null;

        // 页面楼梯式拼接时，主要保留最后处理过 的pwPage,以获取其纸张偏移等属性
        // 由于只有纸张高度需要过渡，因此先保留最后一个即可
        PWPage lastCalPage = null;
        for (int index = 0; index < pwPages.size(); index++) {
            PWPage page = pwPages.get(index);

            // A heartbeat for each design page keeps the lifecycle from treating long computations
            // as stalled.
            executeLife.doHeartBeat();

            // Every design page is sized to the printable area of the print info.
            page.getRectangle().setSize(pageWidth, pageHeight);

            int startPage = pageObject.getStartPage();
            if (splicePrint) {
                // 页面拼接打印时，处理拼接中的拆分和页面衔接问题；
                PTuple<RelativeContext, PWPage> result = SplicePrintUtils.execute(page, relativeContext, pageObject, index, pwPages, lastCalPage);
                // The utility returns both the context to reuse and the page to remember, so
                // splice offsets carry over to the next design page.
                lastCalPage = result.item2;
                relativeContext = result.item1;
            } else {
                //打印传新界面
                if (!"true".equals(useDeprecatedSpliceprint) && runtimeModel.isSplicePrint()) {
                    // The first design page creates the multi-page context; later pages update it
                    // with startPage - 1 so they continue from the previous page.
                    if (relativeContext == null) {
                        relativeContext = new MulPageRelativeContext(page, startPage, index);
                    } else {
                        ((MulPageRelativeContext) relativeContext).update(page, startPage - 1, index);
                    }
                } else {
                    // 老版本的拼接打印，只需要克隆一份PWPage,只使用对象容器，不使用实际页面；
                    PWPage emptyPage = (PWPage) page.copy();
                    // The copy keeps the page's properties with no children, serving only as a
                    // container for the runner's output.
                    emptyPage.setChildren(new ArrayList<>());
                    relativeContext = new RelativeContext(emptyPage, startPage);
                }
            }

            // Running the runner fills the context's page pool with generated pages and its widget
            // pool with widgets grouped by print-at code.
            IRunner runner = page.getRunner();
            runner.setRelativeContext(relativeContext);
            runner.execute(executeHelper);

            Map<Integer, PWPage> pagePool = relativeContext.getPagePool();
            Map<String, List<AbstractPrintWidget>> widgetPool = relativeContext.getWidgetPool();

            List<AbstractPrintWidget> allPageWidgets = widgetPool.get(PrintAtPage.All.getCode());
            List<AbstractPrintWidget> lastPageWidgets = widgetPool.get(PrintAtPage.Last.getCode());

            boolean addAllWidget = false;
            // Each pool page not yet collected gets the all-page widgets. Spliced pages after the
            // first design page that turn out empty are not counted. addAllWidget is still set for
            // them, so no extra empty page is created.
            for (Map.Entry<Integer, PWPage> entry : pagePool.entrySet()) {
                PWPage pwPage = entry.getValue();
                if (!onePWPageList.contains(pwPage)) {
                    addAllWidget = true;
                    addWidgetToPage(pwPage, allPageWidgets);

                    // 拼接打印时，判断拆分页是否为空页
                    if (index != 0 && splicePrint && isEmptyPage(pwPage, pagePool, lastPageWidgets)) {
                        continue;
                    }

                    pageObject.addPage();
                    onePWPageList.add(pwPage);
                }
            }

            // 若addAllWidget=false，说明分页部件里的部件都是页头尾部件，需要新建一个空页
            // OR 如果没有累加部件lastPage,则忽略。
            // 累加部件支持在最后一页展示，因此如果存在累加部件，则需新建空页展示
            if (!addAllWidget && (
                    (allPageWidgets != null && allPageWidgets.stream().anyMatch(f -> !(f instanceof PWFooter)))
                            || !CollectionUtils.isEmpty(lastPageWidgets))) {
                // Reached when the pool gave no new page and there is either an all-page widget
                // that is not a footer or any last-page widget. A blank page of the same size is
                // created so those widgets still appear.
                PWPage emptyPage = new PWPage();
                emptyPage.setRectangle(new Rectangle(page.getRectangle()));
                addWidgetToPage(emptyPage, allPageWidgets);

                pageObject.addPage();
                onePWPageList.add(emptyPage);
                // The new page is keyed by the current pool size; for example, with keys 0 and 1
                // it gets key 2. putIfAbsent leaves an existing entry under that key in place.
                pagePool.putIfAbsent(pagePool.size(), emptyPage);

                if (relativeContext instanceof MulPageRelativeContext) {
                    // 继续联动计算的，移除父页面固定控件
                    Set<String> widgetIds = new HashSet<>(16);
                    if (allPageWidgets != null) {
                        widgetIds.addAll(allPageWidgets.stream().filter(Objects::nonNull).map(AbstractPrintWidget::getId).collect(Collectors.toSet()));
                    }
                    if (lastPageWidgets != null) {
                        widgetIds.addAll(lastPageWidgets.stream().filter(Objects::nonNull).map(AbstractPrintWidget::getId).collect(Collectors.toSet()));
                    }
                    ((MulPageRelativeContext) relativeContext).updateFixedControlPosition(widgetIds);
                }
            }

            // 将最后一页部件添加到onePage的最后一页
            if (!CollectionUtils.isEmpty(lastPageWidgets) && !CollectionUtils.isEmpty(onePWPageList)) {
                // Last-page widgets go onto the most recently collected page. The list is then
                // cleared so later design pages sharing this context don't add them again.
                PWPage pwPage = onePWPageList.get(onePWPageList.size() - 1);
                addWidgetToPage(pwPage, lastPageWidgets);
                lastPageWidgets.clear();
            }

            //处理内部联动问题，可能存在pageIndex的变更，此时需要增加页面
            relativeContext.finishDesignPage();
        }
        // Runs once after every design page of this record, so padding, page total and layer
        // sorting cover the whole record.
        endExecuteOne(onePWPageList, paperInfo);

        if (relativeContext != null) {
            // Release happens only after endExecuteOne has consumed the pages the context
            // produced.
            relativeContext.release();
        }

        executeLife.doHeartBeat();
    }

    private boolean isEmptyPage(PWPage pwPage, Map<Integer, PWPage> pagePool, List<AbstractPrintWidget> lastPageWidgets) {
        // A page counts as empty if it has nothing or only header/footer content. The last pool
        // page is exempt while last-page widgets are pending; for example, with 3 pooled pages,
        // index 2 is kept if lastPageWidgets is non-empty.
        return (PWidgetUtil.isEmptyPage(pwPage) || PWidgetUtil.isOnlyHeadFooterPage(pwPage))
                // 排除最后一页有累加控件的的情况
                && (pwPage.getPageIndex() != pagePool.size() - 1 || CollectionUtils.isEmpty(lastPageWidgets));
    }

    private void endExecuteOne(List<PWPage> onePWPageList, PaintPaperInfo paperInfo) throws Exception {
        // Returns with nothing sent when no page was produced.
        if (onePWPageList == null || onePWPageList.isEmpty()) {
            return;
        }

        // 如果当页页数为偶数则不做处理，如果为奇数，则要加上一页空白页
        if (pageObject.isPageSeparation() && onePWPageList.size() % 2 != 0
                && !paperInfo.getR1PrintInfo().isDynamicPaper()) {
            // With page separation on fixed paper, an odd count is padded, so 3 pages become 4,
            // and the counter grows to match.
            onePWPageList.add(PWPageEnum.INSTANCE.getEmptyPage());
            pageObject.addPage();
        }

        // The total is filled after padding, so a padding page is included in pageTotal.
        handDelayVar();

        // 页面部件排序
        WidgetLayerHelpUtils.sortPWPageChild(widgetLayerMap, onePWPageList);

        // Pages reach the paper process in collection order, after layer sorting; the list is then
        // cleared for the next record.
        for (PWPage pwPage : onePWPageList) {
            paperProcess.addPage(renderCaptain, pwPage, paperInfo);
        }
        onePWPageList.clear();
    }


    protected void handDelayVar() {
        // Every widget that deferred "pageTotal" gets the final page count of the current record.
        executeHelper.getDelayVarProvider()
                .fillValue("pageTotal", new IntegerField(Integer.valueOf(pageObject.getTotalPageNum())));
    }

    protected PaperProcess createPaperProcess(R1PrintInfo r1PrintInfo) {
        PaperProcess paperProcess = null;
        // Economize settings are checked first, so a print info that is both economizing and
        // dynamic gets an EcomizePaperProcess.
        if (r1PrintInfo.isHorEconomizePaper() || r1PrintInfo.isVerEconomizePaper()) {
            paperProcess = new EcomizePaperProcess(r1PrintInfo.isHorEconomizePaper(), r1PrintInfo.isVerEconomizePaper());
        } else if (r1PrintInfo.isDynamicPaper()) {
            paperProcess = new DynamicPaperProcess();
        } else {
            paperProcess = new PaperProcess();
        }
        return paperProcess;
    }

    /**
     * 将ImportPage 生成 PWPage
     *
     * @return
     */
    protected List<PWPage> importPage(RuntimeModel runtimeModel) {
        // Each design page is translated in order, and its footer height is copied onto the
        // result, which the importer is not relied on to carry.
        List<IR1Page> designPages = runtimeModel.getReportModel().getPages();
        List<PWPage> pwPages = new ArrayList<>(10);
        for (IR1Page designPage : designPages) {
            IPrintWidget widget = d2w.translate(designPage);
            PWPage pwp = (PWPage) widget;
            pwp.setFooterHeight(designPage.getFooterHeight());
            pwPages.add(pwp);
        }
        return pwPages;
    }

    /**
     * 添加所有部件到页
     *
     * @param pwPage
     * @param widgets
     */
    private void addWidgetToPage(PWPage pwPage, List<AbstractPrintWidget> widgets) {
        // A missing widget group, such as an absent pool entry, adds nothing.
        if (widgets == null) {
            return;
        }
        for (AbstractPrintWidget widget : widgets) {
            addWidgetToPage(pwPage, widget);
        }
    }

    /**
     * 添加部件到页
     *
     * @param pwPage
     * @param widget
     */
    protected void addWidgetToPage(PWPage pwPage, AbstractPrintWidget widget) {
        if (widget == null) {
            return;
        }
        // The page index is written on the shared widget itself, so it holds the index of the page
        // it was most recently added to.
        widget.setPageIndex(pwPage.getPageIndex());

        //如果是页尾部件，特殊处理
        if (widget instanceof PWFooter) {
            // A footer with children is copied for each page. Each child gets this page's index
            // and passes through fireAfterOutputWidget, so system text and plugin changes are per
            // page. A footer without children is added directly, with no plugin event.
            PWFooter pwFooter = (PWFooter) widget;
            List<AbstractPrintWidget> children = pwFooter.getChildren();
            if (children != null && !children.isEmpty()) {
                PWFooter copyFooter = (PWFooter) pwFooter.copy();
                List outPutChildren = new ArrayList(10);
                for (AbstractPrintWidget child : children) {
                    child.setPageIndex(pwPage.getPageIndex());

                    AbstractPrintWidget outPutWidget = fireAfterOutputWidget(child);
                    outPutChildren.add(outPutWidget);
                }
                copyFooter.setChildren(outPutChildren);

                pwPage.addChild(copyFooter);
            } else {
                pwPage.addChild(widget);
            }
            return;
        }
        //如果是文本部件，特殊处理系统变量
        if (widget instanceof PWText) {
            // System-datasource text is copied and its formula is run against this page, so values
            // such as page numbers differ per copy. This path returns without firing the plugin
            // event.
            PWText pwText = (PWText) widget;
            String datasource = pwText.getDatasource();
            if (StringUtil.equals(datasource, "$DsKey=[System]")) {
                PWText copy = (PWText) pwText.copy();
                Object formulaResult = runFormula(executeHelper, copy, copy.getBindField());
                copy.setOutputText((String) Optional.ofNullable(formulaResult).map(Object::toString).orElse(null));
                pwPage.addChild(copy);
                return;
            }
        }
        // Any other widget is added as it comes back from the plugin step, which may be the
        // original or a modified copy.
        pwPage.addChild(fireAfterOutputWidget(widget));
    }


    private AbstractPrintWidget fireAfterOutputWidget(AbstractPrintWidget widget) {
        // isCopy records whether a private copy already exists, so a plugin change never touches
        // the shared widget twice or in place.
        boolean isCopy = false;
        AbstractPrintWidget outPutWidget = widget;
        if (outPutWidget instanceof PWText) {
            PWText pwText = (PWText) outPutWidget;
            String datasource = pwText.getDatasource();
            if (StringUtil.equals(datasource, "$DsKey=[System]")) {
                PWText copy = (PWText) pwText.copy();
                // For =now() shown as Date or Time, the copy keeps the text already computed
                // instead of rerunning the formula, so every page shows the same time. Other
                // system formulas are rerun.
                if ("=now()".equals(pwText.getBindField())
                        && ("Date".equals(pwText.getTextFormat()) || "Time".equals(pwText.getTextFormat()))) {
                    copy.setOutputText(pwText.getOutputText());
                } else {
                    Object formulaResult = runFormula(executeHelper, copy, copy.getBindField());
                    copy.setOutputText((String) Optional.ofNullable(formulaResult).map(Object::toString).orElse(null));
                }
                outPutWidget = copy;
                isCopy = true;
            }
        }

        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        // Without a plugin proxy the widget, possibly the system-text copy, is returned unchanged.
        if (pluginProxy == null) {
            return outPutWidget;
        }
        AfterOutputWidgetEvent evt = new AfterOutputWidgetEvent(outPutWidget);
        pluginProxy.fireAfterOutputWidget(evt);
        Field modifyValue = evt.getModifyValue();
        // A null modify value means the plugin left the widget alone.
        if (modifyValue == null) {
            return outPutWidget;
        }

        if (!isCopy) {
            // Shared widgets are copied before modifying, so the plugin's value applies only to
            // this output.
            outPutWidget = (AbstractPrintWidget) outPutWidget.copy();
        }

        setWidgetValue(outPutWidget, modifyValue);
        return outPutWidget;
    }

    private void setWidgetValue(AbstractPrintWidget widget, Field field) {
        // Text widgets take a TextField's value as output text; every other pairing stores the
        // Field as the output value.
        if (widget instanceof AbstractPrintWidgetText && field instanceof TextField) {
            AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) widget;
            widgetText.setOutputText(((TextField) field).getValue());
        } else {
            widget.setOutputValue(field);
        }
    }

    /**
     * 有公式执行公式，没有公式返回空
     *
     * @param executeHelper
     * @param widget
     * @param formula
     * @return
     */
    private static Object runFormula(IWidgetExecuteHelper executeHelper, IPrintWidget widget, String formula) {
        // Only bindings starting with "=" or "$" are formulas; the first character is removed, so
        // "=now()" runs as "now()". A Date result is formatted in the system time zone, and
        // anything else is returned as is or null.
        if (formula != null && (formula.startsWith("=") || formula.startsWith("$"))) {
            Object result = executeHelper.runFormula(widget, formula.substring(1));
            if (result instanceof Date) {
                InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
                return sysTz.format((Date) result);
            }
            return result;
        }
        return null;
    }
}
