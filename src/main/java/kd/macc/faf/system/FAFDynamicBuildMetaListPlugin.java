/*
 * Drives a list of supplementary records for one analysis model, named by the analysis_model and
 * analysis_system custom parameters the list was opened with. For non-superusers it narrows the
 * organization filter dropdown and its F7 to permitted organizations, and it gates import, export
 * and delete operations by permission items. A delete click goes through beforeDoOperation, which
 * checks organization scope, takes a distributed lock keyed on the model's detail entity and
 * caches the dimension range of the rows about to be deleted. afterDoOperation then reads that
 * range back and starts AlgoX summary jobs whose callbacks release the lock, or releases it at
 * once when nothing was deleted. The page cache carries state between these events: orgField,
 * written by filterInit, and summaryData, written before the delete and read after it.
 */
package kd.macc.faf.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algox.JobSession;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.macc.faf.datareview.FAFDataReview2Plugin;
import kd.macc.faf.datasync.exec.AlgoXSummaryExecutor;
import kd.macc.faf.datasync.exec.data.DataSyncParams;
import kd.macc.faf.enums.DimensionNecessityEnum;
import kd.macc.faf.enums.DimensionTypeEnum;
import kd.macc.faf.enums.TimeTypeEnum;
import kd.macc.faf.helper.DLockHelper;
import kd.macc.faf.util.AnalysisModelUtil;
import kd.macc.faf.util.BusinessPermissionHelper;

/**
 * 数据补录-列表插件
 *
 */
public class FAFDynamicBuildMetaListPlugin extends AbstractListPlugin {

    /**
     * Shared logger for tracing the lock and summary-calculation steps of the delete flow.
     */
    public static final Log log = LogFactory.getLog(FAFDynamicBuildMetaListPlugin.class);

