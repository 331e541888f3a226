/* Stand-in of the platform's Search box (stubs/): pressing Enter reaches the enter listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public Search(String key) {
        super(key);
    }

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    /** What the client does when Enter is pressed with the given text. */
    public void enter(String text) {
        SearchEnterEvent event = new SearchEnterEvent(this, text);
        listeners.forEach(listener -> listener.search(event));
    }
}
