package com.jz.jar.search.entity.business.tomato;

/**
 * The names are the values of the indexed type field.
 */
public enum TomatoSearchType {
    video_playlist, video, img_txt_playlist, img_txt
}
