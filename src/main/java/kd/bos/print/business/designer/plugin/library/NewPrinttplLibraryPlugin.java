/*
 * Form plugin behind the dialog that creates a new library print template. When the OK button is
 * clicked it reads the entered name and number and rejects a number already present in
 * bos_printtpl_lbr. It then builds a default JSON design with one A4 portrait paper and no pages,
 * and saves it through LibraryTplService. Finally it returns a success flag to the opener, opens
 * the new template in the print designer in a new window and closes itself. The opener must pass
 * the template group id as the custom parameter tplGroupId.
 */
package kd.bos.print.business.designer.plugin.library;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.servicehelper.QueryServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 新建模板 -【通用库】
 * 
 */
public class NewPrinttplLibraryPlugin extends AbstractFormPlugin {

    /** 确定按钮标识 **/
    private static final String BTN_OK = "btnok";
    
    private static final String PRINTTPL_LIBRARY = "bos_printtpl_lbr";
    
    private static final String PRINTTPL_LIBRARY_TABLE = "t_svc_printtpl";
    
    /**
     * Written both into the JSON design and onto the metadata record, so the two always carry the
     * same version string.
     */
    private static String NEW_TPL_VERSION = "1";
    
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * The only persistence path this dialog uses; createPrintLibraryTemplate hands it the finished
     * metadata.
     */
    private AbstractTplService tplService = new LibraryTplService();

	@Override
    public void registerListener(EventObject e) {
        // Only btnok is registered, so click never sees other controls.
        this.addClickListeners(new String[] {BTN_OK});
    }
    
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Any other key is ignored and nothing is created.
        if (key.equals(BTN_OK)) {
        	this.createPrintLibraryTemplate();
        }
    }

	/**
	 * 新建模板
	 */
	private void createPrintLibraryTemplate() {
		ILocaleString name = (ILocaleString) this.getModel().getValue("name");
		String number = (String) this.getModel().getValue("number");
		// The duplicate check matches on number alone, so two templates may share a name but not a
		// number.
		QFilter[] qFilters = {new QFilter("number", "=", number)};
		boolean exists = QueryServiceHelper.exists(PRINTTPL_LIBRARY, qFilters);
		if(exists){
			this.getView().showTipNotification(ResManager.loadKDString("编码已存在，请重新输入", "NewPrinttplLibraryPlugin_0", "bos-print-business", new Object[0]));
			return;
		}
		// One generated id serves as record id, master id and the id inside both the design and
		// its paper, tying them together.
		String id = DB.genStringId(PRINTTPL_LIBRARY_TABLE);
		// Parsed with Long.parseLong inside the try below; a missing or non-numeric value throws
		// there, is shown as an error, and nothing is saved.
		String tplGroupId = (String) this.getView().getFormShowParameter().getCustomParam("tplGroupId");
        long creator = RequestContext.get().getCurrUserId();
		try{
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", id);
			data.put("key", number);
			data.put("name", name);
			data.put("type", TplType.LibraryTpl.toString());
			data.put("version", NEW_TPL_VERSION);
			// Default paper: A4 at 210 by 297 with portrait direction, 20 top and bottom margins
			// and 17 left and right.
			Map<String,Object> paper = new HashMap<>();
			paper.put("id",id);
			paper.put("key",number);
			paper.put("name",name);
			paper.put("type","Paper");
			paper.put("paperType","A4");
			paper.put("width",210);
			paper.put("height",297);
			paper.put("paperDirection","vertical");
			paper.put("economicType","");
			paper.put("marginTop",20);
			paper.put("marginBottom",20);
			paper.put("marginLeft",17);
			paper.put("marginRight",17);
			paper.put("inteFormat","zh_CN");
			paper.put("backgroundImg","");
			data.put("paper", paper);
			// An empty page list gives the designer a blank template to start from.
			data.put("pages", Collections.emptyList());

            LibraryDesignMetadata dMetadata = new LibraryDesignMetadata();
            dMetadata.setId(id);
            dMetadata.setMasterid(id);
            dMetadata.setGroupId(Long.parseLong(tplGroupId));
            dMetadata.setNumber(number);
            // The plain name keeps only the current-locale text; the full localized string goes to
            // lName.
            dMetadata.setName(name.getLocaleValue());
            dMetadata.setlName(name);
            dMetadata.setCreator(creator);
            dMetadata.setModifier(creator);
            dMetadata.setCreatetime(new Date());
            dMetadata.setModifytime(new Date());
            dMetadata.setPaperdirection("B");
            dMetadata.setData(SerializationUtils.toJsonString(data));
            // Status "A" is the value the library list checks before opening a row straight in the
            // designer.
            dMetadata.setStatus("A");
            dMetadata.setEnable("1");
            dMetadata.setVersion(NEW_TPL_VERSION);
            tplService.save(dMetadata);

			
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_printdesigner");
            parameter.setCustomParam("id", id);
            parameter.setCustomParam("tplType", TplType.LibraryTpl.toString());
            parameter.getOpenStyle().setShowType(ShowType.NewWindow);
            Map<String ,Object> result = new HashMap<>();
            // The list's close callback refreshes only when return data is non-null, so this map
            // must be set before close; cancelling returns nothing and skips the refresh.
            result.put("success", Boolean.TRUE);
			getView().returnDataToParent(result);
            this.getView().showForm(parameter);
            this.getView().close();
		}
		catch(Exception e){
			// Any failure from building, parsing or saving is logged and shown, and the dialog
			// stays open for another attempt.
			logger.error("Error:",e);
			this.getView().showErrorNotification(e.getMessage());
		}
	}

}
