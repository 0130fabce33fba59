/* Stand-in for the platform's kd.bos.metadata.AbstractMetadata: a stored design metadata (form, entity, ...). */
package kd.bos.metadata;

public abstract class AbstractMetadata {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
