/*
 * Opens the modal template selector for print preview, passing the keys of the bills chosen on the
 * current view. The form id is resolved first, then keys are collected and filtered by the bill
 * parameter's print condition. The same confirm-then-re-run handshake is used, recognised by
 * "sourceName" equal to "MessageCallBackType". Only when filtering lets the run continue is the
 * selector form shown.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;

public class SelectTplPrint  extends DefaultDynamicFormOperate{
	@Override
	protected OperationResult invokeOperation() {
		// The result is always a new default OperationResult; filtering outcomes reach the user
		// only through notifications on the view.
		OperationResult result = new OperationResult();
		showSelectPrintForm();
		return result;
	}

	private void showSelectPrintForm() {
		// The form id is resolved in order: the show parameter's form id, then the list's entity
		// type, then the mobile form config's entity type (mobile wins if both checks match).
		// Finally getRealBillFormId maps it, and the bill parameter and metadata lookups use the
		// mapped id.
		String formId = getView().getFormShowParameter().getFormId();
		if (getView() instanceof IListView) {
			formId = ((ListView) getView()).getEntityTypeId();
		}
		if (getView() instanceof IMobileView) {
			FormConfig fc = getView().getFormShowParameter().getFormConfig();
			formId = fc.getEntityTypeId();
		}
		formId = PrintServiceHelper.getRealBillFormId(formId);
        List<Object> pkids = getPKIds();
        boolean isConfirm = "MessageCallBackType".equals(getParameter().get("sourceName"));//判断是否为确认框回调后重新发起的打印
		
        DynamicObject obj = ParameterReader.getBillParameter(formId);
		String printcondition = null;
		String printconditionname = null;
		if (obj != null) {
			printcondition = obj.getString("printconditionvalue");
			printconditionname = obj.getString("printcondition");
		}
		// This is the same print-condition filtering as script printing. Example: 4 selected keys
		// with 1 match give a confirm on the first run, and the confirmed re-run passes only that
		// 1 key to the selector.
		if (StringUtils.isNotBlank(printcondition)) {
			FilterCondition filterCondition = SerializationUtils.fromJsonString(printcondition,
					FilterCondition.class);
			MainEntityType dt = EntityMetadataCache.getDataEntityType(formId);
			FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
			filterBuilder.buildFilter(true);
			QFilter qfFormBillParameter = filterBuilder.getQFilter();
			if (qfFormBillParameter!=null) {
				// qfFormBillParameter是自定条件组成的QFilter，把pkids也加进去
				QFilter[] filters = new QFilter[] { qfFormBillParameter,
						new QFilter(dt.getPrimaryKey().getName(), "in", pkids)
				 };
				Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper
						.loadFromCache(formId, filters);
				if (!isConfirm) {
					if (filterObjs.isEmpty()) {
						// 所选择的单据上面的自定义条件不满足设置的过滤条件,并且所选单据中没有满足过滤条件的数据，则提示所选数据不符合打印条件，不允许打印。
						// 后续为：所选数据中如果同时存在满足和不满足过滤条件的数据，则提示部分数据不符合打印条件，"是"后只打印满足过滤条件的数据 
						getView().showTipNotification(String.format(
								ResManager.loadKDString("所选数据不符合%s打印条件，不允许打印。", "AbstractPrint_28", "bos-noteprint"), printconditionname));
						return;
                    }
					if (pkids.size() > filterObjs.size()) {
						// 询问框自定义，确认后，再重新发起打印，这次打印的是filterObjs里过滤好的数据
						String confirmTip = ResManager.loadKDString("批量打印时，所选数据中存在部分数据不满足打印条件，将只打印满足打印条件的数据，请确认是否继续打印", "AbstractPrint_29", "bos-noteprint");
						ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", this);
						getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, getConfirmTypes(), confirmCallBacks);
						return;
                    }
				} else {
                    // 确认框点击"是"后回调到这里，只保留满足条件的数据
                    pkids = filterObjs.values().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
				}
            }
		}
		// The selector receives the mapped form id, the possibly filtered keys, type
		// "printpreview" and showalltpl true as custom parameters.
		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setFormId("bos_selecttemplate");
		param.setCustomParam("formid", formId);
		param.setCustomParam("pkids", pkids);
		param.setCustomParam("type", "printpreview");
		param.setCustomParam("showalltpl", true);
		getView().showForm(param);
	}

	private List<Object> getPKIds() {
		// A mobile single-bill view reads its key through the primary key property and skips null
		// or a value equal to the String "0". Report views and mobile lists give an empty list.
		// List views add selected keys without duplicates, and other views use the value
		// comparator check.
		List<Object> pkids = new ArrayList<Object>();
		if (getView() instanceof IMobileView) {
			if (!(getView() instanceof IMobileListView)) {
				DynamicObject obj = getView().getModel().getDataEntity();
				Object pkValue = getView().getModel().getDataEntityType()
						.getPrimaryKey().getValue(obj);
				String defaultPk = "0";
				if(pkValue != null && !defaultPk.equals(pkValue)){
					pkids.add(pkValue);
				}
			}
		} else {
			if (getView() instanceof IListView) {
				ListSelectedRowCollection listSelectedRowCollection = ((IListView) getView())
						.getSelectedRows();
				if (!listSelectedRowCollection.isEmpty()) {
					for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
						Object pkv = listSelectedRowValue.getPrimaryKeyValue();
						if (!pkids.contains(pkv)) {
							pkids.add(pkv);
						}
					}
				}
			} else if (!(getView() instanceof IReportView)) {
				Object pkValue = getView().getModel().getDataEntity()
						.getPkValue();
				PKFieldProp pkProp = (PKFieldProp) getView().getModel()
						.getDataEntityType().getPrimaryKey();
				if (!pkProp.getValueComparator().compareValue(pkValue)) {
					pkids.add(pkValue);
				}
			}
		}
		return pkids;
	}
}
