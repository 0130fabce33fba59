/*
 * Keeps the first pages of a list in memory and spills the rest to a temporary file as XML.
 * Indices below memoryBuffercount go to an in-memory list. Higher ones are shifted down by that
 * count and handed to the file-based parent, whose hooks pureWriteObject and pureReadObject are
 * overridden here to turn a Page into XML bytes and back. The file is created when the first page
 * spills, and one styles map is shared by both converters and cleared with the pages.
 */
package kd.bos.print.core.ctrl.print.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.list.FileBasedList;
import kd.bos.print.core.ctrl.common.util.list.exception.OutOfCapacityException;
import kd.bos.print.core.ctrl.common.util.xml.XmlUtil;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.io.Painter2Xml;
import kd.bos.print.core.model.ui.io.Xml2Painter;

import org.jdom.Element;
import org.jdom.JDOMException;

public class PrintPageFileBuffer extends FileBasedList {
    /**
     * Number of pages held in memory; the constructor replaces the default of 10.
     */
    private int memoryBuffercount = 10;
    private List pageCache = new ArrayList();
    private Map styles = new HashMap();

    /**
     * Both converters are given the same styles map.
     */
    private Painter2Xml toXml = new Painter2Xml(this.styles);
    private Xml2Painter fromXml = new Xml2Painter(this.styles);
    
    private static final Log log = LogFactory.getLog(PrintPageFileBuffer.class);

    public PrintPageFileBuffer(int memoryCount) throws IOException {
        super(-1, false);
        this.memoryBuffercount = memoryCount;
    }

    private void createBufferFile() throws IOException {
        if (this.randomFile == null) {
            File bufferFile = TempFileUtil.createPrintTempFile();
            this.filePath = bufferFile.getAbsolutePath();
            // Backslashes become forward slashes, and the File is rebuilt from the normalised
            // path.
            if (this.filePath.contains("\\")) {
                this.filePath = this.filePath.replace('\\', '/');
                bufferFile = new File(this.filePath);
            }
            if (!bufferFile.getParentFile().exists()) {
                bufferFile.getParentFile().mkdirs();
            }

            // Mode rws writes content and metadata synchronously on each update; setLength(0)
            // empties the file in case it already has content.
            this.randomFile = new RandomAccessFile(bufferFile, "rws");
            this.randomFile.setLength(0L);
        }
    }

    @Override
    public Object get(int index) {
        // With 10 pages in memory, index 3 reads the memory list and index 12 reads entry 2 of the
        // file-backed part.
        if (index < this.memoryBuffercount) {
            return this.pageCache.get(index);
        }
        return super.get(index - this.memoryBuffercount);
    }

    @Override
    public void add(int index, Object obj) throws OutOfCapacityException {
        // Routing depends only on the index, so appends fill memory first; an IOException while
        // creating the file is reported as OutOfCapacityException.
        if (index < this.memoryBuffercount) {
            this.pageCache.add(index, obj);
        } else
            try {
                createBufferFile();
                super.add(index - this.memoryBuffercount, obj);
            } catch (IOException e) {
                log.error(e);
                throw new OutOfCapacityException();
            }
    }

    @Override
    public void add(Object obj) throws OutOfCapacityException {
        add(size(), obj);
    }

    @Override
    public int size() {
        return this.pageCache.size() + super.size();
    }

     @Override
     protected Object pureReadObject(int position, int objsize) {
         // Returns null instead of throwing when the bytes cannot be read or parsed; the error is
         // only logged.
         byte[] data = null;
         Element xml;
         try {
             data = super.readBytes(position, objsize);
         } catch (IOException ioException) {
             log.error(ioException);
            return null;
         }

         try {
             xml = XmlUtil.loadXmlBytes(data);
         } catch (IOException ioException) {
             log.error(ioException);
             return null;
         } catch (JDOMException jdomException) {
             log.error(jdomException);
            return null;
         }
         return this.fromXml.parsePage(xml);
     }

    @Override
    protected int pureWriteObject(int position, Object object) {
        // Only Page objects are stored. For anything else, or when encoding or writing fails, 0
        // bytes are reported and nothing is thrown.
        if (!(object instanceof Page))
            return 0;
        Element xml = this.toXml.makePage((Page)object);
        byte[] data = null;
        try {
            data = XmlUtil.saveXmlBytes(xml);
        } catch (IOException e) {
            log.error(e);
            return 0;
        }
        try {
            super.writeBytes(position, data);
        } catch (IOException e) {
            log.error(e);
            return 0;
        }

        return data.length;
    }

    @Override
    public void clear() {
        // Memory pages and styles are cleared first, then the file-backed part.
        this.pageCache.clear();
        this.styles.clear();
        super.clear();
    }

    /**
     * Returns the live map shared with both converters.
     */
    public Map getStyles() {
        return this.styles;
    }
}
