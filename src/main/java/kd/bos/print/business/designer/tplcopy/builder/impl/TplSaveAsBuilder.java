/*
 * Builds a save-as copy of a print template, re-pointed from one entity's data sources to
 * another's, and returns it as a map made from its JSON form. build loads both data source trees
 * through the template service and flattens them into maps keyed by dotted path. It then walks
 * every control on every page: main, entry and sub-entry bindings whose path has a counterpart in
 * the target tree get their data source, bind text and view text rewritten, unmatched ones are
 * cleaned, and group, formula and reference bindings are reset. The flat maps and a sub-grid
 * tracking map are shared across this walk, and the tracking map is only passed to
 * subDataGridClean after all pages are visited. Finally the metadata gets the new key, entity,
 * form id and paper name, and its refDs is emptied.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.metedata.service.AbstractTplService;

/**
 * Holds the inputs of one save-as run; build writes onto oriPrintMetadata itself, so a second call
 * would start from the already converted metadata.
 */
public class TplSaveAsBuilder extends AbstractTplCopyBuilder {

    private static final Log logger = LogFactory.getLog(TplSaveAsBuilder.class);

    /**
     * Keys of the data source tree node maps: DsType holds a DsType object or a code string, IsDs
     * marks a data source root, Key is one path segment, IsField marks a bindable field, Name is
     * the display name and Items holds the child nodes.
     */
    private static final String DS_TYPE = "DsType";
    private static final String IS_DS = "IsDs";
    private static final String KEY = "Key";
    private static final String IS_FIELD = "IsField";
    private static final String NAME = "Name";
    /**
     * Codes compared with a control's dsType and with the code of a node's DsType; Main marks the
     * root data source, Ref bindings are cleaned, and Custom and Sys bindings are left as they
     * are.
     */
    private static final String MAIN = "Main";
    private static final String CUSTOM = "Custom";
    private static final String SYS = "Sys";
    private static final String ENTRY = "Entry";
    private static final String Ref = "Ref";
    private static final String SUB_ENTRY = "Subentry";
    /**
     * Field of each entry in the JSON list held by refDs, compared with a grid's data source.
     */
    private static final String NUMBER = "number";
    private static final String ITEMS = "Items";

    /**
     * Values of Control.getType() that decide which grids are re-pointed and which cells count as
     * data cells.
     */
    private static final String DATA_GRID = "DataGrid";
    private static final String SUB_DATA_GRID = "SubDataGrid";
    private static final String DATA_CELL = "DataCell";
    /**
     * LayoutGridCell cell types whose view text is rewritten or cleared when the cell is a data
     * cell.
     */
    private static final String CELL_TYPE_DETAIL = "Detail";
    private static final String CELL_TYPE_LAYOUT = "Layout";
    private static final String CELL_TYPE_STATISTIC = "Statistic";

    // for LayoutGridCell
    private static final String CELL_TYPE_GROUP = "Group";

    /**
     * Row type of a grouped LayoutGridRow; such rows lose their binding in the copy.
     */
    private static final String ROW_TYPE_GROUP = "Group";
    /**
     * dsType of a formula binding, whose formula data is reset.
     */
    private static final String FORMULA = "Formula";

    //工作流
    private static final String WORKFLOW = "Workflow";

    /**
     * Template service that loads the data source trees of both entities.
     */
    private AbstractTplService designService;

    /**
     * Entity the template is currently bound to; used only to load its tree and in log output.
     */
    private String oriEntityId;

    /**
     * Target entity: its tree supplies the new names and paths, and it becomes the metadata's
     * entity id.
     */
    private String seleEntityId;

    /**
     * Text replaced by seleFormNumber in data source strings and tree paths; handleBindTextAndDs
     * and recusAndReplace replace it literally, while the grid branch of build uses replaceAll,
     * which reads it as a regular expression.
     */
    private String oriFormId;
    /**
     * change to --> formNumber
     */
    private String seleFormNumber;

    /**
     * change to --> formName
     */
    private String seleFormName;

    /**
     * Template being converted; build writes the new key, entity, form id, paper and an empty
     * refDs onto this same object before serializing it.
     */
    private PrintMetadata oriPrintMetadata;

    /**
     * New key written to both the metadata and its paper.
     */
    private String keyNumber;

    /**
     * Save-as name, copied onto the paper as a LocaleValue.
     */
    private OrmLocaleValue tplNameOLV;


    /**
     * Only stores the arguments; all loading and checking happens in build.
     */
    public TplSaveAsBuilder(AbstractTplService designService,
                            String oriEntityId,
                            String seleEntityId,
                            String oriFormId,
                            String seleFormNumber,
                            String seleFormName,
                            PrintMetadata oriPrintMetadata,
                            String keyNumber,
                            OrmLocaleValue tplName) {
        this.designService = designService;
        this.oriEntityId = oriEntityId;
        this.seleEntityId = seleEntityId;
        this.oriFormId = oriFormId;
        this.seleFormNumber = seleFormNumber;
        this.seleFormName = seleFormName;
        this.oriPrintMetadata = oriPrintMetadata;
        this.keyNumber = keyNumber;
        this.tplNameOLV = tplName;
    }

