/*
 * Describes how one remote encodes one key: custom code, key code and format ID, all read from an
 * IRTVKey. equals and hashCode compare only CustomCode, KeyCode and formatId, ignoring keyId and
 * CustomCodeBit. Two remotes that emit the same code under the same format therefore land on one
 * HashMap entry, which TVSmartPicker uses to group them.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.remote.IRTVKey;

class TVKeyValue {
		String keyId;
		int CustomCode;
		int CustomCodeBit;
		int KeyCode;
		String formatId;
		
		TVKeyValue() {
			
		}
		
		TVKeyValue(IRTVKey key, String format) {
			formatId = format;
			keyId = key.getKeyName();
			CustomCode = key.getCustomCode();
			CustomCodeBit = key.getCustomCodeBitCount();
			// Every multi-code key gets -1, so two such keys with the same custom code and format
			// compare equal.
			if (key.getKeyCodeCount() > 1) {
				KeyCode = -1; 
			} else {
				KeyCode = key.getKeyCode(false);
			}
		}
		
		/**
		 * Built from the same three fields as equals, so objects that are equal hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + CustomCode;
			result = prime * result + KeyCode;
			result = prime * result
					+ ((formatId == null) ? 0 : formatId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TVKeyValue other = (TVKeyValue) obj;
			if (CustomCode != other.CustomCode)
				return false;
			if (KeyCode != other.KeyCode)
				return false;
			if (formatId == null) {
				if (other.formatId != null)
					return false;
			} else if (!formatId.equals(other.formatId))
				return false;
			return true;
		}
	}
