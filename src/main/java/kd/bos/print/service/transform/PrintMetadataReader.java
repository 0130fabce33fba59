/*
 * Converts print metadata into a ReportModel. readFromMeta first builds one R1PrintInfo from the
 * paper and the execution context, and every page produced shares it. For each page, the Text
 * controls' date and time formats are normalized, rich text is flagged, and floating grid headers
 * are turned off on dynamic paper. Controls are then wrapped in ControlDto objects keyed by id,
 * and group rows inherit their grid's data source. Styles are cached before the DTOs are linked
 * into a tree under the paper DTO, which the "Paper" reader then parses into one IR1Page.
 */
package kd.bos.print.service.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.service.util.FormApUtil;

public class PrintMetadataReader extends AbstractR1ControlReader {
    /**
     * 旧工程老的日期格式（格式：日期格式样式）
     */
    private final static Map<String, String> newFormatsMap = new HashMap<>(16);
    private Map<String, String> maskMap;

    static {
        // Keys are legacy patterns in which lowercase m means month; values swap it for M, and
        // some swap 12-hour h for 24-hour H. The AM/PM pattern keeps h. For example, "yyyy-m-d
        // h:mm;@" becomes "yyyy-M-d H:mm;@".
        newFormatsMap.put("h:mm;@", "H:mm;@");
        newFormatsMap.put("h:mm:ss;@", "H:mm:ss;@");
        newFormatsMap.put("h时mm分;@", "H时mm分;@");
        newFormatsMap.put("h时mm分ss秒;@", "H时mm分ss秒;@");
        newFormatsMap.put("[DBNum1]h时mm分;@", "[DBNum1]H时mm分;@");


        newFormatsMap.put("yyyy-m-d", "yyyy-M-d");
        newFormatsMap.put("yyyy-mm-dd", "yyyy-MM-dd");
        newFormatsMap.put("yyyy\\/m\\/d", "yyyy\\/M\\/d");
        newFormatsMap.put("yyyy\\/mm\\/dd HH:mm:ss", "yyyy\\/MM\\/dd HH:mm:ss");
        newFormatsMap.put("[DBNum1]yyyy年m月d日;@", "[DBNum1]yyyy年M月d日;@");
        newFormatsMap.put("[DBNum1]yyyy年m月;@", "[DBNum1]yyyy年M月;@");
        newFormatsMap.put("[DBNum1]m月d日;@", "[DBNum1]M月d日;@");
        newFormatsMap.put("yyyy年m月d日;@", "yyyy年M月d日;@");
        newFormatsMap.put("yyyy年m月;@", "yyyy年M月;@");
        newFormatsMap.put("m月d日;@", "M月d日;@");

        newFormatsMap.put("yyyy-m-d h:mm AM/PM;@", "yyyy-M-d h:mm AM/PM;@");
        newFormatsMap.put("yyyy-m-d h:mm;@", "yyyy-M-d H:mm;@");
        newFormatsMap.put("yy-m-d;@", "yy-M-d;@");
        newFormatsMap.put("m-d;@", "M-d;@");
        newFormatsMap.put("m-d-yy;@", "M-d-yy;@");
        newFormatsMap.put("mm-dd-yy;@", "MM-dd-yy;@");
        newFormatsMap.put("d-mmm;@", "d-MMM;@");
        newFormatsMap.put("dd-mmm-yy;@", "dd-MMM-yy;@");
        newFormatsMap.put("mmm-yy;@", "MMM-yy;@");
        newFormatsMap.put("dd-mmm-yyyy;@", "dd-MMM-yyyy;@");
        newFormatsMap.put("mmmm-yy;@", "MMMM-yy;@");
        newFormatsMap.put("mmmmm;@", "MMMMM;@");
        newFormatsMap.put("mmmmm-yy;@", "MMMMM-yy;@");
        newFormatsMap.put("yyyymmdd", "yyyyMMdd");

    }

    /**
     * 创建R1页面对象
     */
    @Override
    public IR1Page createObject() {
        IR1Page page = new R1PrintPage();
        // Placeholder print info; parseModel overwrites "pi" on each parsed page with the shared
        // instance.
        page.setExtendProperty("pi", new R1PrintInfo());
        return page;
    }

