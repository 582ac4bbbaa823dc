/*
 * Holds one nav drawer entry: its title and icon resource ids, its code, a visibility flag and an
 * integer sort key, and it orders entries by comparing those keys element by element. It can also
 * carry an array of icon ids with a selected index, which getIconNum resolves to a single id.
 */
package com.evbezo.ontkernel.navdrawer;

/**
 * Item that is shown in the nav drawer
 */
public class NavDrawerItem implements Comparable<NavDrawerItem> {

    /**
     * -1 marks a title, icon or code that has not been set; every constructor overwrites all
     * three.
     */
    private int mTitleRes = -1;

    private int mIconRes = -1;

    private int mCode = -1;

    private boolean isVisible = true;

    private int mSortNumbers[];

    private int[] mIconsRes = null;

    private int mIconNum = 0;

    public NavDrawerItem(int title, int icon, int code, int[] sortNumber) {
        setTitle(title);
        setIcon(icon);
        setCode(code);
        setSortNumber(sortNumber);
    }

    public NavDrawerItem(int title, int icon, int code, int[] sortNumber, boolean isVisible) {
        setTitle(title);
        setIcon(icon);
        setCode(code);
        setSortNumber(sortNumber);
        setVisible(isVisible);
    }

    public NavDrawerItem(int title, int icon, int code, int[] sortNumber, int icons[], int iconNum, boolean isVisible) {
        setTitle(title);
        setIcon(icon);
        setCode(code);
        setSortNumber(sortNumber);
        setIconsRes(icons);
        setIconNum(iconNum);
        setVisible(isVisible);
    }

    public int getTitle() {
        return mTitleRes;
    }

    public void setTitle(int title) {
        mTitleRes = title;
    }

    public int getIcon() {
        return mIconRes;
    }

    public void setIcon(int icon) {
        mIconRes = icon;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public boolean isVisible() { return isVisible; }

    public void setVisible(boolean isVisible) { this.isVisible = isVisible; }

    /**
     * Returns the stored array itself, so edits to it change this item's position in a sort.
     */
    public int[] getSortNumber() {
        return mSortNumbers;
    }

    public void setSortNumber(int[] sortNumber) {
        mSortNumbers = sortNumber;
    }

    public int[] getIconsRes() {
        return mIconsRes;
    }

    public void setIconsRes(int[] iconsRes) {
        this.mIconsRes = iconsRes;
    }

    /**
     * With an icon array, returns the id at index mIconNum: icons {a, b} with index 1 gives b.
     * Without an array, it returns the raw index. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getIconNum() {
        return mIconsRes != null ? mIconsRes[mIconNum] : mIconNum;
    }

    public void setIconNum(int mIconNum) {
        this.mIconNum = mIconNum;
    }

    /**
     * Compares keys lexicographically: the first differing element decides, and if one key is a
     * prefix of the other the shorter sorts first, e.g. {1, 5} before {2}, and {2} before {2, 1}.
     * A null key on either side throws NullPointerException.
     */
    @Override
    public int compareTo(NavDrawerItem another) {

        int[] aSortNumbers = another.getSortNumber();
        int aLen = aSortNumbers.length;
        int len = mSortNumbers.length;

        int res = 0;

        for (int i = 0; i < len && i < aLen; i++) {
            if (mSortNumbers[i] > aSortNumbers[i]) {
                res = 1;
                break;
            } else if (mSortNumbers[i] < aSortNumbers[i]) {
                res = -1;
                break;
            }
        }

        if (res == 0) {
            if (len > aLen)
                res = 1;
            else if (len == aLen)
                res = 0;
            else
                res = -1;
        }

        return res;
    }
}
