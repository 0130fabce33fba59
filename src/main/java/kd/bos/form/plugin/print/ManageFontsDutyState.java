/*
 * Shows a font-agreement dialog that the user must accept before the print-font management page
 * opens, and remembers that acceptance per user. Cancel and an unticked OK both clear the stored
 * acceptance, so only a ticked OK leaves a record behind. A ticked OK writes a marker value under
 * a per-user key and then opens the font page as a new main tab in the parent view. The form it
 * opens depends on the "type" custom parameter, and the agreement text is filled in when the
 * dialog's data is created.
 */
package kd.bos.form.plugin.print;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * @desc 管理打印字体放弃使用弹框(增加用户是否选中免费必读协议状态)
 *
 */
public class ManageFontsDutyState extends AbstractListPlugin implements ClickListener {

    private static final Log log = LogFactory.getLog(ManageFontsDutyState.class);

    public static final String BTN_CANCEL = "btncancel";
	public static final String BTN_OK = "btnok";
	/**
	 * Key of the agreement checkbox: it is registered for clicks and read as a boolean model value
	 * in finish().
	 */
	public static final String BIZ_ENTITY = "checkboxfield";
	public static final String USER_DUTY_STATE = "userDutyState";
	/**
	 * Value written to user config as the acceptance marker; only the key's presence and this
	 * value matter here.
	 */
	public static final String USER_CHECKBOXFIELD_STATE = "checkboxfieldTrue";

    private static final String PROJECT_NAME = "bos-noteprint";

    @Override
    public void registerListener(EventObject e) {
        // The checkbox key is registered here together with the two buttons.
        addClickListeners(BTN_CANCEL, BTN_OK,BIZ_ENTITY);
    }
    
    @Override
	public void click(EventObject evt) {
    	Button btn = (Button)evt.getSource();
    	if(BTN_CANCEL.equals(btn.getKey())){
    		String userId = RequestContext.get().getUserId();
    		// Same key format as finish(), e.g. user "100" gives "100bos_dutystateuserDutyState",
    		// so cancelling removes the record that a ticked OK writes.
    		String key = userId + "bos_dutystate" + USER_DUTY_STATE;
        	UserConfigServiceHelper.clearSetting(Long.parseLong(userId), key);
    		this.getView().close();
    	}else if("btnok".equals(btn.getKey())){
        	finish();
    	}
    }

    private void finish() {
        // Unticked means acceptance is withdrawn, not just missing.
        boolean checked = (boolean) getModel().getValue(BIZ_ENTITY);
        String userId = RequestContext.get().getUserId();
        String key = userId + "bos_dutystate" + USER_DUTY_STATE;
        // "type" comes from the caller's show parameter and picks which font form to open.
        String type = (String) getView().getFormShowParameter().getCustomParam("type");
        if (!checked) {
            //如果用户没有勾选免费字库必读协议，则将用户配置清理掉
            UserConfigServiceHelper.clearSetting(Long.parseLong(userId), key);
            getView().showTipNotification(ResManager.loadKDString("请先勾选协议","ManageFontsDutyState_0", PROJECT_NAME));
            return;
        }
        // 将用户勾选项保存到用户配置中
        UserConfigServiceHelper.setSetting(Long.parseLong(userId), key, USER_CHECKBOXFIELD_STATE);
        IFormView mainView = getView().getParentView();
        BillShowParameter parameter = new BillShowParameter();
        // Only the exact value "new" selects bos_prt_font; a missing, blank or any other value
        // falls back to bos_fontmanagement.
        if(StringUtils.isNotBlank(type) && "new".equals(type)){
            parameter.setFormId("bos_prt_font");
        }else{
            parameter.setFormId("bos_fontmanagement");
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCaption(ResManager.loadKDString("管理打印字体","ManageFontsDutyState_1",PROJECT_NAME));
        mainView.showForm(parameter);
        // The new tab is shown on the parent view, so the parent's pending actions are sent with
        // this dialog's response before the dialog closes.
        getView().sendFormAction(mainView);
        getView().close();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Fills the confirmation label and the disclaimer about user-uploaded fonts each time new
        // data is created.
        getModel().setValue("textfield", ResManager.loadKDString("我已阅读并知悉以上条款。","ManageFontsDutyState_2",PROJECT_NAME));
        getModel().setValue("textareafield", ResManager.loadKDString("金蝶云苍穹平台作为技术提供者，仅为用户提供字库上传、安装部署等功能服务。用户对自行提供并上传使用的字库有责任保证字库合法、有效、不侵犯任何第三方知识产权且符合相关平台规则的规定。如因侵犯任何第三方知识产权或违反法律法规而导致的一切后果及责任，均由用户自行承担。","ManageFontsDutyState_3",PROJECT_NAME));
    }

}
