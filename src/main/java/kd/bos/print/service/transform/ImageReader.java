/*
 * Builds a PictureObject from an image control, choosing the scale by display mode and linking
 * uploaded images to their bound field.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class ImageReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new PictureObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        PictureObject picObj = (PictureObject)super.parseObject(dto);
        Image ctrl = (Image)dto.getControl();
        String displayMode = ctrl.getDisplayMode();
        // original maps to scale 0; any other mode, including null, maps to scale 3.
        if ("original".equals(displayMode)) {
            picObj.setScale(0);
        } else {
            picObj.setScale(3);
        }
        String bindType = ctrl.getBindType();
        // 上传的图片按绑定字段链接
        if("upload".equals(bindType)){
            picObj.setLinked(true);
            picObj.setImageExpression(ctrl.getBindField());
        }
        return picObj;
    }
}
