/* The start (stubs/): plays the platform's part for the data supplement plug-ins and no more. It
 * seeds the in-memory store, opens the pages, fires the events the client would, and prints what
 * each step gives. */
package host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Search;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.faf.helper.DLockHelper;
import kd.macc.faf.system.DataSupplementaryFormPlugin;
import kd.macc.faf.system.FAFAfterSuccessfulImportDataFormPlugin;
import kd.macc.faf.system.FAFDynamicBuildMetaListPlugin;

public class DataSupplementStart {

    public static final long ADMIN = 1L, CLERK = 2L, NO_RIGHTS = 3L;
    public static final long ORG_A = 11L, ORG_B = 12L, ORG_C = 13L;
    public static final long NEW_SYSTEM = 21L, SYSTEM = 22L;
    public static final long PERIOD_1 = 31L, PERIOD_2 = 32L;
    public static final long ACCOUNT_1 = 41L, ACCOUNT_2 = 42L;
    public static final long PRODUCT_1 = 51L, PRODUCT_2 = 52L;
    public static final long MODEL = 61L, NEW_MODEL = 62L;
    public static final String SUMMARY = "pa_cost01", DETAIL = "pa_cost01_detail";
    public static final String QUERY = "3KAS06ROI392", IMPORT = "3KARYJAP3HYW", DELETE = "3KAS2BWOHZ7/";

    /** An analysis system with a model (org, period, account and product dimensions, amount
     *  measure), a second system with a new-version model, orgs, periods and three users. */
    public static void seed() {
        DataStore.clear();
        save("bos_user", ADMIN, "name", "admin", "superuser", true);
        save("bos_user", CLERK, "name", "clerk", "superuser", false);
        save("bos_user", NO_RIGHTS, "name", "guest", "superuser", false);
        save("bos_org", ORG_A, "name", "Org A");
        save("bos_org", ORG_B, "name", "Org B");
        save("bos_org", ORG_C, "name", "Org C");
        grant(QUERY, ORG_A, ORG_B);
        grant(IMPORT, ORG_A, ORG_B);
        grant(DELETE, ORG_A);
        save("pa_anasystemsetting", SYSTEM, "name", "Cost analysis", "enable", "1");
        save("pa_anasystemsetting", NEW_SYSTEM, "name", "Profit analysis", "enable", "1");
        save("bd_period", PERIOD_1, "name", "2026-11");
        save("bd_period", PERIOD_2, "name", "2026-12");
        save("bd_accountview", ACCOUNT_1, "name", "Material cost");
        save("bd_accountview", ACCOUNT_2, "name", "Labour cost");
        save("bd_material", PRODUCT_1, "name", "Widget");
        save("bd_material", PRODUCT_2, "name", "Gadget");
        DynamicObjectCollection dimensions = new DynamicObjectCollection();
        dimensions.add(row("dimension_entry", "dimension", dimension("org", null), "necessity_dim", "1"));
        dimensions.add(row("dimension_entry", "dimension", dimension("period", row("bos_entityobject", "number", "bd_period")), "necessity_dim", "2"));
        dimensions.add(row("dimension_entry", "dimension", dimension("account", null), "necessity_dim", "3"));
        dimensions.add(row("dimension_entry", "dimension", dimension("product", null)));
        DynamicObjectCollection measures = new DynamicObjectCollection();
        measures.add(row("measure_entry", "measure", row("pa_measure", "number", "amount")));
        save("pa_analysismodel", MODEL, "name", "Cost by product", "tablenumber", SUMMARY, "tablename", "Cost by product",
                "enable", "1", "analysis_system", load(SYSTEM, "pa_anasystemsetting"), "dimension_entry", dimensions,
                "measure_entry", measures);
        save("pa_analysismodel", NEW_MODEL, "name", "Profit v2", "tablenumber", "pa_profit02", "tablename", "Profit v2",
                "enable", "1", "analysis_system", load(NEW_SYSTEM, "pa_anasystemsetting"), "newversion", true);
        EntityMetadata detailMeta = new EntityMetadata(DETAIL);
        detailMeta.getRootEntity().getCustomProperties().put("analysis_model", String.valueOf(MODEL));
        MetadataDao.save(detailMeta);
    }

