/*
 * Runs the batch import for an analysis model's detail entity and then refreshes the model's
 * derived data from the rows that were saved. importData finds the model id in the entity
 * metadata, loads the model, maps its organization, period and account dimensions to field names,
 * and takes a distributed lock keyed by the detail entity. Inside the lock the base class saves
 * the rows, and the save override collects the ids of the rows saved without error. Those rows are
 * then read back: when the period comes from a base or analysis period, organization and period
 * control records are created, and the summary calculation runs under the same lock. The fields
 * are shared state between these methods, so save depends on importData having set analysisModelId
 * before it calls super.importData.
 */
package kd.macc.faf.system;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.macc.faf.datasync.exec.data.DataSyncParams;
import kd.macc.faf.enums.DimensionNecessityEnum;
import kd.macc.faf.enums.DimensionTypeEnum;
import kd.macc.faf.enums.FAFSummarySceneEnum;
import kd.macc.faf.enums.TimeTypeEnum;
import kd.macc.faf.helper.DLockHelper;
import kd.macc.faf.service.PeriodServiceHelper;
import kd.macc.faf.summary.FAFSummaryDataDTO;
import kd.macc.faf.summary.FAFSummaryDataHelper;
import kd.macc.faf.util.AnalysisModelUtil;

/**
 * <p>
 * <br />Desc     : (FAF)数据补录导入插件
 */
public class FAFAfterSuccessfulImportDataFormPlugin extends BatchImportPlugin {

    public static final Log log = LogFactory.getLog(FAFAfterSuccessfulImportDataFormPlugin.class);

    /** 成功导入的数据id列表 */
    private List<Long> successImportIdList = null;
    /** 分析模型id */
    private Long analysisModelId = null;
    /**
     * Holds the analysis model loaded in importData; buildField reads it, and the later steps also
     * use its tablenumber and analysis_system_id.
     */
    private DynamicObject analysisModelObj = null;
    /** 分析模型的明细实体编码 */
    private String entityNumber = null;
    /** 分析模型的组织字段 */
    private String modelOrgField = null;
    /** 分析模型的期间字段（可能是日期或者期间维度） */
    private String modelPeriodField = null;
    /** 分析模型的科目字段 */
    private String modelAccountField = null;
    /** 是否分析模型的科目是基础数据 */
    private boolean isAccountBaseField = false;
    /** 分析模型的其它基础资料维度字段列表 */
    private final List<String> otherBaseDimNumberList = new ArrayList<>(4);
    /** 期间类型 */
    private String periodTypeForm = null;
    /** 时间类型枚举 */
    private TimeTypeEnum periodTypeEnum = null;
    /** 是否基础期间，如果分析模型上的期间维度的来源不是基础期间或分析期间则为false  */
    private boolean isBasePeriod = true;

