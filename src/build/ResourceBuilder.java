/*
 * Turns a directory of text sources into binary resource files, written big-endian through
 * DataOutputStream. main first builds every pack listed in packs.txt. It then writes one table
 * file named 1f4 from tables.txt, and one animation group for each file in groups, named by the
 * hex of 0x1f5 plus the file's number, so groups/3.txt becomes 1f8. Every source goes through
 * lines, which drops # comments and blank lines, except the text files of texts packs, which are
 * read raw. write resolves names against the static output directory, which main sets before any
 * build step.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Builds the game's resources from their text sources, in the formats Engine reads: packs
 * (openPack), the layout (loadLayout), int lists (loadIntArray), the tables (loadTables) and the
 * animation groups (loadGroup). Run by the Maven build: java ResourceBuilder.java SOURCES OUTPUT.
 */
public class ResourceBuilder {
    private static File output;

    public static void main(String[] args) throws IOException {
        File sources = new File(args[0]);
        output = new File(args[1]);
        // mkdirs creates missing parent directories too; its result is ignored, so an unusable
        // path only fails when write opens a file.
        output.mkdirs();
        buildPacks(new File(sources, "packs.txt"), sources);
        write("1f4", tables(lines(new File(sources, "tables.txt"))));
        for (File group : new File(sources, "groups").listFiles()) {
            // The name without .txt must be a decimal integer, otherwise parseInt throws
            // NumberFormatException and the build stops; 0.txt maps to 1f5.
            int id = Integer.parseInt(group.getName().replace(".txt", ""));
            write(Integer.toHexString(0x1f5 + id), group(lines(group)));
        }
    }

