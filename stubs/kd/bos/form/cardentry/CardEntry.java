/* Stand-in of the platform's CardEntry (stubs/): a row click moves the model's current row and
 * reaches the row click listeners. */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class CardEntry extends Control {

    private final List<RowClickEventListener> listeners = new ArrayList<>();

    public CardEntry(String key) {
        super(key);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public void selectRows(int row, boolean clearOthers) {
        view.getModel().setEntryCurrentRowIndex(getKey(), row);
    }

    public void entryRowClick(int row) {
        view.getModel().setEntryCurrentRowIndex(getKey(), row);
        RowClickEvent event = new RowClickEvent(this);
        listeners.forEach(listener -> listener.entryRowClick(event));
    }
}
