/*
 * Finds the paper sizes a printer supports. getMediaByPrinter either asks the PrintService for its
 * supported Media values or, when the property config enables the native size source, builds a
 * deduplicated MediaSizeName array per printer and keeps it in a static map. That path reads
 * paired width and height values plus names, matches each size against predefMedia within one
 * millimetre in either orientation, and creates extended names with free sizes for unmatched ones.
 * Any failure on that path falls back to the PrintService query.
 */
package kd.bos.print.core.ctrl.print.util;

import java.util.ArrayList;
import java.util.HashMap;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.PrintProxy;
import kd.bos.print.core.ctrl.print.PropertyConfig;
import kd.bos.print.core.ctrl.print.config.attribute.FreeMediaSize;
import kd.bos.print.core.ctrl.print.config.attribute.MediaSizeNameExtend;

public class MediaUtil {
    private static final Log logger = LogFactory.getLog(MediaUtil.class);
    /**
     * Category passed to getSupportedAttributeValues, so the fallback returns the printer's
     * supported Media values.
     */
    public static final Class mdCategory = Media.class;
    /**
     * Maps a printer name to its MediaSizeName array; this class adds entries on first request and
     * never removes them.
     */
    protected static final HashMap PRINTSERVICES = new HashMap();
    /**
     * Several constants appear more than once, so different positions can resolve to the same
     * name.
     */
    public static final MediaSizeName[] dmPaperToPrintService = { 
    	MediaSizeName.NA_LETTER, 
    	MediaSizeName.NA_LETTER, 
    	MediaSizeName.TABLOID, 
    	MediaSizeName.LEDGER, 
    	MediaSizeName.NA_LEGAL, 
    	MediaSizeName.INVOICE, 
    	MediaSizeName.EXECUTIVE, 
    	MediaSizeName.ISO_A3,     
    	MediaSizeName.ISO_A4,     
    	MediaSizeName.ISO_A4,     
    	MediaSizeName.ISO_A5, 
    	MediaSizeName.JIS_B4,   
    	MediaSizeName.JIS_B5,   
    	MediaSizeName.FOLIO,    
    	MediaSizeName.QUARTO,   
    	MediaSizeName.NA_10X14_ENVELOPE,    
    	MediaSizeName.B,      
    	MediaSizeName.NA_LETTER,  
    	MediaSizeName.NA_NUMBER_9_ENVELOPE,
    	MediaSizeName.NA_NUMBER_10_ENVELOPE,
    	MediaSizeName.NA_NUMBER_11_ENVELOPE,
    	MediaSizeName.NA_NUMBER_12_ENVELOPE,
    	MediaSizeName.NA_NUMBER_14_ENVELOPE,
    	MediaSizeName.C,  
    	MediaSizeName.D,  
    	MediaSizeName.E,  
    	MediaSizeName.ISO_DESIGNATED_LONG,
    	MediaSizeName.ISO_C5,
    	MediaSizeName.ISO_C3,
    	MediaSizeName.ISO_C4,
    	MediaSizeName.ISO_C6,
    	MediaSizeName.ITALY_ENVELOPE, 
    	MediaSizeName.ISO_B4,
    	MediaSizeName.ISO_B5,
    	MediaSizeName.ISO_B6,  
    	MediaSizeName.ITALY_ENVELOPE,
    	MediaSizeName.MONARCH_ENVELOPE,  
    	MediaSizeName.PERSONAL_ENVELOPE,   
    	MediaSizeName.NA_10X15_ENVELOPE, 
    	MediaSizeName.NA_9X12_ENVELOPE,
    	MediaSizeName.FOLIO, 
    	MediaSizeName.ISO_B4, 
    	MediaSizeName.JAPANESE_POSTCARD, 
    	MediaSizeName.NA_9X11_ENVELOPE };
    /**
     * Reference sizes for matching; while this is null, no measured size gets a standard name.
     */
    public static MediaSize[] predefMedia;

