/* Stand-in of the platform's form view (stubs/): holds the model, page cache, controls and plug-ins
 * of one page, records the tips, messages and forms it shows, opens each shown form as a child
 * view, and runs operations through its plug-ins' before/afterDoOperation. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * Unlike the platform's IFormView, which is an interface, this stub is a concrete class that holds
 * one page's state in memory.
 */
public class IFormView {

    private final FormShowParameter formShowParameter;
    private final IDataModel model = new IDataModel();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, List<AbstractFormPlugin>> itemClickListeners = new HashMap<>();
    private final Map<String, IFormView> childViews = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private boolean closed;

    public IFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /** Binds a plug-in to this view the way the platform does when the page is created. */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        plugin.initialize();
        plugin.registerListener(new EventObject(this));
    }

    public void addItemClickListener(String itemKey, AbstractFormPlugin plugin) {
        itemClickListeners.computeIfAbsent(itemKey, k -> new ArrayList<>()).add(plugin);
    }

    /** What the client does when a toolbar item is clicked. */
    public void clickItem(String itemKey) {
        ItemClickEvent event = new ItemClickEvent(this, itemKey);
        itemClickListeners.getOrDefault(itemKey, List.of()).forEach(plugin -> plugin.itemClick(event));
    }

    /**
     * This is empty in this stub, so model changes never reach a client, whereas the platform's
     * updateView refreshes the given control on the page.
     */
    public void updateView(String key) {
    }

    public void showTipNotification(String message) {
        notifications.add(message);
    }

    public void showMessage(String message, String detail, MessageTypes type) {
        notifications.add(message + " " + detail);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        childViews.put(parameter.getPageId(), new IFormView(parameter));
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public IFormView getView(String pageId) {
        return childViews.get(pageId);
    }

    /**
     * This does nothing in this stub, whereas the platform sends the given view's queued actions
     * to the client.
     */
    public void sendFormAction(IFormView view) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public boolean isClosed() {
        return closed;
    }

    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    /** Runs the operation unless a plug-in cancels it: "delete" removes the selected rows of the
     *  list's entity, "close" closes the view. */
    public void invokeOperation(String operateKey, OperateOption option) {
        // Only "delete" and "close" have an effect in this stub; any other key just raises the
        // before and after events, and no ids succeed.
        FormOperate operate = "delete".equals(operateKey) ? new Delete() : new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedRows);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        List<Object> successPkIds = new ArrayList<>();
        if (operate instanceof Delete) {
            String entityNumber = ((ListShowParameter) formShowParameter).getBillFormId();
            for (ListSelectedRow row : selectedRows) {
                if (DeleteServiceHelper.delete(entityNumber, new QFilter("id", "=", row.getPrimaryKeyValue()).toArray()) > 0) {
                    successPkIds.add(row.getPrimaryKeyValue());
                }
            }
        } else if ("close".equals(operateKey)) {
            closed = true;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, new OperationResult(successPkIds));
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
    }
}
