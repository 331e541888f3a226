/* Stand-in of the platform's SearchEnterListener (stubs/). */
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent evt);
}
