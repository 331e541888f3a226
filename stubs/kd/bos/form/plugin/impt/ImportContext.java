/* Stand-in of the platform's import context (stubs/): the form imported into and the progress
 * fed back. */
package kd.bos.form.plugin.impt;

public class ImportContext {

    private final String billFormId;
    private int progress;
    private String message;

    public ImportContext(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void feedbackProgress(int progress, Object detail, String message) {
        this.progress = progress;
        this.message = message;
    }

    public int getProgress() {
        return progress;
    }

    public String getMessage() {
        return message;
    }
}
