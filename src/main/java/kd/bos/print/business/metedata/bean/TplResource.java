/*
 * Mutable bean for one print resource row. It holds identifiers, file name, type and size, an
 * optional url, the raw file bytes, a resource type, a scope code, and the creator and creation
 * time. Every field has a plain getter and setter with no validation, so JAXB can bind it.
 */
package kd.bos.print.business.metedata.bean;

import java.util.Date;

/**
 * 打印资源（模板图片、模板库封面、字体文件），表 t_svc_printresource 的一行。
 * Exported inside the template XML (JAXB binds the getter/setter pairs); data is the file content,
 * written as Base64 there.
 */
public class TplResource {

    private long rcId;

    private String printtplid;

    private String filename;

    private String filetype;

    /**
     * Stored as an int, so a size cannot exceed Integer.MAX_VALUE bytes.
     */
    private int filesize;

    private String url;

    /**
     * getData and setData hand over the array itself, so changing it afterwards changes the stored
     * content.
     */
    private byte[] data;

    private String type;

    /**
     * Kept as a string, the same form that ResPowerScope codes take.
     */
    private String powerscope;

    private long creatorid;

    private Date createtime;

    public long getRcId() {
        return rcId;
    }

    public void setRcId(long rcId) {
        this.rcId = rcId;
    }

    public String getPrinttplid() {
        return printtplid;
    }

    public void setPrinttplid(String printtplid) {
        this.printtplid = printtplid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPowerscope() {
        return powerscope;
    }

    public void setPowerscope(String powerscope) {
        this.powerscope = powerscope;
    }

    public long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(long creatorid) {
        this.creatorid = creatorid;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
