/*
 * Turns learned infrared waveforms into format matches and, when asked, into cloud remote lookups.
 * load normalises its input into one buffer and runs both the TV and AC format matchers on it.
 * That input is raw or UART-framed, and compressed or not; the buffer is a little-endian carrier
 * frequency followed by 16-bit durations. getBestMatches and getPossibleMatches then read results
 * from those matchers. _startLearning installs a hardware receive callback and sends the
 * learning-mode command; each response goes through load and getBestMatches, one result is picked
 * by preferred remote type, and the outcome is reported to the format or remote callback. In cloud
 * mode, mLearningResultList, mCloudMatchResultList and mRemovedResultList carry state across
 * learning rounds until reset clears them.
 */
package com.pridaza.IRKit;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.remote_nat.ac.matcher.ACMatcher;
import com.pridaza.remote_nat.converter.IRCompressData;
import com.pridaza.remote_nat.converter.IRUartCmd;
import com.pridaza.remote_nat.converter.IRUncompressData;
import com.pridaza.remote_nat.ir_reader.FormatMatchResult;
import com.pridaza.remote_nat.ir_reader.FormatMatcher;

import java.util.ArrayList;
import java.util.List;

// it's not thread safe

public class IRReader implements BIRReader {

	/**
	 * TV-style matcher; load feeds it each decoded buffer, and the match getters read what it
	 * found for the most recent successful load.
	 */
	private FormatMatcher mFormatMatcher = new FormatMatcher();
	/**
	 * AC matcher; getBestMatches reads its single matched format id, which may be null.
	 */
	private ACMatcher mAcFormatMatcher = new ACMatcher();
	
	/**
	 * Number of 16-bit durations in the last loaded buffer; load zeroes it first, so a failed load
	 * leaves 0.
	 */
	private int mWaveCount = 0;
	/**
	 * Carrier frequency from the first two bytes of the last loaded buffer; also zeroed at the
	 * start of each load.
	 */
	private int mFrequency = 0;
	
	/**
	 * Results from earlier learning rounds; a result is added only after a cloud lookup for it
	 * succeeds, and reset clears the list.
	 */
	private List<ReaderMatchResult> mLearningResultList = new ArrayList<ReaderMatchResult>();
	/**
	 * Latest cloud lookup results, replaced as a whole by each successful lookup and reported
	 * again in later rounds.
	 */
	private List<RemoteMatchResult> mCloudMatchResultList = new ArrayList<RemoteMatchResult>();
	/**
	 * Non-AC results whose key-based cloud lookup failed, each kept at most once.
	 */
	private List<ReaderMatchResult> mRemovedResultList = new ArrayList<ReaderMatchResult>();
	
	/**
	 * Registers every path with its matcher; paths are added on each call, not replaced.
	 */
	public void init(List<String> xmlPathListTV, List<String> xmlPathListAC) {
		
		for(String path : xmlPathListTV) {
			mFormatMatcher.addFormatByPath(path);	
		}
		
		for(String path : xmlPathListAC) {
			mAcFormatMatcher.addFormatByPath(path);
		}

	}
	
	public int getWaveCount() {
		return mWaveCount;
	}
	
	public int getFrequency() {
		return mFrequency;
	}

