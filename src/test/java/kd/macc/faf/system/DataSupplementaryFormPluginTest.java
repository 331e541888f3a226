/*
 * Tests the data supplement page as DataSupplementStart opens it for the seeded users. They cover
 * the model cards and the detail list the page opens at once, with that list's filters narrowed to
 * the user's query-permission orgs. They also cover search by system name, a click on a
 * new-version model, and a user with no permission.
 */
package kd.macc.faf.system;

import static host.DataSupplementStart.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Search;
import kd.bos.list.ListShowParameter;

class DataSupplementaryFormPluginTest {

    /**
     * Each test reseeds the in-memory store, so rows and permissions from one test do not leak
     * into the next.
     */
    @BeforeEach
    void setUp() {
        seed();
    }

    @Test
    void pageOpensFirstModelListNarrowedToPermittedOrgs() {
        IFormView page = openPage(CLERK);
        // The clerk sees both enabled models, and the first card holds MODEL.
        assertEquals(2, page.getModel().getEntryRowCount("entryentity"));
        assertEquals(MODEL, page.getModel().getValue("modelid", 0));
        ListShowParameter list = (ListShowParameter) page.getShownForms().get(0);
        assertEquals(DETAIL, list.getBillFormId());
        assertEquals(MODEL, list.getCustomParam("analysis_model"));
        // For the clerk, the list keeps rows with an import batch and narrows them to orgs 11 and
        // 12, the orgs granted the query item in seed; Org C (13) is left out. The superuser admin
        // gets only the batch filter.
        assertEquals("[importbatch !=  , org in [11, 12]]", list.getListFilterParameter().getQFilters().toString());
        assertEquals("[importbatch !=  ]", ((ListShowParameter) openPage(ADMIN).getShownForms().get(0))
                .getListFilterParameter().getQFilters().toString());
    }

    @Test
    void searchFiltersBySystemNameAndEmptyTextShowsAll() {
        IFormView page = openPage(CLERK);
        Search search = page.getControl("searchap");
        // "Profit" matches only the system name "Profit analysis", so one card remains, holding
        // NEW_MODEL. An empty text brings back both cards.
        search.enter("Profit");
        assertEquals(1, page.getModel().getEntryRowCount("entryentity"));
        assertEquals(NEW_MODEL, page.getModel().getValue("modelid", 0));
        search.enter("");
        assertEquals(2, page.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void clickOnNewVersionModelShowsTipAndClosesOpenList() {
        IFormView page = openPage(CLERK);
        String listPageId = page.getShownForms().get(0).getPageId();
        CardEntry cards = page.getControl("entryentity");
        // Row 1 holds the new-version model. The click opens no form, posts a tip naming "Profit
        // v2" and closes the list opened with the page. The later click on row 0 opens a second
        // list.
        cards.entryRowClick(1);
        assertEquals(1, page.getShownForms().size());
        assertTrue(page.getNotifications().get(0).contains("Profit v2"));
        assertTrue(page.getView(listPageId).isClosed());
        cards.entryRowClick(0);
        assertEquals(2, page.getShownForms().size());
    }

    @Test
    void userWithoutQueryPermissionGetsTipAndNoList() {
        // NO_RIGHTS has no grants, so no list opens and the query-permission tip is the only
        // notification.
        IFormView page = openPage(NO_RIGHTS);
        assertEquals(List.of(), page.getShownForms());
        assertEquals(List.of("您没有数据补录的查询权限，请联系管理员添加权限。"), page.getNotifications());
    }
}
