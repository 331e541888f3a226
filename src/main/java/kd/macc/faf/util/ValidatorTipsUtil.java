/*
 * Checks that block an analysis model from the data supplement screens; each returns the tip to
 * show, or an empty text when the model passes.
 */
package kd.macc.faf.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ValidatorTipsUtil {

    /** 新版本的分析模型不在此处补录数据 */
    public static String isModelNewVersion(Long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(modelId, "pa_analysismodel");
        if (model != null && model.getBoolean("newversion")) {
            return String.format(ResManager.loadKDString("分析模型【%s】为新版本模型，请在新版数据补录中处理。", "ValidatorTipsUtil_0",
                    "macc-faf-common", new Object[0]), model.getString("name"));
        }
        return "";
    }
}