    /**
     * build metadata from PrintMetadata
     * and get two dsList,then compare and operate route.
     */
    @Override
    public Map build() {
        logger.info("save as template, prepare create tplMetadata by TplSaveAsFactory, " +
                        "oriDataSource EntityId:{}, selDataSource EntityId:{}, oriFormId:{}, " +
                        "seleFormNumber:{}, seleFormName:{}, oriPrintMetadata:{}, keyNumber:{}",
                oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName,
                SerializationUtils.toJsonString(oriPrintMetadata), keyNumber);

        // origin dataSource
        List<Map> oriDs = designService.loadDataSource(oriEntityId, null, null, new OpResult());

        // select dataSource
        List<Map> seleDs = designService.loadDataSource(seleEntityId, null, null, new OpResult());


        // Without both trees nothing can be matched, so an empty map is returned and the metadata
        // is left untouched.
        if (CollectionUtils.isEmpty(oriDs) || CollectionUtils.isEmpty(seleDs)) {
            logger.error("get dataSource is empty,oriDs:{}, seleDs:{}",
                    SerializationUtils.toJsonString(oriDs),
                    SerializationUtils.toJsonString(seleDs));
            return new HashMap(16);
        }

        // Computed once for the target: approval activity and approval line bindings are kept only
        // when the target's main data source lists a workflow item.
        Boolean seleDsWfFlag = includeWorkFlow(seleDs);
        // for all dataSource of selected
        // convert select dataSource then output compare data format flatMap of key/value
        Map<String, Map> seleAllFlatMap = convertTree2Flat(seleDs, seleEntityId, false, false, null);

        // for replace of two dataSource, default true of .
        Map<String, Map> tplRetainKeyMap = convertTree2Flat(oriDs, oriEntityId,
                true, true, seleAllFlatMap);

        // for text -> viewText
        Map<String, Map> oriFlatMap = convertTree2Flat(oriDs, oriEntityId, false, true, null);

        // At this point seleAllFlatMap holds every target node by dotted path, oriFlatMap every
        // original node, and tplRetainKeyMap maps each original field path whose form-id-rewritten
        // path exists in the target to the target node. Its keys are therefore a subset of
        // oriFlatMap keys, which the name lookups below rely on. Example: with oriFormId ori and
        // seleFormNumber sel, path ori.entry.f is retained when sel.entry.f is in seleAllFlatMap.
        logger.info("datasource tree to map ,tplRetainKeyMap:{}, oriFlatMap:{}, seleAllFlatMap:{}",
                SerializationUtils.toJsonString(tplRetainKeyMap),
                SerializationUtils.toJsonString(oriFlatMap),
                SerializationUtils.toJsonString(seleAllFlatMap));

        // Pages are lists of top-level controls; each control is visited once and changed through
        // its setters.
        List<List<Control>> allPages = oriPrintMetadata.getPages();

        // get ori select root
        String oriDsName = getOriDsName(oriDs);

        // get ori root of key
        String oriDsKey = getDsKey(oriDs);

        // get select root of key
        String seleDsKey = getDsKey(seleDs);


        // With no pages the method only serializes: key, entity and paper are not rewritten on
        // this path.
        if (CollectionUtils.isEmpty(allPages)) {
            return (Map) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(oriPrintMetadata), Map.class);
        }

        // annotation: for service service to judge SubDataGrid will be delete of not,
        // because all row delete, then SubDataGrid will be delete.
        // recycle clean set for that if boolean value all true SubDataGrid will be.
        Map<String, Boolean> subGridCleanMap = new HashMap<>(16);

