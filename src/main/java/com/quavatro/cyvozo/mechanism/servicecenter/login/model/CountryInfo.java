/*
 * Plain data holder for one country entry, with four public string fields and a selection flag.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.login.model;

public class CountryInfo {
    public String name;
    public String codeName;
    public String parentName;
    public String shortName;
    /**
     * Starts false, so a newly created entry is unselected until a caller sets the flag.
     */
    public boolean selected = false;

    @Override
    public String toString() {
        // The output labels parentName as pName and selected as isSelected.
        return "CountryInfo [name=" + name + ", codeName=" + codeName + ", pName=" + parentName + ", shortName="
                + shortName + ", isSelected=" + selected + "]";
    }

}
