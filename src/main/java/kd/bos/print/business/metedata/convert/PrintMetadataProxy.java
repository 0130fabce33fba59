/*
 * Picks the converter for a control type string and wraps it. The constructor resolves the
 * converter once, and convert, toDesignerMetadata and mergeMetedata forward to it. The static
 * lookup keeps a per-thread cache through ConvertThreadFactory. A type goes through the if-chain
 * only the first time on a thread, and the new instance is stored under that exact type string.
 */
package kd.bos.print.business.metedata.convert;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.QRCode;
import kd.bos.print.api.metedata.control.grid.cardgrid.CardGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;

/**
 * 打印模板--元数据
 * */
public class PrintMetadataProxy <T extends Control> {

    /**
     * Set in the constructor from getDataConvert, which either returns a non-null converter or
     * throws, so a constructed proxy always has one.
     */
    private AbstractMetatataConvert<T> dataConvert ;

    public PrintMetadataProxy(String covertType){
        AbstractMetatataConvert dataConvert = getDataConvert(covertType);
        this.dataConvert = dataConvert;
    }

    public T convert(Map<String,Object> sourceObj, String lang){
        return this.dataConvert.convert(sourceObj,lang);
    }

    public DesignerMetadata toDesignerMetadata(T bean, String lang){
        return this.dataConvert.toDesignerMetadata(bean,lang);
    }

    public Map<String, LocaleValue>  mergeMetedata(Control control,Map<String, Map<String, Object>>localeValueMap,String lang){
        return this.dataConvert.mergeMetedata(control,localeValueMap,lang);
    }


    public static AbstractMetatataConvert getDataConvert(String convertType){
        // A null or unknown key misses the cache and falls through the chain to the exception
        // below.
        AbstractMetatataConvert<?> convert = getConvertMap().get(convertType);
        if(convert != null){
            return convert;
        }
        // Aliases get separate cache entries: PrintMetadata and PrintTplMetadata each get their
        // own PrintMetadataConvert instance, and Header and Footer each get their own
        // HeaderFooterConvert.
        if("PrintMetadata".equals(convertType)
                || "PrintTplMetadata".equals(convertType)){
            convert = new PrintMetadataConvert();
        }else if("Paper".equals(convertType)){
            convert = new PaperConvert();
        } else if("Text".equals(convertType)){
            convert = new TextConvert();
        } else if("RichText".equals(convertType)){
            convert = new RichTextConvert();
        }else if("Image".equals(convertType)){
            // Types with no custom rules use the generic converter built from the control class.
            convert = new BaseMetadataConvert<Image>(Image.class);
        }else if("Barcode".equals(convertType)){
            convert = new BaseMetadataConvert<Barcode>(Barcode.class);
        }else if("Header".equals(convertType) || "Footer".equals(convertType)){
            convert = new HeaderFooterConvert();
        }else if("QRCode".equals(convertType)){
            convert = new BaseMetadataConvert<QRCode>(QRCode.class);
        }else if("LayoutGrid".equals(convertType)){
            convert = new BaseMetadataConvert<LayoutGrid>(LayoutGrid.class);
        }else if("DataRow".equals(convertType)){
            convert = new BaseMetadataConvert<LayoutGridRow>(LayoutGridRow.class);
        }else if("DataGridRow".equals(convertType)){
            convert = new BaseMetadataConvert<DataGridRow>(DataGridRow.class);
        }else if("DataColumn".equals(convertType)){
            convert = new BaseMetadataConvert<LayoutGridColumn>(LayoutGridColumn.class);
        }else if("LayoutCell".equals(convertType)){
            convert = new BaseMetadataConvert<LayoutGridCell>(LayoutGridCell.class);
        }else if("DataGrid".equals(convertType)){
            convert = new BaseMetadataConvert<DataGrid>(DataGrid.class);
        }else if("DataCell".equals(convertType)){
            convert = new BaseMetadataConvert<DataGridCell>(DataGridCell.class);
        }else if("SubDataGrid".equals(convertType)){
            convert = new BaseMetadataConvert<SubDataGrid>(SubDataGrid.class);
        }else if("CardGrid".equals(convertType)){
            convert = new BaseMetadataConvert<CardGrid>(CardGrid.class);
        }else {
            // Unknown types fail with a localized message that includes the offending type string,
            // and nothing is cached for them.
            throw new KDBizException(String.format(ResManager.loadKDString("获取转换服务异常，请检查数据合法性:%s", "PrintMetadataProxy_0",
                    "bos-print-api", new Object[0]), convertType));
        }
        // The converter is cached only after a successful build, so the next lookup of this type
        // on the same thread returns this instance.
        getConvertMap().put(convertType,convert);
        return convert;
    }

    private static Map<String,AbstractMetatataConvert> getConvertMap(){
        // The map belongs to the calling thread, so converters built on one thread are not seen by
        // another.
        return ConvertThreadFactory.get().getConvertMap();
    }


}
