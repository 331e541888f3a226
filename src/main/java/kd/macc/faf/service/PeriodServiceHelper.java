/*
 * Period control records of an analysis model: one record per organization and period that holds
 * data of the model, in pa_periodctrlrecord.
 */
package kd.macc.faf.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Works only on pa_periodctrlrecord; batchCreateCtrlRecord never changes or deletes records that
 * already exist.
 */
public class PeriodServiceHelper {

    /**
     * 为缺少期间控制记录的组织+期间补建记录，重复的组合只建一次
     */
    public static void batchCreateCtrlRecord(Long systemId, Long modelId, List<Map<Long, Long>> orgPeriodList,
                                             String periodTypeForm) {
        // Keys take the form "org/period" and come from every record of the model. The system id
        // plays no part in the lookup.
        Set<String> existing = new HashSet<>();
        for (DynamicObject record : QueryServiceHelper.query("pa_periodctrlrecord", "org,period",
                new QFilter("analysis_model", "=", modelId).toArray())) {
            existing.add(record.getLong("org") + "/" + record.getLong("period"));
        }
        List<DynamicObject> records = new ArrayList<>();
        // Each map entry is one org id → period id pair. A map therefore carries at most one
        // period per org, and several maps are needed for several periods of one org.
        for (Map<Long, Long> orgPeriod : orgPeriodList) {
            for (Map.Entry<Long, Long> entry : orgPeriod.entrySet()) {
                // Set.add returns false for a key already present. This one check skips pairs that
                // are already stored and also repeats within the input: two maps {11→31} give one
                // record.
                if (existing.add(entry.getKey() + "/" + entry.getValue())) {
                    DynamicObject record = BusinessDataServiceHelper.newDynamicObject("pa_periodctrlrecord");
                    record.set("analysis_system", systemId);
                    record.set("analysis_model", modelId);
                    record.set("org", entry.getKey());
                    record.set("period", entry.getValue());
                    record.set("periodtype", periodTypeForm);
                    records.add(record);
                }
            }
        }
        // When nothing is missing, this saves an empty array.
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
