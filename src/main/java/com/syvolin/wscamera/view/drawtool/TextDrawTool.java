/*
 * Declares a class with no fields or methods of its own.
 */
package com.syvolin.wscamera.view.drawtool;

public class TextDrawTool {
}
