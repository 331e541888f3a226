/*
 * What one summary run covers: the model, its organizations, and its periods or date range by
 * time type, and whether the run releases the lock it is handed once it ends.
 */
package kd.macc.faf.summary;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class FAFSummaryDataDTO {

    private final DynamicObject analysisModel;
    private final Long[] orgIds;
    private final Long[] periodIds;
    private final String timeType;
    private final Date startDate;
    private final Date endDate;
    private final boolean releaseLock;

    public FAFSummaryDataDTO(DynamicObject analysisModel, Long[] orgIds, Long[] periodIds, String timeType,
                             Date startDate, Date endDate, boolean releaseLock) {
        this.analysisModel = analysisModel;
        this.orgIds = orgIds;
        this.periodIds = periodIds;
        this.timeType = timeType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.releaseLock = releaseLock;
    }

    public DynamicObject getAnalysisModel() {
        return analysisModel;
    }

    public Long[] getOrgIds() {
        return orgIds;
    }

    public Long[] getPeriodIds() {
        return periodIds;
    }

    public String getTimeType() {
        return timeType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isReleaseLock() {
        return releaseLock;
    }
}
