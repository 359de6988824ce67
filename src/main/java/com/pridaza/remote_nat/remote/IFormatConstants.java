package com.pridaza.remote_nat.remote;

/**
 * Marker of the classes that use IR format data; it holds no constants the code reads.
 */
public interface IFormatConstants {
}
