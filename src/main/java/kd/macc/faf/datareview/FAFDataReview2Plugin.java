/*
 * The data review form of an analysis model, opened from other forms with the analysis system and
 * model, and optionally an organization and period, as custom parameters.
 */
package kd.macc.faf.datareview;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FAFDataReview2Plugin {

    /** 打开数据查看界面；parentView为空时从插件的界面打开 */
    public static void openF7(AbstractFormPlugin plugin, IFormView parentView, Long systemId, Long modelId,
                              Long orgId, Long periodId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("pa_datareview");
        fsp.getCustomParams().put("analysis_system", systemId);
        fsp.getCustomParams().put("analysis_model", modelId);
        if (orgId != null) {
            fsp.getCustomParams().put("org", orgId);
        }
        if (periodId != null) {
            fsp.getCustomParams().put("period", periodId);
        }
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        (parentView == null ? plugin.getView() : parentView).showForm(fsp);
    }
}
