/*
 * Builds the discover request and parses the module's replies, all of which start with the text
 * "BMS:" followed by a one-letter type and a colon. Both managers rely on it: the UDP manager uses
 * the request and the discover response, and the TCP manager uses the pass-through response. The
 * parsers return null for any packet of the wrong length or prefix, so callers use null to tell
 * one kind of packet from another.
 */
package com.pridaza.wifi2ir.MTK;

import com.pridaza.tools.Utils;
import com.pridaza.wifi2ir.NetworkDevice;

public class MTKWiFi2IrParser {

    // "BMS:D:" followed by the local IPv4 address bytes
    public static byte[] getDiscoverRequest() {

        // Six prefix bytes plus four IPv4 bytes; when no local address is found, the last four
        // bytes keep their default value.
        byte request[] = new byte[10];
        request[0] = 'B';
        request[1] = 'M';
        request[2] = 'S';
        request[3] = ':';
        request[4] = 'D';
        request[5] = ':';

        String ipAddressString = Utils.getIPv4Address();

        if (ipAddressString != null) {

            byte[] ipArray = Utils.convertIpStringToByteArray(ipAddressString);

            for (int i=0; i<ipArray.length; i++) {
                request[i+6] = ipArray[i];
            }

            return request;
        }

        return request;
    }

    public static Integer parsePassThroughResponse(byte[] data, int dataLength) {

        if( dataLength != 8 )
            return null;

        // [0] = B
        // [1] = M
        // [2] = S
        // [3] = :
        // [4] = R
        // [5] = :
        // [6] = data_length_byte1
        // [7] = data_length_byte2

        if (data[0] == 'B'
                && data[1] == 'M'
                && data[2] == 'S'
                && data[3] == ':'
                && data[4] == 'R'
                && data[5] == ':' ) {

            // The two length bytes are read big-endian and unsigned, so 0x00 0x06 gives 6 and 0x01
            // 0x00 gives 256.
            return ((data[6] & 0xff) << 8) | (data[7] & 0xff);
        }

        return null;
    }

    public static NetworkDevice parseDiscoverResponse( byte[] data, int dataLength ) {

        // Requires at least 17 bytes, so the address fields at indexes 6 to 16 are all present;
        // the upper bound keeps dataLength within the buffer.
        if( dataLength < 17 || dataLength > data.length )
            return null;

        // [0] = B
        // [1] = M
        // [2] = S
        // [3] = :
        // [4] = V
        // [5] = :
        // [6] = ip_byte1
        // [7] = ip_byte2
        // [8] = ip_byte3
        // [9] = ip_byte4
        // [10] = :
        // [11] = mac_byte1
        // [12] = mac_byte2
        // [13] = mac_byte3
        // [14] = mac_byte4
        // [15] = mac_byte5
        // [16] = mac_byte6
        // [17] = :
        // [18] = version... [:extra_info...]

        if (data[0] == 'B'
                && data[1] == 'M'
                && data[2] == 'S'
                && data[3] == ':'
                && data[4] == 'V'
                && data[5] == ':'
                && data[10] == ':' ) {

            // Each byte is masked with 0xff so values above 127 print as 128 to 255 and not as
            // negative numbers.
            String remoteIp = String.format("%d.%d.%d.%d",
                    data[6] & 0xff,
                    data[7] & 0xff,
                    data[8] & 0xff,
                    data[9] & 0xff );

            String remoteMac = String.format("%02X%02X%02X%02X%02X%02X",
                    data[11],
                    data[12],
                    data[13],
                    data[14],
                    data[15],
                    data[16] );

            // The id is built only from the last two MAC bytes, so 0xAB and 0xCD give "Meto ABCD".
            String id = String.format("Meto %02X%02X", data[15], data[16]);

            int count = 0;
            String ver = "";
            int extraInfoStartIndex = -1;

            // The version runs from index 18 up to the next colon or to the end. For example, a
            // tail of ":1.2:ab" gives the version "1.2" and sets extraInfoStartIndex to the index
            // after the second colon.
            if( dataLength > 17 && data[17] == ':' ) {
                char[] versionChars = new char[dataLength - 18];

                for( int i = 18; i < dataLength; ++i ) {
                    if( data[i] == ':' ) {
                        extraInfoStartIndex = i+1;
                        break;
                    }

                    versionChars[count++] = (char)data[i];
                }

                ver = new String( versionChars, 0, count );
            }

            String extraInfo = "";
            if( extraInfoStartIndex != -1 ) {
                // A colon in the last byte gives a zero-length array, so extraInfo becomes an
                // empty string.
                char[] extras = new char[dataLength - extraInfoStartIndex];
                count = 0;

                if( dataLength > extraInfoStartIndex ) {
                    for( int j = extraInfoStartIndex; j < dataLength; ++j )
                        extras[count++] = (char)data[j];
                }

                extraInfo = new String( extras );
            }

            return new NetworkDevice( id, remoteIp, remoteMac, ver, extraInfo );
        }

        return null;
    }
}