    /** Lines without comments and blank lines. */
    private static List<String> lines(File file) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Strips a # with everything after it and the whitespace before it, so "pack 1 # note"
            // becomes "pack 1"; a # inside a value would cut it too.
            line = line.replaceAll("\\s*#.*$", "").trim();
            if (!line.isEmpty()) {
                result.add(line);
            }
        }
        return result;
    }

    private static void write(String name, byte[] data) throws IOException {
        // try-with-resources closes the stream even when the write throws; an existing file of
        // that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(output, name))) {
            out.write(data);
        }
    }

    /** "pack HEX" starts a pack; "texts HEX FILE" makes a pack of the file's "ID TEXT" lines. */
    private static void buildPacks(File file, File sources) throws IOException {
        // pack stays null until the first header line, and entries collects the current pack's
        // items; each new header flushes the previous pack before starting another, and the last
        // pack is flushed after the loop.
        String pack = null;
        TreeMap<Integer, byte[]> entries = new TreeMap<>();
        for (String line : lines(file)) {
            String[] word = line.split("\\s+");
            if (word[0].equals("pack") || word[0].equals("texts")) {
                if (pack != null) {
                    write(pack, pack(entries));
                }
                pack = word[1];
                entries = new TreeMap<>();
                if (word[0].equals("texts")) {
                    for (String text : Files.readAllLines(new File(sources, word[2]).toPath(), StandardCharsets.UTF_8)) {
                        // Only blank lines and lines starting with # are skipped here; unlike
                        // lines, a # later in a line stays part of the text.
                        if (!text.trim().isEmpty() && !text.startsWith("#")) {
                            String[] pair = text.split("\\s+", 2);
                            // The ID is decimal and masked to 15 bits, so 32769 becomes 1; a
                            // repeated ID replaces the earlier text, and a literal backslash-n in
                            // the source becomes a newline.
                            entries.put(Integer.parseInt(pair[0]) & 0x7fff,
                                    pair[1].replace("\\n", "\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }
            } else {
                // Any other line is an entry of the current pack, keyed by a hexadecimal ID such
                // as "1a" = 26; a duplicate ID keeps the later entry.
                entries.put(Integer.parseInt(word[0], 16), entry(word));
            }
        }
        write(pack, pack(entries));
    }

    /** "ID png W H RRGGBB", "ID bytes HEX...", "ID ints N...", "ID layout NAME VALUE TEXTPACK". */
    private static byte[] entry(String[] word) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        switch (word[1]) {
            case "png":
                // A W by H image filled with one RRGGBB colour, PNG-encoded as the entry's bytes.
                BufferedImage image = new BufferedImage(Integer.parseInt(word[2]), Integer.parseInt(word[3]),
                        BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(new Color(Integer.parseInt(word[4], 16)));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                ImageIO.write(image, "png", out);
                break;
            case "bytes":
                for (int i = 2; i < word.length; i++) {
                    // Each token is a hex byte; writeByte keeps the low 8 bits, so "ff" is stored
                    // as 0xff.
                    out.writeByte(Integer.parseInt(word[i], 16));
                }
                break;
            case "ints":
                // A short count, then each value as a 4-byte decimal int: "5 ints 3 7" writes 0002
                // 00000003 00000007.
                out.writeShort(word.length - 2);
                for (int i = 2; i < word.length; i++) {
                    out.writeInt(Integer.parseInt(word[i]));
                }
                break;
            case "layout":
                // A fixed int 0 and byte 1, then NAME and VALUE as writeUTF strings (2-byte
                // length, then modified UTF-8) and TEXTPACK as a hex int.
                out.writeInt(0);
                out.writeByte(1);
                out.writeUTF(word[2]);
                out.writeUTF(word[3]);
                out.writeInt(Integer.parseInt(word[4], 16));
                break;
            default:
                // Any other kind stops the build, naming the kind in the message.
                throw new IOException("unknown entry " + word[1]);
        }
        return bytes.toByteArray();
    }

    /** Header: flags (0x4000, int offsets), count, then id and offset of each file, then the end. */
    private static byte[] pack(TreeMap<Integer, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: flags short, count short, a short ID and int offset per entry, an int end
        // offset, then the entry bytes in ascending ID order, which TreeMap iteration supplies.
        out.writeShort(0x4000);
        out.writeShort(entries.size());
        // Data starts after the 4 bytes of flags and count, 6 bytes per entry and the 4-byte end
        // offset: entries of 10 and 3 bytes get offsets 20 and 30 and an end of 33.
        int offset = 8 + 6 * entries.size();
        for (int id : entries.keySet()) {
            out.writeShort(id);
            out.writeInt(offset);
            offset += entries.get(id).length;
        }
        // The end offset equals the total length, so the last entry's size is the end minus its
        // offset.
        out.writeInt(offset);
        for (byte[] data : entries.values()) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * An empty palette, 7 level sizes, 40 sheets (sheet 0 holds one image), 72 image tiles on it,
     * the 27 colour skins of "skin ID RRGGBB W H" lines (-1: invisible) and 15 empty remap lists.
     */
    private static byte[] tables(List<String> lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Fixed size of 591 bytes: 2 for the palette, 14 for the level sizes, 41 for the sheets,
        // 288 for the tiles, 216 for the skins and 30 for the remap lists.
        out.writeShort(0);
        for (int i = 0; i < 7; i++) {
            out.writeShort(i == 0 ? 40 : 0);
        }
        for (int i = 0; i < 40; i++) {
            // Each sheet is one count byte; sheet 0 has count 1 and one extra byte, -1 written as
            // 0xff.
            out.writeByte(i == 0 ? 1 : 0);
            if (i == 0) {
                out.writeByte(-1);
            }
        }
        for (int i = 0; i < 72; i++) {
            // Each of the 72 tiles is two zero shorts, 4 bytes.
            out.writeShort(0);
            out.writeShort(0);
        }
        int[][] skins = new int[27][3];
        for (String line : lines) {
            String[] word = line.split("\\s+");
            // word[1] is the skin ID and must lie from 72 to 98, giving index 0 to 26, so skin 75
            // fills index 3; other IDs throw ArrayIndexOutOfBoundsException. Skins left unlisted
            // keep colour 0 and size 0 by 0.
            int[] skin = skins[Integer.parseInt(word[1]) - 72];
            // "-1" stays -1, written as ffffffff; anything else is hex RRGGBB, e.g. "ff0000" =
            // 16711680.
            skin[0] = word[2].equals("-1") ? -1 : Integer.parseInt(word[2], 16);
            skin[1] = Integer.parseInt(word[3]);
            skin[2] = Integer.parseInt(word[4]);
        }
        for (int[] skin : skins) {
            // Each skin takes 8 bytes: the colour int, then W and H shorts.
            out.writeInt(skin[0]);
            out.writeShort(skin[1]);
            out.writeShort(skin[2]);
        }
        for (int i = 0; i < 15; i++) {
            out.writeShort(0);
        }
        return bytes.toByteArray();
    }

    /**
     * "tileset N: SKIN X Y; ...", "frame N: TILESET X Y; ...", "anim N: FRAME MILLIS; ..." and
     * "regions N" (no image tiles, no remap). Indexes left out are empty.
     */
    private static byte[] group(List<String> lines) throws IOException {
        // Index 0 holds frames, 1 tilesets and 2 anims, and sections are written in that index
        // order whatever order the source lines come in.
        List<TreeMap<Integer, String>> sections = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            sections.add(new TreeMap<>());
        }
        // One region unless a line with another keyword sets the count from its second word.
        int regions = 1;
        for (String line : lines) {
            // Splits on whitespace and colons into at most three parts: "frame 2: 0 4 5; 1 0 0"
            // gives frame, 2 and the cell list "0 4 5; 1 0 0".
            String[] head = line.split("[\\s:]+", 3);
            switch (head[0]) {
                case "frame":
                    sections.get(0).put(Integer.parseInt(head[1]), head[2]);
                    break;
                case "tileset":
                    sections.get(1).put(Integer.parseInt(head[1]), head[2]);
                    break;
                case "anim":
                    sections.get(2).put(Integer.parseInt(head[1]), head[2]);
                    break;
                default:
                    regions = Integer.parseInt(head[1]);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int section = 0; section < 3; section++) {
            TreeMap<Integer, String> items = sections.get(section);
            // The count is the highest index plus one, so frames 0 and 3 give 4 entries, with 1
            // and 2 written as zero cells.
            int count = items.isEmpty() ? 0 : items.lastKey() + 1;
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                // Empty parts between semicolons are dropped, so a trailing ; adds no cell.
                String[] parts = items.getOrDefault(i, "").split(";");
                List<String[]> cells = new ArrayList<>();
                for (String part : parts) {
                    if (!part.trim().isEmpty()) {
                        cells.add(part.trim().split("\\s+"));
                    }
                }
                out.writeByte(cells.size());
                for (String[] cell : cells) {
                    out.writeShort(Integer.parseInt(cell[0]));
                    if (section == 2) {
                        // Anim cells hold the frame and the duration in tens of milliseconds,
                        // truncated: 125 becomes 12.
                        out.writeShort(Integer.parseInt(cell[1]) / 10);
                    } else {
                        // Frame and tileset cells carry three shorts: the ID and two coordinates.
                        out.writeShort(Integer.parseInt(cell[1]));
                        out.writeShort(Integer.parseInt(cell[2]));
                    }
                }
            }
        }
        // Each region is 13 bytes: three zero ints and a 0xff byte.
        out.writeByte(regions);
        for (int i = 0; i < regions; i++) {
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeByte(-1);
        }
        return bytes.toByteArray();
    }
}
