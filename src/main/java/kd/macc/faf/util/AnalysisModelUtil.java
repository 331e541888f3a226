/*
 * Names the entities of an analysis model: the model's table number is its summary entity, and
 * the detail rows live in the entity named by the table number with a "_detail" suffix.
 */
package kd.macc.faf.util;

public class AnalysisModelUtil {

    /** 分析模型明细实体编码，如 pa_cost01 得到 pa_cost01_detail */
    public static String buildDetailEntityNumber(String tableNumber) {
        return tableNumber + "_detail";
    }
}