    public static Object getMediaByPrinter(PrintService psCurrent, DocFlavor docFlavor, HashPrintRequestAttributeSet asCurrent){
    	logger.debug("MediaUtil#getMediaByPrinter:"+psCurrent.getName());
        Object values = null;
        if(PropertyConfig.isUseMediaSizeDll()){
            try {
                String printer = psCurrent.getName();
                // The static cache is filled lazily for each printer name, under its own lock.
                synchronized (PRINTSERVICES) {
                    values = PRINTSERVICES.get(printer);
                    if (values == null) {
                        values = initMedia(printer);
                        PRINTSERVICES.put(psCurrent.getName(), values);
                    }
                }
            }catch (Throwable e1) {
                logger.error(e1);
                values = psCurrent.getSupportedAttributeValues(mdCategory, docFlavor, asCurrent);
            }
        }else{
            values = psCurrent.getSupportedAttributeValues(mdCategory, docFlavor, asCurrent);
        }
        return values;
    }
    private static Object initMedia(String printer) throws Exception{
    	logger.debug("MediaUtil#initMedia:"+printer);
        ArrayList uniqueList = new ArrayList();
        ArrayList idList = new ArrayList();
        MediaSize[] mediaSizes = getMediaSizes(idList, printer);
        // getMediaSizes grows idList and its returned array together, so j is valid for both.
        // Sizes without a name are skipped, and repeated names are kept once, in first-seen order.
        for (int j = 0; j < idList.size(); ++j) {
            MediaSizeName mediaSizeName = mediaSizes[j].getMediaSizeName();
            if (mediaSizeName == null) {
                continue;
            }
            addToUniqueList(uniqueList, mediaSizeName);
        }
        MediaSizeName[] mediaSizeNames = new MediaSizeName[uniqueList.size()];
        uniqueList.toArray(mediaSizeNames);
        return mediaSizeNames;
    }
    private static MediaSize[] getMediaSizes(ArrayList idList, String printer) throws Exception {
    	logger.debug("MediaUtil#getMediaSizes:"+printer);
        int[] mediaSizeValues = getAllMediaSizes(printer);
        String[] mediaNames = getAllMediaNames(printer);
        idList.clear();
        MediaSize mediaSize = null;
        // Both native lists are needed; if either is missing, the result is no sizes rather than
        // an error.
        if (mediaSizeValues == null || mediaNames == null) {
            return new MediaSize[0];
        }
        // Values arrive as width, height pairs, so an odd trailing value is ignored, and
        // mediaNames is indexed by pair number.
        int count = mediaSizeValues.length / 2;
        ArrayList sizeList = new ArrayList();
        int index=0;
        while (index<count) {
            // Integer division happens before widening to float, so 2105 and 2109 both become 210;
            // the results are then compared as millimetres.
            float width = mediaSizeValues[index * 2] / 10;
            float height = mediaSizeValues[index * 2 + 1] / 10;
            // Non-positive sizes are dropped without adding an id, which keeps idList in step with
            // sizeList.
            if (width <= 0.0f || height <= 0.0f) {
                ++index;
                mediaSize = null;
                continue;
            }
            // A match needs a predefined name and a MediaSize registered for it. Otherwise the
            // native name becomes an extended name with a free size in millimetre units (1000).
            MediaSizeName mediaSizeName = findMatchingMediaSizeNameMM(width, height);
            if (mediaSizeName != null) {
                mediaSize = MediaSize.getMediaSizeForName(mediaSizeName);
            }
            if (mediaSize != null) {
                idList.add(Integer.valueOf(mediaSizeName.getValue()));
                sizeList.add(mediaSize);
            } else {
                MediaSizeNameExtend extendName = MediaSizeNameExtend
                        .create(mediaNames[index]);
                try {
                    idList.add(Integer.valueOf(extendName.getValue()));
                    mediaSize = new FreeMediaSize(width, height, 1000,extendName);
                    sizeList.add(mediaSize);
                } catch (Exception e) {
                	// Failures while creating the extended size become a KDException, which
                	// getMediaByPrinter catches to fall back.
                	throw new KDException(e, new ErrorCode("print-exception", "%s"), 
       	 new Object[]{ResManager.loadKDString("media解析异常", "MediaUtil_0", "bos-print-core", new Object[0])});
                }
            }
            ++index;
            // Reset so a size found for this pair cannot leak into the next one when no name
            // matches there.
            mediaSize = null;
        }
        MediaSize[] amediasize = new MediaSize[sizeList
                .size()];
        sizeList.toArray(amediasize);
        return amediasize;
    }
    private static MediaSizeName findMatchingMediaSizeNameMM(float width, float height) {
        MediaSizeName msn = null;
        if(predefMedia != null){
            for(int i = 0; i < predefMedia.length; i++){
                // The first predefined entry within tolerance wins, so the order of predefMedia
                // decides ties.
                if((predefMedia[i] == null) || !isSameSize(predefMedia[i].getX(1000), predefMedia[i].getY(1000), width, height))
                    continue;
                msn = predefMedia[i].getMediaSizeName();
                break;
            }
        }
        return msn;
    }
    private static boolean addToUniqueList(ArrayList list, MediaSizeName mediaSizeName) {
        for (int i = 0; i < list.size(); ++i) {
            MediaSizeName existing = (MediaSizeName)list.get(i);
            // Compared by identity, so only the same instance counts as a duplicate.
            if (existing == mediaSizeName) {
                return false;
            }
        }
        list.add(mediaSizeName);
        return true;
    }
    /**
     * Sizes match when both sides differ by at most 1.0, either as given or with one rotated: 210
     * x 297 matches 297.5 x 210 through the swapped pair.
     */
    public static boolean isSameSize(float x1, float y1, float x2, float y2){
        float dx1 = x1 - x2;
        float dy1 = y1 - y2; 
        float dx2 = x1 - y2;
        float dy2 = y1 - x2; 
        return (Math.abs(dx1) <= 1.0 && Math.abs(dy1) <= 1.0) || (Math.abs(dx2) <= 1.0 && Math.abs(dy2) <= 1.0);
    }
    
    public static boolean isPrinterCanUse(String printer) {
        return true;
    }
    private static PrintProxy printProxy = null;

    private static PrintProxy getPrintProxy()
    {
        // Created on the first call and reused afterwards.
        if (printProxy == null) {
    		logger.debug("MediaUtil#getPrintProxy#new PrintProxy");
            printProxy = PrintProxy.getInstance();
        }
        return printProxy;
    }

 
    private static String[] getAllMediaNames(String printer) throws Exception
    {
    	logger.debug("MediaUtil#getAllMediaNames:"+printer);
       return null;
    }

    private static int[] getAllMediaSizes(String printer) throws Exception
    {
    	logger.debug("MediaUtil#getAllMediaSizes:"+printer);
        int[] sizes = new int[0];
        try {
            for (int i = 0; i < sizes.length; ++i) {
                sizes[i] /= 100;
            }
        } catch (Throwable e) {
            logger.error(e);
            throw new Exception("getAllMediaSizes():jni call error.", e);
        }
        return sizes;
    }
}