    /**
     * Only the viewdata and delete toolbar items are registered, matching the two keys that
     * itemClick handles.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("viewdata", "delete");
    }

    /**
     * Superusers keep the full organization list. For everyone else filterInit narrows it and also
     * caches the organization field name that the F7 handler and the delete check read later.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        long currUserId = RequestContext.get().getCurrUserId();
        if (!PermissionServiceHelper.isSuperUser(currUserId)) {
            // 不是超级管理员，则给可选组织设置权限范围
            this.filterInit(args, currUserId);
        }
    }

    /**
     * 将第一个常用过滤字段（组织字段）的可选项限定为当前用户有查询权限的组织
     *
     * @param args          事件参数
     * @param currUserId    当前用户id
     */
    public void filterInit(FilterContainerInitArgs args, Long currUserId) {
        // Only the first common filter column is treated as the organization field; its name is
        // not checked before its options are rewritten.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        if (commonFilterColumns != null) {

            FilterColumn filterColumn = commonFilterColumns.get(0);
            // 获取组织过滤字段的字段名
            String fieldName = filterColumn.getFieldName();
            // For a field name such as org.name, the part before the first dot (org) is cached
            // under orgField. A name without a dot caches nothing, which later turns off both the
            // F7 restriction and the per-organization delete check.
            if (fieldName.contains(".")) {
                // 截取组织字段名，保存到缓存中
                this.getPageCache().put("orgField", fieldName.split("\\.")[0]);
            }

            List<ComboItem> comboItems = null;
            if (filterColumn instanceof SchemeFilterColumn) {
                // 方案过滤字段
                comboItems = ((SchemeFilterColumn) filterColumn).getComboItems();
            } else if (filterColumn instanceof CommonFilterColumn) {
                // 常用过滤字段
                comboItems = ((CommonFilterColumn) filterColumn).getComboItems();
            }

            // Options are rebuilt only when the column already had some; a null or empty list is
            // left as it is. Clearing happens before the permission lookup, so a user with no
            // permitted organizations ends up with no options at all.
            if (comboItems != null && !comboItems.isEmpty()) {
                comboItems.clear();

                // 获取数据补录的查询权限组织范围
                List<Long> permissionOrgIds  = BusinessPermissionHelper.getUnionAppPermissionList(currUserId, "pa_anasystemsetting", "3KAS06ROI392");
                if (permissionOrgIds != null && !permissionOrgIds.isEmpty()) {
                    // 过滤出id在权限组织范围内的组织
                    QFilter orgIdFilter = new QFilter("id", "in", permissionOrgIds);
                    // The DataSet is opened in try-with-resources, so it is closed even when the
                    // loop breaks early.
                    try (DataSet orgDs = QueryServiceHelper.queryDataSet(FAFDynamicBuildMetaListPlugin.class.getName(),
                            "bos_org", "id,name", orgIdFilter.toArray(), null)) {
                        if (null != orgDs) {
                            while (orgDs.hasNext()) {
                                Row orgRow = orgDs.next();
                                // value=组织id，caption=组织名
                                ComboItem comboItem = new ComboItem();
                                comboItem.setValue(String.valueOf(orgRow.get("id")));
                                comboItem.setCaption(new LocaleString(orgRow.getString("name")));
                                comboItems.add(comboItem);
                                // 最多显示20个组织
                                if (comboItems.size() > 19) {
                                    // The size check runs after each add, so adding the 20th row
                                    // makes size 20, which passes > 19 and ends the loop;
                                    // organizations later in the query result are not offered.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);

        // Both the id and name variants of the cached organization field are matched, since a
        // filter may be keyed on either.
        String fieldName = args.getFieldName();
        String orgField = this.getPageCache().get("orgField");
        // 当前字段为组织字段的id或name时
        if (orgField != null && (fieldName.equals(orgField + ".id") || fieldName.equals(orgField + ".name"))) {
            long currUserId = RequestContext.get().getCurrUserId();
            if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                // 不是超级管理员，则给组织设置权限范围
                this.filterBeforeF7Select(args, currUserId);
            }
        }
    }

    /**
     * 将组织字段F7的可选范围限定为当前用户有查询权限的组织
     *
     * @param args          事件参数
     * @param currUserId    当前用户id
     */
    public void filterBeforeF7Select(BeforeFilterF7SelectEvent args, Long currUserId) {
        // Uses the same permission item as the dropdown options in filterInit, so the F7 and the
        // dropdown offer the same organizations, apart from the dropdown's 20-item cap.
        List<Long> permissionOrg = BusinessPermissionHelper.getUnionAppPermissionList(currUserId, "pa_anasystemsetting", "3KAS06ROI392");
        QFilter filter;
        if (permissionOrg != null && !permissionOrg.isEmpty()) {
            // 在权限组织范围内的组织
            filter = new QFilter("id", "in", permissionOrg);
        } else {
            // 通过设置一个不存在id（如id=-1）的过滤，让组织字段没有任何可选项
            filter = new QFilter("id", "=", -1L);
        }
        // The filter is appended to the event's existing filters, so it narrows whatever the
        // platform already applies rather than replacing it.
        args.getQfilters().add(filter);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        final String itemKey = evt.getItemKey();
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // Both parameters are read as plain Objects from the list's show parameters and parsed
        // only in the branch that needs them.
        Object analysisSystem = fsp.getCustomParam("analysis_system");
        Object analysisModel = fsp.getCustomParam("analysis_model");
        if ("viewdata".equals(itemKey)) {
            if (analysisSystem != null && analysisModel != null) {
                // Long.parseLong throws NumberFormatException when a parameter's text is not a
                // plain number. When either parameter is missing, viewdata does nothing and shows
                // no message.
                Long analysisSystemId = Long.parseLong(analysisSystem.toString());
                Long analysisModelId = Long.parseLong(analysisModel.toString());
                FAFDataReview2Plugin.openF7(this, null, analysisSystemId, analysisModelId, null, null);
            }

        } else if ("delete".equals(itemKey)) {
            // Without an analysis_model parameter the delete click is ignored silently;
            // beforeDoOperation needs that parameter to find the model's detail entity.
            if (analysisModel != null) {
                ListSelectedRowCollection selectedRowsCol = this.getSelectedRows();
                if (selectedRowsCol == null || selectedRowsCol.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要删除的数据。", "FAFDynamicBuildMetaListPlugin_4", "macc-faf-formplugin", new Object[0]));
                    return;
                }
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("analysismodel", String.valueOf(analysisModel));

                // Each selected row adds an option variable keyed by its primary key text, with
                // its row key as the value, next to the analysismodel variable.
                for (ListSelectedRow selectedRow : selectedRowsCol) {
                    operateOption.setVariableValue(String.valueOf(selectedRow.getPrimaryKeyValue()), String.valueOf(selectedRow.getRowKey()));
                }
                // Invoking the operation instead of deleting directly runs the platform's
                // operation chain, so beforeDoOperation and afterDoOperation both fire for it.
                this.getView().invokeOperation("delete",operateOption);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        String keyName = ((FormOperate)e.getSource()).getOperateKey();

        boolean hasPermission = true;
        // Only these keys are permission-checked; any other operation passes with hasPermission
        // left true. exportlog is listed here but matches no branch in hasOperatePermission, so it
        // always passes that check.
        if ("delete".equals(keyName) || "importdata".equals(keyName) || "importdetails".equals(keyName)
                || "exportdata".equals(keyName) || "exportdata_expt".equals(keyName) || "exportlog".equals(keyName)
                || "exportlist".equals(keyName) || "exportdetails".equals(keyName) || "exportlist_expt".equals(keyName)) {
            hasPermission = this.hasOperatePermission(keyName);
        }

        if (!hasPermission) {
            // 没有权限，取消操作
            e.setCancel(true);
            return;
        }

        if ("delete".equals(keyName)) {
            ListSelectedRowCollection selectedRows = e.getListSelectedData();
            // An empty selection does nothing here: no lock, no cached summary, and the operation
            // is not cancelled.
            if (selectedRows.size() > 0) {
                IFormView view = this.getView();
                Object analysisModelId = view.getFormShowParameter().getCustomParam("analysis_model");
                // The model's tablenumber gives the detail entity, which is both the table the
                // records are read from and the key of the distributed lock.
                DynamicObject analysisModelObj = BusinessDataServiceHelper.loadSingleFromCache(analysisModelId, "pa_analysismodel");
                String entityNumber = AnalysisModelUtil.buildDetailEntityNumber(analysisModelObj.getString("tablenumber"));
                Set<Long> needDeleteIdSet = new HashSet<>(selectedRows.size());
                // Primary keys are turned into Long through their string form so they can be
                // matched against the ids loaded below.
                selectedRows.forEach(p -> needDeleteIdSet.add(Long.parseLong(String.valueOf(p.getPrimaryKeyValue()))));
                long currUserId = RequestContext.get().getCurrUserId();

                if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                    String orgField = this.getPageCache().get("orgField");
                    // When no organization field was cached (a superuser, or a filter field name
                    // without a dot), the per-organization check is skipped and only the lock step
                    // applies.
                    if (orgField != null) {
                        // 获取数据补录的删除权限组织范围
                        List<Long> permissionOrgIds  = BusinessPermissionHelper.getUnionAppPermissionList(currUserId, "pa_anasystemsetting", "3KAS2BWOHZ7/");
                        if (permissionOrgIds == null || permissionOrgIds.isEmpty()) {
                            // 没有权限组织范围，不允许删除
                            e.setCancel(true);
                            view.showTipNotification(ResManager.loadKDString("您没有数据补录的删除权限，请联系管理员添加权限。", "FAFDynamicBuildMetaListPlugin_3", "macc-faf-formplugin", new Object[0]));
                            return;
                        }

                        QFilter idFilter = new QFilter("id", "in", needDeleteIdSet);
                        // 校验选中数据中是否存在当前用户无权限删除的数据，若存在则把这些数据过滤掉
                        DynamicObject[] dynObjArr = BusinessDataServiceHelper.load(entityNumber, "id," + orgField, idFilter.toArray());
                        if (dynObjArr != null && dynObjArr.length > 0) {
                            Set<String> noPermissionOrgSet = new HashSet<>(dynObjArr.length);
                            for (DynamicObject obj : dynObjArr) {
                                DynamicObject orgObj = obj.getDynamicObject(orgField);
                                // permissionOrgIds is a List, so contains is a linear scan for
                                // each record; the long from getLong is boxed to Long for the
                                // comparison.
                                if (!permissionOrgIds.contains(orgObj.getLong("id"))) {
                                    long noPermissionId = obj.getLong("id");
                                    needDeleteIdSet.remove(noPermissionId);
                                    noPermissionOrgSet.add(orgObj.getString("name"));
                                }
                            }
                            // Any record in an organization without permission cancels the whole
                            // delete, not just that record, and the message depends on how many
                            // distinct organization names were found. Example: records in A, A and
                            // B with only A permitted give the set {B} and the single-name tip;
                            // with neither permitted, {A, B} gives the message that lists both
                            // names.
                            if (noPermissionOrgSet.size() == 1) {
                                // 对于选中数据来说，只存在一个无权限组织的数据
                                e.setCancel(true);
                                view.showTipNotification(String.format(ResManager.loadKDString("您没有数据补录的组织【%s】的删除权限，请联系管理员添加权限。", "FAFDynamicBuildMetaListPlugin_5", "macc-faf-formplugin", new Object[0]), noPermissionOrgSet.stream().findFirst().orElse(" ")));
                                return;
                            } else if (noPermissionOrgSet.size() > 1) {
                                // 对于选中数据来说，存在多个无权限组织的数据
                                e.setCancel(true);
                                view.showMessage(ResManager.loadKDString("您没有数据补录的组织的删除权限，请联系管理员添加权限。", "FAFDynamicBuildMetaListPlugin_6", "macc-faf-formplugin", new Object[0]), String.join("、", noPermissionOrgSet.toArray(new String[0])), MessageTypes.Default);
                                return;
                            } else {
                                if (needDeleteIdSet.isEmpty()) {
                                    // 没有可以删除的单据了，结束本次操作
                                    e.setCancel(true);
                                    return;
                                }
                            }
                        }
                    }
                }

                // On the normal path the lock is not released in this method; afterDoOperation
                // releases it once the delete and the summary jobs are done.
                DLock dLock = null;
                boolean tryLock = false;
                try {
                    dLock = DLockHelper.create(entityNumber);
                    // A null lock or a failed tryLock, called with 1_000 as its wait argument, is
                    // treated as busy, and the delete is cancelled with the busy message.
                    if (dLock == null || !dLock.tryLock(1_000)) {
                        e.setCancel(true);
                        view.showTipNotification(ResManager.loadKDString("当前分析模型正在进行其他任务的数据处理，目前无法删除数据，请稍后再试。", "FAFDynamicBuildMetaListPlugin_0", "macc-faf-formplugin", new Object[0]));
                        return;
                    }
                    // The delete goes ahead only when verifyModelIdLock returns false. When it
                    // returns true, the lock just taken is force-released and the same busy
                    // message is shown.
                    if (!DLockHelper.verifyModelIdLock(Long.valueOf(analysisModelId.toString()))) {
                        // The flag is set only from this point on, so the catch block releases the
                        // lock only for failures that happen after here.
                        tryLock = true;
                        log.info(String.format("FAFDynamicBuildMetaListPlugin before delete data, lock : %s", dLock));

                        // 先生成本次要删除的数据，维度的删除范围，存储到缓存中
                        DataSyncParams summaryData = buildSummaryDtoBeforeDelete(analysisModelObj, needDeleteIdSet);

                        if (summaryData == null) {
                            e.setCancel(true);
                            log.info("FAFDynamicBuildMetaListPlugin before delete data, algoX summary calculate Failed to build summaryDataDTO");
                            DLock.forceUnlock(DLockHelper.getKey(entityNumber));
                        }
                        // The parameters are cached as Base64 because afterDoOperation runs as a
                        // separate event and reads them back from the page cache.
                        this.getView().getPageCache().put("summaryData", SerializationUtils.serializeToBase64(summaryData));
                        return;
                    }
                    DLock.forceUnlock(DLockHelper.getKey(entityNumber));
                    e.setCancel(true);
                    view.showTipNotification(ResManager.loadKDString("当前分析模型正在进行其他任务的数据处理，目前无法删除数据，请稍后再试。", "FAFDynamicBuildMetaListPlugin_0", "macc-faf-formplugin", new Object[0]));

                } catch (Exception ex) {
                    // Any exception cancels the delete; the lock is force-released only when
                    // tryLock was set.
                    e.setCancel(true);
                    log.error(String.format("FAFDynamicBuildMetaListPlugin before delete data error, lock : %s, tryLock : %s", dLock, tryLock), ex);
                    if (dLock != null && tryLock) {
                        DLock.forceUnlock(DLockHelper.getKey(entityNumber));
                    }
                }
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        OperationResult operationResult = e.getOperationResult();
        // Only a Delete operation source triggers the summary step; other operations on the list
        // pass through unchanged.
        if (e.getSource() instanceof Delete) {
            Object analysisModelId = this.getView().getFormShowParameter().getCustomParam("analysis_model");
            // This loads the model with loadSingle rather than from the cache, and the detail
            // entity number built from it must match the one used before the delete so that the
            // same lock key is released.
            DynamicObject analysisModelObj = BusinessDataServiceHelper.loadSingle(analysisModelId, "pa_analysismodel");
            // 获取分布式锁并执行AlgoX汇总物化计算
            String entityNumber = AnalysisModelUtil.buildDetailEntityNumber(analysisModelObj.getString("tablenumber"));
            try {
                DLock dLock = DLockHelper.create(entityNumber);
                List<Object> successPkIds = operationResult.getSuccessPkIds();
                // This is the Base64 text that beforeDoOperation cached for this view's delete.
                String summaryDataJson = this.getView().getPageCache().get("summaryData");
                DataSyncParams summaryData = (DataSyncParams) SerializationUtils.deSerializeFromBase64(summaryDataJson);
                // 删除成功，并且summaryData存在
                if (successPkIds != null && !successPkIds.isEmpty() && summaryData != null) {
                    log.info("FAFDynamicBuildMetaListPlugin after delete data successful, algoX summary calculate begin");
                    AlgoXSummaryExecutor executor = new AlgoXSummaryExecutor(analysisModelObj, summaryData);
                    List<JobSession> sessions = executor.exec();
                    AtomicInteger runningJobs = new AtomicInteger(sessions.size());
                    for (JobSession session : sessions) {
                        // 最后一个汇总作业结束后释放分布式锁
                        String jobId = session.asyncCommit(1, TimeUnit.DAYS, result -> {
                            if (runningJobs.decrementAndGet() == 0) {
                                log.info("FAFDynamicBuildMetaListPlugin algoX summary calculate end, unlock : {}", entityNumber);
                                DLock.forceUnlock(DLockHelper.getKey(entityNumber));
                            }
                        });
                        log.info("FAFAfterSuccessfulImportDataFormPlugin jobId {}", jobId);
                    }

                } else {
                    // 删除失败 或 summaryData不存在
                    log.info(String.format("FAFDynamicBuildMetaListPlugin after delete data failed, release lock : %s, operationResult : %s, summaryData : %s", dLock, operationResult.isSuccess(), summaryData));
                    DLock.forceUnlock(DLockHelper.getKey(entityNumber));
                }
            } catch (Exception ex) {
                log.error("FAFDynamicBuildMetaListPlugin after delete data error", ex);
                // Any exception while starting the summary releases the lock so the model is not
                // left blocked for later tasks.
                DLock.forceUnlock(DLockHelper.getKey(entityNumber));
            }
        }
    }

    /**
     * 根据模型维度设置和模型表数据生成AlgoX汇总物化维度的删除范围数据，范围为指定组织，指定期间，指定科目，和其他基础资料维度
     * @param analysisModelObj  分析模型动态对象
     * @param needDeleteIdSet   要删除的单据ID
     * @return  DataSyncParams，没有要删除的数据时返回null
     */
    private DataSyncParams buildSummaryDtoBeforeDelete(DynamicObject analysisModelObj, Set<Long> needDeleteIdSet) {
        DataSyncParams params = new DataSyncParams();
        String orgField = "", periodField = "";
        TimeTypeEnum periodTypeEnum = null;
        String accountField = "";
        boolean isAccountBaseField = false;
        List<String> otherBaseDimNumberList = new ArrayList<>(4);
        String entityNumber = AnalysisModelUtil.buildDetailEntityNumber(analysisModelObj.getString("tablenumber"));

        // The model's dimension entries decide which fields act as organization, period and
        // account; the records about to be deleted are then queried for those fields.
        DynamicObjectCollection dimensionCol = analysisModelObj.getDynamicObjectCollection("dimension_entry");
        for (DynamicObject dimensionRow : dimensionCol) {
            DynamicObject dimension = dimensionRow.getDynamicObject("dimension");
            if (null != dimension) {
                String field = dimension.getString("number");
                String necessityDim = dimensionRow.getString("necessity_dim");
                DimensionTypeEnum dimensionType = DimensionTypeEnum.getEnum(dimension.getString("dimensiontype"));
                // necessity_dim decides the role. Only dimensions with none of these roles and of
                // base-data type go into otherBaseDimNumberList, and if several rows share a role
                // the last one wins.
                if (DimensionNecessityEnum.ORG.getCode().equals(necessityDim)) { //组织维度
                    orgField = field;
                } else if (DimensionNecessityEnum.PERIOD.getCode().equals(necessityDim)) { //期间维度
                    periodField = field;
                    DynamicObject dimensionSource = dimension.getDynamicObject("dimensionsource");
                    if (dimensionSource != null) {
                        String sourceType = dimensionSource.getString("number");
                        // The period is read as period ids when its source is bd_period or
                        // pa_analysisperiod, and as a date range when it has no source and is a
                        // date dimension. Any other combination leaves periodTypeEnum null, and
                        // then neither period ids nor dates are set on params.
                        if ("bd_period".equals(sourceType) || "pa_analysisperiod".equals(sourceType)) {
                            periodTypeEnum = TimeTypeEnum.PERIOD;
                        }
                    } else {
                        if (DimensionTypeEnum.DATE == dimensionType) {
                            periodTypeEnum = TimeTypeEnum.DATE;
                        }
                    }

                } else if (DimensionNecessityEnum.ACCOUNT.getCode().equals(necessityDim)) {//科目维度
                    accountField = field;
                    // isAccountBaseField decides whether account values are collected as Long ids
                    // or as raw field values.
                    if (DimensionTypeEnum.DATABASE == dimensionType) {
                        isAccountBaseField = true;
                    }

                } else if (DimensionTypeEnum.DATABASE == dimensionType) { //其他基础资料
                    otherBaseDimNumberList.add(field);
                }
            }
        }
        QFilter idFilter = new QFilter("id", "in", needDeleteIdSet);
        // Example: organization field org, period field period, account field acct and other base
        // dimensions d1 and d2 give the select list org,period,acct,d1,d2.
        String selectFields = orgField + "," + periodField + "," + accountField;
        if (!otherBaseDimNumberList.isEmpty()) {
            selectFields += "," + String.join(",", otherBaseDimNumberList);
        }
        DynamicObjectCollection needDeleteData = QueryServiceHelper.query(entityNumber, selectFields, idFilter.toArray());
        if (needDeleteData != null && !needDeleteData.isEmpty()) {
            int size = needDeleteData.size();
            Set<Long> orgIdSet = new HashSet<>(size);
            Set<Long> periodIdSet = new HashSet<>(size);
            Date startDate = null, endDate = null;
            Set<Object> accountSet = new HashSet<>(size);
            Map<String, Set<Long>> filterMap = new HashMap<>(otherBaseDimNumberList.size());
            for (DynamicObject delData : needDeleteData) {
                orgIdSet.add(delData.getLong(orgField));
                if (TimeTypeEnum.PERIOD == periodTypeEnum) {
                    periodIdSet.add(delData.getLong(periodField));
                } else if (TimeTypeEnum.DATE == periodTypeEnum) {
                    //日期类型的话需要找到日期的最大和最小值
                    Date currentDate = delData.getDate(periodField);
                    // Example: rows dated d2, d1 and d3 with d1 < d2 < d3 leave startDate at d1
                    // and endDate at d3, so the range covers every date between them, including
                    // dates with no deleted rows.
                    if (startDate == null || currentDate.before(startDate)) {
                        startDate = currentDate;
                    }
                    if (endDate == null || currentDate.after(endDate)) {
                        endDate = currentDate;
                    }
                }
                accountSet.add(isAccountBaseField ? delData.getLong(accountField) : delData.get(accountField));
                for (String otherBaseField : otherBaseDimNumberList) {
                    Object dimValue = delData.get(otherBaseField);
                    // Values that are not Long, including null, are skipped, so a dimension that
                    // never yields a Long gets no entry in filterMap and no filter.
                    if (dimValue instanceof Long){
                        //只收集Long类型的维度值
                        Set<Long> otherBaseSet =  filterMap.computeIfAbsent(otherBaseField, k -> new HashSet<>(size));
                        otherBaseSet.add((Long) dimValue);
                    }
                }
            }
            params.setOrgIdSet(orgIdSet);
            if (TimeTypeEnum.PERIOD == periodTypeEnum) {
                params.setPeriodIdSet(periodIdSet);
            } else if (TimeTypeEnum.DATE == periodTypeEnum) {
                //日期类型直接设置开始日期和结束日期
                params.setStartDate(startDate);
                params.setEndDate(endDate);
                // For a date model the period id set is set to empty rather than left unset.
                params.setPeriodIdSet(Collections.emptySet());
            }
            List<QFilter> filterList = new ArrayList<>(otherBaseDimNumberList.size());
            // The account filter is always added. Other base dimensions get a filter only when
            // they have values and fewer than 1000 distinct ones; at 1000 or more that dimension
            // is left unrestricted, which widens the recalculated range.
            filterList.add(new QFilter(accountField, "in", accountSet));
            for (String otherBaseField : otherBaseDimNumberList) {
                Set<Long> otherBaseFieldValueSet = filterMap.get(otherBaseField);
                if (otherBaseFieldValueSet != null && otherBaseFieldValueSet.size() < 1000) {
                    filterList.add(new QFilter(otherBaseField, "in", otherBaseFieldValueSet));
                }
            }
            params.setqFilters(filterList);
            return params;
        }
        // null means none of the ids were found in the detail entity; beforeDoOperation then
        // cancels the delete.
        return null;
    }

    /**
     * 校验数据补录的操作权限（引入、查询、删除）
     *
     * @param operateKey    操作key
     * @return  bool
     */
    private boolean hasOperatePermission(String operateKey) {
        // Superusers skip both the permission lookup and the notification.
        long userId = RequestContext.get().getCurrUserId();
        // 超级管理员，拥有所有的权限
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return true;
        }

        String permissionPk = null, msgIfNoPermission = null;
        if ("importdata".equals(operateKey) || "importdetails".equals(operateKey)) {
            // 数据补录的引入权限
            permissionPk = "3KARYJAP3HYW";
            msgIfNoPermission = ResManager.loadKDString("您没有数据补录的引入权限，请联系管理员添加权限。", "FAFDynamicBuildMetaListPlugin_1", "macc-faf-formplugin", new Object[0]);
        } else if ("exportlist".equals(operateKey) || "exportdetails".equals(operateKey) || "exportlist_expt".equals(operateKey)
                || "exportdata".equals(operateKey) || "exportdata_expt".equals(operateKey)) {
            // 数据补录的查询权限
            permissionPk = "3KAS06ROI392";
            msgIfNoPermission = ResManager.loadKDString("您没有数据补录的查询权限，请联系管理员添加权限。", "FAFDynamicBuildMetaListPlugin_2", "macc-faf-formplugin", new Object[0]);
        } else if ("delete".equals(operateKey)) {
            // 数据补录的删除权限
            permissionPk = "3KAS2BWOHZ7/";
            msgIfNoPermission = ResManager.loadKDString("您没有数据补录的删除权限，请联系管理员添加权限。", "FAFDynamicBuildMetaListPlugin_3", "macc-faf-formplugin", new Object[0]);
        }

        // Keys that match no branch leave permissionPk null and are allowed. For the others, the
        // only check is that the user has at least one organization under the item; whether the
        // selected records belong to one is checked separately on the delete path.
        if (permissionPk != null) {
            // 获取该权限项下的权限组织范围
            List<Long> unionAppPermissionList = BusinessPermissionHelper.getUnionAppPermissionList(userId, "pa_anasystemsetting", permissionPk);
            if (unionAppPermissionList == null || unionAppPermissionList.isEmpty()) {
                // The tip is shown here, so beforeDoOperation only cancels and adds no message of
                // its own.
                this.getView().showTipNotification(msgIfNoPermission);
                return false;
            }
        }
        return true;
    }
}
