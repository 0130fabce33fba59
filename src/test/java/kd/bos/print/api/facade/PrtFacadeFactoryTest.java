/*
 * Tests that facades registered with PrtFacadeFactory or PrtUnitTestFacadeFactory are called by
 * the print service, by a bill's print preview and by the data-source tree builder. The nested
 * facades and the page-counting lambda all append to the static calls list, which the tests
 * inspect in order. After each test every facade is unregistered, the list is cleared and a new
 * ExecuteContext is set, so no registration or print state carries into the next test. Print works
 * and templates come from helpers in BosPrintServiceImplTest.
 */
package kd.bos.print.api.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.print.api.facade.param.ShowMsg;
import kd.bos.print.api.facade.param.ShowMsgEnum;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.datasource.PrtDataSourceUtil;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;
import kd.bos.print.service.BosPrintServiceImpl;
import kd.bos.print.service.BosPrintServiceImplTest;

class PrtFacadeFactoryTest {

    /**
     * This list is static because register takes a class name, so the test never holds the facade
     * instances and reads what they record from here.
     */
    static final List<Object> calls = new ArrayList<>();

    /** Records the print service's calls. */
    public static class ServiceFacade implements IPrintServiceFacade {
        @Override
        public void beforeDoPrint(Map<String, Object> params) {
            // Records the id of the template metadata passed in params.
            calls.add(((PrintMetadata) params.get("metadata")).getId());
        }

        @Override
        public Exception exceptionProcess(Exception exception) {
            // Records the exception and hands it back unchanged.
            calls.add(exception);
            return exception;
        }
    }

    /** Holds every preview back with an error message. */
    public static class HoldingFacade implements IPrintServiceFacade {
        @Override
        public boolean beforeDoOperate(Map<String, Object> params) {
            // Records the operation key, adds an error message to showMsg, and answers false to
            // hold the operation back.
            calls.add(params.get("operateKey"));
            ((List<ShowMsg>) params.get("showMsg")).add(new ShowMsg(ShowMsgEnum.ERROR, "held"));
            return false;
        }
    }

    /** Hides the bill number and the entry from the designer's tree and renames the amount. */
    public static class DataSourceFacade implements IPrtDataSourceFacade {
        @Override
        public Predicate<EntityType> entityTypeFilter() {
            // Keeps every entity type except the one named entryentity.
            return entityType -> !"entryentity".equals(entityType.getName());
        }

        @Override
        public boolean isShowFieldNode(IDataEntityType dataEntityType, IDataEntityProperty property, String parentKey) {
            // Hides only the billno field node.
            return !"billno".equals(property.getName());
        }

        @Override
        public void modifyFieldNode(Map<String, Object> node, IDataEntityProperty property, IDataEntityType dataEntityType) {
            // Renames only the amount node, changing its Name to Total.
            if ("amount".equals(property.getName())) {
                node.put("Name", "Total");
            }
        }
    }

    /**
     * Kept in a field so unregister can remove the same instance. The listener records each proxy
     * method called while printing, including BeforeDrawPage.
     */
    private final IPrintUnitTestFacade pageCounter = proxy -> ((PrintPluginProxy) proxy).getUnitTestProxy()
            .addListener((method, args) -> calls.add(method));

    @AfterEach
    void unregister() {
        PrtFacadeFactory.unRegister(FacadeClassType.PRINT_SERVICE, ServiceFacade.class.getName());
        PrtFacadeFactory.unRegister(FacadeClassType.PRINT_SERVICE, HoldingFacade.class.getName());
        PrtFacadeFactory.unRegister(FacadeClassType.DATASOURCE, DataSourceFacade.class.getName());
        PrtUnitTestFacadeFactory.removeRegister(pageCounter);
        calls.clear();
        // A new ExecuteContext replaces whatever state the prints left behind.
        ExecuteContext.set(new ExecuteContext());
    }

