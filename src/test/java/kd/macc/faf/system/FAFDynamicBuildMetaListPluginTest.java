/*
 * Tests the list plug-in of the model's detail rows, bound to the list the clerk's page opens. The
 * checks are the org filter options and the F7 filter, both narrowed to permitted orgs, and that
 * view data opens the model's review form. They also check that delete re-sums and frees the lock,
 * and that delete is refused for an empty selection, another org, a busy model and a user without
 * rights.
 */
package kd.macc.faf.system;

import static host.DataSupplementStart.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.macc.faf.helper.DLockHelper;

class FAFDynamicBuildMetaListPluginTest {

    private List<Object> detailIds;
    private FAFDynamicBuildMetaListPlugin plugin;
    private IFormView list;

    @BeforeEach
    void setUp() throws Throwable {
        seed();
        // Two rows fall into one Org A group (summary 150) and one row into Org B (summary 70).
        importRows(List.of(detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "100"),
                detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "50"),
                detail(ORG_B, PERIOD_2, ACCOUNT_2, PRODUCT_2, "70")));
        // The ids come back in store order. Index 0 is taken as the first Org A row and index 2 as
        // the Org B row.
        detailIds = QueryServiceHelper.queryPrimaryKeys(DETAIL, null, null, -1);
        plugin = openList(openPage(CLERK));
        list = plugin.getView();
    }

    @Test
    void orgFilterOptionsAndF7KeepToPermittedOrgs() {
        // The combo items start with all three orgs. For the clerk, only 11 and 12, the
        // query-permission orgs, remain.
        FilterContainerInitArgs args = orgFilter();
        plugin.filterContainerInit(args);
        assertEquals(List.of("11", "12"), args.getCommonFilterColumns().get(0).getComboItems().stream()
                .map(item -> item.getValue()).collect(Collectors.toList()));
        // An F7 on org.id is narrowed to the same two ids.
        BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent("org.id");
        plugin.filterContainerBeforeF7Select(f7);
        assertEquals("[id in [11, 12]]", f7.getQfilters().toString());

        // The user is switched without reopening the list. NO_RIGHTS gets no combo items, and an
        // F7 on org.name gets id = -1. No seeded org has that id, so the F7 offers nothing.
        RequestContext.get().setCurrUserId(NO_RIGHTS);
        args = orgFilter();
        plugin.filterContainerInit(args);
        assertTrue(args.getCommonFilterColumns().get(0).getComboItems().isEmpty());
        f7 = new BeforeFilterF7SelectEvent("org.name");
        plugin.filterContainerBeforeF7Select(f7);
        assertEquals("[id = -1]", f7.getQfilters().toString());
    }

    @Test
    void viewDataOpensReviewOfTheModel() {
        // The review form receives system 22 and model 61 under the same keys that
        // FAFDataReview2Plugin.openF7 fills.
        list.clickItem("viewdata");
        FormShowParameter review = list.getShownForms().get(0);
        assertEquals("pa_datareview", review.getFormId());
        assertEquals(SYSTEM, review.getCustomParam("analysis_system"));
        assertEquals(MODEL, review.getCustomParam("analysis_model"));
    }

    @Test
    void deleteRemovesRowsResummarizesAndReleasesLock() {
        // This deletes the Org A row of 100. The Org A summary is rebuilt from the remaining row
        // as 50, and Org B stays at 70. The amounts are compared as sorted strings.
        select(list, detailIds.get(0));
        list.clickItem("delete");
        assertEquals(2, QueryServiceHelper.query(DETAIL, "id", null).size());
        assertEquals("[50, 70]", QueryServiceHelper.query(SUMMARY, "amount", null).stream()
                .map(row -> row.get("amount").toString()).sorted().collect(Collectors.toList()).toString());
        DLock lock = DLockHelper.create(DETAIL);
        assertTrue(lock.tryLock(0));
        lock.unlock();
    }

    @Test
    void deleteIsRefusedWithoutSelectionForOtherOrgWhenBusyOrWithoutPermission() {
        select(list);
        list.clickItem("delete");
        assertEquals("请选择要删除的数据。", last(list));

        // The clerk holds the delete item only for Org A, so a selection that includes the Org B
        // row is refused as a whole.
        select(list, detailIds.get(0), detailIds.get(2));
        list.clickItem("delete");
        assertEquals("您没有数据补录的组织【Org B】的删除权限，请联系管理员添加权限。", last(list));

        // Holding the model-id key alone is enough to refuse the delete; the key is released right
        // after.
        DLock otherTask = DLockHelper.create(String.valueOf(MODEL));
        otherTask.tryLock(0);
        select(list, detailIds.get(0));
        list.clickItem("delete");
        otherTask.unlock();
        assertEquals("当前分析模型正在进行其他任务的数据处理，目前无法删除数据，请稍后再试。", last(list));

        // The selection from the busy-model check is still set when NO_RIGHTS clicks delete. Both
        // delete and importdata are refused, and all three detail rows remain.
        RequestContext.get().setCurrUserId(NO_RIGHTS);
        list.clickItem("delete");
        assertEquals("您没有数据补录的删除权限，请联系管理员添加权限。", last(list));
        list.invokeOperation("importdata");
        assertEquals("您没有数据补录的引入权限，请联系管理员添加权限。", last(list));
        assertEquals(3, QueryServiceHelper.query(DETAIL, "id", null).size());
    }

    /**
     * Returns the newest notification; it throws if the view has none.
     */
    private static String last(IFormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }
}
