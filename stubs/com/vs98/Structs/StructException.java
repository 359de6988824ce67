package com.vs98.Structs;

/**
 * Part of the small replacement of the javastruct library: a struct could not be packed or
 * unpacked.
 */
public class StructException extends Exception {
    public StructException(String message, Throwable cause) {
        super(message, cause);
    }
}
