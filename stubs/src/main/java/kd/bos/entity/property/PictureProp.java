/* Stand-in for the platform's kd.bos.entity.property.PictureProp: a picture field (stores the picture path). */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {

    public PictureProp(String name, String alias) {
        super(name, alias);
    }
}
