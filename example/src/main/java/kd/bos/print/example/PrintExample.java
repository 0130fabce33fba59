/*
 * Seeds one template and the sample bills, then runs three print routes over the same bill ids and
 * copies each result file it finds into the output folder. main stores the template and the bills
 * before it reads args, so ids given as arguments replace the stored bills' ids, but the samples
 * are saved anyway. The preview and the Excel export share one OperateOption, and each runs on its
 * own newly opened view. report then gathers the URLs that view recorded, pulls task and
 * attachment ids out of them with TASK, and copy fetches those files; the PNG route asks the print
 * service directly.
 */
package kd.bos.print.example;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DateProp;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.service.BosPrintServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/**
 * The start: does the platform's part for printing and no more. It stores the sample template as the default
 * template of the sample bill entity and the sample bills (the data files beside this class) in the platform
 * stand-in, then presses "print preview" and "export to Excel" on a bill's form and asks the print service for
 * PNG pages of the same bills. The result files are copied into the output folder (system property print.out).
 * Arguments: bill ids to print instead of the sample bills.
 */
public class PrintExample {

    /**
     * Entity id used for the template's form, the stored bills, the opened views and the print
     * task; every top-level key in the bills data file is set as a field of this entity.
     */
    private static final String FORM = "demo_salesorder";
    /**
     * Takes the task id (group 1) and the attachment id (group 2) out of a result URL, each ending
     * at the next '&'; for example "...?taskId=42&attachId=a7&x=1" gives 42 and a7. find lets the
     * pair sit anywhere in the URL, but attachId must come right after taskId.
     */
    private static final Pattern TASK = Pattern.compile("taskId=([^&]+)&attachId=([^&]+)");

    public static void main(String[] args) throws Exception {
        // Made absolute, so the file-store and font paths built from it below are absolute too.
        File out = new File(System.getProperty("print.out", "target/example-out")).getAbsoluteFile();
        // the stand-in's settings: its file store and the engine's font folder live beside the output
        setDefault("kd.filestore.root", new File(out, "filestore").getPath());
        setDefault("print.font.dir", new File(out, "fonts").getPath());
        // Creates the folder and any missing parents; an existing folder is kept, and copy later
        // writes straight into it.
        Files.createDirectories(out.toPath());

        // Both the template and the bills are stored on every run, even when arguments name other
        // bills.
        String tplId = storeTemplate();
        List<Object> billIds = storeBills();
        // Long.valueOf throws NumberFormatException on a non-numeric argument, which ends the run
        // before anything is printed.
        if (args.length > 0) {
            billIds = new ArrayList<>();
            for (String arg : args) {
                billIds.add(Long.valueOf(arg));
            }
        }
        System.out.println("template " + tplId + " stored as the default template of " + FORM + "; bills " + billIds);
        // the page holds the first bill; the others are printed with it, as a list hands over its selection
        OperateOption option = OperateOption.create();
        // With a single bill, no printPkIds is set and only the page's bill is printed; with more,
        // the whole id list, first bill included, goes as JSON.
        if (billIds.size() > 1) {
            option.setVariableValue("printPkIds", SerializationUtils.toJsonString(billIds));
        }

        // get(0) throws when the list is empty, which only happens with no arguments and an empty
        // bills file.
        BillView preview = openBill(billIds.get(0));
        // A failed operation ends the process with exit code 1 after report has listed what the
        // view recorded, so the later steps are skipped.
        if (!report("print preview", preview, preview.invokeOperation("printpreview", option), out)) {
            System.exit(1);
        }
        // A new view for the export, so report sees only what this operation recorded and not the
        // preview's forms, URLs and messages.
        BillView excel = openBill(billIds.get(0));
        if (!report("export to Excel", excel, excel.invokeOperation("printexportexcel", option), out)) {
            System.exit(1);
        }

        // This route names the template and every bill id explicitly, rather than relying on the
        // default-template mark and printPkIds.
        PrintTask task = new PrintTask();
        task.setFormId(FORM);
        task.setTplId(tplId);
        task.setPkIds(billIds);
        task.setPrintType("billForm");
        task.setPageId(preview.getPageId());
        PrintWork work = new PrintWork();
        work.setPageId(preview.getPageId());
        work.setExpType("png");
        work.setBizOp(true);
        work.add(task);
        System.out.println("== PNG pages from the print service");
        // The id returned by doPrint is the key under which PrtTaskResultServiceHelper returns the
        // result attachments.
        String taskId = new BosPrintServiceImpl().doPrint(null, work);
        System.out.println("task id: " + taskId);
        PrtTaskResult result = PrtTaskResultServiceHelper.getPrtResult(taskId);
        // Unlike report, no attachment id filter applies here: every file of the task is copied.
        for (PrtTaskResult.Attach attach : result.getAttach()) {
            System.out.println("file: " + copy(taskId, attach, out));
        }
    }

