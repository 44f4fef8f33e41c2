/*
 * Extends VideoAdResult with public playback fields: validity, progress, status code and message,
 * starting idle.
 */
package com.sytarel.video.result;

import com.sytarel.video.api.VideoAdResult;

public final class VideoAdStatus extends VideoAdResult {
    public  boolean valid = true;
    public  int progress = 0;
    public  int status = Status.IDLE;
    public  String message = "";
    private  boolean paused = false;
    private  long startTime = 0l;

    /**
     * Integer status codes stored in status.
     */
    public static final class Status {
        public static int IDLE=0;
        public static int LOADING=1;
        public static int PLAYING=2;
        public static int ERROR=-1;
    }

}
