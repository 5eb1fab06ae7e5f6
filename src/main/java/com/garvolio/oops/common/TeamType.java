package com.garvolio.oops.common;

/**
 * 团内分组类型 (team_type): 与 StickerResourceMap 的贴纸 id 对应.
 */
public final class TeamType {

    /** 默认分组, 显示默认贴纸 (StickerResourceMap.BASE_ID) */
    public static final int DEFAULT = StickerResourceMap.BASE_ID;

    private TeamType() {
    }
}
