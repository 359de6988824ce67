/*
 * Checked exception pairing a message with one of thirteen numbered error codes, which is kept in
 * a package-private field.
 */
package com.pridaza.remote_nat.ac.api;

public class ACFunError extends Exception {
	private static final long serialVersionUID = 1L;
	Error error;

	public ACFunError(Error err, String message) {
		super(message);
		error = err;
	}

	public enum Error {
		KeyDisable(0), NoIrFormat(1), NoWaveItemFormat(2), CycleReferenceIrFormat(3), CycleForcedState(4), CanNotFindDataItem(
				5), NotEnoughtDataByte(6), NotFindTimerRang(7), CaclError(8), KeyNotExist(9), RestoreFail(10), StateNotExist(
				11), KeyHitFail(12);
		int value;

		private Error(int v) {
			value = v;
		}

		/**
		 * Each code's number equals its declaration position, from KeyDisable at 0 to KeyHitFail
		 * at 12.
		 */
		public int getValue() {
			return value;
		}
	}
}