	/**
	 * Returns false if a framed response is not LEARNING_OK or decompression fails; on success it
	 * sets the wave count and frequency and runs both matchers.
	 */
	public boolean load(byte[] data, boolean isPayloadOnly, boolean isCompressedFormat) {
		
		mWaveCount = 0;
		mFrequency = 0;
		
		byte[] payloadData;
		
		if(isPayloadOnly) {
			payloadData = data;
		} else {
			// A framed input is parsed as a UART command, and only its payload goes on.
			IRUARTCommand uartCmd = new IRUARTCommand(data);
			if(uartCmd.getCommandID() != IRUartCmd.IR_UART_RESPONSE_LEARNING_OK) {
				return false;
			} 
			// data matched
			payloadData = uartCmd.getPayload();
		}
		
		byte[] learningData;
		if(isCompressedFormat) {
			IRUncompressData uncompressData = new IRUncompressData();
			uncompressData.load(payloadData);
			int freq = uncompressData.getCarrierFrequency();
			int [] waveformData = uncompressData.getUncompressedData();
			// A frequency of -1 or a null waveform marks a failed decompression.
			if(freq == -1 || waveformData == null) {
				return false;
			} else {				
				// Two bytes per duration plus two for the frequency, e.g. 3 durations give 8
				// bytes.
				learningData = new byte[waveformData.length*2+2];
				// the beginning of the learning data is the carrier freq
				// little endian
				learningData[0] = (byte)(freq&0x00FF);
				learningData[1] = (byte)((freq>>8)&0x00FF);
				
				for(int i=0;i<waveformData.length;i++) {
					// rounded division by 4
					int value;
					// Adding 2 before dividing rounds to the nearest: 1001 gives 250, 1002 gives
					// 251; only the low 16 bits of the result are stored.
					value = (waveformData[i]+2)/4;
					learningData[i*2+2] = (byte)(value&0x00FF);
					learningData[i*2+2+1] = (byte)((value>>8)&0x00FF);
				}
			}
			
		} else {
			// An uncompressed payload is used as it is, so it must already hold the frequency and
			// then 16-bit durations.
			learningData = payloadData;
		}
		
		// A 10-byte buffer gives (10-2)/2 = 4 durations; the next line reads index 1, so at least
		// two bytes are needed.
		mWaveCount = (learningData.length-2)/2;
		// Little-endian: bytes 0x10, 0x27 give 0x2710 = 10000.
		mFrequency = ((learningData[1]&0x00FF)<<8)+(learningData[0]&0x00FF);
		mFormatMatcher.match(learningData);
		mAcFormatMatcher.match(learningData);
		
		return true;
	}
	
	/**
	 * AC entries carry -1 as custom and key code; list order is the priority, with the AC match
	 * first unless its id has the prefix below.
	 */
	public ArrayList<ReaderMatchResult> getBestMatches() {
		ArrayList<ReaderMatchResult> readerResultList = new ArrayList<ReaderMatchResult>();
		
		
		String matchedAcFormatId = mAcFormatMatcher.getMatchFormat();
	
		ArrayList<FormatMatchResult> tvResults = mFormatMatcher.getBestMatches();
		
		// determine which one has higher priority
		Boolean bAcPreferred = true;
		// A matched AC id with this prefix is listed after all TV results; any other AC match
		// leads the list.
		if(matchedAcFormatId != null && matchedAcFormatId.startsWith("AC_UPD6121G")) {
			bAcPreferred = false;
		}
		
		
		if(bAcPreferred) {
			if(matchedAcFormatId!=null)
				readerResultList.add(new ReaderMatchResult(matchedAcFormatId, -1, -1));		

			for(FormatMatchResult result : tvResults) {
				readerResultList.add(new ReaderMatchResult(result.formatId, result.customCode, result.keyCode));
			}
		} else {
			// TV results first
			for(FormatMatchResult result : tvResults) {
				readerResultList.add(new ReaderMatchResult(result.formatId, result.customCode, result.keyCode));
			}
			
			if(matchedAcFormatId!=null)
				readerResultList.add(new ReaderMatchResult(matchedAcFormatId, -1, -1));
				
		}
		
		return readerResultList;
	}

	/**
	 * Only the TV matcher supplies possible matches, so no AC entry appears here.
	 */
	public ArrayList<ReaderMatchResult> getPossibleMatches() {
		ArrayList<ReaderMatchResult> readerResultList = new ArrayList<ReaderMatchResult>();
		ArrayList<FormatMatchResult> results = mFormatMatcher.getPossibleMatches();
		
		for(FormatMatchResult result : results) {
			readerResultList.add(new ReaderMatchResult(result.formatId, result.customCode, result.keyCode));
		}
		return readerResultList;
	}
	
