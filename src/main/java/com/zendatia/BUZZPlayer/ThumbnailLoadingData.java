/*
 * Carries a source path, a save path and the completion listener for one thumbnail load.
 */
package com.zendatia.BUZZPlayer;

public class ThumbnailLoadingData {
    public String path;
    public String savePath;
    public LocalItemInfo.OnLoadThumbnailDoneListerner onDoneListenrner;
}
