package com.pridaza.IRKit;

/**
 * Marker the kit's classes implement; it holds no constants the code reads.
 */
public interface ConstValueInt {
}
