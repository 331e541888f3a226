/*
 * Tests the import plug-in as driven by importRows. The checks are the saved detail rows, one
 * period control record per org and period, summary amounts per dimension group, and the release
 * of the detail lock. They also check that an import is refused while another task holds the
 * detail or model key.
 */
package kd.macc.faf.system;

import static host.DataSupplementStart.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.faf.helper.DLockHelper;

class FAFAfterSuccessfulImportDataFormPluginTest {

    @BeforeEach
    void setUp() {
        seed();
    }

    @Test
    void importSavesRowsCreatesControlRecordsOnceAndSumsPerDimensionGroup() throws Throwable {
        // The first import holds three rows. The second import repeats the pair org 11 / period 31
        // and adds org 12 / period 32.
        importRows(List.of(detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "100"),
                detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "50"),
                detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_2, "7")));
        importRows(List.of(detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "1"),
                detail(ORG_B, PERIOD_2, ACCOUNT_2, PRODUCT_1, "20")));

        // All five detail rows are saved. Only two control records exist, because the repeated
        // pair (11, 31) in the second import is not created again.
        assertEquals(5, QueryServiceHelper.query(DETAIL, "id", null).size());
        assertEquals(2, QueryServiceHelper.query("pa_periodctrlrecord", "org", null).size());
        Map<String, BigDecimal> sums = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(SUMMARY, "org,period,account,product,amount", null)) {
            sums.put(row.get("org") + "/" + row.get("period") + "/" + row.get("account") + "/" + row.get("product"),
                    (BigDecimal) row.get("amount"));
        }
        // 151 = 100 + 50 from the first import + 1 from the second. This holds only if the second
        // import's summary replaces the earlier 150 row from all detail rows in scope, rather than
        // adding just the new row. Product 52 gives 7, and org 12 gives 20.
        assertEquals(Map.of("11/31/41/51", new BigDecimal("151"), "11/31/41/52", new BigDecimal("7"),
                "12/32/42/51", new BigDecimal("20")), sums);
        // tryLock(0) succeeds only if the import left the detail entity key free. The unlock that
        // follows keeps later lock checks unaffected.
        DLock lock = DLockHelper.create(DETAIL);
        assertTrue(lock.tryLock(0));
        lock.unlock();
    }

    @Test
    void periodOfAnotherSourceSkipsControlRecordsButStillSums() throws Throwable {
        // Index 1 of dimension_entry is the seeded period dimension. With its source switched from
        // bd_period to pa_fiscalweek, the import creates no control records but still sums 100 +
        // 50 into one summary row of 150.
        DynamicObject model = BusinessDataServiceHelper.loadSingle(MODEL, "pa_analysismodel");
        model.getDynamicObjectCollection("dimension_entry").get(1).getDynamicObject("dimension")
                .getDynamicObject("dimensionsource").set("number", "pa_fiscalweek");
        SaveServiceHelper.save(new DynamicObject[]{model});
        importRows(List.of(detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "100"),
                detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "50")));

        assertEquals(0, QueryServiceHelper.query("pa_periodctrlrecord", "org", null).size());
        DynamicObjectCollection summary = QueryServiceHelper.query(SUMMARY, "amount", null);
        assertEquals(1, summary.size());
        assertEquals(new BigDecimal("150"), summary.get(0).get("amount"));
    }

    @Test
    void busyModelSavesNothingAndSaysSo() throws Throwable {
        String busy = "当前分析模型正在进行其他任务的数据处理，目前无法引入数据，请终止任务，稍后再试。";
        // Each pass holds one of the two keys, the detail entity number or the model id, and each
        // key alone blocks the import. The lock is released right after the import, so the next
        // pass and the checks below find it free.
        for (String held : List.of(DETAIL, String.valueOf(MODEL))) {
            DLock otherTask = DLockHelper.create(held);
            otherTask.tryLock(0);
            ImportContext ctx = importRows(List.of(detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "100")));
            otherTask.unlock();
            assertEquals(busy, ctx.getMessage());
            // A refused import still reports progress 100 along with the busy message.
            assertEquals(100, ctx.getProgress());
        }
        // Neither refused import saved a row or left the detail key held, and no summary rows
        // exist.
        assertEquals(0, QueryServiceHelper.query(DETAIL, "id", null).size());
        DLock lock = DLockHelper.create(DETAIL);
        assertTrue(lock.tryLock(0));
        lock.unlock();
        assertEquals(0, QueryServiceHelper.query(SUMMARY, "id", null).size());
    }
}
