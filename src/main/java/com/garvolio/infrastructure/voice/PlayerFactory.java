/*
 * Builds audio players by type code: TYPE_1 yields a new MusicPlayer, and any other code, TYPE_2
 * included, yields null.
 */
package com.garvolio.infrastructure.voice;

/**
 * 音频播放器工厂类
 */
public final class PlayerFactory {

    public static AudioPlayer create(int type) {
        if (type == PlayerType.TYPE_1) {
            return new MusicPlayer();
        }
        else {
            return null;
        }
    }

    public final static class PlayerType {
        public static final int TYPE_1 = 1; // 音频播放器
        public static final int TYPE_2 = 2;
        private static final int[] VALUES = {TYPE_1, TYPE_2};
    }
}