	/**
	 * Best matches come first, then possible ones; entries found in both lists are kept twice.
	 */
	public ArrayList<ReaderMatchResult> getAllMatches() {
		ArrayList<ReaderMatchResult> readerResultList = getBestMatches();
		readerResultList.addAll(getPossibleMatches());
		return readerResultList;
	}
	
	/**
	 * Clears only the cross-round lists; wave count, frequency and matcher results are left as
	 * they are.
	 */
	public void reset() {
		mLearningResultList.clear();
		mRemovedResultList.clear();
		mCloudMatchResultList.clear();
	}
	
	/**
	 * Wraps the bytes as a frame-data transmit command and returns the hardware result.
	 */
	public int sendLearningData(byte[] learningData) {
		return sendUartCommand(IRUartCmd.IR_UART_COMMAND_FRAME_DATA_TX, learningData);
	}
	
	/**
	 * Switches the device back to normal mode.
	 */
	public int stopLearning() {
		return sendUartCommand(IRUartCmd.IR_UART_COMMAND_MODE_NORMAL, null);
	}
	
	/**
	 * Format matching only, always starting from cleared lists.
	 */
	public void startLearningAndGetData(
			PREFER_REMOTE_TYPE preferRemoteType,
			BIRReaderFormatMatchCallback callback) {
		_startLearning(true, true, preferRemoteType, callback, null);
	}
	
	/**
	 * Passing false for isNewSearch keeps earlier rounds, so this round's result joins them.
	 */
	public void startLearningAndSearchCloud(
			boolean isNewSearch, 
			PREFER_REMOTE_TYPE preferRemoteType,
			BIRReaderRemoteMatchCallback callback) {
		_startLearning(false, isNewSearch, preferRemoteType, null, callback);
	}