        //clean template
        for (List<Control> fieldsPerPage : allPages) {
            // Empty pages and null controls are skipped instead of failing the whole copy.
            if (CollectionUtils.isEmpty(fieldsPerPage)) {
                logger.debug("foreach allPages, cur fieldsPerPage is empty");
                continue;
            }
            for (Control fieldC : fieldsPerPage) {
                if (null == fieldC) {
                    logger.error("Control fieldC error, fieldC is null");
                    continue;
                }
                // Control type, used for grids and to tell data cells apart.
                String type = fieldC.getType();
                // for Text>BindText.viewText.dsType
                if (fieldC instanceof BaseDsControl) {

                    // Read once; the branches below compare these original values even after
                    // setters have changed the control.
                    BaseDsControl fieldBDC = (BaseDsControl) fieldC;
                    String dataSource = fieldBDC.getDataSource();
                    String bindField = fieldBDC.getBindField();
                    String dsType = fieldBDC.getDsType();
                    LocaleValue<String> bindText = fieldBDC.getBindText();

                    // Path used for the flat map lookups, e.g. data source ori.entry with bind
                    // field f gives ori.entry.f; a null part is concatenated as the text null.
                    String matchKey = dataSource + "." + bindField;

                    logger.info("DsTypeJudger before handle, fieldBDC:{}", SerializationUtils.toJsonString(fieldBDC));
                    // to set dsType is null
                    if (StringUtils.isEmpty(dataSource) && StringUtils.isEmpty(bindField)
                            && null != bindText && StringUtils.isEmpty(dsType)) {

                        // LayoutGridRow 可能出现分组情况，运行失败情况
                        // LayoutGridCell 可能出现分组情况，运行失败情况
                        if (fieldBDC instanceof LayoutGridRow) {
                            // Unbound controls that only carry a bind text: a grouped row loses
                            // its bind field and bind text.
                            LayoutGridRow fieldLGR = (LayoutGridRow) fieldBDC;
                            String rowType = fieldLGR.getRowType();

                            if (StringUtils.isNotEmpty(rowType) && ROW_TYPE_GROUP.equals(rowType)) {
                                logger.debug("clean row group content");
                                fieldLGR.setBindField("");
                                fieldLGR.setBindText(new LocaleValue(""));
                            }

                            // Data grid rows go through cleanMerge whether or not they are group
                            // rows.
                            if (fieldLGR instanceof DataGridRow) {
                                DataGridRow fieldDGR = (DataGridRow) fieldLGR;
                                cleanMerge(fieldDGR);
                            }
                        }

                        // Leaving here skips the Text and cell handling below for this control.
                        logger.info("cur fieldBDC,dataSource and bindField is empty,dsType is null,but bindText is not null");
                        continue;
                    }

                    // system
                    if (SYS.equals(dsType)) {
                        // System bindings are kept as they are, view text included.
                        continue;
                    }

                    // for row group
                    if (StringUtils.isEmpty(dataSource) && StringUtils.isNotEmpty(bindField)
                            && null != bindText && StringUtils.isNotEmpty(dsType)) {

                        // A grouped row bound only by bind field and dsType loses all three;
                        // unlike the branch above it goes on to the later checks, where its empty
                        // dataSource keeps the data-source branches from matching.
                        if (fieldBDC instanceof LayoutGridRow) {
                            LayoutGridRow fieldLGR = (LayoutGridRow) fieldBDC;
                            String rowType = fieldLGR.getRowType();

                            if (StringUtils.isNotEmpty(rowType) && ROW_TYPE_GROUP.equals(rowType)) {
                                logger.debug("clean row group");
                                fieldLGR.setBindField("");
                                fieldLGR.setBindText(new LocaleValue(""));
                                fieldLGR.setDsType("");
                            }
                        }

                        logger.info("clean row group, cur fieldLGR,dataSource is empty,bindField, " +
                                "dsType, bindText is not null");
                    }

                    // not null field to be clean prepare
                    if (StringUtils.isNotEmpty(dataSource) && null != bindText
                            && StringUtils.isNotEmpty(dsType)) {
                        // to delete
                        if (Ref.equals(dsType)) {
                            // Only bindings with a data source, a bind text and a dsType are
                            // matched against the target; reference bindings are cleaned here.
                            logger.debug("prepare clean refDs, dsType is Ref");
                            cleanBaseDsControl(fieldBDC);
                        } else if (DsType.Approveactivity.getCode().equals(dsType)
                                || DsType.Approveline.getCode().equals(dsType)) {
                            // Approval bindings are kept, with names rewritten, only when the
                            // target's main data source has a workflow item.
                            if (!seleDsWfFlag) {
                                cleanBaseDsControl(fieldBDC);
                            } else {
                                handleBindTextAndDs(oriDsName, fieldBDC, dataSource, bindText, matchKey,
                                        seleDsKey, seleAllFlatMap);
                            }
                        } else if (MAIN.equals(dsType) || ENTRY.equals(dsType) || SUB_ENTRY.equals(dsType)) {

                            // Main, entry and sub-entry bindings are kept only when their path is
                            // in tplRetainKeyMap; otherwise cleanBaseDsControl handles them.
                            logger.info("DsTypeJudger begin handle, dsType:{}, bindText:{}",
                                    dsType, SerializationUtils.toJsonString(bindText));
                            // dataSource is not clean, keep old
                            if (!tplRetainKeyMap.containsKey(matchKey)) {
                                logger.debug("prepare clean, dsType is Main or Entry or SUB_ENTRY");
                                cleanBaseDsControl(fieldBDC);
                            } else {
                                // replace bindText to real dataSource effect
                                handleBindTextAndDs(oriDsName, fieldBDC, dataSource,
                                        bindText, matchKey, seleDsKey, seleAllFlatMap);
                            }
                            logger.info("DsTypeJudger after handle, after bindText:{}",
                                    SerializationUtils.toJsonString(bindText));
                        } else if (CUSTOM.equals(dsType)) {
                            // to custom value ,keep
                            logger.debug("Custom or Sys DsSource don't clean");
                            // Custom bindings with a data source skip the Text and formula
                            // handling below.
                            continue;
                        }
                    }

                    // for Text
                    if (fieldBDC instanceof Text) {
                        // viewText is read here, after any cleaning above, and this same value is
                        // used by every later branch for this control.
                        Text fieldT = (Text) fieldBDC;
                        String viewText = fieldT.getViewText();

                        // Reference text loses its view text even when the binding branch above
                        // did not run.
                        if (Ref.equals(dsType)) {
                            logger.debug("cur fieldT, dsType is Ref,clean viewText, fieldT:{}",
                                    SerializationUtils.toJsonString(fieldT));
                            fieldT.setViewText("");
                        }

                        // Approval text follows the same workflow rule as its binding: cleared
                        // when the target has no workflow, otherwise rewritten by handleViewText.
                        if (StringUtils.isNotEmpty(dataSource) && StringUtils.isNotEmpty(dsType)) {
                            if (DsType.Approveactivity.getCode().equals(dsType)
                                    || DsType.Approveline.getCode().equals(dsType)) {
                                if (!seleDsWfFlag) {
                                    fieldT.setViewText("");
                                } else {
                                    handleViewText(tplRetainKeyMap, oriFlatMap, matchKey, fieldT, viewText,
                                            seleAllFlatMap, oriDsKey, seleDsKey);
                                }
                            }
                        }

                        // for grid -> viewText , cell -> viewText
                        logger.info("viewText before handle, matchKey:{}, fieldT:{}",
                                matchKey, SerializationUtils.toJsonString(fieldT));
                        // Uses the dataSource read at the start, so a main, entry or sub-entry
                        // text whose binding was just cleaned still goes through handleViewText,
                        // which clears the view text only when it has no dot and the path is not
                        // retained.
                        if (StringUtils.isNotEmpty(dataSource)) {
                            if (MAIN.equals(dsType) || ENTRY.equals(dsType) || SUB_ENTRY.equals(dsType)) {
                                handleViewText(tplRetainKeyMap, oriFlatMap, matchKey, fieldT, viewText,
                                        seleAllFlatMap, oriDsKey, seleDsKey);
                            }
                        }
                        if (fieldT instanceof LayoutGridCell) {
                            LayoutGridCell fieldLGC = (LayoutGridCell) fieldT;
                            // For DataCell controls of detail, statistic or layout type, the view
                            // text is rewritten again from the value read before handleViewText,
                            // so this result replaces what handleViewText set.
                            String cellType = fieldLGC.getCellType();
                            // only data cell
                            if (DATA_CELL.equals(type)) {
                                // delete cell
                                if (CELL_TYPE_DETAIL.equals(cellType) || CELL_TYPE_STATISTIC.equals(cellType) ||
                                        CELL_TYPE_LAYOUT.equals(cellType)) {
                                    logger.info("LayoutGridCell begin handle, cellType:{}", cellType);

                                    // Unmatched cells lose their bind text and view text.
                                    if (!tplRetainKeyMap.containsKey(matchKey)) {
                                        fieldLGC.setBindText(new LocaleValue(""));
                                        fieldLGC.setViewText("");
                                    } else {
                                        // A matched cell marks its parent sub-grid as still
                                        // holding content, but only when that sub-grid was
                                        // registered earlier in page order.
                                        if (subGridCleanMap.containsKey(fieldLGC.getParentId())) {
                                            subGridCleanMap.put(fieldLGC.getParentId(), false);
                                        }

                                        // oriItem is present because every retained key also comes
                                        // from the original tree walk; e.g. original Name Qty and
                                        // target Name Quantity turn =$Qty into =$Quantity, with
                                        // oriName read as a regular expression.
                                        Map map = tplRetainKeyMap.get(matchKey);
                                        if (null != map) {
                                            Map oriItem = oriFlatMap.get(matchKey);
                                            String oriName = (String) oriItem.get(NAME);
                                            String seleName = (String) map.get(NAME);
                                            String newViewText = viewText.replaceAll(oriName, seleName);

                                            logger.debug("LayoutGridCell match key and result is not empty, then viewText replace, " +
                                                    "oriName:{}, seleName:{}, viewText:{}, newViewText:{}", oriName, seleName,
                                                    viewText, newViewText);
                                            fieldT.setViewText(newViewText);
                                        }
                                    }
                                }
                            }

                            // Reached even when the cell is not a data cell.
                            if (CELL_TYPE_GROUP.equals(cellType)) {
                                logger.debug("CELL_TYPE_GROUP cleanning");
                                fieldLGC.setDataSource("");
                                fieldLGC.setDsType("");
                                fieldLGC.setBindField("");
                                fieldLGC.setBindText(new LocaleValue(""));
                                fieldLGC.setViewText("");
                            }
                        }
                    }

                    //不是字段，可能是公式
                    List<Object> fData = fieldBDC.getFormulaData();
                    // A formula binding has no data source or bind field; its formula data becomes
                    // a one-element list holding an empty string and its bind text a fixed label.
                    if (StringUtils.isEmpty(dataSource) && StringUtils.isEmpty(bindField)
                            && null != dsType && FORMULA.equals(dsType) && null != fData) {
                        logger.info("FormulaJudger begin handle, dsType:{}, formulaObj:{}",
                                dsType, SerializationUtils.toJsonString(fData));
                        List<Object> emptyList = new ArrayList<>(1);
                        emptyList.add("");
                        fieldBDC.setFormulaData(emptyList);
                        fieldBDC.setBindText(new LocaleValue("\u516c\u5f0f"));
                    }
                    // Every BaseDsControl ends here, so the grid branch below only sees controls
                    // that are not BaseDsControl.
                    continue;
                }


                // Only DataGrid instances among layout grids are changed; other layout grids are
                // left as they are.
                if (fieldC instanceof LayoutGrid) {
                    if (fieldC instanceof DataGrid) {
                        DataGrid fieldDG = (DataGrid) fieldC;

                        String dataSource = fieldDG.getDataSource();

                        // A grid belongs to the main data source when bound to either root key,
                        // e.g. ori with oriDsKey ori.
                        Boolean curGridIsMainDs = StringUtils.equals(dataSource, oriDsKey)
                                || StringUtils.equals(dataSource, seleDsKey);

                        // An entity grid has a dotted data source whose first segment is either
                        // root key, e.g. ori.entry; dsIsGrid runs first, so indexOf finds a dot
                        // here.
                        Boolean curGridIsEntity = StringUtils.isNotEmpty(dataSource) && dsIsGrid(dataSource)
                                && (StringUtils.equals(dataSource.substring(0, dataSource.indexOf(".")), oriDsKey)
                                || StringUtils.equals(dataSource.substring(0, dataSource.indexOf(".")), seleDsKey));

                        logger.info("TypeJudger before handle, type:{}, fieldDG:{}",
                                type, SerializationUtils.toJsonString(fieldDG));
                        if (StringUtils.isNotEmpty(dataSource) && StringUtils.isNotEmpty(type)) {
                            String keyAfterReplace = dataSource.replaceAll(this.oriFormId, this.seleFormNumber);
                            // The reference check runs for every grid with a data source and a
                            // type, and empties the data source of a grid bound to a reference
                            // entry before any re-pointing.
                            Boolean refDsFlag = cleanRefDsAndReturnFlag(fieldDG, dataSource);
                            // Re-pointing applies only to DataGrid or SubDataGrid types that are
                            // not references and are bound to a root or entity path; other grids
                            // keep their data source.
                            if ((DATA_GRID.equals(type) || SUB_DATA_GRID.equals(type))
                                    && !refDsFlag && (curGridIsMainDs || curGridIsEntity)) {
                                // A grid bound to the bare root key finds nothing here, because
                                // the flat maps hold only the root's descendants, so its text
                                // becomes empty.
                                Map v = seleAllFlatMap.get(keyAfterReplace);
                                if (null == v) {
                                    fieldDG.setDataSourceText("");
                                } else {
                                    fieldDG.setDataSourceText((String) v.get(NAME));
                                }

                                fieldDG.setDataSource(keyAfterReplace);
                            }
                            //排序初始化
                            fieldDG.setSortSettingsText("");
                            // Sort settings and their text are reset on every grid that has a data
                            // source and a type, re-pointed or not.
                            fieldDG.setSortSettings(new ArrayList<>(1));
                        }

                        // Each sub-grid is registered as true the first time it is seen; data
                        // cells handled later set its entry to false.
                        if (fieldDG instanceof SubDataGrid) {
                            SubDataGrid fieldSDG = (SubDataGrid) fieldDG;
                            if (null != fieldSDG) {
                                if (SUB_DATA_GRID.equals(fieldSDG.getType())) {

                                    String id = fieldSDG.getId();
                                    if (!subGridCleanMap.containsKey(id)) {
                                        subGridCleanMap.put(id, true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // deal subGrid
        subDataGridClean(allPages, subGridCleanMap);

        // to change key/number
        oriPrintMetadata.setKey(keyNumber);

        // entity
        oriPrintMetadata.setEntityId(seleEntityId);

        // number
        oriPrintMetadata.setFormId(seleFormNumber);

        // paper
        Paper paper = oriPrintMetadata.getPaper();
        // The paper must be present; its key follows the template key and its name is a new
        // LocaleValue built from the save-as name.
        paper.setKey(keyNumber);
        paper.setName(new LocaleValue(tplNameOLV.getLocaleValue()));
        oriPrintMetadata.setPaper(paper);

        // clean refDs
        oriPrintMetadata.setRefDs("");

        // refDs is emptied only now, after every grid was checked against it in
        // cleanRefDsAndReturnFlag; the JSON round trip turns the metadata into a plain map.
        return (Map) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(oriPrintMetadata), Map.class);
    }

    /**
     * Parses refDs as a JSON list of maps on each call and checks whether the grid's data source
     * equals any entry's number; on the first match it empties the grid's data source and text and
     * returns true. An empty refDs or list gives false and leaves the grid unchanged.
     */
    private Boolean cleanRefDsAndReturnFlag(DataGrid fieldDG, String dataSource) {
        String refDs = oriPrintMetadata.getRefDs();

        Boolean refDsFlag = false;

        if (StringUtils.isNotEmpty(refDs)) {
            List<Map> refOri = (List) SerializationUtils.fromJsonString(refDs, List.class);

            if (!CollectionUtils.isEmpty(refOri)) {
                for (Map refOriMap : refOri) {
                    String refOriNumber = (String) refOriMap.get(NUMBER);
                    // to datasource empty and datasourceText
                    if (dataSource.equals(refOriNumber)) {
                        fieldDG.setDataSourceText("");
                        fieldDG.setDataSource("");

                        refDsFlag = true;
                        break;
                    }
                }
            }
        }
        return refDsFlag;
    }

    /**
     * handle bindText and dataSource
     */
    private void handleBindTextAndDs(String oriDsName, BaseDsControl fieldBDC, String dataSource,
                                     LocaleValue<String> bindText, String matchKey, String seleDsKey,
                                     Map<String, Map> seleAllFlatMap) {
        // Rebuilds each locale entry of bindText: the original main name is replaced by
        // seleFormName, only the part before the first dot is kept, and a name is appended for
        // each prefix of the path found in the target tree. Example: matchKey ori.entry.f with
        // seleDsKey sel gives prefixes sel.entry and sel.entry.f, so OriMain.Entry.Field becomes
        // the target form name followed by the target names of both nodes; prefixes missing in the
        // target are dropped.
        Map<Integer, String> treeKeyMap = transformKeyList2Tree(matchKey, seleDsKey);

        // Without a main name or a target form name the text is kept as is, but the data source is
        // still rewritten.
        if (StringUtils.isNotEmpty(oriDsName) && StringUtils.isNotEmpty(this.seleFormName)) {
            logger.info("prepare replace bindText info, ori bindText:{}", SerializationUtils.toJsonString(bindText));
            bindText.forEach((k, v) -> {
                StringBuilder sb = replaceDataSourceName(oriDsName, v);

                replaceOtherName(seleAllFlatMap, treeKeyMap, sb);
                // The value is replaced under the same locale key, and the same LocaleValue object
                // is set back on the control.
                bindText.put(k, sb.toString());
            });
        }

        fieldBDC.setBindText(bindText);
        // Literal replacement, e.g. ori.entry becomes sel.entry when oriFormId is ori and
        // seleFormNumber is sel.
        fieldBDC.setDataSource(dataSource.replace(this.oriFormId, this.seleFormNumber));
    }

    /**
     * Replaces the original main name, read as a regular expression, and keeps only the text
     * before the first dot as the first segment; each value must contain a dot after the
     * replacement, or substring fails.
     */
    private StringBuilder replaceDataSourceName(String oriDsName, String v) {
        String rplsV = v.replaceAll(oriDsName, this.seleFormName);
        StringBuilder sb = new StringBuilder();
        sb.append(rplsV.substring(0, rplsV.indexOf(".")));
        return sb;
    }

    /**
     * Appends a dot and the target Name for each path in treeKeyMap that exists in seleAllFlatMap,
     * in the iteration order of treeKeyMap.
     */
    private void replaceOtherName(Map<String, Map> seleAllFlatMap,
                                  Map<Integer, String> treeKeyMap, StringBuilder sb) {
        treeKeyMap.forEach((k1, v1) -> {
            Map map2Sele = seleAllFlatMap.get(v1);
            if (null != map2Sele) {
                String name = (String) map2Sele.get(NAME);
                sb.append(".").append(name);
            }
        });
    }

    /**
     * Swaps the first segment of matchKey for the target root key and records each cumulative
     * prefix from the second segment on, keyed by the index of its last segment; e.g. ori.entry.f
     * with sel gives 1 to sel.entry and 2 to sel.entry.f. A path without a dot gives an empty map.
     */
    private Map<Integer, String> transformKeyList2Tree(String matchKey, String seleDsKey) {
        String[] split = matchKey.split("\\.");

        Map<Integer, String> treeKeyMap = new HashMap<>(16);
        if (null != split && split.length > 1) {

            StringBuilder appendKSb = new StringBuilder(seleDsKey);
            for (int i = 1; i < split.length; i++) {
                // keep subKey is old origin dataSource key
                appendKSb.append(".").append(split[i]);

                treeKeyMap.put(i, appendKSb.toString());
            }
        }
        return treeKeyMap;
    }

    /**
     * handle viewText handle
     */
    private void handleViewText(Map<String, Map> tplRetainKeyMap, Map<String, Map> oriFlatMap, String matchKey,
                                Text fieldT, String viewText, Map<String, Map> seleAllFlatMap,
                                String oriDsKey, String seleDsKey) {
        // viewText must be non-null. A dotted view text refers to a child of the binding's parent
        // node: the parent path, with the original root key swapped for the target one, is looked
        // up and the text rebuilt as =$ plus that node's Name plus everything from the first dot.
        // Example: matchKey ori.entry.f and =$E.F give sel.entry and, if its Name is Rows,
        // =$Rows.F; a missing parent leaves the text unchanged.
        Boolean viewTextHasChild = viewTextHasChild(viewText);

        // for child
        if (viewTextHasChild) {
            String subKey = matchKey.substring(0, matchKey.lastIndexOf(".")).replaceAll(oriDsKey, seleDsKey);
            Map map = seleAllFlatMap.get(subKey);

            if (null != map) {
                String name = (String) map.get(NAME);

                StringBuilder newViewTextSb = new StringBuilder("=$")
                        .append(name).append(viewText.substring(viewText.indexOf(".")));
                fieldT.setViewText(newViewTextSb.toString());
            }
        } else if (tplRetainKeyMap.containsKey(matchKey)) {
            // dataSource is same
            Map map = tplRetainKeyMap.get(matchKey);
            // An undotted text is renamed only for retained paths, with oriName read as a regular
            // expression.
            if (null != map) {
                Map oriItem = oriFlatMap.get(matchKey);
                String oriName = (String) oriItem.get(NAME);
                String seleName = (String) map.get(NAME);
                // match then replace viewText
                String newViewText = viewText.replaceAll(oriName, seleName);

                logger.info("Text match key and result is not empty, then viewText replace" +
                                "oriName:{}, seleName:{}, viewText:{}, newViewText:{}", oriName, seleName,
                        viewText, newViewText);
                fieldT.setViewText(newViewText);
            }
        } else {
            // An undotted text of an unmatched path is cleared.
            fieldT.setViewText("");
        }
    }


    /**
     * for ori of MainDataSource
     */
    private String getOriDsName(List<Map> oriDs) {
        // Returns the Name of the first node whose DsType is a DsType object with code Main, or
        // null when there is none; a code given as a plain string is not recognised here.
        String oriDsName = null;
        for (Map oriItem : oriDs) {
            if (null == oriItem) {
                continue;
            }
            Object dsType = oriItem.get(DS_TYPE);
            if (null != dsType) {
                if (dsType instanceof DsType && MAIN.equals(((DsType) dsType).getCode())) {
                    oriDsName = (String) oriItem.get(NAME);
                    break;
                }
            }
        }
        return oriDsName;
    }


    /**
     * for main dsType key for oriSourceKey
     */
    private String getDsKey(List<Map> dataSource) {
        // Same search as getOriDsName but returns the node's Key, the root segment of every flat
        // map path; null when no main node exists.
        String dsKey = null;
        for (Map oriItem : dataSource) {
            if (null == oriItem) {
                continue;
            }
            Object dsType = oriItem.get(DS_TYPE);
            if (null != dsType) {
                if (dsType instanceof DsType && MAIN.equals(((DsType) dsType).getCode())) {
                    dsKey = (String) oriItem.get(KEY);
                    break;
                }
            }
        }
        return dsKey;
    }


    /**
     * tree -> map
     * tree.key --> map key <br/>
     * tree.key --> map value <br/>
     *
     * @param entityId    for log location
     */
    private Map convertTree2Flat(List<Map> dataSources, String entityId,
                                 Boolean untilIsField, Boolean isReplace, Map<String, Map> seleFlatMap) {

        Map<String, Map> flatMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(dataSources)) {
            return flatMap;
        }

        logger.info("convert dataSource tree to map, entityId:", entityId);
        // Flattens only the first node that notMainFlag accepts: if it is not marked IsDs, or has
        // a blank Key or no Items, the map stays empty and later data sources are not tried.
        for (Map dataSource : dataSources) {
            if (notMainFlag(dataSource)) {
                continue;
            }

            Boolean dsFlag = (Boolean) dataSource.get(IS_DS);
            if (null != dsFlag && dsFlag) {

                String rootKey = (String) dataSource.get(KEY);
                if (StringUtils.isBlank(rootKey)) {
                    logger.error("convertTree2Flat, current mainTreeRootKey is blank, entityId:{}", entityId);
                    return flatMap;
                }

                List<Map> rootItems = (ArrayList) dataSource.get(ITEMS);
                if (CollectionUtils.isEmpty(rootItems)) {
                    logger.error("convertTree2Flat, rootItems is empty");
                    return flatMap;
                }

                logger.info("prepare recur dataSources tree begining in root,rootKey:{}, rootItems:{}",
                        rootKey, SerializationUtils.toJsonString(rootItems));

                // untilIsField false walks all nodes whatever isReplace is; true with isReplace
                // maps original field paths to target nodes; true without it keeps only field
                // nodes.
                if (untilIsField) {
                    if (isReplace) {
                        recusAndReplace(rootItems, rootKey, flatMap, seleFlatMap);
                    } else {
                        recusDsTreeUntilIsField(rootItems, rootKey, flatMap);
                    }
                } else {
                    recusDsTreeAll(rootItems, rootKey, flatMap);
                }
            } else {
                logger.error("convertTree2Flat, current mainTreeRoot is not dataSource, entityId:{}", entityId);
                return flatMap;
            }
            break;
        }
        return flatMap;
    }

    /**
     * Returns true, meaning skip, when the node has no DsType, a string code other than Main, or a
     * DsType whose code is not Main; a DsType value of any other class counts as main.
     */
    private boolean notMainFlag(Map dataSource) {
        Object dsTypeObj = dataSource.get(DS_TYPE);
        if (null == dsTypeObj) {
            logger.debug("check cur dataSource is Main error, dsTypeObj is null");
            return true;
        }

        if (dsTypeObj instanceof String && !MAIN.equals(dsTypeObj)) {
            return true;
        }

        if (dsTypeObj instanceof DsType) {
            DsType dsType = (DsType) dsTypeObj;
            if (!MAIN.equals(dsType.getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the direct Items of the first main node marked IsDs and returns true as soon
     * as one has DsType Workflow, as a string or a DsType code. Scanning stops with false at the
     * first item without a DsType, so later items are not checked; main nodes not marked IsDs are
     * passed over and later ones tried.
     */
    private Boolean includeWorkFlow(List<Map> dataSources) {
        if (CollectionUtils.isEmpty(dataSources)) {
            logger.error("check workflow error, dataSources is empty");
            return false;
        }

        for (Map dataSource : dataSources) {
            if (notMainFlag(dataSource)) {
                continue;
            }

            Boolean dsFlag = (Boolean) dataSource.get(IS_DS);
            if (null != dsFlag && dsFlag) {
                List<Map> items = (ArrayList) dataSource.get(ITEMS);
                if (CollectionUtils.isEmpty(items)) {
                    logger.error("judge workFlow, items is empty");
                    return false;
                }

                logger.debug("includeWorkFlow prepare check items, items:{}", SerializationUtils.toJsonString(items));
                for (Map item : items) {
                    Object dsTypeObj = item.get(DS_TYPE);
                    if (null == dsTypeObj) {
                        logger.debug("check includeWorkFlow, dsTypeObj is null");
                        return false;
                    }

                    if (WORKFLOW.equals(dsTypeObj)) {
                        return true;
                    }

                    if (dsTypeObj instanceof DsType) {
                        DsType dsType = (DsType) dsTypeObj;
                        if (WORKFLOW.equals(dsType.getCode())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * handle sub dataSource
     */
    private void recusDsTreeUntilIsField(List<Map> items, String parentKey, Map<String, Map> flatMap) {

        // Depth-first walk that keys each field node by its dotted path from the root, e.g. root
        // ori, node entry, field f gives ori.entry.f; it descends into every node with children,
        // fields included, and a missing Key becomes an empty segment.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        logger.info("recursive dataSources tree until isField, current items:{}, parentKey:{}, current flatMap:{}",
                parentKey, SerializationUtils.toJsonString(items), SerializationUtils.toJsonString(flatMap));
        for (Map item : items) {
            String curKey = StringUtils.defaultString((String) item.get(KEY), "");
            String appendKey = parentKey + "." + curKey;

            Boolean isField = (Boolean) item.get(IS_FIELD);
            if (null != isField && isField) {

                logger.debug("recusDsTreeUntilIsField prepare put flatMap, appendKey:{}, item:{}",
                        appendKey, SerializationUtils.toJsonString(item));
                flatMap.put(appendKey, item);
            }


            List<Map> subItems = (List<Map>) item.get(ITEMS);
            if (CollectionUtils.isEmpty(subItems)) {

                logger.debug("subItems is empty, recurs up, current flatMap:{}",
                        SerializationUtils.toJsonString(flatMap));
                continue;
            }

            recusDsTreeUntilIsField(subItems, appendKey, flatMap);
        }

    }

    /**
     * Same walk as recusDsTreeUntilIsField, but each field path has every occurrence of oriFormId
     * replaced literally by seleFormNumber and is kept only when the target has that path; it is
     * stored under the original path with the target node as value, so its Name is the new name.
     */
    private void recusAndReplace(List<Map> items, String parentKey,
                                 Map<String, Map> flatMap, Map<String, Map> seleFlatMap) {

        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        logger.info("recursive dataSources tree until isField then replace, current items:{}, parentKey:{}, current flatMap:{}",
                parentKey, SerializationUtils.toJsonString(items), SerializationUtils.toJsonString(flatMap));
        for (Map item : items) {
            String curKey = StringUtils.defaultString((String) item.get(KEY), "");
            String appendKey = parentKey + "." + curKey;

            Boolean isField = (Boolean) item.get(IS_FIELD);
            if (null != isField && isField) {
                String afterReplaceKey = appendKey.replace(this.oriFormId, this.seleFormNumber);
                Map seleV = seleFlatMap.get(afterReplaceKey);

                if (null != seleV) {

                    logger.debug("recusAndReplace prepare put flatMap, afterReplaceKey:{}, seleV:{}",
                            afterReplaceKey, SerializationUtils.toJsonString(seleV));
                    flatMap.put(appendKey, seleV);
                }
            }


            List<Map> subItems = (List<Map>) item.get(ITEMS);
            if (CollectionUtils.isEmpty(subItems)) {

                logger.debug("subItems is empty, recurs up, current flatMap:{}",
                        SerializationUtils.toJsonString(flatMap));
                continue;
            }

            recusAndReplace(subItems, appendKey, flatMap, seleFlatMap);
        }

    }

    /**
     * Puts every node under its dotted path, not only fields, so container paths such as ori.entry
     * can be looked up for grid and view text names. Only a field without children stops early;
     * other empty nodes return through the empty check at the top of the next call.
     */
    private void recusDsTreeAll(List<Map> items, String parentKey, Map<String, Map> flatMap) {

        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        logger.info("recursive dataSources tree all, current items:{}, parentKey:{}, current flatMap:{}",
                parentKey, SerializationUtils.toJsonString(items), SerializationUtils.toJsonString(flatMap));
        for (Map item : items) {
            String curKey = StringUtils.defaultString((String) item.get(KEY), "");
            String appendKey = parentKey + "." + curKey;

            Boolean isField = (Boolean) item.get(IS_FIELD);

            flatMap.put(appendKey, item);

            List<Map> subItems = (List<Map>) item.get(ITEMS);

            if (null != isField && isField) {
                if (CollectionUtils.isEmpty(subItems)) {

                    logger.info("subItems is empty, recurs up, current flatMap:{}",
                            SerializationUtils.toJsonString(flatMap));
                    continue;
                }
            }

            recusDsTreeAll(subItems, appendKey, flatMap);
        }
    }

    /**
     * True when splitting on dots gives more than one piece: =$A.B is true, =$A is false, and =$A.
     * is false because split drops trailing empty strings.
     */
    private Boolean viewTextHasChild(String viewText) {
        String[] split = viewText.split("\\.");
        if (null != split && split.length > 1) {
            return true;
        }
        return false;
    }

    /**
     * Same dot test for a grid's data source: ori.entry counts as an entity path, while ori and
     * ori. do not.
     */
    private Boolean dsIsGrid(String dataSource) {
        String[] split = dataSource.split("\\.");
        if (null != split && split.length > 1) {
            return true;
        }
        return false;
    }

}
