package kd.bos.print.api.facade;

import java.util.List;
import java.util.Map;

/**
 * 描述 控件模型dom生成定制
 *
 */
public interface IPrintControlModelFacade {

    /**
     * 控件模型定制回调函数
     *
     */
    default void beforeAddProp(Map prop) {
    }

    /**
     * 控件模型定制回调函数
     */
    default void beforeAddProps(List<Map> props) {
    }

}
