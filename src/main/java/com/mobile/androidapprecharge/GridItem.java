/*
 * Holds one operator entry for grids and spinners: a display title, an operator code and an image
 * reference, read and written through plain accessors with no checks.
 */
package com.mobile.androidapprecharge;

public class GridItem {
    private String title, opcode, image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
