/*
 * Recomputes an analysis model's summary entity (its tablenumber) for the rows in scope of the
 * params: the summary rows in scope are removed, and the detail rows in scope are added back as
 * one summary row per group of dimension values, each measure summed.
 */
package kd.macc.faf.datasync.exec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.faf.datasync.exec.data.DataSyncParams;
import kd.macc.faf.enums.DimensionNecessityEnum;
import kd.macc.faf.util.AnalysisModelUtil;

/**
 * Holds the model and scope given at construction. Nothing runs until a session returned by exec
 * is committed, and summarize reads both fields only then.
 */
public class AlgoXSummaryExecutor {

    private final DynamicObject analysisModel;
    private final DataSyncParams params;

    public AlgoXSummaryExecutor(DynamicObject analysisModel, DataSyncParams params) {
        this.analysisModel = analysisModel;
        this.params = params;
    }

    /** 生成汇总作业，提交时执行 */
    public List<JobSession> exec() {
        // The list holds exactly one session, whose body is summarize. FAFSummaryDataHelper counts
        // these sessions to know when the last one ends, so adding sessions here changes when its
        // lock is released.
        List<JobSession> sessions = new ArrayList<>(1);
        sessions.add(new JobSession(this::summarize));
        return sessions;
    }

    private void summarize() {
        String summaryEntity = analysisModel.getString("tablenumber");
        // Both stay null unless some dimension row carries the ORG or PERIOD necessity code. If
        // several rows carry the same code, the later row overwrites the field.
        String orgField = null, periodField = null;
        List<String> dimFields = new ArrayList<>();
        // Rows with a null dimension are skipped, so they are neither grouping nor scope fields.
        // Every other dimension, including the org and period ones, becomes part of the grouping
        // key. With the seeded model (org, period, account, product), each key has four values.
        for (DynamicObject dimensionRow : analysisModel.getDynamicObjectCollection("dimension_entry")) {
            DynamicObject dimension = dimensionRow.getDynamicObject("dimension");
            if (dimension != null) {
                String field = dimension.getString("number");
                String necessityDim = dimensionRow.getString("necessity_dim");
                dimFields.add(field);
                if (DimensionNecessityEnum.ORG.getCode().equals(necessityDim)) {
                    orgField = field;
                } else if (DimensionNecessityEnum.PERIOD.getCode().equals(necessityDim)) {
                    periodField = field;
                }
            }
        }
        List<String> measureFields = new ArrayList<>();
        for (DynamicObject measureRow : analysisModel.getDynamicObjectCollection("measure_entry")) {
            // Each measure number becomes a field that is summed per group.
            measureFields.add(measureRow.getDynamicObject("measure").getString("number"));
        }
        // 汇总范围：组织、期间或日期区间、其它过滤
        List<QFilter> scope = new ArrayList<>();
        // The org filter is added on every run, whatever the time type.
        scope.add(new QFilter(orgField, "in", params.getOrgIdSet()));
        // An empty period set adds no period restriction rather than a filter that matches
        // nothing.
        if (params.getPeriodIdSet() != null && !params.getPeriodIdSet().isEmpty()) {
            scope.add(new QFilter(periodField, "in", params.getPeriodIdSet()));
        }
        // Both date bounds are inclusive and test the same period field. FAFSummaryDataHelper sets
        // them only for the date time type, and it leaves the period set null in that case.
        if (params.getStartDate() != null) {
            scope.add(new QFilter(periodField, ">=", params.getStartDate()));
        }
        if (params.getEndDate() != null) {
            scope.add(new QFilter(periodField, "<=", params.getEndDate()));
        }
        if (params.getqFilters() != null) {
            scope.addAll(params.getqFilters());
        }
        // The same array is used for the delete on the summary entity and for the detail query.
        // The removed scope and the re-added scope therefore match, which requires the filtered
        // fields to have the same numbers in both entities. The delete runs first.
        QFilter[] filters = scope.toArray(new QFilter[0]);
        DeleteServiceHelper.delete(summaryEntity, filters);

        // The key is a List of dimension values, whose equals and hashCode compare element by
        // element. Detail rows that are equal in every dimension therefore share one summary row.
        // LinkedHashMap saves the rows in first-seen order.
        Map<List<Object>, DynamicObject> summaryRows = new LinkedHashMap<>();
        List<String> fields = new ArrayList<>(dimFields);
        fields.addAll(measureFields);
        for (DynamicObject detail : QueryServiceHelper.query(AnalysisModelUtil.buildDetailEntityNumber(summaryEntity),
                String.join(",", fields), filters)) {
            List<Object> group = new ArrayList<>(dimFields.size());
            dimFields.forEach(field -> group.add(detail.get(field)));
            // A new summary row copies its group's dimension values and starts every measure at
            // zero. A group whose detail measures are all null is still saved, with zeros.
            DynamicObject summary = summaryRows.computeIfAbsent(group, k -> {
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject(summaryEntity);
                dimFields.forEach(field -> row.set(field, detail.get(field)));
                measureFields.forEach(field -> row.set(field, BigDecimal.ZERO));
                return row;
            });
            for (String field : measureFields) {
                Object value = detail.get(field);
                // Null measures are skipped. Other values go through toString into BigDecimal, so
                // any numeric type is accepted. Example: details of 100, 50 and 1 in one group
                // give 0+100+50+1 = 151.
                if (value != null) {
                    summary.set(field, ((BigDecimal) summary.get(field)).add(new BigDecimal(value.toString())));
                }
            }
        }
        // When no detail row is in scope, this saves an empty array, and the scope is left with no
        // summary rows.
        SaveServiceHelper.save(summaryRows.values().toArray(new DynamicObject[0]));
    }
}
