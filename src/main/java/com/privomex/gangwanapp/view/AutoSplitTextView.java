/*
 * Wraps text one character at a time to the view's inner width. setText keeps the unsplit text in
 * rawText, and each width change re-splits that text, adding a newline wherever the next character
 * would overflow. The splitting flag marks the inner setText, so the added breaks never overwrite
 * rawText.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按控件宽度逐字换行的文字（中英文混排时不在单词处提前断行）
 */
public class AutoSplitTextView extends TextView {
	private CharSequence rawText;
	private boolean splitting;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Text is recorded only outside a split, so rawText keeps what the caller set rather than
		// the broken-up copy.
		if (!splitting)
			rawText = text == null ? "" : text;
		super.setText(text, type);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w - getPaddingLeft() - getPaddingRight();
		// Re-splits only when the width really changed and some room is left after padding, so a
		// change of height alone keeps the current breaks.
		if (width > 0 && w != oldw) {
			splitting = true;
			setText(split(String.valueOf(rawText == null ? getText() : rawText), getPaint(), width));
			splitting = false;
		}
	}

	private static String split(String text, Paint paint, float width) {
		StringBuilder sb = new StringBuilder();
		// Carriage returns are dropped, and the -1 limit keeps trailing empty lines, so the
		// caller's own line breaks survive.
		for (String line : text.replace("\r", "").split("\n", -1)) {
			if (sb.length() > 0)
				sb.append('\n');
			float lineWidth = 0;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				float cw = paint.measureText(String.valueOf(c));
				// Breaks before a character that would overflow, but never on an empty line, so a
				// character wider than the whole width still gets a line of its own. With width
				// 100 and characters 40 wide, the third character breaks, since 80 + 40 > 100.
				if (lineWidth + cw > width && lineWidth > 0) {
					sb.append('\n');
					lineWidth = 0;
				}
				sb.append(c);
				lineWidth += cw;
			}
		}
		return sb.toString();
	}
}
