package com.pridaza.IRKit;

/**
 * Lets a synchronous web API call report progress and see whether its caller cancelled it.
 */
public interface IWebAPIProgress {
	public boolean isCancelled();

	public void postProgress(int progress);

	public void postLimit(int limit);
}
