/*
 * Checks that EcomizePaperProcess packs the used content of short pages onto shared sheets. Each
 * page passes through addPage, and endProcess flushes the sheet still open at the end. Every
 * finished sheet goes to the RenderCaptain's put, which the test overrides to collect sheets
 * instead of rendering them. The context, with a user service and a local storage type, is
 * installed before the captain is created from ExecuteLife.getOrCreate.
 */
package kd.bos.print.core.execute.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.print.service.provider.UserServiceProvider;

class EcomizePaperProcessTest {

    @Test
    void shortPagesAreJoinedOnOneSheet() throws Exception {
        ExecuteContext context = new ExecuteContext();
        PrintServiceProxy serviceProxy = new PrintServiceProxy();
        serviceProxy.register(UserServiceProvider.getProvider());
        context.setServiceProxy(serviceProxy);
        context.setpFileStorageType(new PFileStorageType("local", 0));
        ExecuteContext.set(context);
        List<APaperPainter> sheets = new ArrayList<>();
        // Overriding put keeps the produced sheets in a list where the test can inspect them.
        RenderCaptain captain = new RenderCaptain(ExecuteLife.getOrCreate()) {
            @Override
            public void put(APaperPainter paper) {
                sheets.add(paper);
            }
        };
        PaintPaperInfo paperInfo = new PaintPaperInfo();
        paperInfo.setR1PrintInfo(new R1PrintInfo());
        EcomizePaperProcess process = new EcomizePaperProcess(false, true);

        // three pages of 1000 whose content is 400 high: two fit on one sheet, the third does not
        for (int i = 0; i < 3; i++) {
            process.addPage(captain, page(), paperInfo);
        }
        // Without this call the third page's sheet would never be emitted and only one sheet would
        // be counted.
        process.endProcess(captain);

        assertEquals(2, sheets.size());
        List<AbstractPrintWidget> first = ((PWPage) sheets.get(0).getPaintObj()).getChildren();
        assertEquals(2, first.size());
        // The second page is stacked at the first page's content height, 400, not at its page
        // height, 1000. Two pages end at 800, which fits in 1000, while a third would reach 1200
        // and starts a new sheet.
        assertEquals(400, first.get(1).getRectangle().y);
        assertEquals(1, ((PWPage) sheets.get(1).getPaintObj()).getChildren().size());
    }

    private static PWPage page() {
        PWPage page = new PWPage();
        page.setRectangle(new Rectangle(0, 0, 1000, 1000));
        PWText text = new PWText();
        text.setPrintAtPage(PrintAtPage.Nature);
        // The single Nature text is 400 high, so 400 is the used height of each page.
        text.setRectangle(new Rectangle(0, 0, 500, 400));
        page.addChild(text);
        return page;
    }
}