    /**
     * Fills a property only if the caller left it unset, so values given with -D on the command
     * line take precedence.
     */
    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /**
     * Reads a resource next to this class as one UTF-8 string, because the \A delimiter makes the
     * Scanner's first token the whole input. An empty resource makes next throw
     * NoSuchElementException, and a missing one gives a null stream that the Scanner cannot wrap.
     */
    private static String resource(String name) {
        try (InputStream in = PrintExample.class.getResourceAsStream(name);
                Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.next();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Saves the template as the designer does, and marks it the form's default template. */
    private static String storeTemplate() {
        // The resource text is saved unchanged as the template data; the parsed copy is read only
        // for the id and the name.
        String data = resource("salesorder-template.json");
        JSONObject json = JSON.parseObject(data);
        DesignMetadata meta = new DesignMetadata();
        meta.setId(json.getString("id"));
        meta.setNumber(json.getString("id"));
        meta.setFormId(FORM);
        meta.setType("B");
        meta.setData(data);
        LocaleString name = new LocaleString();
        // Only the zh_CN name under paper.name is copied; if paper or name is missing,
        // getJSONObject returns null and this line throws NullPointerException.
        name.put("zh_CN", json.getJSONObject("paper").getJSONObject("name").getString("zh_CN"));
        meta.setlName(name);
        new PrintTplService().save(meta);
        // Runs after save and sets fisdefault to '1' on the info row for this template id; if no
        // row has that id, the update changes nothing.
        DB.execute(DBRoute.basedata, "update t_bas_printtplinfo set fisdefault = ? where fprinttplid = ?",
                new Object[] {"1", meta.getId()});
        return meta.getId();
    }

    private static List<Object> storeBills() {
        // Builds one new entity object for each JSON object in the array, in array order.
        JSONArray bills = JSON.parseArray(resource("salesorder-bills.json"));
        List<DynamicObject> objects = new ArrayList<>();
        for (int i = 0; i < bills.size(); i++) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(FORM);
            for (Map.Entry<String, Object> field : bills.getJSONObject(i).entrySet()) {
                // A JSON array is read as an entry collection: each row becomes a new entry whose
                // keys are set as given.
                if (field.getValue() instanceof JSONArray) {
                    DynamicObjectCollection entries = bill.getDynamicObjectCollection(field.getKey());
                    for (Object row : (JSONArray) field.getValue()) {
                        DynamicObject entry = entries.addNew();
                        for (Map.Entry<String, Object> value : ((JSONObject) row).entrySet()) {
                            entry.set(value.getKey(), value.getValue());
                        }
                    }
                } else if (bill.getDynamicObjectType().getProperty(field.getKey()) instanceof DateProp) {
                    bill.set(field.getKey(), java.sql.Date.valueOf((String) field.getValue()));
                } else {
                    bill.set(field.getKey(), field.getValue());
                }
            }
            objects.add(bill);
        }
        // All bills are saved in one call, and their primary keys are read only afterwards, in
        // data-file order, as the returned ids.
        SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
        List<Object> ids = new ArrayList<>();
        for (DynamicObject bill : objects) {
            ids.add(bill.getPkValue());
        }
        return ids;
    }

    /** The bill's form, opened on the bill (an empty bill when there is none with this id). */
    private static BillView openBill(Object billId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(FORM);
        parameter.setPkId(billId);
        BillView view = new BillView(parameter, new FormDataModel(EntityMetadataCache.getDataEntityType(FORM)));
        // The cache lookup decides between loading the bill and starting a blank one, so an
        // unknown id still opens a form.
        DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(billId, FORM);
        if (bill != null) {
            view.loadData(bill);
        } else {
            view.createNewData();
        }
        return view;
    }

    /** Prints what the operation left on the view, and copies the files its URLs point at. */
    private static boolean report(String step, BillView view, OperationResult result, File out) throws Exception {
        // The outcome is printed first, but the forms, URLs and messages are listed either way, so
        // a failed step still shows what it produced.
        System.out.println("== " + step + ": " + (result.isSuccess() ? "done" : "failed"));
        List<String> urls = new ArrayList<>();
        // Forms opened with a src parameter count as result URLs, along with opened URLs and
        // downloads.
        for (FormShowParameter form : view.shownForms) {
            System.out.println("form opened: " + form.getFormId() + " " + form.getCustomParams());
            if (form.getCustomParam("src") != null) {
                urls.add(form.getCustomParam("src"));
            }
        }
        urls.addAll(view.openedUrls);
        urls.addAll(view.downloads);
        for (String url : view.openedUrls) {
            System.out.println("url opened: " + url);
        }
        for (String url : view.downloads) {
            System.out.println("download: " + url);
        }
        for (String message : view.notifications) {
            System.out.println(message);
        }
        for (String message : view.messages) {
            System.out.println(message);
        }
        // URLs without a taskId/attachId pair are only printed. For a match, only the attachment
        // whose id equals group 2 is copied, and a URL that appears twice copies the same file
        // again over the first copy.
        for (String url : urls) {
            Matcher m = TASK.matcher(url);
            if (m.find()) {
                System.out.println("task id: " + m.group(1));
                for (PrtTaskResult.Attach attach : PrtTaskResultServiceHelper.getPrtResult(m.group(1)).getAttach()) {
                    if (attach.getAttachId().equals(m.group(2))) {
                        System.out.println("file: " + copy(m.group(1), attach, out));
                    }
                }
            }
        }
        return result.isSuccess();
    }

    /** Fetches a result file from the file store, as the download URL does, into the output folder. */
    private static File copy(String taskId, PrtTaskResult.Attach attach, File out) throws Exception {
        // The file name is the task id, a dash and the stored file name: task 42 with report.pdf
        // gives 42-report.pdf. Files of one task that share a name overwrite each other.
        File target = new File(out, taskId + "-" + attach.getFileName());
        // Reads from the attachment file service at the attachment's stored path; the stream is
        // closed after the copy.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(attach.getFilePath())) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }
}
