/*
 * Computes a 32-bit table-driven checksum of a byte buffer, with the padding and byte order chosen
 * by the HmDevice's chip family through DeviceUtils. fileCrc(InputStream) loads the stream into an
 * array and passes it to fileCrc(byte[]), which adds four 0xFF bytes and calls crc. crc walks the
 * bytes in the chosen order and feeds each one to revCrcUpdate. Masked results lie in
 * 0..0xFFFFFFFF, so -1 is free to signal failure, and the fixed table is the only shared state.
 */
package com.quavorio.sdk.utils;

import com.quavorio.sdk.device.HmDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DfuCRC {
    /**
     * Indexed by the top byte of the running CRC, so only positions 0 to 255 are ever read.
     */
    private static final long[] revCrcTable = {0L, -613349823L, 1838353091L, -1226699646L, -618261114L, 5706695L,
            -1229643963L, 1841568004L, 1832725837L, -1236522228L, 11413390L, -606133809L, -1239729973L, 1835679370L,
            -611831288L, 16331849L, -629515622L, 17521883L, -1209446311L, 1821922840L, 22826780L, -634566307L,
            1825523167L, -1212267618L, -1220053033L, 1815507350L, -623608556L, 27622229L, 1818321489L, -1223662576L,
            32663698L, -628920621L, 1871033205L, -1259031244L, 35043766L, -647512073L, -1264343309L, 1876074674L,
            -651121616L, 37857905L, 45653560L, -641099655L, 1865127163L, -1269132614L, -643920962L, 49253887L,
            -1274183299L, 1870432060L, -1241519633L, 1854861230L, -663952596L, 52290925L, 1859779689L, -1247217112L,
            55244458L, -667160341L, -658324318L, 62112483L, -1252929951L, 1847642144L, 65327396L, -661268635L,
            1853348839L, -1257841242L, -552900886L, 75129003L, -1298633687L, 1776904808L, 70087532L, -547588819L,
            1774090671L, -1295024146L, -1305064537L, 1766280678L, -542817948L, 81020709L, 1762680353L, -1302243232L,
            75715810L, -537767261L, 91307120L, -570410447L, 1759655603L, -1282199310L, -564712970L, 86388663L,
            -1278991563L, 1756702068L, 1749815613L, -1287841924L, 98507774L, -559014465L, -1284897605L, 1746600698L,
            -554103176L, 92801081L, -1332816481L, 1811928030L, -585244836L, 107796765L, 1806221337L, -1327905192L,
            104581850L, -582300517L, -575407918L, 113442451L, -1340018159L, 1800533072L, 110488916L, -572200171L,
            1795614615L, -1334320682L, 1794412293L, -1316648636L, 124224966L, -602504313L, -1311597949L, 1789107394L,
            -599683008L, 120624641L, 130654792L, -591879159L, 1784326283L, -1322537270L, -588269618L, 127840655L,
            -1317225203L, 1779284812L, 1701301141L, -1105801772L, 150258006L, -746207465L, -1102979565L, 1697699922L,
            -741157680L, 144954001L, 140175064L, -752099175L, 1707731995L, -1095177638L, -746785954L, 135132447L,
            -1091569251L, 1704919004L, -1088581361L, 1684838222L, -762405940L, 167746957L, 1681622153L, -1085635896L,
            162041418L, -757495797L, -769606590L, 156350979L, -1078741375L, 1690480832L, 151431620L, -763908219L,
            1687528199L, -1075534522L, 182614240L, -778862943L, 1735488035L, -1140820894L, -775656090L, 179661607L,
            -1135122523L, 1730568676L, 1742689709L, -1129425940L, 172777326L, -784508625L, -1124515797L, 1736984170L,
            -781563160L, 169561257L, -795336070L, 199828539L, -1123342151L, 1719283448L, 197015548L, -791727683L,
            1714240831L, -1118028930L, -1113256137L, 1725172086L, -801765900L, 189203381L, 1719868081L, -1108206352L,
            185602162L, -798943693L, -1167282817L, 1629334334L, -671111236L, 210674173L, 1632286969L, -1170489672L,
            215593530L, -676809605L, -682524622L, 203458163L, -1161655567L, 1639156912L, 209163700L, -687434763L,
            1642372983L, -1164601034L, 1612117989L, -1150815836L, 226884902L, -688587929L, -1154424221L, 1614930978L,
            -693901152L, 231927521L, 220977832L, -698688279L, 1622724715L, -1144400342L, -703738066L, 226281839L,
            -1147222547L, 1626325932L, -706142710L, 244848715L, -1199958839L, 1661670024L, 248449932L, -708964915L,
            1666974031L, -1205008626L, -1194052793L, 1671771398L, -716752508L, 238436293L, 1676814017L, -1199366016L,
            241249282L, -720360893L, 261309584L, -723369263L, 1644187219L, -1183758318L, -726314730L, 264525655L,
            -1188668459L, 1649892756L, 1655597533L, -1176539236L, 255681310L, -733190817L, -1182237605L, 1660516890L,
            -736397672L, 258633945L};

    /**
     * Shifts the CRC left one byte, XORs in the table entry chosen by the byte that fell off the
     * top, and XORs the new byte into the freed low eight bits. The mask keeps 32 bits, which also
     * drops the sign bits of negative table entries. value must be 0..255, which is why callers
     * mask each byte with 0xffL: a raw byte -1 would also flip bits 8 to 31.
     */
    private static long revCrcUpdate(long crc, long value) {
        return (crc << 8 ^ revCrcTable[(int) (crc >> 24 & 0xffL)] ^ value) & 0xffffffffL;
    }

    private static long crc(byte[] data, HmDevice device) {
        boolean csrProduct = DeviceUtils.isCsrProduct(device);
        long crc = 0L;
        if (csrProduct) {
            // CSR: walk the buffer backwards, two bytes at a time
            for (int length = data.length; length > 0; length -= 2) {
                int first = length - 2;
                if (first >= 0) {
                    crc = revCrcUpdate(crc, data[first] & 0xffL);
                }
                int second = length - 1;
                if (second >= 0) {
                    crc = revCrcUpdate(crc, data[second] & 0xffL);
                }
            }
            return crc;
        }
        // A device that matches none of the families gets 0 without its data being read.
        if (!DeviceUtils.isQccProduct(device) && !DeviceUtils.isVimicroOrActionsProduct(device)) {
            if (DeviceUtils.isTwsProduct(device)) {
                // Same pair order as the CSR branch but without index checks, so the length must
                // be even: an odd length reaches data[-1] and throws, and fileCrc turns that into
                // -1.
                for (int length = data.length; length > 0; length -= 2) {
                    crc = revCrcUpdate(revCrcUpdate(crc, data[length - 2] & 0xffL), data[length - 1] & 0xffL);
                }
            }
            return crc;
        }
        // QCC / Vimicro / Actions: walk the buffer forwards
        for (int i = 0; i < data.length; i++) {
            crc = revCrcUpdate(crc, data[i] & 0xffL);
        }
        return crc;
    }

    public static long fileCrc(byte[] data, HmDevice device) {
        if (data == null) {
            return -1L;
        }
        try {
            int length = data.length;
            // four 0xFF padding bytes, placed before or after the data depending on the chip
            byte[] padded = new byte[length + 4];
            // Example: {0x12, 0x34} becomes {FF, FF, FF, FF, 12, 34} for CSR and TWS, and {12, 34,
            // FF, FF, FF, FF} for QCC, Vimicro and Actions. For other devices nothing is copied,
            // and crc returns 0 for them.
            if (DeviceUtils.isCsrProduct(device)) {
                padded[3] = -1;
                padded[2] = -1;
                padded[1] = -1;
                padded[0] = -1;
                System.arraycopy(data, 0, padded, 4, length);
            } else if (!DeviceUtils.isQccProduct(device) && !DeviceUtils.isVimicroOrActionsProduct(device)) {
                if (DeviceUtils.isTwsProduct(device)) {
                    padded[3] = -1;
                    padded[2] = -1;
                    padded[1] = -1;
                    padded[0] = -1;
                    System.arraycopy(data, 0, padded, 4, length);
                }
            } else {
                System.arraycopy(data, 0, padded, 0, length);
                padded[length + 3] = -1;
                padded[length + 2] = -1;
                padded[length + 1] = -1;
                padded[length] = -1;
            }
            return crc(padded, device);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * reset() rewinds to the mark, then the buffer is sized by available() and read in full. A
     * stream without mark/reset makes reset() throw, giving -1.
     */
    public static long fileCrc(InputStream inputStream, HmDevice device) {
        if (inputStream == null) {
            return -1L;
        }
        try {
            // For a ByteArrayInputStream with no mark set, this rewinds to the start, and
            // available() then counts the whole content.
            inputStream.reset();
            // The array holds exactly available() bytes, so the checksum covers only what that
            // call reports. The stream is left open and positioned after the read.
            byte[] data = new byte[inputStream.available()];
            // readFully throws EOFException, which is an IOException, if fewer bytes arrive, so
            // that case also returns -1.
            new DataInputStream(inputStream).readFully(data);
            return fileCrc(data, device);
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
