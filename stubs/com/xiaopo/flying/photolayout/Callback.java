package com.xiaopo.flying.photolayout;

/**
 * Stands in for the Callback of the PuzzleView library's sample app (com.xiaopo.flying.photolayout,
 * served by no registry): told how saving a puzzle ended.
 */
public interface Callback {
    void onSuccess();

    void onFailed();
}
