// Part of the backend stand-in (see Backend.java): the video episode files (res/video/<bid>/<cid>.mp4).
// Made in code, no encoder: a one-second MP4 (ISO base media file) holding one H.264 frame of one solid
// colour, 32x32 pixels. The frame is an IDR slice (Baseline profile, CAVLC) whose macroblocks are all
// I_PCM, i.e. raw Y/Cb/Cr samples, so no transform or entropy coding is needed. Box layout:
// ftyp, moov (mvhd, trak: tkhd, mdia: mdhd, hdlr, minf: vmhd, dinf/dref, stbl: stsd(avc1+avcC), stts, stsc,
// stsz, stco), mdat.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class Mp4 {

    static final int SIZE = 32;             // width = height, in pixels (a multiple of 16)
    static final int TIMESCALE = 1000;      // ticks per second; the one frame lasts TIMESCALE ticks

    private Mp4() {
    }

    /** A one-second clip of one frame filled with the colour rgb (0xRRGGBB). */
    static byte[] video(int rgb) {
        byte[] sps = sps(), pps = pps(), slice = slice(rgb);
        byte[] avcc = cat(new byte[]{1, 66, (byte) 0xC0, 10, (byte) 0xFF, (byte) 0xE1}, u16(sps.length), sps,
                new byte[]{1}, u16(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], u16(1), new byte[16], u16(SIZE), u16(SIZE), u32(0x00480000),
                u32(0x00480000), u32(0), u16(1), new byte[32], u16(0x18), u16(0xFFFF), box("avcC", avcc));
        byte[] ftyp = box("ftyp", ascii("isom"), u32(0x200), ascii("isomiso2avc1mp41"));
        byte[] matrix = cat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
        int mdatOffset = 0;
        byte[] moov = null;
        for (int pass = 0; pass < 2; pass++) { // the second pass knows where mdat starts (stco)
            byte[] stbl = box("stbl",
                    box("stsd", u32(0), u32(1), avc1),
                    box("stts", u32(0), u32(1), u32(1), u32(TIMESCALE)),
                    box("stsc", u32(0), u32(1), u32(1), u32(1), u32(1)),
                    box("stsz", u32(0), u32(0), u32(1), u32(4 + slice.length)),
                    box("stco", u32(0), u32(1), u32(mdatOffset)));
            byte[] minf = box("minf", box("vmhd", u32(1), new byte[8]),
                    box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1)))), stbl);
            byte[] mdia = box("mdia",
                    box("mdhd", u32(0), u32(0), u32(0), u32(TIMESCALE), u32(TIMESCALE), u16(0x55C4), u16(0)),
                    box("hdlr", u32(0), u32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0")), minf);
            byte[] trak = box("trak", box("tkhd", u32(3), u32(0), u32(0), u32(1), u32(0), u32(TIMESCALE), new byte[8],
                    u16(0), u16(0), u16(0), u16(0), matrix, u32(SIZE << 16), u32(SIZE << 16)), mdia);
            moov = box("moov", box("mvhd", u32(0), u32(0), u32(0), u32(TIMESCALE), u32(TIMESCALE), u32(0x10000),
                    u16(0x100), new byte[10], matrix, new byte[24], u32(2)), trak);
            mdatOffset = ftyp.length + moov.length + 8;
        }
        return cat(ftyp, moov, box("mdat", u32(slice.length), slice));
    }

    // ------------------------------------------------------------------ H.264 (NAL units without start codes)

    static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66).u(8, 0xC0).u(8, 10);         // profile Baseline, constraint_set0/1, level 1.0
        b.ue(0).ue(0).ue(2).ue(1).u(1, 0);     // sps id, log2_max_frame_num-4, poc type 2, max refs, no gaps
        b.ue(SIZE / 16 - 1).ue(SIZE / 16 - 1); // width and height in macroblocks - 1
        b.u(1, 1).u(1, 1).u(1, 0).u(1, 0);     // frame_mbs_only, direct_8x8_inference, no cropping, no VUI
        return b.nal(0x67);
    }

    static byte[] pps() {
        Bits b = new Bits();
        b.ue(0).ue(0).u(1, 0).u(1, 0).ue(0);   // pps id, sps id, CAVLC, no field order, one slice group
        b.ue(0).ue(0).u(1, 0).u(2, 0);         // ref idx defaults, no weighted prediction
        b.se(0).se(0).se(0);                   // init qp, init qs, chroma qp offset
        b.u(1, 0).u(1, 0).u(1, 0);             // no deblocking control, no constrained intra, no redundant pic cnt
        return b.nal(0x68);
    }

    static byte[] slice(int rgb) {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, bl = rgb & 0xff; // BT.601 studio range, never 0
        int y = 16 + (66 * r + 129 * g + 25 * bl + 128 >> 8);
        int cb = 128 + (-38 * r - 74 * g + 112 * bl + 128 >> 8);
        int cr = 128 + (112 * r - 94 * g - 18 * bl + 128 >> 8);
        Bits b = new Bits();
        b.ue(0).ue(7).ue(0).u(4, 0).ue(0);     // first mb, slice type I (all), pps id, frame_num, idr_pic_id
        b.u(1, 0).u(1, 0).se(0);               // dec_ref_pic_marking (IDR), slice_qp_delta
        for (int mb = 0; mb < (SIZE / 16) * (SIZE / 16); mb++) {
            b.ue(25);                          // mb_type I_PCM
            b.align();
            for (int k = 0; k < 256 + 128; k++) {
                b.u(8, k < 256 ? y : k < 320 ? cb : cr);
            }
        }
        return b.nal(0x65);
    }

    /** A bit writer for RBSPs, with exp-Golomb codes. */
    static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (v >> i & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        Bits se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        Bits align() {
            while (n != 0) {
                u(1, 0);
            }
            return this;
        }

        /** The NAL unit: header byte, then the RBSP with its stop bit and emulation prevention bytes. */
        byte[] nal(int header) {
            u(1, 1).align();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte x : out.toByteArray()) {
                if (zeros >= 2 && (x & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(x);
                zeros = x == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    // ------------------------------------------------------------------ boxes

    static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(u32(8 + body.length), ascii(type), body);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static byte[] u32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    static byte[] u16(int v) {
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
