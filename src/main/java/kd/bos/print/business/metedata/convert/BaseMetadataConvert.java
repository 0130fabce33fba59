/*
 * Generic converter that creates controls of a given class by reflection and keeps every default
 * no-op child hook from AbstractMetatataConvert.
 */
package kd.bos.print.business.metedata.convert;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.control.Control;

public class BaseMetadataConvert<T extends Control> extends AbstractMetatataConvert<T> {

	private Log log = LogFactory.getLog(getClass());
	
	private Class<T> clazz;
	
	public BaseMetadataConvert(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	protected T getControl() {
		try {
			// newInstance needs an accessible no-argument constructor. Any failure is logged and
			// rethrown as a KDBizException.
			return clazz.newInstance();
		} catch (Exception e) {
			log.error("控件创建失败：", e);
			throw new KDBizException(e.getMessage());
		}
	}

}
