/*
 * Serializable bean for a label with name, status, type id, icon value and description, read and
 * written through plain getters and setters.
 */
package com.jieli.remarry.entity;

import java.io.Serializable;

public class LabelItem implements Serializable {

    /**
     * The fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -6501364784314329781L;
    private String labelName;
    private int status;
    private int typeId;
    private int icon;
    private String des;

    public String getDes() {
        return des;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getStatus() {
        return status;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
