/*
 * Playlist kinds that a search can be limited to; null means no limit.
 */
package com.jz.jar.media.enums;

public enum PlaylistType {
    video, img_txt
}
