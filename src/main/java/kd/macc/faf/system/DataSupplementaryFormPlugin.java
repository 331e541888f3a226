/*
 * Fills a card entry with one row per enabled analysis model that has a table number, sorted by
 * analysis system and model id in descending order, and lets the search box refill it with a
 * filter on analysis system name. Clicking a row opens that model's detail entity list inside the
 * "listflex" container. The list shows only rows that carry an import batch, and for users who are
 * not super users it is also narrowed to the organizations they have permission for. The page
 * cache keeps the opened list's page id, so a later click on a model that fails the new-version
 * check can close the list still on screen.
 */
package kd.macc.faf.system;

import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.macc.faf.enums.DimensionNecessityEnum;
import kd.macc.faf.util.AnalysisModelUtil;
import kd.macc.faf.util.BusinessPermissionHelper;
import kd.macc.faf.util.ValidatorTipsUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * <br />Desc     : 数据补录入口
 */
public class DataSupplementaryFormPlugin extends AbstractFormPlugin implements SearchEnterListener, RowClickEventListener {

    @Override
    public void initialize() {
        super.initialize();
        CardEntry cardEntry = this.getControl("entryentity");
        // Listening on the card entry is what routes every row click into showModelList.
        cardEntry.addRowClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Search search = this.getControl("searchap");
        // Pressing Enter in the search box calls search, which rebuilds the entry with the typed
        // text.
        search.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化分析模型标签分录
        this.initLabelEntry(null);
        // 默认高亮第一个节点
        CardEntry cardEntry = this.getControl("entryentity");
        // Selecting row 0 and firing its click means the first model's list is already open when
        // the page loads, with no user action.
        cardEntry.selectRows(0, true);
        cardEntry.entryRowClick(0);
    }

    private void initLabelEntry(String analysisSysName) {
        // The same enable filter is used twice: once to pick the enabled analysis system settings,
        // and again on the models themselves.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 根据开关获取分析体系
        List<Object> systemIdList = QueryServiceHelper.queryPrimaryKeys("pa_anasystemsetting", enableFilter.toArray(), null, -1);
        // Models whose table number equals a single blank are left out, because showModelList
        // builds the detail entity number from that value.
        QFilter filter = new QFilter("tablenumber", "!=", " ").and(enableFilter)
                .and("analysis_system.id", "in", systemIdList);
        if (StringUtils.isNotEmpty(analysisSysName)) {
            // The wildcards on both sides give a substring match, so typing "cost" keeps a system
            // named "Product cost system".
            filter.and("analysis_system.name", "like", "%" + analysisSysName + "%");
        }
        // 按分析体系、分析模型降序
        DataSet dataSet = QueryServiceHelper.queryDataSet("DataSupplementaryFormPlugin.initLabelEntry",
                "pa_analysismodel", "id,name,analysis_system.id,analysis_system.name", filter.toArray(),
                "analysis_system.id desc, id desc");
        if (dataSet != null) {
            IDataModel model = this.getModel();
            IFormView view = this.getView();
            // Old rows are deleted first, so each search replaces the list instead of adding to
            // it.
            model.deleteEntryData("entryentity");
            // Rows are filled between beginInit and endInit so each setValue does not raise change
            // events, and updateView then sends the finished entry to the client in one step.
            model.beginInit();
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Each data set row becomes one entry row, and the system id and name are repeated
                // on every model row of that system.
                int entryIndex = model.createNewEntryRow("entryentity");
                model.setValue("systemid", row.get("analysis_system.id"), entryIndex);
                model.setValue("systemname", row.get("analysis_system.name"), entryIndex);
                model.setValue("modelid", row.get("id"), entryIndex);
                model.setValue("modelname", row.get("name"), entryIndex);
            }
            dataSet.close();
            model.endInit();
            view.updateView("entryentity");
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only clicks that come from the card entry open a list.
        if ("entryentity".equals(key)) {
            this.showModelList();
        }
    }

