package com.pridaza.irblaster.command;

import com.pridaza.remote_nat.converter.IRUartCmd;

/**
 * The IR blaster's UART command frame under the name the kit uses: IRUartCmd, built from an id
 * and payload or parsed from received bytes on construction.
 */
public class IRUARTCommand extends IRUartCmd {
	/**
	 * No value was given for the 2.4 GHz relay command; 0x0C is unused by the other commands.
	 */
	public static byte IR_UART_COMMAND_2P4G_TX = 0x0c;

	public IRUARTCommand(byte[] commandBytes) {
		load(commandBytes);
	}

	public IRUARTCommand(byte commandId, byte[] payload) {
		load(commandId, payload);
	}

	public byte getCommandID() {
		return getCommandId();
	}
}
