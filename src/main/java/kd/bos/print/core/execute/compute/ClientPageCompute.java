/*
 * Client-side dynamic pagination that adds nothing to PrintPageCompute beyond passing the runtime
 * models up.
 */
package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.execute.RuntimeModel;

/**
 * 客户端动态分页
 */
public class ClientPageCompute extends PrintPageCompute{


    public ClientPageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
    }

}
