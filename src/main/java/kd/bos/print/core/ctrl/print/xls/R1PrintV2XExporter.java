/*
 * Turns a painter into an Excel node tree by finding a translator for the painter's runtime class
 * and asking it to export into a parent node. Translators are built by an ExportObjectFactory that
 * reads the classpath resource /PrtView2Xls.xml. They are cached by class name in a map shared by
 * all calls. Each call to translate first points the reused translator at this exporter and at the
 * current painter, then calls export.
 */
package kd.bos.print.core.ctrl.print.xls;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.server.ExportException;
import java.util.HashMap;

import kd.bos.print.core.ctrl.print.xls.translater.AR1PNode_V2X;
import kd.bos.print.core.ctrl.print.xls.translater.DividableObject_V2X;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.execute.exporter.ExportObjectFactory;
import kd.bos.print.core.model.ui.component.IPainter;

import org.apache.log4j.Logger;

public class R1PrintV2XExporter {
	
	/**
	 * 含义：缓存的工厂的翻译器MAP
	 */
	private HashMap _catchFactory;
	
	/**
	 * 含义：翻译器工厂
	 */
	private ExportObjectFactory _objFactory;
	
	protected Logger _log;
	
	/**
	 * Key under which the constructor pre-seeds a DividableObject_V2X in the translator cache,
	 * next to the entries keyed by painter class names.
	 */
	private static final String DIVIDEV2XKEY = "divideObject";
	
	/**
	 * A missing /PrtView2Xls.xml resource is reported as ExportException. So is any IOException
	 * raised while the stream is open or being closed, wrapped under the message "initError".
	 */
	public R1PrintV2XExporter() throws ExportException{
        _catchFactory = new HashMap();
        _log = Logger.getLogger("R1PrintV2XExporter");
		String config = "/PrtView2Xls.xml";
		try (InputStream in = this.getClass().getResourceAsStream(config);){
        	if(in == null) {
        		throw new ExportException("ObjectFactory config xml not found:"+config);
        	}
        	_catchFactory.put(DIVIDEV2XKEY, new DividableObject_V2X());
			_objFactory = new ExportObjectFactory(in);
		} catch (IOException e) {
			throw new ExportException("initError",e);
		}
	}
	
    /**
     * Looks up a translator by the painter's fully qualified class name. On the first miss it asks
     * the factory for one and caches it, so one instance serves every later painter of that class.
     * The cast assumes the factory returns an AR1PNode_V2X for that name.
     */
    private AR1PNode_V2X createExporter(IPainter painter){
        String key = painter.getClass().getName();
        AR1PNode_V2X exporter = (AR1PNode_V2X)_catchFactory.get(key);
        if(exporter == null){
        	exporter = (AR1PNode_V2X)_objFactory.newObject(key);
            _catchFactory.put(key, exporter);
        }
        return exporter;
    }

    public IXlsNode translate(IPainter painter, IXlsNode parent)
    {
    	AR1PNode_V2X translater = createExporter(painter);
    	// The cached translator is shared across calls, so its exporter and node must be reset
    	// before every export, or it would still hold the previous painter.
    	translater.setExporter(this);
    	translater.setNode(painter);
        return translater.export(parent);
    }
    

}
