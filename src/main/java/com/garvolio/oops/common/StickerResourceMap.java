/*
 * Maps numeric sticker ids to drawable resource ids in four SparseArrays. Small stickers and their
 * icons are keyed 1 to 8; large stickers and their backgrounds are keyed 1000 to 1041. One shared
 * instance is created on the first getInstance call, and its constructor fills all four maps. Each
 * getter still rebuilds its map if the field is null before looking up. getSticker picks the small
 * or large map by the id, while the icon and background getters each read one map. Every lookup
 * returns 0 for an unknown id.
 */
package com.garvolio.oops.common;

import android.util.SparseArray;

import com.garvolio.oops.R;

/**
 * 贴纸资源
 */
public final class StickerResourceMap {
    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static StickerResourceMap instance;
    /**
     * Public and not final; equals the lowest key of the large-sticker and background maps, 1000.
     */
    public static int BASE_ID = 1000;
    /**
     * Small sticker drawables, keys 1 to 8, read by getSticker for ids below 9.
     */
    private SparseArray<Integer> mSmallStickers;
    /**
     * Large sticker drawables, keys 1000 to 1041. Key 1000 maps to group_manage_default rather
     * than a numbered sticker.
     */
    private SparseArray<Integer> mLargeStickers;
    /**
     * Backgrounds with the same keys 1000 to 1041 as the large stickers, so one id finds both a
     * sticker and its background.
     */
    private SparseArray<Integer> mStickerBackgrounds;
    /**
     * Icons for the small stickers, with the same keys 1 to 8 as mSmallStickers.
     */
    private SparseArray<Integer> mSmallStickerIcons;

    public static StickerResourceMap getInstance() {
        if (instance == null) {
            instance = new StickerResourceMap();
        }
        return instance;
    }

    /**
     * Fills all four maps up front. The null checks in the getters therefore rebuild a map only if
     * its field is null.
     */
    private StickerResourceMap() {
        initLargeStickers();
        initSmallStickers();
        initStickerBackgrounds();
        initSmallStickerIcons();
    }

    //获取贴纸资源名
    public final int getSticker(int id) {
        // Stays 0 and is returned when the chosen map lacks the id.
        int resId = 0;
        // Ids below 9 go to the small map and the rest to the large one. getSticker(3) gives
        // sticker_03 and getSticker(1020) gives sticker_30. getSticker(0) or getSticker(9) finds
        // no key in the chosen map and returns 0.
        if (id < 9) {
            if (mSmallStickers == null) {
                initSmallStickers();
            }
            // indexOfKey is checked first because SparseArray.get returns null for a missing key,
            // and unboxing that null into int would throw NullPointerException.
            if (mSmallStickers != null && mSmallStickers.indexOfKey(id) >= 0) {
                return mSmallStickers.get(id);
            }
        } else {
            if (mLargeStickers == null) {
                initLargeStickers();
            }
            if (mLargeStickers != null && mLargeStickers.indexOfKey(id) >= 0) {
                return mLargeStickers.get(id);
            }
        }
        return resId;
    }

    //获取大贴纸列表
    public final SparseArray<Integer> getLargeStickers() {
        if (mLargeStickers == null) {
            initLargeStickers();
        }
        return mLargeStickers;
    }

    //获取小贴纸icon名
    public final int getSmallStickerIcon(int id) {
        if (mSmallStickerIcons == null) {
            initSmallStickerIcons();
        }
        if (mSmallStickerIcons != null && mSmallStickerIcons.indexOfKey(id) >= 0) {
            return mSmallStickerIcons.get(id);
        }
        return 0;
    }

    //获取贴纸背景名
    public final int getStickerBackground(int id) {
        if (mStickerBackgrounds == null) {
            initStickerBackgrounds();
        }
        if (mStickerBackgrounds != null && mStickerBackgrounds.indexOfKey(id) >= 0) {
            return mStickerBackgrounds.get(id);
        }
        return 0;
    }

