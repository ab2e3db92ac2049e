/*
 * Builds one card of the four-step cutout guide: cover image, step label, explanation, two action
 * buttons and four page indicators. setPagePosition fills the card for pages 0 to 3 and stores the
 * listener. Both buttons only report their resource id and the current page to that listener,
 * which handles all navigation.
 */
package com.miritix.camera.android.cutout.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.cutout.dialog.DemoDialog;

public class CutouDemoCardView extends RelativeLayout {
    private ImageView coverImage;
    /**
     * Set only through setPagePosition; while it is null, button taps do nothing.
     */
    DemoDialog.DemoActionListener stepListener;
    private TextView stepText;
    private TextView explainText;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Page indicators: for each valid page exactly one of the four is enabled, marking the card
     * being shown.
     */
    private final TextView pageOne;
    private final TextView pageTwo;
    private final TextView pageThree;
    private final TextView pageFour;
    /**
     * Zero-based page shown, from 0 to 3, sent with every button report.
     */
    int pagePosition = 0;
    public CutouDemoCardView(Context context) {
        super(context);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.cutout_demo_card_layout, this);
        coverImage = (ImageView)root.findViewById(R.id.cover_iv);
        stepText = (TextView)root.findViewById(R.id.step_tv);
        explainText = (TextView)root.findViewById(R.id.step_explain);
        leftButton = (TextView)root.findViewById(R.id.left_tv);
        rightButton = (TextView)root.findViewById(R.id.right_tv);
        pageOne = (TextView)root.findViewById(R.id.page_one);
        pageTwo = (TextView)root.findViewById(R.id.page_two);
        pageThree = (TextView)root.findViewById(R.id.page_three);
        pageFour = (TextView)root.findViewById(R.id.page_four);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stepListener!=null){
                    // Reports the button by its resource id rather than the clicked view, together
                    // with the page shown when it was tapped.
                    stepListener.onAction(R.id.left_tv,pagePosition);
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stepListener!=null){
                    stepListener.onAction(R.id.right_tv,pagePosition);
                }
            }
        });
    }

    /**
     * Stores the listener and position for any value, but only 0 to 3 change the views; any other
     * position leaves the previous content on screen.
     */
    public void setPagePosition(int position, DemoDialog.DemoActionListener listener){
        this.stepListener = listener;
        this.pagePosition = position;
        if(position == 0){
            // The label is the localized step word followed by the one-based step number, so
            // position 0 shows "1" after it.
            stepText.setText(getResources().getString(R.string.step)+"1");
            explainText.setText(getResources().getString(R.string.choose_background));
            leftButton.setText(getResources().getString(R.string.skip));
            rightButton.setText(getResources().getString(R.string.next));
            coverImage.setImageResource(R.drawable.cutout_step_1);
            // Only the indicator matching the position is enabled; the other three are disabled.
            pageOne.setEnabled(true);
            pageTwo.setEnabled(false);
            pageThree.setEnabled(false);
            pageFour.setEnabled(false);
        }
        else if(position == 1){
            stepText.setText(getResources().getString(R.string.step)+"2");
            explainText.setText(getResources().getString(R.string.step_select));
            leftButton.setText(getResources().getString(R.string.skip));
            rightButton.setText(getResources().getString(R.string.next));
            coverImage.setImageResource(R.drawable.cutout_step_2);
            pageOne.setEnabled(false);
            pageTwo.setEnabled(true);
            pageThree.setEnabled(false);
            pageFour.setEnabled(false);
        }
        else if(position == 2){
            stepText.setText(getResources().getString(R.string.step)+"3");
            explainText.setText(getResources().getString(R.string.step_draw));
            leftButton.setText(getResources().getString(R.string.skip));
            rightButton.setText(getResources().getString(R.string.next));
            coverImage.setImageResource(R.drawable.cutout_step_3);
            pageOne.setEnabled(false);
            pageTwo.setEnabled(false);
            pageThree.setEnabled(true);
            pageFour.setEnabled(false);
        }
        else if(position == 3){
            stepText.setText(getResources().getString(R.string.step)+"4");
            explainText.setText(getResources().getString(R.string.step_paint));
            // The last page clears the left text and shows ok on the right. The left button keeps
            // its click listener, so a tap still reports R.id.left_tv with page 3.
            leftButton.setText("");
            rightButton.setText(getResources().getString(R.string.ok));
            coverImage.setImageResource(R.drawable.cutout_step_4);
            pageOne.setEnabled(false);
            pageTwo.setEnabled(false);
            pageThree.setEnabled(false);
            pageFour.setEnabled(true);
        }
    }

}
