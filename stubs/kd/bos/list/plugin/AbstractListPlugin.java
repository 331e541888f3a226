/* Stand-in of the platform's AbstractListPlugin (stubs/): a form plug-in of a list, with its
 * toolbar, filter container and selection. */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    public void addItemClickListeners(String... itemKeys) {
        for (String itemKey : itemKeys) {
            getView().addItemClickListener(itemKey, this);
        }
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getView().getSelectedRows();
    }
}