    /**
     * The map is built once per reader instance, so a later call with a different formId still
     * returns the first form's map.
     */
    private Map<String, String> getMaskMap(String formId){
        if(maskMap == null){
            maskMap = FormApUtil.dateFieldMaskMap(formId);
        }
        return maskMap;
    }

    /**
     * 将json model解析为模板对象
     *
     */
    public ReportModel parseModel(PrintMetadata metadata) {
        ReportModel model = new ReportModel();
        // Runs before the page loop because it may clear the paper's dynamic flag, which the
        // DataGrid check below reads.
        R1PrintInfo pi = readFromMeta(metadata);//页面基本信息
        model.setR1PrintInfo(pi);
        Paper paper = metadata.getPaper();//纸张信息
        String pageId = paper.getId();
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            // Each page gets a fresh paper DTO as its tree root. The paper is inserted first so it
            // leads the LinkedHashMap order, and a control sharing the paper's id would replace
            // it.
            ControlDto paperDto = new ControlDto(paper);
            Map<String, ControlDto> controlMetaMap = new LinkedHashMap<>(16);
            controlMetaMap.put(pageId, paperDto);
            List<String> groupIds = new ArrayList<>();
            for (Control control : page) {
                //日期类型控件
                if (control instanceof Text) {
                    Text textControl = (Text) control;
                    String textFormat = textControl.getTextFormat();
                    if ("Date".equals(textFormat)) {
                        String dateFormat = textControl.getDateFormat();
                        // "-" is left untouched, and unknown formats pass through getOrDefault
                        // unchanged; "yyyy-mm-dd" becomes "yyyy-MM-dd".
                        if (!"-".equals(dateFormat)) {
                            textControl.setDateFormat(newFormatsMap.getOrDefault(dateFormat, dateFormat));
                        }
                    }
                    if ("Time".equals(textFormat)) {
                        String timeFormat = textControl.getTimeFormat();
                        if (!"-".equals(timeFormat)) {
                            textControl.setTimeFormat(newFormatsMap.getOrDefault(timeFormat, timeFormat));
                        }
                    }
                }
                if (control instanceof RichText) {
                    model.setHasRichText(true);
                }
                //悬浮表头一律设置为无表头
                if (control instanceof DataGrid && metadata.getPaper().isDynamicPaper()) {
                    DataGrid dataGrid = (DataGrid) control;
                    dataGrid.setFixedRowAtPage(false);
                }

                // Group rows are only collected here and resolved after the loop, so their parent
                // grid can appear later in the page list.
                if (control instanceof LayoutGridRow &&
                        "Group".equals(((LayoutGridRow) control).getRowType())) {
                    groupIds.add(control.getId());
                }

                controlMetaMap.put(control.getId(), new ControlDto(control));
            }

            //设置Group到对应的父级dataSource上
            for (String groupId : groupIds) {
                // Precondition: a group row's parentId must name a DataGrid on the same page;
                // otherwise the lookup yields null or the cast fails.
                ControlDto groupDto = controlMetaMap.get(groupId);
                LayoutGridRow groupRow = (LayoutGridRow) groupDto.getControl();
                String parentId = groupRow.getParentId();
                ControlDto parentCd = controlMetaMap.get(parentId);
                DataGrid dataGrid = (DataGrid) parentCd.getControl();
                String ds = dataGrid.getDataSource();
                groupRow.setDataSource(ds);
            }

            // 先缓展样式
            StyleCache styleCache = getStyleCache();
            // Done before parsing so the readers invoked through the Paper reader can look up
            // styles for this page.
            styleCache.cacheStyleFromPage(page);

            for (Map.Entry<String, ControlDto> entry : controlMetaMap.entrySet()) {
                ControlDto controlDto = entry.getValue();
                Control control = controlDto.getControl();
                // A sub-grid hangs under its parent grid and a layout cell under its row; every
                // other control uses parentId. Controls whose parent id is absent from the map are
                // attached to nothing and are not reached from the paper root.
                String parId = control.getParentId();
                if (control instanceof SubDataGrid) {
                    SubDataGrid subDataGrid = (SubDataGrid) control;
                    parId = subDataGrid.getParentGridId();
                } else if (control instanceof LayoutGridCell) {
                    LayoutGridCell cell = (LayoutGridCell) control;
                    parId = cell.getRowId();
                }

                ControlDto parControl = controlMetaMap.get(parId);
                if (parControl != null) {
                    List<ControlDto> children = parControl.getChildren();
                    // A children list is created on a parent's first child, and children keep map
                    // iteration order.
                    if (children == null) {
                        children = new ArrayList<>();
                    }

                    children.add(controlDto);// 把控件包装一层放入父级控件
                    parControl.setChildren(children);
                }
            }
            ControlDto controlMeta = controlMetaMap.get(pageId);
            // Clearing the map is harmless because the tree stays reachable through the root DTO's
            // children.
            controlMetaMap.clear();
            IR1Page r1Page = (IR1Page) getReader("Paper").parseObject(controlMeta);
            r1Page.setExtendProperty("pi", pi);
            model.addPage(r1Page);
        }
        return model;
    }

    private R1PrintInfo readFromMeta(PrintMetadata metadata) {
        R1PrintInfo info = new R1PrintInfo();
        Paper paper = metadata.getPaper();
        int topM = parseToInt(paper.getMarginTop());
        int leftM = parseToInt(paper.getMarginLeft());
        int bottomM = parseToInt(paper.getMarginBottom());
        int rightM = parseToInt(paper.getMarginRight());
        info.setMarginTop(topM);
        info.setMarginLeft(leftM);
        info.setMarginBottom(bottomM);
        info.setMarginRight(rightM);
        Map<String, Object> extParam = ExecuteContext.get().getExtParam();
        int pageWidth = parseToInt(paper.getWidth());
        int pageHeght = parseToInt(paper.getHeight());
        // With removemargin true, a top margin of 10 and a height of 297 give a height of 307 with
        // top and left set to 0; bottom and right stay as read.
        if (extParam != null && extParam.get("removemargin") != null && Boolean.parseBoolean(extParam.get("removemargin").toString())) {
            //去除上边距和左边距，并把上边距加到页面高度上
            info.setMarginTop(0);
            info.setMarginLeft(0);
            pageHeght = pageHeght + topM;
        }

        // Any other direction value, null included, yields LANDSCAPE.
        if (Objects.equals("vertical", paper.getPaperDirection())) {
            info.setOrientation("PORTRAIT");
        } else {
            info.setOrientation("LANDSCAPE");
        }
        info.setPaperWidth(pageWidth);
        info.setPaperHeight(pageHeght);
        info.setPaperName(paper.getPaperType());

        //执行上下文设置了省纸则以其为准，否则取纸张上的省纸设置
        if (ExecuteContext.get().isVerEconomizePaper() || ExecuteContext.get().isHorEconomizePaper()) {
            info.setVerEconomizePaper(ExecuteContext.get().isVerEconomizePaper());
            info.setHorEconomizePaper(ExecuteContext.get().isHorEconomizePaper());
        } else {
            info.setVerEconomizePaper(paper.isVerticalEconomize());
            info.setHorEconomizePaper(paper.isHorizonEconomize());
        }

        // Dynamic paper is possible only without paper economizing. turnoffpaging forces it;
        // otherwise it needs paper type "Custom" plus the paper's own flag. When economizing, the
        // metadata paper's flag is also cleared for parseModel.
        if (!info.isHorEconomizePaper() && !info.isVerEconomizePaper()) {
            if (isTurnoffPaging(extParam)) {
                info.setDynamicPaper(true);
            } else {
                info.setDynamicPaper("Custom".equals(paper.getPaperType()) && paper.isDynamicPaper());
            }
        } else {
            metadata.getPaper().setDynamicPaper(false);
        }

        info.setPageNumType(ExecuteContext.get().getPageNumType());

        info.setShowBgImage(paper.isShowBgImage());
        info.setBgImageUrl(paper.getBgImgRcId());
        return info;
    }

    //关闭打印分页功能
    private boolean isTurnoffPaging(Map<String, Object> extParam) {
        // A missing key counts as "false", and any value whose text is not "true" (case ignored)
        // disables the option.
        return extParam != null && Boolean.parseBoolean(extParam.getOrDefault("turnoffpaging", "false").toString());
    }
}
