/*
 * Draws a vertical index bar with one label per list section and turns touches on it into list
 * jumps. setData supplies the items, the section start positions, the listener and the paint;
 * onDraw skips drawing while the sections are unset, and filterListItem reads what setData stored.
 * onDraw splits the measured height minus two margins into equal slots and centres each section's
 * first item name in its slot. A press inside the bar starts indexing, presses and drags map the
 * touch y to a slot and notify the listener, and lifting the finger ends indexing.
 */
package com.quavelix.net.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavelix.net.R;
import com.quavelix.net.interfaces.IIndexBarFilterQuavelix;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.utils.FontUtils;

import java.util.ArrayList;

public class IndexBarViewQuavelix extends View {

    private ArrayList<Contacts> mListItems;
    /**
     * Each value is an index into mListItems where a section starts; the bar label is that item's
     * name.
     */
    public ArrayList<Integer> mListSections;

    private float mIndexbarMargin;
    private float mIndexbarTopMargin;
    private float mSideIndexY;
    /**
     * -1 means no section is under the finger.
     */
    private int mCurrentSectionPosition;
    /**
     * True from a press inside the bar until the next ACTION_UP; drags are only followed while it
     * is set.
     */
    private boolean mIsIndexing = false;
    private Paint mIndexPaint;
    private IIndexBarFilterQuavelix mIndexBarFilter;

    private Typeface myTypeface_neue;
    private Typeface myTypeface_lite;
    private Context mContext;

    public IndexBarViewQuavelix(Context context) {
        super(context);
        this.mCurrentSectionPosition = -1;
        mContext = context;
    }

    public IndexBarViewQuavelix(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        this.mCurrentSectionPosition = -1;
        mContext = context;
    }

    public IndexBarViewQuavelix(Context context,
                              AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mCurrentSectionPosition = -1;
        mContext = context;
    }


    public void setData(PinnedHeaderListViewQuavelix listView, ArrayList<Contacts> listItems,
                        ArrayList<Integer> listSections) {
        this.mListItems = listItems;
        mListSections = listSections;
        mIndexBarFilter = listView;

        myTypeface_neue = FontUtils.myTypeface_neue(mContext);
        myTypeface_lite = FontUtils.myTypeface_neue_lite(mContext);


        // getDimension returns the resource values already converted to pixels.
        this.mIndexbarMargin = mContext.getResources().getDimension(R.dimen.index_bar_view_margin);
        this.mIndexbarTopMargin = mContext.getResources().getDimension(R.dimen.index_bar_view_margin_top);
        mIndexPaint = new Paint();
        mIndexPaint.setColor(mContext.getResources().getColor(R.color.backgound_app_blue));
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setTextSize(mContext.getResources().getDimension(R.dimen.index_bar_view_text_size));
    }

    /*
     Draw the IndexBar
      */
    @Override
    protected void onDraw(Canvas canvas) {

        // At least two sections are needed; with zero or one the bar draws no labels.
        if (mListSections != null && mListSections.size() > 1) {
            //Find the size of  the section to draw item.
            float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin) / mListSections.size();
            // Splits the space left after the text height evenly above and below, centring the
            // label vertically in its slot.
            float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
            for (int i = 0; i < mListSections.size(); i++) {
                float paddingLeft = (getMeasuredWidth() - mIndexPaint.measureText(getSectionText(mListSections
                        .get(i)))) / 2;
                // The baseline is the top margin plus i slots plus the top padding plus the
                // descent.
                canvas.drawText(getSectionText(mListSections.get(i)), paddingLeft,
                        mIndexbarTopMargin + (i * sectionHeight) + paddingTop
                                + mIndexPaint.descent(), mIndexPaint);
            }
        }
        super.onDraw(canvas);
    }

    /*
     Getting Section text section Incase if error it falls back one index.
      */
    public String getSectionText(int sectionPosition) {
        String str = "";
        try {
            str = mListItems.get(sectionPosition).getName();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the name of the item just before sectionPosition is used instead.
            str = mListItems.get(sectionPosition - 1).getName();
        }
        return str;
    }


    private boolean contains(float x, float y) {
        // Determine if the point is in index bar region, which includes the right margin of the bar
        return (x >= getLeft() && y >= getTop() && y <= getTop() + getMeasuredHeight());
    }

    /*
      Calculate the position of the list to highlight depend on the position of image .
      */
    private void filterListItem(float sideIndexY) {
        this.mSideIndexY = sideIndexY;
        // Example: y 250, top 0, margin 10, height 500 and 4 sections give (250 - 0 - 10) / 120 =
        // 2 after the int cast, so section 2. A y of 5 inside the top margin gives -0.04, which
        // the cast truncates to 0.
        this.mCurrentSectionPosition = (int) ((this.mSideIndexY - this.getTop() - mIndexbarMargin)
                / ((this.getMeasuredHeight() - (2 * mIndexbarMargin)) / mListSections
                .size()));

        // Slots past the last section, such as touches in the bottom margin, notify nothing.
        if (this.mCurrentSectionPosition >= 0 && this.mCurrentSectionPosition < mListSections.size()) {
            int position = this.mListSections.get(this.mCurrentSectionPosition);
            String previewText = this.mListItems.get(position).getName();
            // The listener gets the raw touch y, the item index the section starts at and that
            // item's name.
            mIndexBarFilter.filterList(mSideIndexY, position, previewText);

        }
    }


    /*
    Handles touches on the index bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the bar returns false so the event is not consumed here.
                if (contains(event.getX(), event.getY())) {
                    mIsIndexing = true;
                    filterListItem(event.getY());
                    return true;
                }
                this.mCurrentSectionPosition = -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Drags are only tracked after a press that began inside the bar; leaving the bar
                // clears the section but keeps indexing on.
                if (mIsIndexing) {
                    if (contains(event.getX(), event.getY())) {
                        filterListItem(event.getY());
                        return true;
                    } else {
                        this.mCurrentSectionPosition = -1;
                        return false;
                    }
                }
                break;
            // Lifting the finger resets indexing and the section; the event is still reported as
            // not consumed.
            case MotionEvent.ACTION_UP:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    mCurrentSectionPosition = -1;
                }
                break;
        }
        return false;
    }


}
