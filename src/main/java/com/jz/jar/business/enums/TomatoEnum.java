/*
 * Content kinds, each carrying a Chinese display label that getRemarks returns.
 */
package com.jz.jar.business.enums;

public enum TomatoEnum {
    video("视频"), img_txt("图文");

    private String                  remarks;

    private TomatoEnum(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }
}