	/**
	 * Exactly one of the two callbacks is non-null when called through the two public entry points
	 * above.
	 */
	public void _startLearning(
			final boolean bFormatMatchOnly,
			final boolean bRestartRemoteMatch, 
			final PREFER_REMOTE_TYPE preferRemoteType,
			final BIRReaderFormatMatchCallback formatCallback,
			final BIRReaderRemoteMatchCallback remoteCallback) {
		
		if(bRestartRemoteMatch) {
			reset();	
		}
		
		// Installed before the learning command is sent, so it is ready when the device answers.
		IRKit._irHw.setReceiveDataCallback(new BIRReceiveDataCallback2() {
			@Override
			public void onDataReceived(byte[] receivedDataBytes) {
			
				// Every response, including those made from the hardware callbacks below, arrives
				// here as a UART frame.
				IRUARTCommand uartCmd = new IRUARTCommand(receivedDataBytes);
				// On failure the remote callback still gets earlier accumulated and cloud results,
				// so a failed round does not hide them.
				if(uartCmd.getCommandID() == IRUartCmd.IR_UART_RESPONSE_LEARNING_FAIL) {
					// parsing learning data fail
					if(formatCallback != null) {
						formatCallback.onLearningDataFailed(LearningErrorCode.TimeOut);
						formatCallback.onFormatMatchFailed(FormatParsingErrorCode.NoValidLearningData);
					}
				
					if(remoteCallback != null) {
						
						if(mLearningResultList!=null && !mLearningResultList.isEmpty()) {
							remoteCallback.onFormatMatchSucceeded(mLearningResultList);					
						} else {
							remoteCallback.onFormatMatchFailed(FormatParsingErrorCode.NoValidLearningData);
						}
						
						if(mCloudMatchResultList!=null && !mCloudMatchResultList.isEmpty()) {
							remoteCallback.onRemoteMatchSucceeded(mCloudMatchResultList);
						} else {
							remoteCallback.onRemoteMatchFailed(CloudMatchErrorCode.NoValidLearningData);
						}
					}
				
				} else if(uartCmd.getCommandID() == IRUartCmd.IR_UART_RESPONSE_LEARNING_OK) {

					byte[] payload = uartCmd.getPayload();

					// The frame is already parsed, so the payload is loaded as unframed,
					// compressed data.
					if(!load(payload, true, true)) {
						// parsing learning data fail
						if(formatCallback != null) {
							formatCallback.onLearningDataFailed(LearningErrorCode.IncorrectLearnedData);
							formatCallback.onFormatMatchFailed(FormatParsingErrorCode.NoValidLearningData);
						}
					
						if(remoteCallback != null) {
							
							if(mLearningResultList!=null && !mLearningResultList.isEmpty()) {
								remoteCallback.onFormatMatchSucceeded(mLearningResultList);
							} else {
								remoteCallback.onFormatMatchFailed(FormatParsingErrorCode.NoValidLearningData);
							}
							
							if(mCloudMatchResultList!=null && !mCloudMatchResultList.isEmpty()) {
								remoteCallback.onRemoteMatchSucceeded(mCloudMatchResultList);
							} else {
								remoteCallback.onRemoteMatchFailed(CloudMatchErrorCode.NoValidLearningData);
							}
						}
						return;
					} else {					
						if(formatCallback != null) {
							// The compressed payload is forwarded, not the decoded buffer.
							formatCallback.onLearningDataReceived(payload);
						}
					}
					
					// check parsing result
					ArrayList<ReaderMatchResult> readerResult = getBestMatches();
					
					// Empty means neither matcher recognised the signal.
					if(readerResult.size() == 0) {
						// parsing fail
						if(formatCallback != null) {
							formatCallback.onFormatMatchFailed(FormatParsingErrorCode.UnrecognizedFormat);
						}
						if(remoteCallback != null) {
							if(mLearningResultList!=null && !mLearningResultList.isEmpty()) {
								remoteCallback.onFormatMatchSucceeded(mLearningResultList);
							} else {
								remoteCallback.onFormatMatchFailed(FormatParsingErrorCode.UnrecognizedFormat);
							}
							
							if(mCloudMatchResultList!=null && !mCloudMatchResultList.isEmpty()) {
								remoteCallback.onRemoteMatchSucceeded(mCloudMatchResultList);
							} else {
								remoteCallback.onRemoteMatchFailed(CloudMatchErrorCode.UnrecognizedFormat);
							}
						}
						
						return;
					} else {
						// parsing success

						ReaderMatchResult preferMatchResult = null;
							
						// choose one
						switch(preferRemoteType) {
						case AC:
							for(ReaderMatchResult tmpResult : readerResult) {
								if(tmpResult.isAc()) {
									preferMatchResult = tmpResult;
									break;
								}
							}
							break;
						case TV:
							for(ReaderMatchResult tmpResult : readerResult) {
								if(!tmpResult.isAc()) {
									preferMatchResult = tmpResult;
									break;
								}
							}
							break;	
						}
						
						// No result of the wanted kind, so the top-priority result is used.
						if(preferMatchResult == null) {
							preferMatchResult = readerResult.get(0);
						}
						
						final ReaderMatchResult irReaderResult = preferMatchResult;
						
						// notify with format id first
						if(formatCallback != null) {
							formatCallback.onFormatMatchSucceeded(irReaderResult);
						}
						
						// Format-only mode ends here without a cloud lookup.
						if(bFormatMatchOnly == true) {
							// not need to perform further remote signal matching
							return;
						}
						
						// copy of the previous results
						final List<ReaderMatchResult> resultListToBeMatched = new ArrayList<ReaderMatchResult>(mLearningResultList); 
						
						// check if it's a new result
						Boolean isDuplicate=false;
						
						// A repeat has the same format id (case-sensitive), custom code and key
						// code as an accumulated result.
						if(irReaderResult != null) {
							for(ReaderMatchResult oldResult : mLearningResultList) {
								if(oldResult.formatId.equals(irReaderResult.formatId) &&
								   oldResult.customCode == irReaderResult.customCode &&
								   oldResult.keyCode == irReaderResult.keyCode) {
									isDuplicate = true;
									break;
								}
							}
						} else {
							// no match result
							isDuplicate = true; 
						}
						
						// Remote callback gets earlier results plus the new one.
						if(isDuplicate == false) {
							// see if new result can be matched to existing ones
							resultListToBeMatched.add(irReaderResult);
							if(remoteCallback!=null) {
								// notify with the accumulated results
								remoteCallback.onFormatMatchSucceeded(resultListToBeMatched);
							}
						} else {
							// notify callbacks about the matched format
							if(remoteCallback!=null) {
								if(mLearningResultList!=null && !mLearningResultList.isEmpty()) {
									remoteCallback.onFormatMatchSucceeded(mLearningResultList);
								} 
								
								if(mCloudMatchResultList!=null && !mCloudMatchResultList.isEmpty()) {
									remoteCallback.onRemoteMatchSucceeded(mCloudMatchResultList);
								} else {
									remoteCallback.onRemoteMatchFailed(CloudMatchErrorCode.NoValidMatch);
								}
							}
							return;
						}	
							
						// check on AC signals
						// find out all AC signals
						List<String> acFormatList = new ArrayList<String>();
						for(ReaderMatchResult result : resultListToBeMatched) {
							if(result.isAc()) {
								acFormatList.add(result.formatId);
							}
						}
									
								
						// use format id first
						if(acFormatList.size() > 0) {
					
							BomWebAPI.getRemoteByKeys(
									acFormatList.toArray(new String[acFormatList.size()]), 
									
								new BIRReaderRemoteMatchCallback() {
		
									@Override
									public void onFormatMatchSucceeded(List<ReaderMatchResult> formatMatchResultList) {
										// not in use
									}

									@Override
									public void onFormatMatchFailed(FormatParsingErrorCode errorCode) {
										// not in use
									}

									@Override
									public void onRemoteMatchSucceeded(List<RemoteMatchResult> matchResultList) {
										
										// Cloud results replace the stored list; for AC, the
										// current result counts as already recorded if any entry
										// shares its format id, ignoring case and codes.
										mCloudMatchResultList = matchResultList;
										
										 // check on duplication with learning list
										Boolean bDuplicated=false;
										for(ReaderMatchResult tmpResult : mLearningResultList) {
											if(tmpResult.formatId.equalsIgnoreCase(irReaderResult.formatId)) {
												bDuplicated = true;
												break;
											}
										}
										if(!bDuplicated) {
											mLearningResultList.add(irReaderResult);
										}

										
										if(remoteCallback != null) {
											remoteCallback.onRemoteMatchSucceeded(mCloudMatchResultList);
										}
										
									}

									@Override
									public void onRemoteMatchFailed(
											CloudMatchErrorCode errorCode) {	
										
										
										// Failure is forwarded as is, and nothing is recorded.
										if(remoteCallback != null) {
											remoteCallback.onRemoteMatchFailed(errorCode);
										}
									}
								}
							);
						} else {
							// use key code first, exclude AC
							List<ReaderMatchResult> keyInfoList = new ArrayList<ReaderMatchResult>();
							for(ReaderMatchResult result : resultListToBeMatched) {
								if(!result.isAc()) {
									keyInfoList.add(new ReaderMatchResult(result.formatId, result.customCode, result.keyCode));
								}
							}
							
							if(keyInfoList.size() > 0) {
								BomWebAPI.getRemoteByKeys(
										keyInfoList, 
										
									new BIRReaderRemoteMatchCallback() {
			
										@Override
										public void onFormatMatchSucceeded(List<ReaderMatchResult> formatMatchResultList) {
											// not in use
										}
		
										@Override
										public void onFormatMatchFailed(FormatParsingErrorCode errorCode) {
											// not in use
										}
		
										@Override
										public void onRemoteMatchSucceeded(List<RemoteMatchResult> matchResultList) {
											
											mCloudMatchResultList = matchResultList;
											
											 // check on duplication with learning list
											Boolean bDuplicated=false;
											for(ReaderMatchResult tmpResult : mLearningResultList) {
												// For key lookups a repeat needs all three fields to
												// match, with the format id compared ignoring case.
												if(tmpResult.formatId.equalsIgnoreCase(irReaderResult.formatId) &&
												   tmpResult.customCode == irReaderResult.customCode &&
												   tmpResult.keyCode == irReaderResult.keyCode) {
													bDuplicated = true;
													break;
												}
											}
											if(!bDuplicated) {
												mLearningResultList.add(irReaderResult);
											}
											
											if(remoteCallback != null) {
												remoteCallback.onRemoteMatchSucceeded(mCloudMatchResultList);
											}
											
										}
		
										@Override
										public void onRemoteMatchFailed(
												CloudMatchErrorCode errorCode) {
											
											// Records the failed result once, then reports earlier
											// cloud results as success if there are any.
											Boolean bDuplicated=false;
											for(ReaderMatchResult tmpResult : mRemovedResultList) {
												if(tmpResult.formatId.equalsIgnoreCase(irReaderResult.formatId) &&
												   tmpResult.customCode == irReaderResult.customCode &&
												   tmpResult.keyCode == irReaderResult.keyCode) {
													bDuplicated = true;
													break;
												}
											}
											if(!bDuplicated) {
												mRemovedResultList.add(irReaderResult);
											}
											
											
											if(remoteCallback != null) {
												if(mCloudMatchResultList!=null && mCloudMatchResultList.size()>0) {
													remoteCallback.onRemoteMatchSucceeded(mCloudMatchResultList);	
												} else {										
													remoteCallback.onRemoteMatchFailed(errorCode);
												}
											}
										}
									}
								);
							}
						}						
					}
				}
			}
			
			@Override
			public void onLearningFailed() {
				// A hardware learning failure is rebuilt as a LEARNING_FAIL frame so it takes the
				// same path as a device response.
				IRUARTCommand uartCmd = new IRUARTCommand(IRUartCmd.IR_UART_RESPONSE_LEARNING_FAIL, null);
				onDataReceived(uartCmd.getCommandBytes());
			}

			@Override
			public void onLearningDataReceived(int carrierFrequency, int[] waveData) {
				// A waveform is compressed and wrapped as LEARNING_OK so load can decompress it;
				// if compression fails, nothing is reported.
				IRCompressData compressor = new IRCompressData();
				if(compressor.load(carrierFrequency, waveData) == true) {
					byte[] payload = compressor.getCompressedData();
					
					IRUARTCommand uartCmd = new IRUARTCommand(IRUartCmd.IR_UART_RESPONSE_LEARNING_OK, payload);								
					onDataReceived(uartCmd.getCommandBytes());
				}
			}
			
		});
		
		// send command
		if(sendUartCommand(IRUartCmd.IR_UART_COMMAND_MODE_LEARNING, null) != 0) {
			// notify failure in learning command
			if(formatCallback != null) {
				formatCallback.onLearningDataFailed(LearningErrorCode.LearningModeFailed);
				formatCallback.onFormatMatchFailed(FormatParsingErrorCode.LearningModeFailed);
			}
			
			if(remoteCallback != null) {
				remoteCallback.onFormatMatchFailed(FormatParsingErrorCode.LearningModeFailed);
				remoteCallback.onRemoteMatchFailed(CloudMatchErrorCode.LearningModeFailed);
			}
		}

	}
	
	/**
	 * Builds the frame and returns the hardware result; the learning-mode caller treats 0 as
	 * success.
	 */
	private int sendUartCommand(byte commandId, byte[] payload) {
		IRUARTCommand uartCmd = new IRUARTCommand(commandId, payload);
		return IRKit._irHw.sendUARTCommand(uartCmd.getCommandBytes());
	}


}
