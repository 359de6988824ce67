/*
 * Builds and parses UART command frames through a native object, and defines the command and
 * response byte codes used with them. A frame is set up by load, either with a command id and
 * payload or with the whole byte sequence. isValid, getCommandId, getPayload and getCommandBytes
 * then read it back from the native side.
 */
package com.pridaza.remote_nat.converter;

public class IRUartCmd {
    /**
     * These codes are public and not final, so any caller can reassign them.
     */
    public static byte IR_UART_RESPONSE_ACK = 0x7f;
    public static byte IR_UART_RESPONSE_NAK = 0x7e;

    /**
     * Codes above 0x7f need the byte cast because Java bytes are signed, so 0x81 is stored as -127
     * and 0xA0 as -96.
     */
    public static byte IR_UART_RESPONSE_SEND_IR_DONE = (byte)0x81;
    public static byte IR_UART_RESPONSE_FIRMWARE_VERSION = (byte)0x83;
    public static byte IR_UART_RESPONSE_LEARNING_FAIL = (byte)0x91;
    public static byte IR_UART_RESPONSE_LEARNING_OK = (byte)0x92;

    public static byte IR_UART_RESPONSE_WAKEUP = (byte)0xA0;

    public static byte IR_UART_COMMAND_FRAME_DATA_TX = 0x02;
    public static byte IR_UART_COMMAND_MODE_SLEEP = 0x03;
    public static byte IR_UART_COMMAND_MULTI_FRAME_DATA_TX = 0x0d;

    public static byte IR_UART_COMMAND_READ_VERSION = 0x10;
    public static byte IR_UART_COMMAND_MODE_LEARNING = 0x30;
    public static byte IR_UART_COMMAND_MODE_NORMAL = 0x31;

    public static byte IR_UART_COMMAND_LED_ON = 0x04;
    public static byte IR_UART_COMMAND_LED_OFF = 0x05;
    public static byte IR_UART_COMMAND_LED_BREATH_MODE = 0x06;
    public static byte IR_UART_COMMAND_LED_FLASH_3HZ = 0x07;
    public static byte IR_UART_COMMAND_LED_FLASH_10Hz = 0x08;

    public static byte IR_UART_COMMAND_SWITCH_ON = 0x09;
    public static byte IR_UART_COMMAND_SWITCH_OFF = 0x0a;
    public static byte IR_UART_COMMAND_SWITCH_TIMER = 0x1b;

    public static byte IR_UART_COMMAND_LED_COLOR = 0x12;
    public static byte IR_UART_COMMAND_LED_ONOFF = 0x16;
    public static byte IR_UART_COMMAND_LED_TIMER = 0x13;
    public static byte IR_UART_COMMAND_WIFI_TIMER = 0x14;
    public static byte IR_UART_COMMAND_WIFI_OFF = 0x15;

    public static byte IR_UART_COMMAND_RF433 = 0x0b;

    private long mNativeClass = 0;

    private static final native void natInit();
    private final native boolean nativeConstruct();
    private final native void nativeFinalize();

    private final native boolean natIsValid();
    private final native byte natGetCommandId();
    private final native byte[] natGetPayload();
    private final native byte[] natGetCommandBytes();

    private final native boolean natLoad1(byte cmdid, byte[] payload);
    private final native boolean natLoad2(byte[] cmd);

    static {
        natInit();
    }

    public IRUartCmd() {
        if (!nativeConstruct())
            throw new RuntimeException("Can't create native object!");
    }

    @Override
    protected void finalize() {
        nativeFinalize();
    }

    /**
     * Asks the native object whether the frame from the last load is valid.
     */
    public boolean isValid(){
        return natIsValid();
    }

    public byte getCommandId(){
        return natGetCommandId();
    }

    public byte[] getPayload(){
        return natGetPayload();
    }

    public byte[] getCommandBytes(){
        return natGetCommandBytes();
    }

    /**
     * Builds a frame from a command id, such as IR_UART_COMMAND_MODE_LEARNING, and its payload
     * bytes, and returns the native result.
     */
    public boolean load(byte cmdid, byte[] payload){
        return natLoad1((byte)(cmdid & 0xff), payload);
    }

    /**
     * Loads a whole frame given as raw bytes instead of as an id and payload; the boolean is the
     * native result.
     */
    public boolean load(byte[] bytes){
        return natLoad2(bytes);
    }
}