    /** Opens the data supplement page for the user, as the platform does when its menu is chosen. */
    public static IFormView openPage(long userId) {
        RequestContext.get().setCurrUserId(userId);
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("pa_datasupplement");
        fsp.setAppId("pa");
        IFormView page = new IFormView(fsp);
        page.addControl(new CardEntry("entryentity"));
        page.addControl(new Search("searchap"));
        DataSupplementaryFormPlugin plugin = new DataSupplementaryFormPlugin();
        page.addPlugin(plugin);
        plugin.afterCreateNewData(new EventObject(page));
        return page;
    }

    /** Binds the list plug-in to the list the page opened last and builds its org filter, which
     *  offers every organization before the plug-in narrows it. */
    public static FAFDynamicBuildMetaListPlugin openList(IFormView page) {
        List<FormShowParameter> shown = page.getShownForms();
        IFormView list = page.getView(shown.get(shown.size() - 1).getPageId());
        FAFDynamicBuildMetaListPlugin plugin = new FAFDynamicBuildMetaListPlugin();
        list.addPlugin(plugin);
        plugin.filterContainerInit(orgFilter());
        return plugin;
    }

    /** The list's filter container: one common filter on the org, offering every organization. */
    public static FilterContainerInitArgs orgFilter() {
        List<ComboItem> orgItems = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,name", null)) {
            orgItems.add(new ComboItem(org.getString("id"), new LocaleString(org.getString("name"))));
        }
        List<FilterColumn> columns = new ArrayList<>();
        columns.add(new CommonFilterColumn("org.name", orgItems));
        return new FilterContainerInitArgs(columns);
    }

    public static ImportContext importRows(List<ImportBillData> rows) throws Throwable {
        ImportContext ctx = new ImportContext(DETAIL);
        List<List<ImportBillData>> batches = new ArrayList<>();
        batches.add(rows);
        new FAFAfterSuccessfulImportDataFormPlugin().execute(ctx, batches);
        return ctx;
    }

    public static ImportBillData detail(long orgId, long periodId, long accountId, long productId, String amount) {
        Map<String, Object> data = new HashMap<>();
        data.put("org", load(orgId, "bos_org"));
        data.put("period", load(periodId, "bd_period"));
        data.put("account", load(accountId, "bd_accountview"));
        data.put("product", load(productId, "bd_material"));
        data.put("amount", new BigDecimal(amount));
        data.put("importbatch", "IMP-" + periodId);
        return new ImportBillData(data);
    }

    public static void select(IFormView list, Object... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int i = 0; i < ids.length; i++) {
            rows.add(new ListSelectedRow(ids[i], i));
        }
        list.setSelectedRows(rows);
    }

    public static void main(String[] args) throws Throwable {
        seed();
        System.out.println("1. Data supplement page opened by clerk");
        IFormView page = openPage(CLERK);
        printCards(page);
        ListShowParameter lsp = (ListShowParameter) page.getShownForms().get(0);
        System.out.println("   list opened: " + lsp.getCaption() + " of " + lsp.getBillFormId() + " in "
                + lsp.getOpenStyle().getTargetKey() + ", filters " + lsp.getListFilterParameter().getQFilters());

        System.out.println("2. Search \"Cost\", then an empty search");
        Search search = page.getControl("searchap");
        search.enter("Cost");
        printCards(page);
        search.enter("");
        printCards(page);

        System.out.println("3. Card clicks");
        CardEntry cards = page.getControl("entryentity");
        cards.entryRowClick(1);
        System.out.println("   new-version model: " + last(page.getNotifications()) + " (list closed: "
                + page.getView(lsp.getPageId()).isClosed() + ")");
        cards.entryRowClick(0);
        System.out.println("   model list reopened with filters " + ((ListShowParameter) last(page.getShownForms())).getListFilterParameter().getQFilters());
        IFormView guestPage = openPage(NO_RIGHTS);
        System.out.println("   user without permission: " + last(guestPage.getNotifications()));

        System.out.println("4. Import detail rows");
        List<ImportBillData> rows = new ArrayList<>();
        rows.add(detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "100"));
        rows.add(detail(ORG_A, PERIOD_1, ACCOUNT_1, PRODUCT_1, "50"));
        rows.add(detail(ORG_B, PERIOD_2, ACCOUNT_2, PRODUCT_2, "70"));
        importRows(rows);
        System.out.println("   saved ids: " + ids(DETAIL));
        System.out.println("   period control records: " + QueryServiceHelper.query("pa_periodctrlrecord", "org,period", null).size());
        printSummary();
        DLock otherTask = DLockHelper.create(String.valueOf(MODEL));
        otherTask.tryLock(0);
        System.out.println("   while another task holds the model: " + importRows(rows).getMessage());
        otherTask.unlock();
        System.out.println("   saved ids after it: " + ids(DETAIL).size());

        RequestContext.get().setCurrUserId(CLERK);
        FAFDynamicBuildMetaListPlugin listPlugin = openList(page);
        IFormView list = listPlugin.getView();
        System.out.println("5. Org filter options for clerk");
        FilterContainerInitArgs filterArgs = orgFilter();
        listPlugin.filterContainerInit(filterArgs);
        filterArgs.getCommonFilterColumns().get(0).getComboItems().forEach(item -> System.out.println("   " + item.getValue() + " " + item.getCaption()));
        BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent("org.name");
        listPlugin.filterContainerBeforeF7Select(f7);
        System.out.println("   org F7 filters: " + f7.getQfilters());

        System.out.println("6. View data");
        list.clickItem("viewdata");
        FormShowParameter review = last(list.getShownForms());
        System.out.println("   opened " + review.getFormId() + " with " + review.getCustomParams());

        System.out.println("7. Delete");
        select(list);
        list.clickItem("delete");
        System.out.println("   nothing selected: " + last(list.getNotifications()));
        List<Object> detailIds = ids(DETAIL);
        select(list, detailIds.get(2));
        list.clickItem("delete");
        System.out.println("   row of Org B: " + last(list.getNotifications()) + " rows left " + ids(DETAIL).size());
        select(list, detailIds.get(0));
        list.clickItem("delete");
        DLock detailLock = DLockHelper.create(DETAIL);
        System.out.println("   row of Org A deleted, rows left " + ids(DETAIL).size() + ", lock free again: "
                + detailLock.tryLock(0));
        detailLock.unlock();
        printSummary();
    }

    private static void printCards(IFormView page) {
        IDataModel model = page.getModel();
        for (int i = 0; i < model.getEntryRowCount("entryentity"); i++) {
            System.out.println("   card " + model.getValue("systemname", i) + " / " + model.getValue("modelname", i));
        }
    }

    private static void printSummary() {
        for (DynamicObject row : QueryServiceHelper.query(SUMMARY, "org,period,account,product,amount", null)) {
            System.out.println("   summary org " + row.get("org") + " period " + row.get("period") + " account "
                    + row.get("account") + " product " + row.get("product") + ": " + row.get("amount"));
        }
    }

    private static List<Object> ids(String entityNumber) {
        return QueryServiceHelper.queryPrimaryKeys(entityNumber, null, null, -1);
    }

    private static <T> T last(List<T> items) {
        return items.get(items.size() - 1);
    }

    private static DynamicObject load(long id, String entityNumber) {
        return BusinessDataServiceHelper.loadSingle(id, entityNumber);
    }

    private static DynamicObject dimension(String number, DynamicObject source) {
        return row("pa_dimension", "number", number, "dimensiontype", "1", "dimensionsource", source);
    }

    private static void grant(String permItem, long... orgIds) {
        for (long orgId : orgIds) {
            SaveServiceHelper.save(new DynamicObject[]{row("perm_userperm", "user", CLERK, "entitynumber",
                    "pa_anasystemsetting", "permitem", permItem, "org", orgId)});
        }
    }

    private static void save(String entityNumber, long id, Object... values) {
        DynamicObject row = row(entityNumber, values);
        row.set("id", id);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static DynamicObject row(String entityNumber, Object... values) {
        DynamicObject row = new DynamicObject(entityNumber);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }
}
