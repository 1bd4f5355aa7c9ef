/*
 * Draws its own text in place of TextView's drawing. onDraw measures the width between the
 * paddings and splits the text at newlines, then again wherever a piece is too wide. It draws a
 * single line centred vertically, or several lines from the top. textShowWidth is written in
 * onDraw and read by calOneLine, so the splitting uses the width from the current draw pass.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自動將文本內容按控制項寬度自動換行的控制項
 */
public class WordBreakTextView extends TextView {
	private float textShowWidth; // 控制項展示文本內容的寬
	public WordBreakTextView(Context context) {
		super(context);
	}
	public WordBreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public WordBreakTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas _canvas) {
		getPaint().setColor(getCurrentTextColor());

		//拿到控制項的实际宽度（px）
		textShowWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		//填充背景颜色
		_canvas.drawColor(getDrawingCacheBackgroundColor());

		//单行的文字高度
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
		// ascent is negative, so ascent -30 and descent 8 give a line height of 38.
		float textHeight = fontMetrics.descent - fontMetrics.ascent;

		float textX ;
		float textY ;

		//拿到文本家内容
		String text = getText().toString();

		if(text == null){
			return;
		}

		//自动分行
		ArrayList<String> textLines = autoSplit(text);

		if(textLines.size() == 1){
			//只有一行时垂直居中显示
			textX = getPaddingLeft();
			// Places the baseline so the text's ascent-to-descent box is centred. With height 100,
			// ascent -30 and descent 8, this gives 50 + 11 = 61. getHeight()/2 is integer
			// division.
			textY = getHeight() / 2 - (getPaint().descent() + getPaint().ascent()) / 2 ;
			_canvas.drawText(textLines.get(0), textX, textY, getPaint());
			return;
		}

		//最左边开始画
		textX = getPaddingLeft();
		//最顶部开始画
		textY = getPaddingTop() + textHeight;

		//逐行画出来
		for(int i = 0; i < textLines.size(); i ++){
			// The first baseline is one line height below the top padding, and each later one
			// moves down by the line height plus the font's leading.
			_canvas.drawText(textLines.get(i), textX, textY, getPaint());
			//行与行之间的距离为字体高度加行间距
			textY += textHeight + fontMetrics.leading;
		}
	}

	/**
	 * 按换行符及控制项的宽度对文字进行分行
	 * @param text 分行的内容
	 * @return
	 */
	private ArrayList<String> autoSplit(String text){
		// split drops trailing empty pieces, so "a\n\n" gives one line. An empty piece between two
		// newlines is kept and drawn as a blank line.
		String[] hardBreaks = text.toString().split("\n");
		ArrayList<String> textLines = new ArrayList< >();

		for(String hardBreak : hardBreaks){
			textLines.addAll(calOneLine(hardBreak));
		}

		return textLines;
	}

	private List<String> calOneLine(String oneLineText){
		int lineTextLength = oneLineText.length();

		//按控制項宽度测量這行文字的长度
		float measureWidth = getPaint().measureText(oneLineText);

		//若果宽度小于控制項宽度，不用折断直接返回
		if(measureWidth <= textShowWidth){
			return Arrays.asList(oneLineText);
		}
		//number of lines
		int lineCount = (int)Math.ceil(measureWidth / textShowWidth);

		// This is only a capacity hint: 250 px of text in 100 px gives 3, capped at the character
		// count.
		List<String> textLineToShow = new ArrayList< >(Math.max(0, Math.min(lineCount, lineTextLength)));

		//测量文字宽度，超过控制項宽度则换行
		int curIndex = 0;
		int lastIndex = 0;

		while(true){
			// breakText returns how many characters fit. If nothing fits it returns 0, so at least
			// one character is taken per line.
			curIndex += Math.max(1, getPaint().breakText(oneLineText, curIndex, lineTextLength, true, textShowWidth, null));

			//已到达文字末尾，添加剩余部分
			if(curIndex >= lineTextLength){
				// Example: "abcdefgh" at 30 px per character with a 100 px width. breakText fits 3
				// characters each time, giving "abc" and "def", and then "gh" is added here.
				textLineToShow.add(oneLineText.substring(lastIndex, lineTextLength));
				return textLineToShow;
			}
			textLineToShow.add(oneLineText.substring(lastIndex, curIndex));
			lastIndex = curIndex;
		}
	}
}
