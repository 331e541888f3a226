/* Stand-in of the platform's RowClickEventListener (stubs/). */
package kd.bos.form.control.events;

public interface RowClickEventListener {

    void entryRowClick(RowClickEvent evt);
}
