/* Stand-in for the platform's watermark service behind IWaterMarkProxy: the watermark stored for each form,
   kept in memory (none stored = null). */
package kd.bos.mservice.svc.watermark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.watermark.WaterMark;

public class WaterMarkProxy implements IWaterMarkProxy {

    private final Map<String, WaterMark> waterMarks = new ConcurrentHashMap<>();

    public void save(String formId, WaterMark waterMark) {
        waterMarks.put(formId, waterMark);
    }

    @Override
    public WaterMark loadFromCache(String formId) {
        // A template bound to no form (a library template) has no watermark stored.
        return formId == null ? null : waterMarks.get(formId);
    }
}
