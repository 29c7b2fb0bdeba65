// Stand-in for MPAndroidChart 2.1.x's ViewPortHandler: passed to value formatters; the stand-in charts have no view port.
package com.github.mikephil.charting.utils;

public final class ViewPortHandler {
}
