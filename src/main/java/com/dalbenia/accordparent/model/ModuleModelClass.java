/*
 * Groups menus under a module name as GetMenuList returns them. The visitor management flag
 * arrives as an int, not a boolean, so callers compare it with a number, and Menus is null when
 * its key is absent.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModuleModelClass {
    @SerializedName("ModuleName")
    private String moduleName;
    @SerializedName("IsVisitorManagementEnabled")
    private int isVisitorManagementEnabled;
    @SerializedName("Menus")
    private ArrayList<MenuModelClass> menus;

    public String getModuleName() {
        return moduleName;
    }

    public int getIsVisitorManagementEnabled() {
        return isVisitorManagementEnabled;
    }

    public ArrayList<MenuModelClass> getMenus() {
        return menus;
    }
}
