/*
 * Supplies control readers by type name. Each thread keeps its own map with one lazily created
 * reader per type string, so readers are reused within a thread and never handed to another
 * thread.
 */
package kd.bos.print.service.transform;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.service.transform.grid.CardGridReader;
import kd.bos.print.service.transform.grid.DataGridReader;
import kd.bos.print.service.transform.grid.LayoutGridReader;
import kd.bos.print.service.transform.grid.SubDataGridReader;
import kd.bos.util.ThreadLocals;

public class ReaderFactroy {

    private static ThreadLocal<Map<String, AbstractR1ControlReader>> controlReaderFactory = ThreadLocals.create();

    private static Map<String, AbstractR1ControlReader> getReaderMap(){
        Map<String, AbstractR1ControlReader> context = controlReaderFactory.get();
        // The first call on a thread installs an empty map, which is then read back.
        if(context== null){
            controlReaderFactory.set(new HashMap<>());
        }
        return controlReaderFactory.get();
    }
    private static AbstractR1ControlReader createInstance(String key) {
        // Paper, Text, RichText and Image match ignoring case, while the other types need an exact
        // match; the cache is keyed by the raw string, so "text" and "Text" get separate
        // instances.
        if ("Paper".equalsIgnoreCase(key)) {
            return new PaperReader();
        }
        if ("Text".equalsIgnoreCase(key)) {
            return new TextReader();
        }

        if ("RichText".equalsIgnoreCase(key)) {
            return new RichTextReader();
        }
        if ("Image".equalsIgnoreCase(key)) {
            return new ImageReader();
        }
        if ("Barcode".equals(key)) {
            return new BarcodeReader();
        }
        if ("QRCode".equals(key)) {
            return new QRCodeReader();
        }
        if ("Header".equals(key) || "Footer".equals(key)) {
            return new HeaderFooterReader();
        }
        if ("DataGrid".equals(key)) {
            return new DataGridReader();
        }
        if ("SubDataGrid".equals(key)) {
            return new SubDataGridReader();
        }
        if ("LayoutGrid".equals(key)) {
            return new LayoutGridReader();
        }

        if ("CardGrid".equals(key)) {
            return new CardGridReader();
        }
        // Unknown types throw before anything is cached, so each later call retries and throws
        // again.
        throw new RuntimeException("Unknown: " + key);
    }

    public static AbstractR1ControlReader getReader(String type) {
        Map<String, AbstractR1ControlReader> readerMap = getReaderMap();
        // Creation happens only on a cache miss, keeping one reader per type per thread.
        if(!readerMap.containsKey(type)){
            readerMap.put(type, createInstance(type));
        }
        return readerMap.get(type);
    }

}
