/*
 * Converts a whole print template between its source map and PrintMetadata. The base converter
 * fills the bean, and this class handles the pages. Each page is a list of control maps or
 * controls, and each entry goes to the converter that PrintMetadataProxy returns for its type. The
 * same page walk builds designer metadata and merges locale values, gathering the locale entries
 * of all controls into one map.
 */
package kd.bos.print.business.metedata.convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;

/**
 * 格式转化服务
 */
public class PrintMetadataConvert extends AbstractMetatataConvert<PrintMetadata> {

    @Override
    protected PrintMetadata getControl() {
        return new PrintMetadata();
    }

    @Override
    protected PrintMetadata convert(Map<String, Object> sourceObj, String lang) {
        // Key and name are copied from the paper, so the converted bean must have a paper, or this
        // call fails.
        PrintMetadata printMetadata = super.convert(sourceObj, lang);
        Paper paper = printMetadata.getPaper();
        printMetadata.setKey(paper.getKey());
        printMetadata.setName(paper.getName());
        return printMetadata;
    }

    @Override
    protected void convertChilds(PrintMetadata bean, List childs, String curLang) {
        // A missing or empty page list gives a bean with no pages.
        if (childs == null || childs.isEmpty()) {
            bean.setPages(Collections.EMPTY_LIST);
            return;
        }


        // Childs are expected to be a list of pages, each a list of control maps carrying a "type"
        // entry.
        List<List<Map<String, Object>>> pagesList = (List<List<Map<String, Object>>>) childs;
        List pages = new ArrayList(10);
        for (List<Map<String, Object>> page : pagesList) {
            List<Control> items = new ArrayList(10);
            for (Map<String, Object> obj : page) {
                String convertType = (String) obj.get("type");

                //格式平滑兼容处理
                if ("DataRow".equals(convertType)) {
                    String rowType = (String) obj.get("rowType");
                    if ("Detail".equals(rowType) || "Group".equals(rowType)) {
                        convertType = "DataGridRow";
                    }
                }
                if ("DataCell".equals(convertType)) {
                    String cellType = (String) obj.get("cellType");
                    if ("Layout".equals(cellType)) {
                        convertType = "LayoutCell";
                    }
                }


                // An unknown type makes getDataConvert throw, which aborts the whole conversion.
                AbstractMetatataConvert<BaseControl> dataConvert = PrintMetadataProxy.getDataConvert(convertType);
                items.add(dataConvert.convert(obj, curLang));
            }
            pages.add(items);
        }
        bean.setPages(pages);
    }

    @Override
    protected void childsToDesign(Map<String, Object> reslut, List childs, Map<String, LocaleValue<?>> localValueMap, String lang) {
        if (childs == null || childs.isEmpty()) {
            // With no pages, the designer form still gets one empty page.
            reslut.put("pages", Collections.singletonList(Collections.EMPTY_LIST));
            return;
        }
        List<List<Control>> pages = (List<List<Control>>) childs;
        List pageList = new ArrayList(10);
        for (List<Control> page : pages) {
            List<Map<String, Object>> items = new ArrayList(10);
            for (Control control : page) {
                AbstractMetatataConvert<Control> dataConvert = PrintMetadataProxy.getDataConvert(control.getType());
                DesignerMetadata item = dataConvert.toDesignerMetadata(control, lang);
                items.add(item.getMetadata());
                // The locale entries of all controls go into one shared map, and a later control
                // with the same key replaces the earlier entry.
                localValueMap.putAll(item.getLocaleValueMap());
            }
            pageList.add(items);
        }
        reslut.put("pages", pageList);
    }

    @Override
    protected Map<String, LocaleValue> mergeChilds(Control control, List childs, Map<String, Map<String, Object>> localeValueMap, String lang) {
        Map<String, LocaleValue> newLocalValueMap = new HashMap(16);
        if (childs == null || childs.isEmpty()) {
            return newLocalValueMap;
        }
        List<List<Control>> pages = (List<List<Control>>) childs;
        for (List<Control> page : pages) {
            for (Control item : page) {
                AbstractMetatataConvert<Control> dataConvert = PrintMetadataProxy.getDataConvert(item.getType());
                // Each control's merged locale values are added, and on equal keys the later
                // control wins.
                newLocalValueMap.putAll(dataConvert.mergeMetedata(item,localeValueMap, lang));
            }
        }
        return newLocalValueMap;
    }
}