    @Override
    protected void importData() throws Throwable {
        log.info("FAFAfterSuccessfulImportDataFormPlugin begin build param");
        // The model id is looked up only once for each plugin instance; later calls reuse the
        // cached value.
        if (analysisModelId == null) {
            analysisModelId = this.getAnalysisModelIdFromMeta();
        }
        if (analysisModelId != null) {
            analysisModelObj = BusinessDataServiceHelper.loadSingle(analysisModelId, "pa_analysismodel");
            // buildField must run before the query below, because it sets the organization, period
            // and account field names that the select list is made from.
            this.buildField();
            entityNumber = AnalysisModelUtil.buildDetailEntityNumber(analysisModelObj.getString("tablenumber"));
        }
        DLock dLock = null;
        boolean tryLock = false;
        try {
            // The lock key is the detail entity number, so any two imports into the same model
            // contend for the same lock.
            dLock = DLockHelper.create(entityNumber);
            // 等待获取锁
            //并发请求时，只有一个能拿到锁，拿不到锁的部分提示用户终止任务，稍后再试
            if (dLock != null && dLock.tryLock(1000)) {
                //校验是否有其他请求获取了分析模型ID锁
                if (DLockHelper.verifyModelIdLock(analysisModelId)) {
                    // If another task already holds this model's id lock, the lock just taken is
                    // released, progress is set to 100 with a "try later" message, and the save
                    // API is cleared so no rows are saved.
                    DLock.forceUnlock(DLockHelper.getKey(entityNumber));
                    ctx.feedbackProgress(100, null, ResManager.loadKDString("当前分析模型正在进行其他任务的数据处理，目前无法引入数据，请终止任务，稍后再试。",
                            "FAFAfterSuccessfulImportDataFormPlugin_0", "macc-faf-formplugin", new Object[0]));
                    getSaveWebApi().clear();
                    return;
                }
                // This flag records that the lock is held, and the catch block only releases the
                // lock when the flag is true.
                tryLock = true;
                // 调用父类方法保存数据
                log.info("FAFAfterSuccessfulImportDataFormPlugin begin save data");
                // The base class runs save once per batch, and each run appends the successful ids
                // to successImportIdList.
                super.importData();
                if (successImportIdList == null || successImportIdList.isEmpty()) {
                    log.info("FAFAfterSuccessfulImportDataFormPlugin no data to save, try to release lock");
                    // When nothing was saved there is nothing to summarize, so the lock is
                    // released right away.
                    DLock.forceUnlock(DLockHelper.getKey(entityNumber));
                    return;
                }
                // 导入的org,period,account等数据需要进行期间补录以及汇总运算
                log.info("FAFAfterSuccessfulImportDataFormPlugin begin build period and summary calculate");
                QFilter idFilter = new QFilter("id", "in", successImportIdList);
                // Only the dimension columns are selected; for example, fields org, period and
                // acct give "org,period,acct", with the other base dimensions added after them.
                String selectFields = modelOrgField + "," + modelPeriodField + "," + modelAccountField;
                if (!otherBaseDimNumberList.isEmpty()) {
                    selectFields = selectFields + "," + String.join(",", otherBaseDimNumberList);
                }
                DynamicObjectCollection successImportData = QueryServiceHelper.query(entityNumber, selectFields,
                        idFilter.toArray());
                if (successImportData == null || successImportData.isEmpty()) {
                    return;
                }
                // Control records are created only for base or analysis periods; date-based models
                // skip this step.
                if (isBasePeriod) {
                    // 组装组织+期间，自动补录
                    this.supplementPeriodData(successImportData, analysisModelObj, analysisModelId);
                }
                // The lock is passed on so the summary runs while it is still held; on this path
                // importData does not release the lock itself.
                this.summaryCalculate(successImportData, analysisModelObj, entityNumber, dLock);
            } else {
                ctx.feedbackProgress(100, null, ResManager.loadKDString("当前分析模型正在进行其他任务的数据处理，目前无法引入数据，请终止任务，稍后再试。",
                        "FAFAfterSuccessfulImportDataFormPlugin_0", "macc-faf-formplugin", new Object[0]));
                getSaveWebApi().clear();
            }
        } catch (Exception ex) {
            log.error("FAFAfterSuccessfulImportDataFormPlugin build period or summary calculate error", ex);
            // The lock is released only if this call acquired it, and the exception is rethrown so
            // the import does not finish as a success.
            if (dLock != null && tryLock) {
                DLock.forceUnlock(DLockHelper.getKey(entityNumber));
            }
            throw ex;
        }
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // The base class saves first; its result data is a list of maps, one per bill, each with
        // "success" and "id" entries.
        ApiResult result = super.save(rowdatas, logger);
        try {
            if (analysisModelId != null) {
                Object data = result.getData();
                if (data instanceof List) {
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
                    // The list is created on first use and then keeps growing across every save
                    // batch of the same import.
                    if (successImportIdList == null) {
                        successImportIdList = new ArrayList<>(dataList.size());
                    }
                    for (Map<String, Object> dataMap : dataList) {
                        // A string value of "true", in any letter case, counts as success; a
                        // missing entry becomes "null" and is skipped.
                        if (Boolean.parseBoolean(String.valueOf(dataMap.get("success")))) {
                            successImportIdList.add(Long.parseLong(String.valueOf(dataMap.get("id"))));
                        }
                    }
                }
            } else {
                log.info("FAFAfterSuccessfulImportDataFormPlugin analysisModelId is empty, can not build successImportIdList");
            }
        } catch (Exception ex) {
            log.error(String.format("FAFAfterSuccessfulImportDataFormPlugin build successImportIdList error, analysisModelId：%d", analysisModelId), ex);
        }
        return result;
    }