    /** A registered print-service facade is told of each template before printing and of the print's failure. */
    @Test
    void printServiceFacadeIsCalledBeforePrintAndOnFailure() {
        PrtFacadeFactory.register(FacadeClassType.PRINT_SERVICE, ServiceFacade.class.getName());

        // A pdf work with a template built with false succeeds, so only beforeDoPrint records, and
        // calls holds just its id.
        new BosPrintServiceImpl().doPrint(null, BosPrintServiceImplTest.work("tpl_9501", "pdf",
                BosPrintServiceImplTest.template("tpl_9501", false, null), 9501L));
        assertEquals(1, calls.size());
        assertEquals("tpl_9501", calls.get(0));

        // The xls work's template, built with true, makes doPrint throw KDBizException. The facade
        // records the template id before the print and the exception after it.
        assertThrows(KDBizException.class, () -> new BosPrintServiceImpl().doPrint(null, BosPrintServiceImplTest.work(
                "tpl_9502", "xls", BosPrintServiceImplTest.template("tpl_9502", true, null), 9502L)));
        assertEquals("tpl_9502", calls.get(1));
        assertTrue(calls.get(2) instanceof KDBizException);
    }

    /** A registered print-service facade that answers false holds a bill's print preview back with its own message. */
    @Test
    void printServiceFacadeCanHoldThePreviewBack() {
        PrtFacadeFactory.register(FacadeClassType.PRINT_SERVICE, HoldingFacade.class.getName());
        BillShowParameter param = new BillShowParameter();
        param.setFormId("demo_salesorder");
        BillView view = new BillView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("demo_salesorder")));

        // No data is loaded, yet the only notification is the facade's message, so the facade
        // answers before the no-data tip that PrintPreviewTest sees.
        OperationResult result = view.invokeOperation("printpreview");

        assertFalse(result.isSuccess());
        // calls holds only printpreview, so beforeDoOperate ran once for this operation.
        assertEquals(Collections.singletonList("printpreview"), calls);
        assertEquals(Collections.singletonList("error: held"), view.notifications);
    }

    /** A registered unit-test facade gets each print's plug-in proxy and sees every page drawn. */
    @Test
    void unitTestFacadeSeesEveryPage() {
        PrtUnitTestFacadeFactory.register(pageCounter);

        new BosPrintServiceImpl().doPrint(null, BosPrintServiceImplTest.work("tpl_9503", "pdf",
                BosPrintServiceImplTest.template("tpl_9503", false, null), 9503L, 9504L));

        // With two bills, 9503 and 9504, BeforeDrawPage must be recorded twice.
        assertEquals(2, calls.stream().filter(c -> c == PrintUntiTestPluginProxy.Method.BeforeDrawPage).count());
    }

    /** A registered data-source facade hides and changes nodes of the designer's data-source tree. */
    @Test
    void dataSourceFacadeShapesTheTree() {
        PrtFacadeFactory.register(FacadeClassType.DATASOURCE, DataSourceFacade.class.getName());
        // Maps design id ds_facade_so to the demo_salesorder entity for buildDataSource to look
        // up.
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN (FID, FNUMBER) key (FID) values (?, ?)",
                new Object[] { "ds_facade_so", "demo_salesorder" });

        // The field nodes checked below are the Items of data-source entry 1.
        List<Map<String, Object>> items = (List<Map<String, Object>>) PrtDataSourceUtil.buildDataSource("ds_facade_so")
                .getDataSource().get(1).get("Items");

        assertNull(find(items, "billno"));
        assertEquals("Total", find(items, "amount").get("Name"));
        // The entry node is absent because the entity-type filter dropped entryentity.
        assertNull(find(items, "entryentity"));
    }

    /**
     * Scans the nodes for a matching Key and returns null when none match, which the checks above
     * use for hidden nodes.
     */
    private static Map<String, Object> find(List<Map<String, Object>> nodes, String key) {
        for (Map<String, Object> node : nodes) {
            if (key.equals(node.get("Key"))) {
                return node;
            }
        }
        return null;
    }
}
