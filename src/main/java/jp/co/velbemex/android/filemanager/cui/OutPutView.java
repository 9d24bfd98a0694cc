/*
 * Console output area drawn as text rows on a black background. Appended text joins the unfinished
 * last row, is split at line feeds and wrapped to the view width, and at most MAXLINE rows are
 * kept. onMeasure makes the view tall enough for all rows and never shorter than one screen; the
 * enclosing scroll view reports its offset through onViewScroll so onDraw paints only about one
 * screen of rows from there down. The font size sets the row height that all position math uses.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.ListIterator;

public class OutPutView extends ImageView implements ScrollViewConsole.ScrollViewListener {
    protected final String TAG = "OutPutView";

    /**
     * Work buffer reused by appendText and emptied at the start of each call.
     */
    private StringBuilder appendStringBuffer;

    /**
     * Each element is one displayed row; the last one is the row that new text continues.
     */
    private LinkedList<String> textBufferList;
    private final static int MAXLINE = 2048;
    private int curViewYPos;
    private final static int DRAWYOFFSET = 16;

    /**
     * Row height in pixels, text size plus 2, set by setFontSize.
     */
    private int LINEHEIGHT;
    private int TEXTSIZE = 18;	// default size

    private final static int BGCOLOR = Color.BLACK;
    private final static int FGCOLOR = Color.WHITE;
    private final static String NEWLINE = "\n";

    private Paint textPaint;
    /**
     * lineLimitInView is how many rows fit in the screen height; it caps drawing and sets the
     * minimum measured height.
     */
    private int SCREENHEIGHT, lineLimitInView;

    public OutPutView(Context context, int screenHeight, String currPath) {
        super(context);

        // controls
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setColor(FGCOLOR);

        textBufferList = new LinkedList<>();
        // The starting path is the first row, so the first output continues on that same row until
        // a line feed.
        textBufferList.add(currPath);
        appendStringBuffer = new StringBuilder(512);
        setupLayout(screenHeight);
        curViewYPos = 0;
    }

    protected void setupLayout(int screenHeight) {
        SCREENHEIGHT = screenHeight;
        setFontSize(TEXTSIZE);
    }

    public void appendText(String s) {
        // Nothing to add; the unfinished last row stays as it is.
        if (s.length() == 0) {
            return;
        }
        // Wrapping uses the current view width; before the first layout there is none, so rows
        // break only at line feeds.
        int textMaxWidth = getWidth() > 0 ? getWidth() : Integer.MAX_VALUE;
        int newLineCount, start = 0;
        int lineFeedPos = 0;
        appendStringBuffer.delete(0, appendStringBuffer.length());

        // last string, ex: $ lsabc <= 'lsabc' is the last string
        if (textBufferList.size() > 0) {
            appendStringBuffer.append(textBufferList.get(textBufferList.size() - 1));
            textBufferList.remove(textBufferList.size() - 1);
        }
        appendStringBuffer.append(s);

        // Example: last row "$ ls" plus "abc\n" gives "$ lsabc\n"; row "$ lsabc" is added, start
        // reaches the length after consuming the line feed, and an empty row is added for later
        // text.
        while (start < appendStringBuffer.length()) {
            lineFeedPos = appendStringBuffer.indexOf(NEWLINE, start);
            if (lineFeedPos != -1) {
                // breakText counts how many characters from start fit in the width; if fewer than
                // reach the line feed, the row is wrapped and the line feed is left for a later
                // pass.
                newLineCount = textPaint.breakText(appendStringBuffer, start, lineFeedPos, true, textMaxWidth, null);
                if (newLineCount < lineFeedPos - start) {
                    // line is wrapped before \n
                    lineFeedPos = -1;
                }
            } else {
                newLineCount = textPaint.breakText(appendStringBuffer, start, appendStringBuffer.length(), true, textMaxWidth, null);
            }

            textBufferList.add(appendStringBuffer.substring(start, start + newLineCount));

            // add offset value
            start += newLineCount + (lineFeedPos != -1 ? 1 : 0);

            // 出力処理の追加のみ重要です。
            // Sample) Input string "abc\n" display list shoud be "...,abc,"
            // so, when start value already reaches length then add "" to list
            if (start == appendStringBuffer.length() && lineFeedPos != -1) {
                textBufferList.add("");
            }

        }

        // Trims from the front so MAXLINE rows remain; with 2050 rows the first 2 are dropped.
        if (this.textBufferList.size() > MAXLINE) {
            int removedLine = this.textBufferList.size() - MAXLINE;
            for (int i = 0; i < removedLine; i++) {
                this.textBufferList.remove(0);
            }
        }

        // redraw
        requestLayout();
        invalidate();
    }

    /**
     * Clears the output view by clearing the out text buffer.
     */
    public void clearAllText() {
        // clear the text buffer
        int removedLine = this.textBufferList.size();
        // Also removes the unfinished last row, so the next append starts a new row.
        for (int i = 0; i < removedLine; i++) {
            this.textBufferList.remove(0);
        }

        // redraw
        requestLayout();
        invalidate();
    }

    public int getViewableHeight() {
        // Content height below the scroll offset: top offset plus all rows minus the pixels
        // already scrolled.
        return DRAWYOFFSET + LINEHEIGHT * textBufferList.size() - curViewYPos;
    }

    public int getFontSize() {
        return (int) textPaint.getTextSize();
    }

    public void setFontSize(int fontSize) {
        // Only sizes listed in CUIUtils.ConsoleFontSize are accepted; any other value falls back
        // to SMALL.
        boolean isValidFontSize = false;
        for (CUIUtils.ConsoleFontSize f : CUIUtils.ConsoleFontSize.values()) {
            if (fontSize == f.v()) {
                isValidFontSize = true;
                break;
            }
        }

        // if fontSize is invalid, apply font size small
        TEXTSIZE = !isValidFontSize ? CUIUtils.ConsoleFontSize.SMALL.v() : fontSize;
        textPaint.setTextSize(TEXTSIZE);
        LINEHEIGHT = TEXTSIZE + 2;
        // Integer division: with a 20-pixel row and an 810-pixel screen this is 40.
        lineLimitInView = SCREENHEIGHT / LINEHEIGHT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BGCOLOR);

        float YOffset = DRAWYOFFSET;
        // First visible row from the scroll offset, clamped to the last row and then to 0 so an
        // empty list gives 0 instead of -1.
        int startLine = curViewYPos / LINEHEIGHT;

        if (startLine >= textBufferList.size()) {
            startLine = textBufferList.size() - 1;
        }

        if (startLine < 0) {
            startLine = 0;
        }

        // Rows are drawn at their absolute position in the full-height view, which the scroll view
        // shifts; DRAWYOFFSET is the baseline of row 0.
        float posY = YOffset + LINEHEIGHT * startLine;
        ListIterator<String> itr = textBufferList.listIterator(startLine);
        int drawLineCount = 0;
        while (itr.hasNext()) {
            String s = itr.next();
            canvas.drawText(s, 0, posY, textPaint);
            posY += LINEHEIGHT;
            drawLineCount++;

            // The count is checked after drawing, so up to lineLimitInView + 1 rows are painted.
            if (drawLineCount > lineLimitInView)
                break;
        }
    }

    @Override
    public void onViewScroll(int x, int y, int oldx, int oldy) {
        // Only the vertical offset is kept; horizontal scrolling is ignored.
        curViewYPos = y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One row height per stored row, but never fewer than lineLimitInView rows; width comes
        // from the spec with 0 as default.
        int h = LINEHEIGHT * ((textBufferList.size() < lineLimitInView) ? lineLimitInView : textBufferList.size());
        int height = getDefaultSize(h, heightMeasureSpec);
        int width = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
