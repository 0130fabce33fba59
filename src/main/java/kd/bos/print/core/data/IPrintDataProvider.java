package kd.bos.print.core.data;

import java.io.Serializable;
import java.util.List;

import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;

/**
 * 打印器业务平台接口 如果不使用打印器提供的打印接口，
 * 
 * 需要实现该接口，以实现打印所需的数据获取和控制 
 * 
 * 数据结构{@link PrtDataSource}
 */

public interface IPrintDataProvider extends Serializable {
	
	/**
	 * 根据不同数据源类型获取数据 
	 * 
	 * @param dataSource 数据源
	 * @return 数据行集
	 * @see PrtDataSource
	 */
	public List<DataRowSet> getData(PrtDataSource dataSource);

	/**
	 * 设置插件代理类
	 * 一般用于获取数据使用
	 * @param pluginProxy 插件代理对象
	 * @see PrintPluginProxy
	 */
	public void setPluginProxy(PrintPluginProxy pluginProxy);
	
	/**
	 * Returns the proxy set through setPluginProxy.
	 */
	public PrintPluginProxy getPluginProxy();

	/**
	 * 根据图片 ID 获取图片 字节byte数组对象
	 * @param imageId 图片字段值
	 * @return 图片数据字节数组
	 */
	public byte[] getImageByte(String imageId);

	/**
	 * Sets the format id used by the provider.
	 */
	public void setInteFormatId(Long inteFormatId);

}
