/* Stand-in of the platform's BatchImportPlugin (stubs/): importData saves the pending batches one
 * by one into the imported form's entity; clearing getSaveWebApi() drops what is still pending. */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class BatchImportPlugin {

    protected ImportContext ctx;
    private final List<List<ImportBillData>> pendingBatches = new ArrayList<>();

    /** What the platform calls to run an import of the given batches. */
    public void execute(ImportContext ctx, List<List<ImportBillData>> batches) throws Throwable {
        this.ctx = ctx;
        pendingBatches.addAll(batches);
        importData();
    }

    protected void importData() throws Throwable {
        ImportLogger logger = new ImportLogger();
        while (!pendingBatches.isEmpty()) {
            save(pendingBatches.remove(0), logger);
        }
    }

    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        List<Map<String, Object>> results = new ArrayList<>(rowdatas.size());
        for (ImportBillData rowdata : rowdatas) {
            DynamicObject bill = new DynamicObject(getBillFormId());
            rowdata.getData().forEach(bill::set);
            Map<String, Object> result = new HashMap<>();
            result.put("success", true);
            result.put("id", SaveServiceHelper.save(new DynamicObject[]{bill})[0]);
            results.add(result);
        }
        return new ApiResult(results);
    }

    public String getBillFormId() {
        return ctx.getBillFormId();
    }

    public List<List<ImportBillData>> getSaveWebApi() {
        return pendingBatches;
    }
}
