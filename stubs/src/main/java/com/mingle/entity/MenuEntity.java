// Stand-in for the SweetSheet library, which can't be had here: one entry of a sheet's menu.
package com.mingle.entity;

public class MenuEntity {
    public CharSequence title;
}
