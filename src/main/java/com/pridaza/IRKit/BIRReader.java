package com.pridaza.IRKit;

import java.util.ArrayList;
import java.util.List;

/**
 * An IR reader (IRReader): learns a code through the IR blaster, matches it against the IR formats
 * and looks the matches up in the IR cloud.
 */
public interface BIRReader {

	/** Which kind of match learning prefers when both an AC and a TV format match. */
	public enum PREFER_REMOTE_TYPE {
		AC, TV
	}

	public enum LearningErrorCode {
		TimeOut, IncorrectLearnedData, LearningModeFailed
	}

	public enum FormatParsingErrorCode {
		NoValidLearningData, UnrecognizedFormat, LearningModeFailed
	}

	public enum CloudMatchErrorCode {
		NoValidLearningData, UnrecognizedFormat, NoValidMatch, LearningModeFailed
	}

	/**
	 * A format match of a learned code. AC matches carry -1 as custom and key code.
	 */
	public static class ReaderMatchResult extends BIRReaderResult {
		public ReaderMatchResult(String formatId, long customCode, long keyCode) {
			this.formatId = formatId;
			this.customCode = customCode;
			this.keyCode = keyCode;
		}

		public boolean isAc() {
			return customCode == -1 && keyCode == -1;
		}
	}

	/**
	 * A cloud remote that sends the learned codes.
	 */
	public static class RemoteMatchResult {
		public String typeId;
		public String brandId;
		public String modelName;

		public RemoteMatchResult(String typeId, String brandId, String modelName) {
			this.typeId = typeId;
			this.brandId = brandId;
			this.modelName = modelName;
		}
	}

	public interface BIRReaderFormatMatchCallback {
		public void onLearningDataReceived(byte[] learningData);

		public void onLearningDataFailed(LearningErrorCode errorCode);

		public void onFormatMatchSucceeded(ReaderMatchResult result);

		public void onFormatMatchFailed(FormatParsingErrorCode errorCode);
	}

	public interface BIRReaderRemoteMatchCallback {
		public void onFormatMatchSucceeded(List<ReaderMatchResult> formatMatchResultList);

		public void onFormatMatchFailed(FormatParsingErrorCode errorCode);

		public void onRemoteMatchSucceeded(List<RemoteMatchResult> matchResultList);

		public void onRemoteMatchFailed(CloudMatchErrorCode errorCode);
	}

	public boolean load(byte[] data, boolean isPayloadOnly, boolean isCompressedFormat);

	public int getWaveCount();

	public int getFrequency();

	public ArrayList<ReaderMatchResult> getBestMatches();

	public ArrayList<ReaderMatchResult> getPossibleMatches();

	public ArrayList<ReaderMatchResult> getAllMatches();

	public void reset();

	public int sendLearningData(byte[] learningData);

	public int stopLearning();

	public void startLearningAndGetData(PREFER_REMOTE_TYPE preferRemoteType,
			BIRReaderFormatMatchCallback callback);

	public void startLearningAndSearchCloud(boolean isNewSearch, PREFER_REMOTE_TYPE preferRemoteType,
			BIRReaderRemoteMatchCallback callback);
}
