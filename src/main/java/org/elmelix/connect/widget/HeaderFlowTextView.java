/*
 * Shows a header, a divider and a flow string as one styled text, where the header part, divider
 * included, gets its own color, size and typeface and the flow part its own size. Each constructor
 * starts from an empty header and flow and a space divider, loads resource defaults, lets XML
 * attributes override them where an AttributeSet is given, then builds the text. Each setter
 * stores its value and rebuilds the whole spanned text, so changes show at once.
 */
package org.elmelix.connect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import oak.widget.TextViewWithFont;

import org.elmelix.connect.R;

public class HeaderFlowTextView extends TextViewWithFont {

	private static final String PACKAGE_NAME = "http://schemas.android.com/apk/res-auto";

	private String header;
	private String flow;
	private String divider;
	private int headerColor;
	private Typeface headerTypeface;
	/**
	 * Both sizes are pixels: getDimension returns pixels, and the defaults 20 and 14 are used as
	 * pixels too.
	 */
	private float headerSize;
	private float flowSize;

	public HeaderFlowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		header = "";
		flow = "";
		divider = " ";
		// initDefaults must run before init so attributes set in XML override the defaults; the
		// text is built last from the final values.
		initDefaults();
		init(attrs);
		setHeaderFlowText();
	}

	public HeaderFlowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = "";
		flow = "";
		divider = " ";
		initDefaults();
		init(attrs);
		setHeaderFlowText();
	}

	/**
	 * With no AttributeSet only the defaults apply.
	 */
	public HeaderFlowTextView(Context context) {
		super(context);
		header = "";
		flow = "";
		divider = " ";
		initDefaults();
		setHeaderFlowText();
	}
	
	private void init(AttributeSet attrs) {
		// The index list holds only attributes that have values, so unset ones keep their
		// defaults.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderFlowTextView);
		int indexCount = attributes.getIndexCount();
		for (int i = 0; i < indexCount; ++i) {
			int attr = attributes.getIndex(i);
			switch (attr) {
			case R.styleable.HeaderFlowTextView_header:
				this.header = attributes.getString(attr);
				break;
			case R.styleable.HeaderFlowTextView_flow:
				this.flow = attributes.getString(attr);
				break;
			case R.styleable.HeaderFlowTextView_headerDivider:
				this.divider = attributes.getString(attr);
				break;
			case R.styleable.HeaderFlowTextView_headerFont:
				this.headerTypeface = TextViewWithFont.getStaticTypeFace(getContext(), attributes.getString(attr));
				break;
			case R.styleable.HeaderFlowTextView_headerColor:
				this.headerColor = attributes.getColor(attr, 0);
				break;
			case R.styleable.HeaderFlowTextView_headerSize:
				this.headerSize = attributes.getDimension(attr, 20);
				break;
			case R.styleable.HeaderFlowTextView_flowSize:
				this.flowSize = attributes.getDimension(attr, 14);
				break;
			}
		}
		// Returns the TypedArray to the shared pool; it must not be read after this.
		attributes.recycle();
	}
	
	private void initDefaults() {
		this.headerColor = getResources().getColor(R.color.default_title_color);
		this.headerTypeface = TextViewWithFont.getStaticTypeFace(getContext(), getResources().getString(R.string.default_font_bold));
		this.headerSize = 20;
		this.flowSize = 14;
	}

	/**
	 * Header spans cover 0 to header.length() and the flow size covers the rest: header "Name: "
	 * (6 chars) and flow "abc" get color, size and typeface on 0–6 and the flow size on 6–9.
	 */
	private CharSequence formatText(String header, String flow) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(header);
		ssb.append(flow);

		ssb.setSpan(new ForegroundColorSpan(headerColor), 0, header.length(), 0);
		// false means the size is in pixels, matching getDimension; the floats are rounded to whole
		// pixels.
		ssb.setSpan(new AbsoluteSizeSpan(Math.round(headerSize), false), 0 , header.length(), 0);
		ssb.setSpan(new CustomTypefaceSpan("", headerTypeface), 0, header.length(), 0);
		ssb.setSpan(new AbsoluteSizeSpan(Math.round(flowSize), false), header.length(), ssb.length(), 0);

		return ssb;
	}

	private void setHeaderFlowText() {
		// The divider is joined to the header so it takes the header's styling; a null header or
		// divider becomes the text "null" by string concatenation.
		setText(formatText(header + divider, flow));
	}

	public void setDivider(String divider) {
		this.divider = divider;
		setHeaderFlowText();
	}

	public void setHeader(String header) {
		this.header = header;
		setHeaderFlowText();
	}

	/**
	 * Resolves a string resource id; an unknown id throws Resources.NotFoundException.
	 */
	public void setHeader(int resourceId) {
		header = getContext().getString(resourceId);
		setHeaderFlowText();
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
		setHeaderFlowText();
	}

	public void setHeaderColor(int headerColor) {
		this.headerColor = headerColor;
		setHeaderFlowText();
	}

	/**
	 * Pixels, rounded to a whole pixel when the span is built.
	 */
	public void setHeaderSize(float headerSize) {
		this.headerSize = headerSize;
		setHeaderFlowText();
	}

	public void setFlowSize(float flowSize) {
		this.flowSize = flowSize;
		setHeaderFlowText();
	}


}
