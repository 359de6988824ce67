package com.vs98.manager;

import com.vs98.Structs.JavaStruct;
import com.vs98.Structs.StructUnpacker;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CppStructTest {

    @Test
    public void frameInfoPacksIntoSixteenLittleEndianBytesAndBack() {
        CppStruct.FrameInfo info = new CppStruct.FrameInfo();
        info.codec_id = 138;
        info.flags = 1;
        info.cam_index = 2;
        info.reserve2 = 0x01020304;
        info.timestamp = -2;
        byte[] packed = CppStruct.toBuffer(info);
        assertArrayEquals(new byte[]{(byte) 138, 0, 1, 2, 0, 0, 0, 0, 4, 3, 2, 1, -2, -1, -1, -1}, packed);

        CppStruct.FrameInfo back = CppStruct.fromBuffer(Arrays.copyOf(packed, 64), CppStruct.FrameInfo.class);
        assertEquals(138, back.codec_id);
        assertEquals(2, back.cam_index);
        assertEquals(0x01020304, back.reserve2);
        assertEquals(-2, back.timestamp);
        assertNull(CppStruct.fromBuffer(Arrays.copyOf(packed, 15), CppStruct.FrameInfo.class));
    }

    @Test
    public void nestedTimesRoundTripAndAMissingOnePacksAsZeros() {
        CppStruct.SMsgAVIoctrlListEventReq request = new CppStruct.SMsgAVIoctrlListEventReq();
        request.channel = 3;
        request.stStartTime.year = 2026;
        request.stStartTime.month = 12;
        request.stEndTime.hour = 23;
        request.stEndTime.second = 59;
        byte[] packed = CppStruct.toBuffer(request);
        assertEquals(4 + 7 + 7 + 1, packed.length);
        CppStruct.SMsgAVIoctrlListEventReq back = CppStruct.fromBuffer(packed, CppStruct.SMsgAVIoctrlListEventReq.class);
        assertEquals(3, back.channel);
        assertEquals(2026, back.stStartTime.year);
        assertEquals(12, back.stStartTime.month);
        assertEquals(23, back.stEndTime.hour);
        assertEquals(59, back.stEndTime.second);

        CppStruct.SMsgAVIoctrlPlayRecord pause = new CppStruct.SMsgAVIoctrlPlayRecord();
        pause.Param = 1;
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                CppStruct.toBuffer(pause));
    }

    @Test
    public void readObjTakesStructsInTurnAndNullPastTheEnd() {
        CppStruct.SMsgAVIoctrlPlayRecordResp first = new CppStruct.SMsgAVIoctrlPlayRecordResp();
        first.command = 16;
        first.result = 1;
        CppStruct.STimeDay second = new CppStruct.STimeDay();
        second.minute = 30;
        byte[] a = CppStruct.toBuffer(first), b = CppStruct.toBuffer(second);
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);

        StructUnpacker up = JavaStruct.getUnpacker(new ByteArrayInputStream(both), ByteOrder.LITTLE_ENDIAN);
        assertEquals(16, CppStruct.readObj(up, CppStruct.SMsgAVIoctrlPlayRecordResp.class).command);
        assertEquals(30, CppStruct.readObj(up, CppStruct.STimeDay.class).minute);
        assertNull(CppStruct.readObj(up, CppStruct.STimeDay.class));
    }
}
