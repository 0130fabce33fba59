/*
 * Holds the node type names used by the report-one print engine as string constants, one for each
 * element kind from page to loop area. The private constructor blocks instances.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine;

public final class R1PrintConstant {

    private R1PrintConstant(){}

    public static final String NODE_PAGE = "Page";              //页
    public static final String NODE_TEXT = "Text";              //文本
    public static final String NODE_RICHTEXT = "RichText";      //富文本
    public static final String NODE_CURRENCY = "Currency";      //货币
    public static final String NODE_PICTURE = "Picture";        //图片
    public static final String NODE_DATAGRID = "DataGrid";      //表格
    public static final String NODE_LAYOUTGRID = "LayoutGrid";  //布局
    public static final String NODE_CARDGRID = "CardGrid";      //卡片
    public static final String NODE_LOOPAREA = "LoopArea";      //区域表
}
