/* Stand-in of the platform's Control (stubs/): a keyed control on a form view. */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {

    protected IFormView view;
    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
