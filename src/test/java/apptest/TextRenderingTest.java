/*
 * Exercises the activity's text helpers, which name fonts by a numeric slot: textRegisterFont
 * fills a slot with family, style, size and slot number, and every measuring and rendering call
 * passes that slot. NATIVE graphics mode makes Robolectric measure and draw with real font glyphs.
 * The wrapping tests take the unwrapped width of TEXT and subtract 20, which forces a break at its
 * only space, giving a long first line and a short second one whose position shows the alignment.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.text.TextPaint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Locale;

import uk.co.cyvemex.bs2.MainActivity;

/** J3: text measured and rendered with real glyphs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRenderingTest
{
  /**
   * A long run of wide letters, a space, then one letter: the only break point is the space, so
   * the second line is always short.
   */
  private static final String TEXT = "MMMMMMMM M";
  private static final int RED = 0xFFFF0000;
  private static final int BLUE = 0xFF0000FF;
  /**
   * Rebuilt before each test, so fonts registered by one test do not carry into another.
   */
  private MainActivity activity;

  @Before
  public void start()
  {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Only slot 1 is filled; slot 2 stays empty for the unknown-font test.
    activity.textRegisterFont("sans-serif", "BOLD", 20, 1);
  }

  @Test
  public void measuresAndRendersWrappedText()
  {
    int height = activity.textGetFontHeight(1);
    assertTrue(height >= 20);
    // A limit of 1000 is wider than the text, so this is the unwrapped width.
    int oneLine = activity.textGetStringWidth(TEXT, 1, 1000);
    assertEquals(1, activity.textGetStringLines(TEXT, 1, 1000));
    assertEquals(2, activity.textGetStringLines(TEXT, 1, oneLine - 20));
    int wrapped = activity.textGetStringWidth(TEXT, 1, oneLine - 20);
    // The wrapped width is that of the longest line, the run of M's, so it falls below the limit.
    assertTrue(wrapped < oneLine - 20);

    Bitmap bitmap = activity.textRenderBitmap(TEXT, 1, oneLine - 20, "CENTRE", RED, BLUE);
    // The bitmap is as wide as the measured wrapped text, not as wide as the limit passed in.
    assertEquals(wrapped, bitmap.getWidth());
    assertTrue(bitmap.getHeight() >= 2 * 20);
    // The bottom-right corner lies beyond the short second line's ink, so it shows the background
    // colour.
    assertEquals(BLUE, bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
    assertTrue(countPixels(bitmap, RED) > 0);

    bitmap = activity.textRenderBitmap(TEXT, 1, oneLine - 20, "LEFT", RED, 0);
    // A background of 0 is fully transparent, and the same corner then reads 0.
    assertEquals(0, bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
  }

  @Test
  public void alignmentPlacesTheShortLine()
  {
    int wrap = activity.textGetStringWidth(TEXT, 1, 1000) - 20;
    // inkCentreOfLastLine counts any non-zero pixel, which works because these renders use a
    // transparent background.
    int left = inkCentreOfLastLine(activity.textRenderBitmap(TEXT, 1, wrap, "LEFT", RED, 0));
    int centre = inkCentreOfLastLine(activity.textRenderBitmap(TEXT, 1, wrap, "CENTRE", RED, 0));
    Bitmap bitmap = activity.textRenderBitmap(TEXT, 1, wrap, "RIGHT", RED, 0);
    int right = inkCentreOfLastLine(bitmap);
    assertTrue(left < bitmap.getWidth() / 4);
    // Centred ink must sit within an eighth of the width from the middle; left and right must fall
    // in the outer quarters.
    assertTrue(Math.abs(centre - bitmap.getWidth() / 2) < bitmap.getWidth() / 8);
    assertTrue(right > bitmap.getWidth() * 3 / 4);
  }

  @Test
  public void unknownFontGivesNothingAndReRegisteringReplaces()
  {
    // An empty slot yields 0 or null from each call rather than throwing.
    assertEquals(0, activity.textGetFontHeight(2));
    assertEquals(0, activity.textGetStringLines(TEXT, 2, 100));
    assertEquals(0, activity.textGetStringWidth(TEXT, 2, 100));
    assertNull(activity.textRenderBitmap(TEXT, 2, 100, "LEFT", RED, 0));

    int small = activity.textGetFontHeight(1);
    int width = activity.textGetStringWidth(TEXT, 1, 1000);
    // Registering into slot 1 again replaces the font, so larger size and different family both
    // show in the measurements.
    activity.textRegisterFont("serif", "ITALIC", 40, 1);
    assertTrue(activity.textGetFontHeight(1) > small);
    assertTrue(activity.textGetStringWidth(TEXT, 1, 1000) > width);
    activity.textUnregisterFont(1);
    // After unregistering, slot 1 behaves like the empty slot 2.
    assertEquals(0, activity.textGetFontHeight(1));
  }

  @Test
  public void localeSwitchesToJapaneseAndBack() throws Exception
  {
    // m_textPaint is declared on MainActivity's superclass, and getDeclaredField searches one
    // class only, hence getSuperclass.
    Field field = activity.getClass().getSuperclass().getDeclaredField("m_textPaint");
    field.setAccessible(true);
    TextPaint paint = (TextPaint) field.get(activity);
    activity.textSetLocale("JAPANESE");
    assertEquals(Locale.JAPANESE, paint.getTextLocale());
    activity.textSetLocale("ENGLISH");
    assertNotEquals(Locale.JAPANESE, paint.getTextLocale());
    // ENGLISH restores the default locale rather than setting an English one.
    assertEquals(Locale.getDefault(), paint.getTextLocale());
  }

  private static int countPixels(Bitmap bitmap, int colour)
  {
    int count = 0;
    for (int y = 0; y < bitmap.getHeight(); y++)
      for (int x = 0; x < bitmap.getWidth(); x++)
        if (bitmap.getPixel(x, y) == colour)
          count++;
    return count;
  }

  /** Mean x of the inked pixels in the bottom half, where the short second line is. */
  private static int inkCentreOfLastLine(Bitmap bitmap)
  {
    long sum = 0;
    int count = 0;
    // Starts at half height because, with two lines, the short second line occupies the bottom
    // half.
    for (int y = bitmap.getHeight() / 2; y < bitmap.getHeight(); y++)
      for (int x = 0; x < bitmap.getWidth(); x++)
        if (bitmap.getPixel(x, y) != 0)
        {
          sum += x;
          count++;
        }
    // If the bottom half has no ink, count is 0 and the division throws ArithmeticException,
    // failing the test.
    return (int) (sum / count);
  }
}
