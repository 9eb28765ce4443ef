package com.soldafen.teleprompter_x17.utils;

/**
 * One row of the tablet's personal-centre menu: its icon, its name and whether it is the open
 * page.
 */
public class PersonCenterMenuBean {

    private final int itemImg;
    private final String itemName;
    private boolean select;

    public PersonCenterMenuBean(int itemImg, String itemName, boolean select) {
        this.itemImg = itemImg;
        this.itemName = itemName;
        this.select = select;
    }

    public int getItemImg() {
        return itemImg;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
