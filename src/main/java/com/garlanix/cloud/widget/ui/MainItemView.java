/*
 * Row view whose leading image, title, trailing image and divider are inflated from
 * fragment_main_include_item and styled from XML. The constructor inflates the children first. It
 * then reads android:textSize and android:textColor as fallbacks. Last, it reads the MainItemView
 * styleable and applies only the attributes actually present in the XML. The getters and setters
 * work on the stored fields only.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;

public class MainItemView extends RelativeLayout {

    /**
     * Read by position, so the order matters: index 0 is the text size and index 1 is the text
     * colour.
     */
    private static final int[] ATTRS = {android.R.attr.textSize,
            android.R.attr.textColor};

    /**
     * Held in sp until the constructor converts it to pixels.
     */
    private int tabTextSize = 12;
    private int tabTextColor = 0xFF666666;
    private int itemBackgroundColor = 0xffffffff;
    private int headerDrawable = R.color.white;
    private int optDrawable = R.color.white;
    private ImageView header;
    private ImageView optView;
    private TextView title;
    private View divLine;
    private int itemTitle = 0;
    private float itemTitleSize = 12;
    private boolean isDivVisible = true;


    public MainItemView(Context context) {
        this(context, null);
    }

    public MainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children must exist before the attribute loop below writes to them.
        initView(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // When the XML sets no android:textSize, 12 sp at a scaled density of 2.0 gives 24 px.
        this.tabTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, this.tabTextSize, dm);
        this.tabTextSize = a.getDimensionPixelSize(0, this.tabTextSize);
        this.tabTextColor = a.getColor(1, this.tabTextColor);
        a.recycle();


        // indices follow the order of the MainItemView styleable
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainItemView);
        itemBackgroundColor = typedArray.getColor(0, itemBackgroundColor);
        headerDrawable = typedArray.getResourceId(1, headerDrawable);
        optDrawable = typedArray.getResourceId(2, optDrawable);
        itemTitle = typedArray.getResourceId(3, itemTitle);
        itemTitleSize = typedArray.getDimension(4, itemTitleSize);
        // Falls back to the android:textColor value read above when index 5 is absent.
        tabTextColor = typedArray.getColor(5, tabTextColor);
        isDivVisible = typedArray.getBoolean(6, isDivVisible);

        // getIndexCount and getIndex cover only the attributes set in the XML, so a child keeps
        // its inflated look for anything left out.
        int count = typedArray.getIndexCount();
        int index;
        for (int i = 0; i < count; i++) {
            index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    setBackgroundColor(itemBackgroundColor);
                    break;
                case 1:
                    header.setImageResource(headerDrawable);
                    break;
                case 2:
                    optView.setImageResource(optDrawable);
                    break;
                case 3:
                    title.setText(itemTitle);
                    break;
                case 4:
                    // getDimension returns pixels, so the size is applied in pixel units.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTitleSize);
                    break;
                case 5:
                    title.setTextColor(tabTextColor);
                    break;
                case 6:
                    // INVISIBLE rather than GONE keeps the divider's space in the layout.
                    divLine.setVisibility(isDivVisible ? VISIBLE : INVISIBLE);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
        // Applied every time, so the background is the default white even when no colour attribute
        // is given.
        setBackgroundColor(itemBackgroundColor);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_main_include_item, this);
        header = (ImageView) view.findViewById(R.id.header_image);
        title = (TextView) view.findViewById(R.id.title);
        optView = (ImageView) view.findViewById(R.id.opt_image);
        divLine = view.findViewById(R.id.div);
    }


    /**
     * These accessors only read and write the stored fields; a setter does not update the child
     * views after construction.
     */
    public int getHeaderDrawable() {
        return headerDrawable;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    public float getItemTitleSize() {
        return itemTitleSize;
    }

    public int getOptDrawable() {
        return optDrawable;
    }

    public boolean isDivVisible() {
        return isDivVisible;
    }

    public void setDivVisible(boolean divVisible) {
        isDivVisible = divVisible;
    }

    public void setHeaderDrawable(int headerDrawable) {
        this.headerDrawable = headerDrawable;
    }

    public void setItemBackgroundColor(int itemBackgroundColor) {
        this.itemBackgroundColor = itemBackgroundColor;
    }

    public void setItemTitleSize(int itemTitleSize) {
        this.itemTitleSize = itemTitleSize;
    }

    public void setOptDrawable(int optDrawable) {
        this.optDrawable = optDrawable;
    }
}