    private void showModelList() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // The current row index already points at the clicked row, and its hidden systemid and
        // modelid fields identify what to open.
        int entryIndex = model.getEntryCurrentRowIndex("entryentity");
        Long systemId = (Long) model.getValue("systemid", entryIndex);
        Long modelId = (Long) model.getValue("modelid", entryIndex);
        String modelNewVersionMsg  = ValidatorTipsUtil.isModelNewVersion(modelId);
        // A non-empty message from the new-version check blocks the model: the tip is shown and
        // any list opened earlier is closed, so it cannot stay on screen for the blocked model.
        if (StringUtils.isNotEmpty(modelNewVersionMsg)){
            view.showTipNotification(modelNewVersionMsg);
            String listFlexPageId = this.getPageCache().get("listFlexPageId");
            if (listFlexPageId != null){
                IFormView listFlexView = view.getView(listFlexPageId);
                if (listFlexView != null){
                    listFlexView.invokeOperation("close");
                    // invokeOperation only queues the close on the child view, and sendFormAction
                    // pushes it to the client.
                    view.sendFormAction(listFlexView);
                }
            }
            return;
        }
        QFilter filter = new QFilter("id", "=", modelId);
        // The full model is loaded because the code below needs its tablenumber, tablename and
        // dimension_entry rows.
        DynamicObject analysisModelObj = BusinessDataServiceHelper.loadSingle("pa_analysismodel", filter.toArray());
        String tableNumber = analysisModelObj.getString("tablenumber");
        String entityNumber = AnalysisModelUtil.buildDetailEntityNumber(tableNumber);
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId(entityNumber);
        lsp.setFormId("bos_list");
        lsp.setCaption(String.format(ResManager.loadKDString("%s数据补录列表", "DataSupplementaryFormPlugin_0",
                "macc-faf-formplugin", new Object[0]), analysisModelObj.get("tablename")));
        // The system and model ids are passed to the opened list as custom parameters.
        lsp.getCustomParams().put("analysis_system", systemId);
        lsp.getCustomParams().put("analysis_model", modelId);
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.setAppId(view.getFormShowParameter().getAppId());
        lsp.getOpenStyle().setTargetKey("listflex");
        List<QFilter> qFilters = lsp.getListFilterParameter().getQFilters();
        // This keeps the list to rows whose importbatch differs from a single blank, that is, rows
        // that came in through data supplementary import.
        qFilters.add(new QFilter("importbatch", "!=", " "));

        // 记住该列表的id，关闭列表需要使用
        this.getPageCache().put("listFlexPageId",lsp.getPageId());

        // 维度过滤
        String orgField = null;
        DynamicObjectCollection dimensionCol = analysisModelObj.getDynamicObjectCollection("dimension_entry");
        // The loop stops at the first dimension row marked as the organization dimension, and that
        // dimension's number is the field the org filter uses.
        for (DynamicObject dimensionRow : dimensionCol) {
            DynamicObject dimension = dimensionRow.getDynamicObject("dimension");
            if (dimension == null) {
                continue;
            }
            String field = dimension.getString("number");
            String necessityDim = dimensionRow.getString("necessity_dim");
            if (DimensionNecessityEnum.ORG.getCode().equals(necessityDim)) {
                orgField = field;
                break;
            }
        }
        // 如果用户非超级管理员，需要控制分析体系级别的组织权限
        if (orgField != null) {
            long currUserId = RequestContext.get().getCurrUserId();
            if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                // Gets the organization ids the current user holds for the given permission item
                // on the analysis system settings.
                List<Long> permissionOrgIds = BusinessPermissionHelper.getUnionAppPermissionList(currUserId, "pa_anasystemsetting",
                        "3KAS06ROI392");
                // An empty permission list shows a tip and opens no list, so the list is never
                // shown unfiltered to a user without permission.
                if (permissionOrgIds == null || permissionOrgIds.isEmpty()) {
                    view.showTipNotification(ResManager.loadKDString("您没有数据补录的查询权限，请联系管理员添加权限。", "DataSupplementaryFormPlugin_1", "macc-faf-formplugin", new Object[0]));
                    return;
                }
                qFilters.add(new QFilter(orgField, "in", permissionOrgIds));
            }
        }
        view.showForm(lsp);
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // Empty search text fails the isNotEmpty check in initLabelEntry, so clearing the box
        // brings back every model.
        String analysisSysName = searchEnterEvent.getText();
        this.initLabelEntry(analysisSysName);
    }
}