    /**
     * Keys 1001 to 1041 map in order to the numbered drawables 11 through 51, for example 1001 to
     * sticker_11 and 1041 to sticker_51. Key 1000 holds the default image.
     */
    private void initLargeStickers() {
        mLargeStickers = new SparseArray<>();
        mLargeStickers.put(1000, R.drawable.group_manage_default);
        mLargeStickers.put(1001, R.drawable.sticker_11);// 小贴纸id从1开始
        mLargeStickers.put(1002, R.drawable.sticker_12);
        mLargeStickers.put(1003, R.drawable.sticker_13);
        mLargeStickers.put(1004, R.drawable.sticker_14);
        mLargeStickers.put(1005, R.drawable.sticker_15);
        mLargeStickers.put(1006, R.drawable.sticker_16);
        mLargeStickers.put(1007, R.drawable.sticker_17);
        mLargeStickers.put(1008, R.drawable.sticker_18);
        mLargeStickers.put(1009, R.drawable.sticker_19);
        mLargeStickers.put(1010, R.drawable.sticker_20);
        mLargeStickers.put(1011, R.drawable.sticker_21);
        mLargeStickers.put(1012, R.drawable.sticker_22);
        mLargeStickers.put(1013, R.drawable.sticker_23);
        mLargeStickers.put(1014, R.drawable.sticker_24);
        mLargeStickers.put(1015, R.drawable.sticker_25);
        mLargeStickers.put(1016, R.drawable.sticker_26);
        mLargeStickers.put(1017, R.drawable.sticker_27);
        mLargeStickers.put(1018, R.drawable.sticker_28);
        mLargeStickers.put(1019, R.drawable.sticker_29);
        mLargeStickers.put(1020, R.drawable.sticker_30);
        mLargeStickers.put(1021, R.drawable.sticker_31);
        mLargeStickers.put(1022, R.drawable.sticker_32);
        mLargeStickers.put(1023, R.drawable.sticker_33);
        mLargeStickers.put(1024, R.drawable.sticker_34);
        mLargeStickers.put(1025, R.drawable.sticker_35);
        mLargeStickers.put(1026, R.drawable.sticker_36);
        mLargeStickers.put(1027, R.drawable.sticker_37);
        mLargeStickers.put(1028, R.drawable.sticker_38);
        mLargeStickers.put(1029, R.drawable.sticker_39);
        mLargeStickers.put(1030, R.drawable.sticker_40);
        mLargeStickers.put(1031, R.drawable.sticker_41);
        mLargeStickers.put(1032, R.drawable.sticker_42);
        mLargeStickers.put(1033, R.drawable.sticker_43);
        mLargeStickers.put(1034, R.drawable.sticker_44);
        mLargeStickers.put(1035, R.drawable.sticker_45);
        mLargeStickers.put(1036, R.drawable.sticker_46);
        mLargeStickers.put(1037, R.drawable.sticker_47);
        mLargeStickers.put(1038, R.drawable.sticker_48);
        mLargeStickers.put(1039, R.drawable.stciker_49);
        mLargeStickers.put(1040, R.drawable.sticker_50);
        mLargeStickers.put(1041, R.drawable.sticker_51);
    }

    /**
     * Keys 1 to 8 map to sticker_01 through sticker_08, the same keys getSmallStickerIcon uses.
     */
    private void initSmallStickers() {
        mSmallStickers = new SparseArray<>();
        mSmallStickers.put(1, R.drawable.sticker_01);
        mSmallStickers.put(2, R.drawable.sticker_02);
        mSmallStickers.put(3, R.drawable.sticker_03);
        mSmallStickers.put(4, R.drawable.sticker_04);
        mSmallStickers.put(5, R.drawable.sticker_05);
        mSmallStickers.put(6, R.drawable.sticker_06);
        mSmallStickers.put(7, R.drawable.sticker_07);
        mSmallStickers.put(8, R.drawable.sticker_08);
    }

