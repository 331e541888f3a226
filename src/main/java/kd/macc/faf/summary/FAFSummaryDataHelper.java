/*
 * Runs the summary of an analysis model for the scope of a FAFSummaryDataDTO through the AlgoX
 * summary jobs, and releases the lock it is handed when the last job ends, if the DTO says so.
 */
package kd.macc.faf.summary;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algox.JobSession;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.macc.faf.datasync.exec.AlgoXSummaryExecutor;
import kd.macc.faf.datasync.exec.data.DataSyncParams;
import kd.macc.faf.enums.FAFSummarySceneEnum;
import kd.macc.faf.enums.TimeTypeEnum;

/**
 * taskId and scene are used only in log lines; they do not affect the summary.
 */
public class FAFSummaryDataHelper {

    private static final Log log = LogFactory.getLog(FAFSummaryDataHelper.class);

    private final String taskId;
    private final FAFSummarySceneEnum scene;

    public FAFSummaryDataHelper(String taskId, FAFSummarySceneEnum scene) {
        this.taskId = taskId;
        this.scene = scene;
    }

    public void summary(FAFSummaryDataDTO dto, DLock dLock) {
        DataSyncParams params = new DataSyncParams();
        // The orgIds array must not be null, because Arrays.asList throws NullPointerException on
        // a null array. Duplicate ids collapse in the set.
        params.setOrgIdSet(new HashSet<>(Arrays.asList(dto.getOrgIds())));
        // 日期类型按日期区间汇总，期间类型按期间汇总
        if (TimeTypeEnum.DATE.getCode().equals(dto.getTimeType())) {
            params.setStartDate(dto.getStartDate());
            params.setEndDate(dto.getEndDate());
        } else {
            params.setPeriodIdSet(new HashSet<>(Arrays.asList(dto.getPeriodIds())));
        }
        List<JobSession> sessions = new AlgoXSummaryExecutor(dto.getAnalysisModel(), params).exec();
        // The counter starts at the session count, which is one today. Each callback decrements
        // it, and only the callback that reaches zero may unlock.
        AtomicInteger runningJobs = new AtomicInteger(sessions.size());
        for (JobSession session : sessions) {
            // The commit returns a job id without waiting for the job, so summary rows may not
            // exist yet when summary returns.
            String jobId = session.asyncCommit(1, TimeUnit.DAYS, result -> {
                log.info("FAFSummaryDataHelper task {} scene {} summary end, success : {}", taskId, scene, result);
                // The unlock runs whatever the job result. When releaseLock is false or dLock is
                // null, the lock stays held by the caller.
                if (runningJobs.decrementAndGet() == 0 && dto.isReleaseLock() && dLock != null) {
                    dLock.unlock();
                }
            });
            log.info("FAFSummaryDataHelper task {} jobId {}", taskId, jobId);
        }
    }
}
