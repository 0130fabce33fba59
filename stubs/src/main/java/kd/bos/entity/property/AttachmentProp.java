/* Stand-in for the platform's kd.bos.entity.property.AttachmentProp: an attachment field. */
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {

    public AttachmentProp(String name, String alias) {
        super(name, alias);
    }
}
