/* Stand-in for the platform's kd.bos.entity.RefEntityType: the referenced type behind a reference field. */
package kd.bos.entity;

public class RefEntityType extends BasedataEntityType {

    public RefEntityType(String name) {
        super(name);
    }
}
