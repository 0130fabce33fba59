package kd.bos.print.api.facade;

/**
 * 描述 打印引擎单测facade
 *
 */
public interface IPrintUnitTestFacade {

    /**
     * 业务插件被构建出来后的回调函数
     * @param bizPlugin 业务插件
     */
    void afterBuildPlugin(Object bizPlugin);

}
