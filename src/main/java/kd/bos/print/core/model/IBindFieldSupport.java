/*
 * Data-source support plus a settable name of the bound field.
 */
package kd.bos.print.core.model;

public interface IBindFieldSupport extends IDatasourceSupport {

    void setBindField(String bindField);

    String getBindField();
}
