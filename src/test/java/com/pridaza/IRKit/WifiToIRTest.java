package com.pridaza.IRKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import devices.WifiIrModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The module controls from IRKit, as the module gets them. */
@RunWith(RobolectricTestRunner.class)
public class WifiToIRTest {
    private WifiIrModule module;

    @Before
    public void setUp() throws Exception {
        module = new WifiIrModule();
        // setup must run before the IP is set and before any control call, because the calls below
        // go through IRKit's static state.
        IRKit.setup("key", RuntimeEnvironment.getApplication());
        IRKit.SetWifiToIRIp("127.0.0.1");
        module.printed.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (module != null) {
            // The receive callback is detached before close, so a late reply from the closing
            // module is not delivered to this test's IRKit.
            IRKit._irHw.setReceiveDataCallback(null);
            module.close();
        }
    }

    /** The next UART frame the module printed, or null when none comes in time. */
    private String frame(long millis) throws InterruptedException {
        // Each poll waits up to millis on its own, so a run of non-UART lines can stretch the
        // total wait past millis.
        for (String line; (line = module.printed.poll(millis, TimeUnit.MILLISECONDS)) != null; )
            if (line.startsWith("UART "))
                return line;
        return null;
    }

    private String frame() throws InterruptedException {
        String line = frame(3000);
        assertNotNull("no frame reached the module", line);
        return line;
    }

    @Test
    public void controlsReachTheModule() throws Exception {
        IRKit.wifiIRLed_OnOff(true);
        assertEquals("UART 0x16 LED_ONOFF payload [01]", frame());
        IRKit.wifiIRLed_Color(1f, 0.5f, 0f);
        // The expected bytes show the three channels scaled so that 1f gives FF and 0.5f gives 7F.
        assertEquals("UART 0x12 LED_COLOR payload [FF 7F 00]", frame());
        IRKit.wifiIRSwitch_OnOff(false);
        assertEquals("UART 0x0A SWITCH_OFF payload []", frame());
        IRKit.wifiIR_TuneOffWifi();
        assertEquals("UART 0x15 WIFI_OFF payload []", frame());
        IRKit.wifiIR_SendUserCommand((byte) 0x40, new byte[]{1, 2});
        assertEquals("UART 0x40 (user command) payload [01 02]", frame());
        IRKit.wifiIR_SetNowTime(0, 0, 0);
        // The leading two payload bytes are matched with wildcards, so only the six zero bytes
        // after them are checked.
        assertTrue(frame().matches("UART 0x13 LED_TIMER payload \\[.. .. 00 00 00 00 00 00\\]"));
    }

    @Test
    public void timerPayloadsHoldTheOnAndOffSlots() throws Exception {
        IRKit.wifiIRLed_SetOnTimer(true, 7, 30, 0);
        // For 7:30 the on slot holds 01, then 1E (30), then 07, and the off slot stays zero.
        assertTrue(frame().matches("UART 0x13 LED_TIMER payload \\[.. .. 01 1E 07 00 00 00\\]"));
        IRKit.wifiIR_SetOffTimer(true, 23, 5, 0);
        // For 23:05 the values go to the second slot as 01, 05 and 17 (23), and the first slot
        // stays zero.
        assertTrue(frame().matches("UART 0x14 WIFI_TIMER payload \\[.. .. 00 00 00 01 05 17\\]"));
        IRKit.wifiIRSwitch_SetOnTimer(false, 7, 30, 0);
        assertTrue(frame().matches("UART 0x1B SWITCH_TIMER payload \\[.. .. 01 FF FF 00 00 00\\]"));
    }

    @Test
    public void sleepModeAndFirmwareVersionComeBackFromTheModule() throws Exception {
        final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        BIRSleepModeCallback sleep = new BIRSleepModeCallback() {
            public void onSleepModeChanged(boolean asleep) {
                answers.add(asleep);
            }
        };
        IRKit.toggleSleepMode(sleep);
        assertEquals(true, answers.poll(3, TimeUnit.SECONDS));
        Thread.sleep(200); // each listener removes itself just after it answered
        IRKit.toggleSleepMode(sleep);
        assertEquals(false, answers.poll(3, TimeUnit.SECONDS));
        Thread.sleep(200);
        IRKit.getIrBlasterFirmwareVersion(new BIRReadFirmwareVersionCallback() {
            public void onFirmwareVersionReceived(String version) {
                answers.add(version);
            }
        });
        assertEquals(WifiIrModule.VERSION, answers.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void severalFramesArePackedUpTo710Bytes() throws Exception {
        int[] wave = new int[1120];
        Arrays.fill(wave, 560);
        ArrayList<int[]> waves = new ArrayList<int[]>(Arrays.asList(wave, wave, wave));
        // Three waves of 1120 durations at three carrier frequencies are expected to come out as
        // exactly two multi-frame packets.
        IRKit._irHw.sendMultipIR(new int[]{38000, 40000, 36000}, waves);
        assertTrue(frame().startsWith("UART 0x0D MULTI_FRAME_DATA_TX"));
        assertTrue(frame().startsWith("UART 0x0D MULTI_FRAME_DATA_TX"));
        // The short 500 ms wait returns null when no third frame follows, which proves the data
        // was packed into two.
        assertNull(frame(500));
    }
}
