package com.ixtanor.pinkfluffyball.scaleandcrop;

/**
 * Receives the results of a ScaleAndCropTask on the main thread.
 */
public interface ScaleAndCropTaskInterface {

    void scaleAndCropProgress(Integer percent);

    void scaleAndCropError(String errorDesc);

    void scaleAndCropFinished(Boolean result);
}
