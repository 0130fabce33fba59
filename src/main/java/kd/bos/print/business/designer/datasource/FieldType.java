/*
 * Lists the field kinds a datasource field may have, each with a code, an icon name and a node
 * type. Every code equals its constant's name, so valueOf(code) returns the constant. Only Image
 * has type "Image"; the constructors without a type argument set "Text".
 */
package kd.bos.print.business.designer.datasource;

public enum  FieldType {

    /**
     * 字段类型
     */
    Text("Text","wenben3"),
    Number("Number","shuzhi2"),
    Amount("Amount","jine"),
    Time("Time","shijian"),
    Date("Date","riqi2"),
    Attach("Attach","fujian"),
    Image("Image","tupian3","Image");

    private  String type;//字段类型

    private String code;//字段类型

    private  String icon;//字段图标

    FieldType(String dsType){
        this.code = dsType;
        this.icon = "wenben2";
        this.type = "Text";
    }
    FieldType(String dsType, String icon) {
        this.code = dsType;
        this.icon = icon;
        this.type = "Text";
    }

    FieldType(String dsType, String icon,String type) {
        this.code = dsType;
        this.icon = icon;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
}
