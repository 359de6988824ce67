/*
 * Turns a list of IR pulse timings (alternating high and low durations) into a compact byte packet
 * for the blaster. getLearningArray first calls convertTimingArray, which rebuilds four shared
 * lists: a table of distinct high durations, a table of distinct low durations, a table of
 * distinct (high index, low index) pairs, and one combined-pair index per pulse. It then writes a
 * little-endian packet of carrier frequency, a 6-byte header, the three tables, a 2-byte frame
 * count and the frame indices packed two per byte.
 */
package com.pridaza.irblaster.command;

import java.util.ArrayList;

public class IrLearningFormat 
{
	private int fCarierFrequency;
	/**
	 * Holds the caller's array reference; pairs are read as even index = high duration, odd index
	 * = low duration.
	 */
	private int [] fTimingArray;
	private ArrayList <Integer> fHighSignalArray = new ArrayList<Integer>();
	private ArrayList <Integer> fLowSignalArray = new ArrayList<Integer>();
	private ArrayList <IrLearningCombinedEntry> fCombinedSignalArray = new ArrayList<IrLearningCombinedEntry>();
	private ArrayList <Integer> fNormalFrameArray = new ArrayList<Integer>();
	
	public IrLearningFormat(int iCarrierFrequency, int[]  iIrTimingArray)
	{
		fCarierFrequency = iCarrierFrequency;
		fTimingArray = iIrTimingArray;
	}
	
	public byte[] getLearningArray()
	{
		convertTimingArray();
		// Header 6 + 2 bytes per high and low entry + 1 per combined entry + 2-byte count + frames
		// packed two per byte. Example: 2 highs, 3 lows, 4 pairs, 5 frames gives 6+4+6+4+2+2+1 =
		// 25 bytes.
		int data_len = 6 + fHighSignalArray.size() * 2 + fLowSignalArray.size() * 2 + fCombinedSignalArray.size() + 2 + (fNormalFrameArray.size() / 2) + (fNormalFrameArray.size() % 2 > 0 ? 1 : 0);

		byte[] data = new byte[data_len];
		
		//Frequency
		data[0] = (byte)(fCarierFrequency & 0xFF);
		data[1] = (byte)((fCarierFrequency >> 8) & 0xFF);
		
		//Entry Size
		data[2] = (byte)((fHighSignalArray.size() + fLowSignalArray.size()) * 2 + 6 + fCombinedSignalArray.size());
		
		//High Signal Offset
		data[3] = (byte)(6);
		
		//Low Signal Offset
		data[4] = (byte)(fHighSignalArray.size() * 2 + 6);
		
		//Combined Signal Offset
		data[5] = (byte)((fHighSignalArray.size() + fLowSignalArray.size()) * 2 + 6);
		
		int start_pos = 6;
		
		//High Signal Array
		for (int i = 0; i < fHighSignalArray.size(); i++)
		{
			int tmp_value = fHighSignalArray.get(i);
			
			data[i * 2 + start_pos] = (byte)(tmp_value & 0xFF);
			data[i * 2 + start_pos + 1] = (byte)((tmp_value >> 8) & 0xFF);
		}
		
		start_pos += fHighSignalArray.size() * 2;
		
		//Low Signal Array
		for (int i = 0; i < fLowSignalArray.size(); i++)
		{
			int tmp_value = fLowSignalArray.get(i);
			if (tmp_value > 0x7FFF)
			{
				// Long low times are stored divided by 8 with bit 15 set as a marker, e.g. 40000
				// becomes 5000 | 0x8000 = 0x9388.
				tmp_value = 0x8000 | (tmp_value/8);
			}

			data[i * 2 + start_pos] = (byte)(tmp_value & 0xFF);
			data[i * 2 + start_pos + 1] = (byte)((tmp_value >> 8) & 0xFF);
		}
		
		start_pos += fLowSignalArray.size() * 2;
		
		//Combined Signal
		for (int i = 0; i < fCombinedSignalArray.size(); i++)
		{
			IrLearningCombinedEntry entry = fCombinedSignalArray.get(i);
			// Low-table index goes in the high nibble and high-table index in the low nibble, so
			// high=2, low=1 gives 0x12; only 4 bits of each index are kept.
			int tmp_value = ((entry.getLowIndex() << 4) & 0xF0) + (entry.getHighIndex() & 0x0F);
			data[start_pos + i] = (byte)(tmp_value & 0xFF);
		}
		
		start_pos += fCombinedSignalArray.size();
		
		//Data Count
		data[start_pos] = (byte)(fNormalFrameArray.size() & 0xFF);
		data[start_pos + 1] = (byte)((fNormalFrameArray.size() >> 8) & 0xFF);
		
		start_pos += 2;
		
		//Data
		for (int i = 0; i < fNormalFrameArray.size(); i += 2)
		{
			int tmp_value1 = fNormalFrameArray.get(i);
			int tmp_value2 = 0;
			
			if ((i + 1 == fNormalFrameArray.size()))
			{
				
			}
			else
			{
				tmp_value2 = fNormalFrameArray.get(i + 1);
			}
			
			// Even frame in the low nibble, next frame in the high nibble, so frames 3,5 give
			// 0x53; an odd last frame leaves the high nibble 0.
			data[start_pos + i / 2] = (byte)(((tmp_value1)& 0x0F) + ((tmp_value2 << 4)& 0xF0));
		}

		return data;
	}
	
	private void convertTimingArray()
	{
		if (fTimingArray != null)
		{
			// Cleared on each call so repeated getLearningArray calls do not append to earlier
			// results; a null timing array leaves the lists untouched.
			fHighSignalArray.clear();
			fLowSignalArray.clear();
			fCombinedSignalArray.clear();
			fNormalFrameArray.clear();
			
			int idx_high, idx_low;
			int tmp_combined;
			// Stops at length - 1, so a trailing unpaired timing is ignored.
			for (int i = 0; i < fTimingArray.length - 1; i += 2)
			{
				idx_high = searchMatchedIndex(fHighSignalArray, fTimingArray[i]);
				idx_low = searchMatchedIndex(fLowSignalArray, fTimingArray[i + 1]);
				tmp_combined = searchMatchedCombinedIndex(idx_high, idx_low);
				
				fNormalFrameArray.add(tmp_combined);
				
			}
		}
	}
	
	/**
	 * Returns the position of iValue in the list, appending it first if absent; the int comparison
	 * unboxes, so values are matched by number.
	 */
	private int searchMatchedIndex(ArrayList <Integer> iDataArray, int iValue)
	{
		for (int i = 0; i < iDataArray.size(); i++)
		{
			if (iDataArray.get(i) == iValue)
				return i;
		}
		iDataArray.add(iValue);
		return iDataArray.size() - 1;
	}
	
	/**
	 * Same lookup-or-append for (high, low) pairs, giving each distinct pair one slot.
	 */
	private int searchMatchedCombinedIndex(int iHighIndex, int iLowIndex)
	{
		for (int i = 0; i < fCombinedSignalArray.size(); i++)
		{
			IrLearningCombinedEntry combined_entry = fCombinedSignalArray.get(i);
			if ((combined_entry.getHighIndex() == iHighIndex) && (combined_entry.getLowIndex() == iLowIndex))
			{
				return i;
			}
		}
		IrLearningCombinedEntry new_combined_entry = new IrLearningCombinedEntry(iHighIndex, iLowIndex);
		fCombinedSignalArray.add(new_combined_entry);
		return fCombinedSignalArray.size() - 1;
	}
}
