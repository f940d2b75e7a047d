/*
 * Holds one menu entry, decoded either straight from GetFavouriteMenuList or nested in
 * ModuleModelClass from GetMenuList. It carries an int id, a name, a title and two URL strings,
 * and nothing here checks that the URLs are well formed or non-null.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class MenuModelClass {
    @SerializedName("MenuId")
    private int menuId;
    @SerializedName("MenuName")
    private String menuName;
    @SerializedName("MenuTitle")
    private String menuTitle;
    @SerializedName("WebViewURL")
    private String webViewURL;
    @SerializedName("RedirectURL")
    private String redirectURL;

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public String getWebViewURL() {
        return webViewURL;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