    /**
     * Mirrors initLargeStickers key for key: group_manage_default_s for 1000, and sticker_bg_11 to
     * sticker_bg_51 for 1001 to 1041.
     */
    private void initStickerBackgrounds() {
        mStickerBackgrounds = new SparseArray<>();
        mStickerBackgrounds.put(1000, R.drawable.group_manage_default_s);
        mStickerBackgrounds.put(1001, R.drawable.sticker_bg_11);
        mStickerBackgrounds.put(1002, R.drawable.sticker_bg_12);
        mStickerBackgrounds.put(1003, R.drawable.sticker_bg_13);
        mStickerBackgrounds.put(1004, R.drawable.sticker_bg_14);
        mStickerBackgrounds.put(1005, R.drawable.sticker_bg_15);
        mStickerBackgrounds.put(1006, R.drawable.sticker_bg_16);
        mStickerBackgrounds.put(1007, R.drawable.sticker_bg_17);
        mStickerBackgrounds.put(1008, R.drawable.sticker_bg_18);
        mStickerBackgrounds.put(1009, R.drawable.sticker_bg_19);
        mStickerBackgrounds.put(1010, R.drawable.sticker_bg_20);
        mStickerBackgrounds.put(1011, R.drawable.sticker_bg_21);
        mStickerBackgrounds.put(1012, R.drawable.sticker_bg_22);
        mStickerBackgrounds.put(1013, R.drawable.sticker_bg_23);
        mStickerBackgrounds.put(1014, R.drawable.sticker_bg_24);
        mStickerBackgrounds.put(1015, R.drawable.sticker_bg_25);
        mStickerBackgrounds.put(1016, R.drawable.sticker_bg_26);
        mStickerBackgrounds.put(1017, R.drawable.sticker_bg_27);
        mStickerBackgrounds.put(1018, R.drawable.sticker_bg_28);
        mStickerBackgrounds.put(1019, R.drawable.sticker_bg_29);
        mStickerBackgrounds.put(1020, R.drawable.sticker_bg_30);
        mStickerBackgrounds.put(1021, R.drawable.sticker_bg_31);
        mStickerBackgrounds.put(1022, R.drawable.sticker_bg_32);
        mStickerBackgrounds.put(1023, R.drawable.sticker_bg_33);
        mStickerBackgrounds.put(1024, R.drawable.sticker_bg_34);
        mStickerBackgrounds.put(1025, R.drawable.sticker_bg_35);
        mStickerBackgrounds.put(1026, R.drawable.sticker_bg_36);
        mStickerBackgrounds.put(1027, R.drawable.sticker_bg_37);
        mStickerBackgrounds.put(1028, R.drawable.sticker_bg_38);
        mStickerBackgrounds.put(1029, R.drawable.sticker_bg_39);
        mStickerBackgrounds.put(1030, R.drawable.sticker_bg_40);
        mStickerBackgrounds.put(1031, R.drawable.sticker_bg_41);
        mStickerBackgrounds.put(1032, R.drawable.sticker_bg_42);
        mStickerBackgrounds.put(1033, R.drawable.sticker_bg_43);
        mStickerBackgrounds.put(1034, R.drawable.sticker_bg_44);
        mStickerBackgrounds.put(1035, R.drawable.sticker_bg_45);
        mStickerBackgrounds.put(1036, R.drawable.sticker_bg_46);
        mStickerBackgrounds.put(1037, R.drawable.sticker_bg_47);
        mStickerBackgrounds.put(1038, R.drawable.sticker_bg_48);
        mStickerBackgrounds.put(1039, R.drawable.sticker_bg_49);
        mStickerBackgrounds.put(1040, R.drawable.sticker_bg_50);
        mStickerBackgrounds.put(1041, R.drawable.sticker_bg_51);
    }

    /**
     * The _s icon drawables for small stickers 1 to 8.
     */
    private void initSmallStickerIcons() {
        mSmallStickerIcons = new SparseArray<>();
        mSmallStickerIcons.put(1, R.drawable.sticker_01_s);
        mSmallStickerIcons.put(2, R.drawable.sticker_02_s);
        mSmallStickerIcons.put(3, R.drawable.sticker_03_s);
        mSmallStickerIcons.put(4, R.drawable.sticker_04_s);
        mSmallStickerIcons.put(5, R.drawable.sticker_05_s);
        mSmallStickerIcons.put(6, R.drawable.sticker_06_s);
        mSmallStickerIcons.put(7, R.drawable.sticker_07_s);
        mSmallStickerIcons.put(8, R.drawable.sticker_08_s);
    }
}
