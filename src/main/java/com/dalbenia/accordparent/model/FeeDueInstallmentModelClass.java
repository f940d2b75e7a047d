/*
 * Holds a screen-side installment that is built through setters rather than decoded from JSON,
 * plus a selected flag that starts false. The fee lines list starts empty, so a new instance
 * iterates as empty until setFeeDuesDetails replaces it, and passing null there brings back the
 * null case.
 */
package com.dalbenia.accordparent.model;

import java.util.ArrayList;

/** The fee dues screen's copy of an installment, with whether the parent selected it to pay. */
public class FeeDueInstallmentModelClass {
    private String installmentName;
    private String dueDate1;
    private int freezeBit;
    private ArrayList<FeeDueDetailsModelClass> feeDuesDetails = new ArrayList<>();
    private boolean selected;

    public String getInstallmentName() {
        return installmentName;
    }

    public void setInstallmentName(String installmentName) {
        this.installmentName = installmentName;
    }

    public String getDueDate1() {
        return dueDate1;
    }

    public void setDueDate1(String dueDate1) {
        this.dueDate1 = dueDate1;
    }

    public void setFreezeBit(int freezeBit) {
        this.freezeBit = freezeBit;
    }

    public ArrayList<FeeDueDetailsModelClass> getFeeDuesDetails() {
        return feeDuesDetails;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through
     * getFeeDuesDetails.
     */
    public void setFeeDuesDetails(ArrayList<FeeDueDetailsModelClass> feeDuesDetails) {
        this.feeDuesDetails = feeDuesDetails;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