    private Long getAnalysisModelIdFromMeta() {
        // Reads the runtime entity metadata of the bill form being imported; its root entity's
        // custom property "analysis_model" holds the model id, so the value "123" becomes 123L,
        // and any missing step returns null.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(this.getBillFormId(),
                MetaCategory.Entity), MetaCategory.Entity);
        if (entityMetadata != null) {
            Map<String, Object> customProperties = entityMetadata.getRootEntity().getCustomProperties();
            if (customProperties != null) {
                Object analysisModelIdObj = customProperties.get("analysis_model");
                if (analysisModelIdObj != null) {
                    return Long.parseLong(String.valueOf(analysisModelIdObj));
                }
            }
        }
        return null;
    }

    /**
     * 组装字段
     */
    private void buildField() {
        if (analysisModelObj == null) {
            return;
        }
        // 找出有用的字段
        DynamicObjectCollection dimensionCol = analysisModelObj.getDynamicObjectCollection("dimension_entry");
        // No row ends the loop early, so if several dimensions share a necessity, the last one
        // wins.
        for (DynamicObject dimensionRow : dimensionCol) {
            DynamicObject dimension = dimensionRow.getDynamicObject("dimension");
            if (dimension == null) {
                continue;
            }
            String field = dimension.getString("number");
            String necessityDim = dimensionRow.getString("necessity_dim");
            DimensionTypeEnum dimensionType = DimensionTypeEnum.getEnum(dimension.getString("dimensiontype"));
            if (DimensionNecessityEnum.ORG.getCode().equals(necessityDim)) {
                modelOrgField = field;
            } else if (DimensionNecessityEnum.PERIOD.getCode().equals(necessityDim)) {
                modelPeriodField = field;
                DynamicObject dimensionSource = dimension.getDynamicObject("dimensionsource");
                if (dimensionSource != null) {
                    periodTypeForm = dimensionSource.getString("number");
                    log.info(String.format("FAFAfterSuccessfulImportDataFormPlugin periodType：%s", periodTypeForm));
                    // A bd_period or pa_analysisperiod source sets the time type to PERIOD and
                    // leaves isBasePeriod true; any other source turns off period supplementing
                    // and leaves periodTypeEnum null.
                    if ("bd_period".equals(periodTypeForm) || "pa_analysisperiod".equals(periodTypeForm)) {
                        periodTypeEnum = TimeTypeEnum.PERIOD;
                    } else {
                        isBasePeriod = false;
                    }
                } else {
                    log.info("FAFAfterSuccessfulImportDataFormPlugin dimensionSource is empty");
                    // Without a source, the dimension counts as a date only when its type is DATE;
                    // any other type leaves periodTypeEnum null.
                    isBasePeriod = false;
                    // 这里只有区分日期和期间
                    if (DimensionTypeEnum.DATE == dimensionType) {
                        periodTypeEnum = TimeTypeEnum.DATE;
                    }
                }
            } else if (DimensionNecessityEnum.ACCOUNT.getCode().equals(necessityDim)) {
                modelAccountField = field;
                // A base data account is later read as a long id, and any other account type is
                // read as its raw value.
                if (DimensionTypeEnum.DATABASE == dimensionType) {
                    isAccountBaseField = true;
                }
            } else {
                // 其它表格中为基础数据的字段
                if (DimensionTypeEnum.DATABASE == dimensionType) {
                    otherBaseDimNumberList.add(field);
                }
            }
        }
    }

    /**
     * 发送分析模型汇总运算
     */
    private void summaryCalculate(DynamicObjectCollection successImportData, DynamicObject analysisModelObj,
                                  String entityNumber, DLock dLock) {
        log.info("FAFAfterSuccessfulImportDataFormPlugin, algoX summary calculate task begin");
        // The number of successful ids sets the starting size of each set.
        int size = successImportIdList.size();
        DataSyncParams params = new DataSyncParams();
        Set<Long> orgIdSet = new HashSet<>(size);
        Set<Long> periodIdSet = new HashSet<>(size);
        Date startDate = null;
        Date endDate = null;
        Set<Object> accountSet = new HashSet<>(size);
        // 其它基础资料过滤
        Map<String, Set<Long>> filterMap = new HashMap<>(otherBaseDimNumberList.size());
        for (DynamicObject importData : successImportData) {
            orgIdSet.add(importData.getLong(modelOrgField));
            // With PERIOD the period ids are collected; with DATE only the smallest and largest
            // dates are kept, so dates d3, d1 and d5 give start d1 and end d5.
            if (TimeTypeEnum.PERIOD == periodTypeEnum) {
                periodIdSet.add(importData.getLong(modelPeriodField));
            } else if (TimeTypeEnum.DATE == periodTypeEnum) {
                Date currentDate = importData.getDate(modelPeriodField);
                if (startDate == null || currentDate.before(startDate)) {
                    startDate = currentDate;
                }
                if (endDate == null || currentDate.after(endDate)) {
                    endDate = currentDate;
                }
            }
            accountSet.add(isAccountBaseField ? importData.getLong(modelAccountField) : importData.get(modelAccountField));
            // 拼装其它基础资料过滤
            for (String otherBaseField : otherBaseDimNumberList) {
                Object dimValue = importData.get(otherBaseField);
                // Only Long values are gathered for each other base dimension, and null or non-id
                // values are ignored.
                if (dimValue instanceof Long) {
                    Set<Long> otherBaseSet = filterMap.computeIfAbsent(otherBaseField, k -> new HashSet<>(size));
                    otherBaseSet.add((Long) dimValue);
                }
            }
        }
        // 这里只处理组织，期间
        params.setOrgIdSet(orgIdSet);
        // Period mode sets the period id set; date mode instead sets a start and end range with an
        // empty period set.
        if (TimeTypeEnum.PERIOD == periodTypeEnum) {
            params.setPeriodIdSet(periodIdSet);
        } else if (TimeTypeEnum.DATE == periodTypeEnum) {
            // 日期区间
            params.setStartDate(startDate);
            params.setEndDate(endDate);
            params.setPeriodIdSet(Collections.emptySet());
        }
        // 其它处理
        List<QFilter> filterList = new ArrayList<>(otherBaseDimNumberList.size());
        //账户都要判断
        filterList.add(new QFilter(modelAccountField, "in", accountSet));
        // 其它过滤直接添加，先不要太多
        for (String otherBaseField : otherBaseDimNumberList) {
            Set<Long> otherBaseFieldValueSet = filterMap.get(otherBaseField);
            // A value set of 1000 or more is dropped instead of being turned into an IN filter, so
            // that dimension stays unfiltered.
            if (otherBaseFieldValueSet != null && otherBaseFieldValueSet.size() < 1000) {
                filterList.add(new QFilter(otherBaseField, "in", otherBaseFieldValueSet));
            }
        }
        params.setqFilters(filterList);
        // In date mode periodIdSet stays empty, so the summary is bounded by startDate and
        // endDate; with no time type it is bounded by the organizations alone. The final true is
        // passed as given.
        FAFSummaryDataDTO summaryDataDTO = new FAFSummaryDataDTO(analysisModelObj, orgIdSet.toArray(new Long[0]),
                periodIdSet.toArray(new Long[0]), periodTypeEnum == null ? null : periodTypeEnum.getCode(),
                startDate, endDate, true);
        // 锁由外层传入
        FAFSummaryDataHelper summaryDataHelper = new FAFSummaryDataHelper(String.valueOf(System.currentTimeMillis()),
                FAFSummarySceneEnum.IMPORT_DATA);
        summaryDataHelper.summary(summaryDataDTO, dLock);
    }

    private void supplementPeriodData(DynamicObjectCollection successImportData, DynamicObject analysisModelObj,
                                      Long analysisModelId) {
        // Each imported row becomes its own one-entry map from organization id to period id, and
        // duplicates are kept; two rows with org 1 and period 7 give two identical maps.
        List<Map<Long, Long>> orgAndPeriodList = new ArrayList<>(successImportData.size());
        for (DynamicObject importData : successImportData) {
            Map<Long, Long> orgPeriodMap = new HashMap<>(1);
            orgPeriodMap.put(importData.getLong(modelOrgField), importData.getLong(modelPeriodField));
            orgAndPeriodList.add(orgPeriodMap);
        }
        log.info(String.format("FAFAfterSuccessfulImportDataFormPlugin whether to add periodClock,orgAndPeriodList：%s",
                JSON.toJSONString(orgAndPeriodList)));
        // The system id comes from the model's analysis_system_id, and periodTypeForm tells the
        // service which period entity the ids refer to.
        PeriodServiceHelper.batchCreateCtrlRecord(analysisModelObj.getLong("analysis_system_id"), analysisModelId,
                orgAndPeriodList, periodTypeForm);
    }
}
