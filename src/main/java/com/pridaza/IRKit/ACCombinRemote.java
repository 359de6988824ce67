/*
 * Adapts an ACCombine engine to the BIRRemote interface for one brand. create loads the engine
 * from the fetched content files, and ACCombinCreater only returns the remote when that call
 * succeeds. Key presses reach the engine through KeyHit. transmitIR then reads every wave frame
 * and sends them all in one hardware call, while setKeyOption stops after KeyHit. Timer, repeat
 * and GUI methods do nothing, and store data is copied field by field between the engine's
 * StoreData and ACStoreDataItem.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.ac.api.KeyOption;
import com.pridaza.remote_nat.ac.api.StoreData;
import com.pridaza.remote_nat.ac.engine.ACCombine;
import com.pridaza.remote_nat.ac.engine.WaveData;

import java.util.ArrayList;

/**
 * <pre>
 * Remote class to implement BIRRemote for AC Combine.
 * </pre>
 */
class ACCombinRemote implements BIRRemote, ConstValue, ConstValueInt {
    private ACCombine _acCombine;
    private String _brandName;
    public ACCombinRemote(String brandName){
        _acCombine = new ACCombine();
        _brandName = brandName;
    }

    /**
     * encpy is passed straight to the engine; ACCombinCreater sets it from the remote API version.
     */
    boolean create(String contentPaths[], boolean encpy)
    {
        return _acCombine.create(contentPaths, encpy);
    }
    @Override
    public String[] getAllKeys() {
        return _acCombine.GetAllKeys();
    }
    @Override
    public int transmitIR(String keyID, String option) {
        return this.transmitIR(keyID, option, true);
    }

    @Override
    public int beginTransmitIR(String keyId) {
        // Returns 3 without touching the engine; endTransmitIR does nothing, so frames are sent
        // only through transmitIR.
        return 3;
    }

    @Override
    public void endTransmitIR() {
        // NOP for AC Combine Remote
    }

    @Override
    public int setKeyOption(String keyID, String option) {
        return this.transmitIR(keyID, option, false);
    }

    /**
     * Both public callers land here, and KeyHit runs either way; the flag only decides whether
     * frames are then sent, and the result is 0 in both cases.
     */
    private int transmitIR(String keyID, String option, Boolean transmitIR){
        _acCombine.KeyHit(keyID, option);

        if(transmitIR)
        {
            // Read after KeyHit, so the frames come from the engine as left by this key press.
            int waveCount = _acCombine.length();
            int[] irFreqs = new int[waveCount];
            ArrayList<int[]> irWaves = new ArrayList<int[]>();
            // One WaveData is refilled for each index. irFreqs[i] holds the frequency for
            // irWaves.get(i), and all frames go out in a single call.
            WaveData wave = new WaveData();
            for(int i = 0 ; i < waveCount ; ++i)
            {
                _acCombine.GetIRWave(i, wave);
                irFreqs[i] = wave.freq;
                irWaves.add(wave.wave);
            }
            IRKit._irHw.sendMultipIR(irFreqs, irWaves);
            return 0;
        }
        return 0;
    }

    @Override
    public String getBrandName() {
        return _brandName;
    }

    @Override
    public String getModuleName() {
        return null;
    }

    @Override
    public String[] getActiveKeys() {
        // Same list as getAllKeys, so this remote reports every key as active.
        return _acCombine.GetAllKeys();
    }

    @Override
    public BIRKeyOption getKeyOption(String keyID) {
        KeyOption option = _acCombine.GetKeyOption(keyID);
        return new BIRKeyOption(option.currentOtpion, option.options);
    }

    /**
     * 此接口對AC Combin無作用
     */
    @Override
    public void setRepeatCount(int repeatCount) {

    }

    @Override
    public int getRepeatCount() {
        return 0;
    }

    @Override
    public BIRGUIFeature getGuiFeature() {
        return null;
    }

    @Override
    public String[] getTimerKeys() {
        return null;
    }

    @Override
    public void setOnTime(int hour, int minute, int sec) {

    }

    @Override
    public void setOffTime(int hour, int minute, int sec) {

    }

    @Override
    public ACStoreDataItem[] getACStoreDatas() {
        StoreData[] t = _acCombine.GetRestoreData();
        ACStoreDataItem[] newDataItems = new ACStoreDataItem[t.length];

        int    size = t.length;

        for( int i = 0; i < size; i++ ) {
            ACStoreDataItem temp = new ACStoreDataItem();
            temp.mode = t[i].mode;
            temp.value = t[i].value;
            temp.state = t[i].state;
            newDataItems[i] = temp;
        }
        return newDataItems;
    }

    @Override
    public boolean restoreACStoreDatas(ACStoreDataItem[] datas) {
        // datas must not be null, since its length is read at once; the engine's RestoreData
        // decides the boolean result.
        StoreData[] t = new StoreData[datas.length];

        int size = datas.length;
        for( int i = 0; i < size; i++ ) {
            StoreData temp = new StoreData();
            temp.mode = datas[i].mode;
            temp.state = datas[i].state;
            temp.value = datas[i].value;
            t[i] = temp;
        }
        return _acCombine.RestoreData(t);
    }
}
