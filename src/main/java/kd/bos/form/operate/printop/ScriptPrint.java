/*
 * Sends the current bill to script printing and stops with a notification at each step that fails.
 * The step order is: reject list and report views, collect the selected primary keys, apply the
 * bill parameter's print condition, resolve a template, then create the script print job and
 * update the print count. When only some bills pass the condition, the user is asked to confirm.
 * The operation is treated as that confirmed re-run when its "sourceName" parameter equals
 * "MessageCallBackType", and it then keeps only the keys that pass. The template key is kept on
 * the instance between runs.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.print.PrintOperationHelper;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.print.PrintPriorityHelper;

import org.apache.commons.lang3.StringUtils;

public class ScriptPrint extends DefaultDynamicFormOperate {

	private static Log log = LogFactory.getLog(ScriptPrint.class);

	/**
	 * Template key for the print job. It may be set through setTemplatePkId; if not, it is
	 * resolved from the filtered keys on the first run and then reused by later runs of the same
	 * instance.
	 */
	private Object templatePkId;

	public void setTemplatePkId(Object templatePkId) {
		this.templatePkId = templatePkId;
	}

	public boolean needSelectData() {
		return true;
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = super.invokeOperation();
		// The base operation's result object is reused throughout. For list and report views it is
		// returned without success being set to false.
		if (getView() instanceof IListView || (getView() instanceof IReportView)) {
			// 脚本打印暂不支持列表和报表
			getView().showErrorNotification(ResManager.loadKDString("脚本打印暂不支持列表。", "ScriptPrint_0", "bos-noteprint"));			
            return result;
		} else {

		    List<Object> pkIds = getPKIds();
			String entityTypeId = getEntityTypeId();
			// With no key collected, the operation is marked failed before any print condition or
			// template lookup.
			if (pkIds.isEmpty()) {
				getView().showErrorNotification(ResManager.loadKDString("打印单据内容为空。", "ScriptPrint_1", "bos-noteprint"));
				result.setSuccess(false);
				return result;
			} else {	
				boolean isConfirm = "MessageCallBackType".equals(getParameter().get("sourceName"));//判断是否为确认框回调后重新发起的打印
				
				DynamicObject obj = ParameterReader.getBillParameter(entityTypeId);
				String printcondition = null;
				String printconditionname = null;
				if (obj != null) {
					printcondition = obj.getString("printconditionvalue");
					printconditionname = obj.getString("printcondition");
				}
				// The print condition is a serialized FilterCondition. Combined with an "in"
				// filter on the primary key, it loads only the selected bills that pass it.
				// Example: 5 keys selected and 3 match, so the first run asks for confirmation and
				// stops; the confirmed re-run then replaces pkIds with those 3 keys.
				if (StringUtils.isNotBlank(printcondition)) {
					FilterCondition filterCondition = SerializationUtils.fromJsonString(printcondition,
							FilterCondition.class);
					MainEntityType dt = EntityMetadataCache.getDataEntityType(entityTypeId);
					FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
					filterBuilder.buildFilter(true);
					QFilter qfFormBillParameter = filterBuilder.getQFilter();
					if (qfFormBillParameter!=null) {
						// qfFormBillParameter是自定条件组成的QFilter，把pkids也加进去
						QFilter[] filters = new QFilter[] { qfFormBillParameter,
								new QFilter(dt.getPrimaryKey().getName(), "in", pkIds)
						 };
						Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper
								.loadFromCache(entityTypeId, filters);
						// On a first run, no match stops with a tip and a partial match opens a
						// Yes/No confirm whose listener is registered on this operation as
						// "contentChange". Both paths return without creating a print job.
						if (!isConfirm) {
							if (filterObjs.isEmpty()) {
								// 所选择的单据上面的自定义条件不满足设置的过滤条件,并且所选单据中没有满足过滤条件的数据，则提示所选数据不符合打印条件，不允许打印。
								// 后续为：所选数据中如果同时存在满足和不满足过滤条件的数据，则提示部分数据不符合打印条件，"是"后只打印满足过滤条件的数据
								getView().showTipNotification(String.format(
										ResManager.loadKDString("所选数据不符合%s打印条件，不允许打印。", "AbstractPrint_28", "bos-noteprint"), printconditionname));
								return result;
                            }
							if (pkIds.size() > filterObjs.size()) {
								// 询问框自定义，确认后，再重新发起打印，这次打印的是filterObjs里过滤好的数据
								String confirmTip = ResManager.loadKDString("批量打印时，所选数据中存在部分数据不满足打印条件，将只打印满足打印条件的数据，请确认是否继续打印", "AbstractPrint_29", "bos-noteprint");
								ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", this);
								getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, getConfirmTypes(), confirmCallBacks);
								return result;
                            }
						} else {
                            //确认框点击"是"后回调到这里，只打印满足条件的数据
                            pkIds = filterObjs.values().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
						}
                    }
				}
				// The template lookup uses the keys left after filtering and passes the entity
				// type id both as the first argument and as the third.
				if (ObjectUtils.isEmpty(templatePkId)) {
					templatePkId = PrintPriorityHelper.getTemplateId(entityTypeId, pkIds, entityTypeId);
				}
				boolean isSplitEntry = false;
				// 无匹配的打印模板时直接提示
				if (ObjectUtils.isEmpty(templatePkId)) {
					getView().showErrorNotification(ResManager.loadKDString("没有匹配的打印方案，请在【脚本打印方案】中配置", "ScriptPrint_2", "bos-noteprint"));
					result.setSuccess(false);
					return result;
				} else {
					String msg = "";
					// The print job and the print count update both use the key of the model's
					// current data entity; isSplitEntry stays false.
					Object billPkId = getView().getModel().getDataEntity().getPkValue();
					boolean success = false;
					// A thrown exception is logged and its message is kept, so it replaces the
					// generic failure text below; success then stays false.
					try {
						success = PrintServiceHelper.createScriptPrintJob(entityTypeId, billPkId, templatePkId, "",
								false, isSplitEntry);
					} catch (Exception e) {
						msg = e.getMessage();
						log.error(e);
					}
					if (success) {
						result.setSuccess(true);
						result.setShowMessage(true);
						result.setMessage(ResManager.loadKDString("打印成功。", "ScriptPrint_3", "bos-noteprint"));
						getView().showSuccessNotification(ResManager.loadKDString("创建打印任务成功。", "ScriptPrint_4", "bos-noteprint"));
						PrintOperationHelper.updatePrintCountField(getEntityTypeId(),
								Stream.of(billPkId).collect(Collectors.toList()));
					} else {
						result.setSuccess(false);
						if (StringUtils.isNotBlank(msg)) {
							getView().showErrorNotification(msg);
						} else {
							getView().showErrorNotification(ResManager.loadKDString("打印失败, 请查看日志。", "ScriptPrint_5", "bos-noteprint"));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取页面现在的实体类型
	 */
	private String getEntityTypeId() {
		// Starts from the form config's entity type. Mobile views reread it through the show
		// parameter cast to MobileBillShowParameter, and list views take the ListView's own entity
		// type.
		String entityTypeId = getView().getFormShowParameter().getFormConfig().getEntityTypeId();
		if (getView() instanceof IMobileView) {
			MobileBillShowParameter mo = (MobileBillShowParameter) getView().getFormShowParameter();
			entityTypeId = mo.getFormConfig().getEntityTypeId();
		} else if (getView() instanceof IListView) {
			entityTypeId = ((ListView) getView()).getEntityTypeId();
		}
		return entityTypeId;
	}

	/**
	 * 获取所选数据的主键
	 */
	private List<Object> getPKIds() {
		// Mobile list views give an empty list. A single-bill view adds its key only when the
		// primary key's value comparator returns false from compareValue; the non-mobile path
		// skips a null key before that check. List views add selected row keys in order and drop
		// duplicates with a linear contains check.
		List<Object> pkids = new ArrayList<Object>();
		if (getView() instanceof IMobileView) {
			if (!(getView() instanceof IMobileListView)) {
				Object pkValue = getView().getModel().getDataEntity().getPkValue();
				PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType().getPrimaryKey();
				if (!pkProp.getValueComparator().compareValue(pkValue)) {
					pkids.add(pkValue);
				}
			}
		} else {
			if (getView() instanceof IListView) {
				ListSelectedRowCollection listSelectedRowCollection = ((IListView) getView()).getSelectedRows();
				if (!listSelectedRowCollection.isEmpty()) {
					for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
						Object pkv = listSelectedRowValue.getPrimaryKeyValue();
						if (!pkids.contains(pkv)) {
							pkids.add(pkv);
						}
					}
				}
			} else {
				Object pkValue = getView().getModel().getDataEntity().getPkValue();
				if(pkValue!=null)
				{
					PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType().getPrimaryKey();
					if (!pkProp.getValueComparator().compareValue(pkValue)) {
						pkids.add(pkValue);
					}
				}
			}
		}
		return pkids;
	}
}
