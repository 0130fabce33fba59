/*
 * Gives each thread its own lazily built ConvertWork holding a converter cache keyed by type
 * string, which PrintMetadataProxy fills, so a converter instance is reused only within one
 * thread.
 */
package kd.bos.print.business.metedata.convert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.util.ThreadLocals;

public class ConvertThreadFactory {
    private static ThreadLocal<ConvertWork> workThreadLocal = ThreadLocals.create();

    public static ConvertWork get(){
        ConvertWork executeWork = workThreadLocal.get();
        if(executeWork == null){
            executeWork = new ConvertWork();
            workThreadLocal.set(executeWork);
        }
        return executeWork;
    }

    public static class ConvertWork{
        private Map<String, AbstractMetatataConvert> metaConvertMap;

        public Map<String, AbstractMetatataConvert> getConvertMap(){
            // The map is created on first access.
            if(metaConvertMap == null){
                metaConvertMap = new HashMap(16);
            }
            return  metaConvertMap;
        }
    }

}
