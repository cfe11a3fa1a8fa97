// Stand-in for the SweetSheet library, which can't be had here: builds the content of a sheet from its menu.
package com.mingle.sweetpick;

import android.content.Context;
import android.view.View;

import com.mingle.entity.MenuEntity;

import java.util.List;

public abstract class Delegate {

    /** Builds the sheet content; a tap on entry i must call sheet.onItemClick(i). */
    protected abstract View createView(Context context, List<MenuEntity> menuEntities, SweetSheet sheet);
}
