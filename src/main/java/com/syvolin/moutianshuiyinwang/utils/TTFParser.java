/*
 * Opens a TrueType/OpenType file and walks its table directory to find the 'name' table. It then
 * scans that table's name records for the family name: a Unicode or Windows record is decoded as
 * UTF-16BE and returned at once, while the first Macintosh record is kept as a fallback. It throws
 * IOException when there is no name table or no usable family record, and the finally block closes
 * the file in every case.
 */
package com.syvolin.moutianshuiyinwang.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the family name (name id 1) from the 'name' table of a TrueType/OpenType font file.
 * Unicode and Windows records (UTF-16BE) are preferred to Macintosh ones (single-byte).
 */
public class TTFParser {
    private static final int FAMILY_NAME_ID = 1;

    public String parse(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // Skips the 4-byte sfnt version to reach the table count. The next 6 bytes
            // (searchRange, entrySelector, rangeShift) are skipped, so each loop pass reads one
            // 16-byte table record: tag, checksum (skipped), offset, length (skipped).
            file.seek(4);
            int numTables = file.readUnsignedShort();
            file.skipBytes(6);
            for (int i = 0; i < numTables; i++) {
                byte[] tag = new byte[4];
                file.readFully(tag);
                file.skipBytes(4);
                // Masking keeps the 32-bit offset unsigned inside a long.
                long offset = file.readInt() & 0xffffffffL;
                file.skipBytes(4);
                if ("name".equals(new String(tag, "ISO-8859-1"))) {
                    return readFamilyName(file, offset);
                }
            }
            throw new IOException("no name table: " + path);
        } finally {
            file.close();
        }
    }

    private String readFamilyName(RandomAccessFile file, long tableOffset) throws IOException {
        // The table starts with a 2-byte format field, followed by the record count and the offset
        // of string storage, which is relative to the table's start.
        file.seek(tableOffset + 2);
        int count = file.readUnsignedShort();
        long storage = tableOffset + file.readUnsignedShort();
        String macName = null;
        for (int i = 0; i < count; i++) {
            // Records are 12 bytes each and follow the 6-byte header, so record 2 sits at
            // tableOffset + 30; the 4 skipped bytes are the encoding and language IDs.
            file.seek(tableOffset + 6 + i * 12L);
            int platformId = file.readUnsignedShort();
            file.skipBytes(4);
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            if (nameId != FAMILY_NAME_ID) {
                continue;
            }
            byte[] bytes = new byte[length];
            file.seek(storage + offset);
            file.readFully(bytes);
            if (platformId == 0 || platformId == 3) {
                return new String(bytes, Charset.forName("UTF-16BE"));
            }
            if (platformId == 1 && macName == null) {
                macName = new String(bytes, "ISO-8859-1");
            }
        }
        if (macName == null) {
            throw new IOException("no family name");
        }
        return macName;
    }
}
