package com.dalbenia.accordparent.interfaces;

import com.dalbenia.accordparent.model.MenuModelClass;

/** Opens the screen of a tapped home menu. */
public interface MoveToMenu {
    void moveToMenu(MenuModelClass mmc);
}
