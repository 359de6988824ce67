/*
 * Declares the operations of an AC remote engine. Every method except GetRemoteInfo may throw
 * ACFunError.
 */
package com.pridaza.remote_nat.ac.api;

/**
 * An AC remote's engine: its keys and options, the state a key hit changes, the wave of that
 * state, timers and saved settings.
 */
public interface ACFun {
	public GUIFeature GetGuiFeature() throws ACFunError;

	public ACRemoteInfo GetRemoteInfo();

	/**
	 * A key hit changes the engine state, and GetIRWave with GetFreq then give the wave to send
	 * for that state.
	 */
	public void KeyHit(String keyId, String keyOptionId) throws ACFunError;

	public void KeyRelease() throws ACFunError;

	public void SetOffTime(int h, int m, int s) throws ACFunError;

	public void SetOnTime(int h, int m, int s) throws ACFunError;

	public void SetRTC(int h, int m, int s) throws ACFunError;

	public String[] GetAllKeys() throws ACFunError;

	public KeyOption GetKeyOption(String keyid) throws ACFunError;

	public ActiveKey[] GetActiveKeys() throws ACFunError;

	public String[] GetActiveKeys_str() throws ACFunError;

	public boolean IsKeyActive(String keyid) throws ACFunError;

	public boolean IsKeyEnable(String keyid) throws ACFunError;

	public String[] GetAllTimers() throws ACFunError;

	public int[] GetIRWave() throws ACFunError;

	public int GetFreq() throws ACFunError;

	/**
	 * Timer limits are given in minutes, while SetOnTime and SetOffTime take hours, minutes and
	 * seconds.
	 */
	public TimerRange[] GetTimerRange() throws ACFunError;

	/**
	 * The StoreData array returned here is the form RestoreData takes back.
	 */
	public StoreData[] GetRestoreData() throws ACFunError;

	public boolean RestoreData(StoreData[] sd) throws ACFunError;
}
