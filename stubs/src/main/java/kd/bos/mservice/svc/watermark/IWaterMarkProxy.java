/* Stand-in for the platform's kd.bos.mservice.svc.watermark.IWaterMarkProxy: the watermark set up for a form. */
package kd.bos.mservice.svc.watermark;

import kd.bos.form.watermark.WaterMark;

public interface IWaterMarkProxy {

    WaterMark loadFromCache(String formId);
}
