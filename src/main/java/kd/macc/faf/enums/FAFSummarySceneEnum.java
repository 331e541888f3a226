/*
 * The scene a summary run is started from, written to the summary log.
 */
package kd.macc.faf.enums;

/**
 * 汇总场景
 */
public enum FAFSummarySceneEnum {

    /** 数据补录引入 */
    IMPORT_DATA
}
