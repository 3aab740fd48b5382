package com.welvevia.kuaiqu.model;

/** A box in whole pixels: its top-left corner and its size. */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
}
