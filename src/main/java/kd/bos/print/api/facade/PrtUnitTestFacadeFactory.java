/*
 * Static list of unit-test facades, registered as ready instances rather than class names and kept
 * in registration order.
 */
package kd.bos.print.api.facade;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 打印引擎打印服务单测定制注册类
 *
 */
public class PrtUnitTestFacadeFactory {

    private static List<IPrintUnitTestFacade> facadeList;

    static {
        facadeList = new ArrayList<>(10);
    }

    public static void register(IPrintUnitTestFacade facade) {
        facadeList.add(facade);
    }

    public static void removeRegister(IPrintUnitTestFacade facade) {
        facadeList.remove(facade);
    }

    public static List<IPrintUnitTestFacade> getUnitTestFacades() {
        // Returns the live list, so callers see and make changes directly.
        return facadeList;
    }
}
