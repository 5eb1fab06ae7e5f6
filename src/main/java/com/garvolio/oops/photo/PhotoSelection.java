/*
 * Holds photo-picker state shared through one eagerly created instance: the selected paths in
 * insertion order, the folder list, the selection limit, the current folder and the selection
 * mode. After construction, initFolders or clear, the folder list holds only the all-images entry
 * at index 0.
 */
package com.garvolio.oops.photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class PhotoSelection {
    /**
     * 单例
     */
    private static PhotoSelection instance = new PhotoSelection();

    /**
     * 选择照片
     */
    public LinkedHashMap<String, Integer> selectedPaths;

    /**
     * 照片文件夹列表
     */
    public ArrayList<PhotoFolder> folders;

    /**
     * 最多能选择图片数量
     */
    public int maxCount;

    /**
     * 当前相册目录
     */
    public String currentFolder;

    /**
     * 选择模式
     */
    public int selectMode = 1;   // 1 为单选

    /**
     * 私有化构造方法
     */
    private PhotoSelection() {
        this.selectedPaths = new LinkedHashMap<String, Integer>();
        this.folders = new ArrayList<PhotoFolder>();
        this.maxCount = 10;
        this.currentFolder = "";
        initFolders();
    }

    public final void initFolders() {
        // 预留扫描“全部图片”文件夹
        PhotoFolder pf = new PhotoFolder();
        // An empty path leaves the name alone, so the setName call that follows supplies the
        // display name.
        pf.setPath("");
        pf.setName("/全部图片");
        pf.setThumbnail("/全部图片");
        this.folders.clear();
        this.folders.add(pf);
    }

    /**
     * getInstance
     *
     * @return PhotoSelection实例
     */
    public static PhotoSelection getInstance() {
        return instance;
    }

    /**
     * 清理状态
     */
    public final void clear() {
        // maxCount and selectMode keep their current values.
        this.selectedPaths.clear();
        this.currentFolder = "";
        initFolders();
    }
}
