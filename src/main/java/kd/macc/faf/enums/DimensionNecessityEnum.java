/*
 * The role a dimension plays in an analysis model, as stored in the necessity_dim field of the
 * model's dimension entry.
 */
package kd.macc.faf.enums;

/**
 * 必要维度：组织、期间、科目
 */
public enum DimensionNecessityEnum {

    ORG("1"),
    PERIOD("2"),
    ACCOUNT("3");

    private final String code;

    DimensionNecessityEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
