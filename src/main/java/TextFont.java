import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFont {
   public static TextFont SMALL = new TextFont(0);
   public static TextFont MEDIUM = new TextFont(1);
   public static TextFont LARGE = new TextFont(2);
   public static final Font[] FONTS = new Font[]{
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)
   };
   public static final int[] TEXT_COLORS = new int[]{
      5202581, 0, 0
   };
   public static final int[] BASELINES = new int[]{
      0, 0, 0
   };

   private Font font;
   private int color;
   private int height;
   private int baseline;

   private TextFont(int id) {
   }

   public final void configure(Font font, int color, int baseline) {
      this.font = font;
      this.color = color;
      this.baseline = baseline;
      this.height = this.font.getHeight();
      this.font.getBaselinePosition();
   }

   public final int getHeight() {
      return this.height;
   }

   public final int measureString(String text) {
      return this.font != null ? this.font.substringWidth(text, 0, text.length()) : 0;
   }

   public final int measureChar(char ch) {
      return this.font != null ? this.font.charWidth(ch) : 0;
   }

   private int measureChars(char[] chars, int offset, int length) {
      int width = 0;
      for(int end = offset + length; offset < end; ++offset) {
         width += this.measureChar(chars[offset]);
      }
      return width;
   }

   public final int measureCharArray(char[] chars) {
      return this.measureChars(chars, 0, chars.length);
   }

   public final void drawString(Graphics g, String text, int x, int y) {
      this.drawCharsClipped(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
   }

   public final void drawStringAligned(Graphics g, String text, int x, int y, int anchor) {
      this.drawCharsClipped(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
   }

   // Kotwica zawsze 17 (HCENTER | TOP), parametr anchor jest ignorowany
   public final void drawCharArray(Graphics g, char[] chars, int x, int y, int anchor) {
      this.drawCharsClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
   }

   public final void drawStringClipped(Graphics g, String text, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
      this.drawCharsClipped(g, text.toCharArray(), 0, text.length(), x, y, clipX, clipY, clipWidth, clipHeight, anchor);
   }

   public final void drawCharsClipped(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();

      try {
         y += this.baseline;
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
         if(this.font != null) {
            g.setFont(this.font);
            g.setColor(this.color);
            g.drawChars(chars, offset, length, x, y, anchor);
         }

         g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      } catch (Exception e) {
      }

   }

   public final char[][] wrapText(String text, int maxWidth) {
      int index = 0;  // Indeks bieżący
      int width = 0;  // Bieżąca szerokość
      int lineStart = 0;  // Początek linii
      int lastBreak = 0;  // Ostatnia spacja
      int length = text.length();  // Długość tekstu

      // Bufory do przechowywania danych
      StringBuffer starts = new StringBuffer(200);  // Indeksy startowe
      StringBuffer lengths = new StringBuffer(200);  // Długości
      StringBuffer widths = new StringBuffer(200); // Szerokości

      char[] chars = text.toCharArray();

      while(index < length) {
         char ch;
         measure: {
            switch(ch = chars[index]) {
               case '\u000b':
               case '\f':
                  if(width == 0) {
                     ++index;
                     continue;
                  }
               case ' ':
                  lastBreak = index;
               default:
                  break measure;
               case '\n':
                  starts.append((char)lineStart);
                  lengths.append((char)(index - lineStart));
                  widths.append((char)width);
                  width = 0;
                  ++index;
                  lastBreak = index;
                  lineStart = index;
                  continue;
            }
         }
         int previousWidth = width;
         width += this.measureChar(ch);

         if(width >= maxWidth) {
            starts.append((char)lineStart);
            if(lineStart == lastBreak) {
               widths.append((char)previousWidth);
               lengths.append((char)(index - lineStart));
               lastBreak = index;
               width = this.measureChar(ch);
            } else {
               widths.append((char)this.measureChars(chars, lineStart, lastBreak - lineStart));
               lengths.append((char)(lastBreak - lineStart));
               if(chars[lastBreak] == ' ') {
                  ++lastBreak;
               }
               width = this.measureChars(chars, lastBreak, index + 1 - lastBreak);
            }
            lineStart = lastBreak;
         }
         ++index;
      }

      // Ostatnia linia
      if(length - lineStart > 0) {
         starts.append((char)lineStart);
         lengths.append((char)(length - lineStart));
         widths.append((char)this.measureChars(chars, lineStart, length - lineStart));
      }

      return new char[][]{chars,
                          starts.toString().toCharArray(),
                          lengths.toString().toCharArray(),
                          widths.toString().toCharArray()};
   }
}
