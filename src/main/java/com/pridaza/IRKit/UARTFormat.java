/*
 * Packs IR waveforms, each paired with a carrier frequency, into UART command bytes.
 * IrLearningFormat turns a frequency and wave into a learning array, and IRUARTCommand wraps that
 * array in a command frame. The single-wave method builds one frame-data command. The multi-wave
 * method builds one multi-frame command per wave and joins their bytes end to end, up to a byte
 * cap.
 */
package com.pridaza.IRKit;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.irblaster.command.IrLearningFormat;

import java.util.ArrayList;

class UARTFormat {
    /**
     * Upper bound on the total bytes the multi-wave method returns.
     */
    static final int MAX_NETWORK_BYTES = 710;

    public UARTFormat() {
    }

    /**
     * Single-wave form; no length cap is applied here.
     */
    public static byte[] ToUARTFormat(int frequency, int[] wave) {
        IrLearningFormat irlearning = new IrLearningFormat(frequency, wave);
        IRUARTCommand uartCommand = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_FRAME_DATA_TX, irlearning.getLearningArray());
        return uartCommand.getCommandBytes();
    }

    /**
     * 目前可支援該網路suart format的8位元長度為710(超過會unknow)
     * 超過長度的 wave 不會被加入結果; 數量不一致時回傳 null
     */
    public static byte[] ToUARTFormat(int[] carrierFrequencys, ArrayList<int[]> irWaves) {

        // Frequencies and waves are paired by index, so their counts must match or the result is
        // null.
        if (carrierFrequencys.length != irWaves.size())
            return null;

        byte[] rst_cmd = null;
        byte[] dataByteArray;

        int len = 0;
        ArrayList<byte[]> seqBuf = new ArrayList<byte[]>();

        int waveCount = irWaves.size();

        for (int i = 0; i < waveCount; i++) {
            //pack wave cmd
            IrLearningFormat irlearning = new IrLearningFormat(carrierFrequencys[i], irWaves.get(i));
            dataByteArray = irlearning.getLearningArray();
            IRUARTCommand uartCommand = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_MULTI_FRAME_DATA_TX, dataByteArray);
            dataByteArray = uartCommand.getCommandBytes();

            // Waves are taken in order, and the first one that would overflow ends the loop, so
            // every later wave is dropped even if it would fit. For example, with commands of 400,
            // 350 and 100 bytes, 400 fits, 400+350=750 exceeds 710 and stops the loop, and the
            // result is 400 bytes.
            if (dataByteArray.length + len > MAX_NETWORK_BYTES) {
                break; //超過長度了就不再append了
            }

            seqBuf.add(dataByteArray);
            len += dataByteArray.length;
        }
        // With no waves, or when the first command alone exceeds the cap, len is 0 and an empty
        // array is returned.
        rst_cmd = new byte[len];

        int index = 0;
        for (byte[] byteArray : seqBuf) {
            System.arraycopy(byteArray, 0, rst_cmd, index, byteArray.length);
            index += byteArray.length;
        }

        return rst_cmd;
    }
}
