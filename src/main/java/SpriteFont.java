/*
 * Bitmap font loaded from one resource that holds a line height, a table of per-character glyph
 * records and an embedded image. load builds it; when palettes are given, each one becomes a
 * separately recoloured copy of the image, chosen later with setFrame. drawString checks the
 * anchor, measures the text and shifts the origin; drawGlyphs then draws each character by
 * clipping to its cell and drawing the whole glyph sheet offset so the glyph lands there.
 * Characters missing from the table are reported on standard output and skipped.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFont
{

    private Image frames[];
    /**
     * Height of every glyph cell in pixels, taken from the first resource byte. It is also the row
     * step in the sheet.
     */
    private final int lineHeight;
    /**
     * Indexed by character code 0..255. Each entry holds the glyph's x position in the sheet, its
     * width and its row, and stays null for codes the resource does not define.
     */
    private final int glyphMetrics[][];
    private int palettes[][];
    /**
     * Selects which recoloured image drawGlyphs uses; it is changed only through setFrame.
     */
    private int frameIndex;

    private SpriteFont(String path, int[][] p)
    {
        try
        {
            InputStream stream;
            // Any failure, including a missing resource, is rethrown unchecked through
            // rethrowUnchecked, so the constructor need not declare IOException.
            if((stream = getClass().getResourceAsStream(path)) == null)
                throw new IOException();
            int length = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try
            {
                for(int b; (b = stream.read()) != -1; length++)
                    bytes.write(b);
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            byte buffer[] = bytes.toByteArray();
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException ioexception2)
                {
                    ioexception2.printStackTrace();
                }
            lineHeight = buffer[0];
            glyphMetrics = new int[256][];
            int base = 1;
            // Records are four bytes each (code, x, width, row), starting after the height byte
            // and continuing until a fixed four-byte marker. base stops on that marker, where the
            // image data begins. A later record for the same code replaces an earlier one.
            for(; (buffer[base] & 255) != 137 || (buffer[base + 1] & 255) != 80 || (buffer[base + 2] & 255) != 78 || (buffer[base + 3] & 255) != 71; base += 4)
            {
                glyphMetrics[buffer[base] & 255] = new int[3];
                glyphMetrics[buffer[base] & 255][0] = buffer[base + 1] & 255;
                glyphMetrics[buffer[base] & 255][1] = buffer[base + 2] & 255;
                glyphMetrics[buffer[base] & 255][2] = buffer[base + 3] & 255;
            }

            // length counts every byte read, so buffer2 holds the image data from the marker to
            // the end.
            byte buffer2[] = new byte[length - base];
            System.arraycopy(buffer, base, buffer2, 0, length - base);
            if(p != null)
            {
                frames = new Image[p.length];
                palettes = p;
                // The same buffer2 goes to each call, and recolorFrame rewrites its palette in
                // place. Each frame therefore starts from the previous frame's colours, which does
                // not affect the result as long as every palette has the image's entry count.
                for(int i = 0; i < frames.length; i++)
                    frames[i] = recolorFrame(buffer2, p[i]);

            } else
            {
                frames = new Image[1];
                frames[0] = Image.createImage(buffer2, 0, buffer2.length);
            }
        }
        catch(Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    public static SpriteFont load(String path, int palettes[][])
    {
        return new SpriteFont(path, palettes);
    }

    /**
     * Replaces the palette entries of the embedded image with p1 and rewrites the palette chunk's
     * CRC before decoding. Any IndexOutOfBoundsException, such as a size mismatch or a missing
     * tag, leaves the image decoded from the buffer as it stands.
     */
    private static Image recolorFrame(byte buffer[], int p1[]) throws IOException
    {
        Image img = null;
        int p2;
        boolean dup;
        int p8 = 0;
        int plteLength = 0;
        byte newPng[] = null;
        try
        {
            // Searches for a fixed four-byte tag; p8 becomes the offset just past it, where the
            // RGB triples start.
            for(int i = 0; i < buffer.length; i++)
                if(buffer[i] == 80 && buffer[i + 1] == 76 && buffer[i + 2] == 84 && buffer[i + 3] == 69)
                {
                    p8 = i + 4;
                    break;
                }

            // Reads the four bytes before the tag as a big-endian length: bytes 0, 0, 0, 48 give
            // 48, which is 16 three-byte entries.
            for(int i = 3; i >= 0; i--)
                plteLength |= (buffer[(p8 - 5) - i] & 0xff) << (i << 3);

            // p1 must hold exactly one colour per entry. Otherwise this throws into the catch and
            // the image keeps its current colours.
            if(plteLength / 3 != p1.length)
                throw new IndexOutOfBoundsException();
            p2 = p8;
            dup = true;
            int oldPalette[] = new int[p1.length];
            for(int i = 0; i < p1.length; i++)
                oldPalette[i] = ((buffer[p2 + i * 3] & 0xff) << 16) | ((buffer[p2 + i * 3 + 1] & 0xff) << 8) | buffer[p2 + i * 3 + 2] & 0xff;

            // dup stays true only if every entry already equals p1. In that case the buffer is
            // left untouched and no CRC is recomputed.
            for(int i = 0; i < p1.length; i++)
                dup &= oldPalette[i] == p1[i];

            if(!dup)
            {
                for(int i = 0; i < p1.length; i++)
                {
                    // Each 0xRRGGBB colour is written as red, green and blue bytes; the byte casts
                    // keep the low 8 bits of each shift.
                    buffer[p8 + i * 3] = (byte)(p1[i] >> 16);
                    buffer[p8 + i * 3 + 1] = (byte)(p1[i] >> 8);
                    buffer[p8 + i * 3 + 2] = (byte)p1[i];
                }

                newPng = buffer;
                int crc = -1;
                // The lookup table is built once, on first need, and kept in CrcTable.table for
                // later calls.
                if(CrcTable.table == null)
                {
                    CrcTable.table = new int[256];
                    for(int n = 0; n < 256; n++)
                    {
                        long c = n;
                        for(int k = 0; k < 8; k++)
                            if((c & 1L) == 1L)
                                c = 0xedb88320L ^ (c >>> 1);
                            else
                                c >>>= 1;

                        CrcTable.table[n] = (int)c;
                    }

                }
                // CRC over the chunk type and the palette data
                for(int n = p2 - 4; n < p2 + plteLength; n++)
                    crc = CrcTable.table[(crc ^ newPng[n]) & 0xff] ^ (crc >>> 8);

                // After the final inversion, the CRC is stored big-endian in the four bytes
                // following the palette data.
                crc = ~crc;
                newPng[p2 + plteLength] = (byte)(crc >>> 24);
                newPng[p2 + plteLength + 1] = (byte)(crc >> 16);
                newPng[p2 + plteLength + 2] = (byte)(crc >> 8);
                newPng[p2 + plteLength + 3] = (byte)crc;
            }
        }
        catch(IndexOutOfBoundsException e) { }

        img = Image.createImage(buffer, 0, buffer.length);
        return img;
    }

    public final void setFrame(int frame)
    {
        // Requires a font built with palettes; valid frames run from 0 to palettes.length - 1.
        if(frame >= palettes.length || frame < 0)
            throw new IndexOutOfBoundsException();
        else
        {
            frameIndex = frame;
            return;
        }
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor, int spacing)
    {
    	try
    	{
	            // Exactly one horizontal anchor bit must be set (HCENTER 1, LEFT 4, RIGHT 8) and
	            // exactly one vertical bit (VCENTER 2, TOP 16, BOTTOM 32). Any other combination
	            // throws, the catch swallows it, and nothing is drawn.
	            switch(anchor & 8 | anchor & 4 | anchor & 1)
	            {
	            case 1:
	            case 4:
	            case 8:
	                break;

	            default:
	                throw new IllegalArgumentException();
	            }
	            switch(anchor & 0x10 | anchor & 0x20 | anchor & 2)
	            {
	            case 2:
	            case 16:
	            case 32:
	                break;

	            default:
	                throw new IllegalArgumentException();
	            }
	            // Example: with glyph widths 5 and 6, "AB" measures 12. With HCENTER at x 88
	            // drawing starts at 82, and with BOTTOM the y origin moves up by lineHeight.
	            int width = measureWidth(s, 1);
	            if((anchor & 8) != 0)
	                x -= width;
	            else if((anchor & 1) != 0)
	                x -= width >> 1;
	            if((anchor & 0x20) != 0)
	                y -= lineHeight;
	            else if((anchor & 2) != 0)
	                y -= lineHeight >> 1;
	            drawGlyphs(g, s, x, y, 1);
    	}
    	catch (Exception e) {}
    }

    private void drawGlyphs(Graphics g, String s, int x, int y, int spacing)
    {
        // The caller's clip is saved here and restored after the loop, because each glyph narrows
        // it.
        int clip[] = new int[4];
        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();
        int offset = 0;
        for(int i = 0; i < s.length(); i++)
            try
            {
                int cx = clip[0];
                int cy = clip[1];
                int cw = clip[2];
                int ch = clip[3];
                int gw = glyphMetrics[s.charAt(i) & 0x7fffffff][1];
                int lh = lineHeight;
                int ax = x + offset;
                int ay = y;
                int ah = lh;
                int aw = gw;
                int clipCandidate[] = new int[4];
                // Intersects the saved clip with the glyph cell at (x + offset, y), gw wide and
                // lineHeight high, so only this glyph's part of the sheet shows.
                clipCandidate[0] = cx > ax ? cx : ax;
                clipCandidate[1] = cy > ay ? cy : ay;
                clipCandidate[2] = (cx + cw < ax + aw ? cx + cw : ax + aw) - clipCandidate[0];
                clipCandidate[3] = (cy + ch < ay + ah ? cy + ch : ay + ah) - clipCandidate[1];
                g.setClip(clipCandidate[0], clipCandidate[1], clipCandidate[2], clipCandidate[3]);
                // Anchor 20 is TOP | LEFT. The sheet is shifted left by the glyph's x position and
                // up by row times lineHeight, which puts the glyph inside the cell.
                g.drawImage(frames[frameIndex], x + offset - glyphMetrics[s.charAt(i) & 0x7fffffff][0], y - glyphMetrics[s.charAt(i) & 0x7fffffff][2] * lineHeight, 20);
                // Advances by glyph width plus spacing. A missing glyph throws before this line,
                // so it takes no space.
                offset += glyphMetrics[s.charAt(i) & 0x7fffffff][1] + spacing;
            }
            catch(NullPointerException npe)
            {
                System.out.println((new StringBuffer("'")).append(s.charAt(i)).append("'").append("(").append(i).append(")").append(" cannot be found in the font.").toString());
            }

        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private int measureWidth(String s, int spacing)
    {
        int width = 0;
        for(int i = 0; i < s.length(); i++)
            try
            {
                width += glyphMetrics[s.charAt(i) & 0x7fffffff][1] + spacing;
            }
            catch(NullPointerException npe)
            {
                System.out.println((new StringBuffer("'")).append(s.charAt(i)).append("' cannot be found in the font.").toString());
            }

        // Removes the trailing gap; an empty string gives -spacing.
        return width - spacing;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // Erasure removes the cast to T, so the original Throwable is thrown unchanged, checked or
        // not. The RuntimeException return type only lets callers write throw in front of the
        // call.
        throw (T) thrown;
    }
}
