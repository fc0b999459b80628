/*
 * Gives subclasses a dialog-styled activity. onCreate inflates a fixed layout and caches its two
 * buttons, divider and content panel, and every other method uses those cached views, so they work
 * only after onCreate. Subclasses put an adapter-backed list into the content panel, set the title
 * and label the buttons. Labelling a button shows it and the button panel. Clicks on either button
 * become BUTTON_POSITIVE or BUTTON_NEGATIVE and go to onButtonClicked, which does nothing unless a
 * subclass overrides it.
 */
package com.qihoo360.launcher.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.launcher.deviceadmin.R;

public abstract class DialogActivity extends Activity implements View.OnClickListener {

    /**
     * These are indices accepted by setButtonText and passed to onButtonClicked, not view ids.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout contentPanel;
    private View divider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        // bindViews must follow setContentView, because findViewById finds views only in the
        // layout that has already been inflated.
        bindViews();
    }

    private void bindViews() {
        positiveButton = (Button) findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(this);
        divider = findViewById(R.id.view_divider1);
        contentPanel = (LinearLayout) findViewById(R.id.contentPanel);
    }

    protected ListView showAdapterList(BaseAdapter adapter) {
        final ListView listView = createListView();
        // Earlier content, including a list from a previous call, is removed first, so the panel
        // only ever holds the newest list.
        contentPanel.removeAllViews();
        contentPanel.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        listView.setAdapter(adapter);
        return listView;
    }

    private ListView createListView() {
        final Resources res = getResources();
        final ListView listView = new ListView(this);
        // A zero cache color hint makes the list draw over a transparent background rather than an
        // opaque solid color while scrolling.
        listView.setCacheColorHint(0);
        listView.setDivider(res.getDrawable(android.R.drawable.divider_horizontal_textfield));
        listView.setPadding(res.getDimensionPixelSize(R.dimen.dialog_list_content_padding_left), 0,
                res.getDimensionPixelSize(R.dimen.dialog_list_content_padding_right), 0);
        return listView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sends the framework's title call to the dialog's own title view, with no icon id.
        setAlertTitle(0, (String) title);
    }

    protected void setAlertTitle(int drawableId, String title) {
        final TextView view = (TextView) findViewById(R.id.alertTitle);
        view.setText(title);
        // TODO:drawableId
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_positive) {
            onButtonClicked(BUTTON_POSITIVE);
        } else if (id == R.id.button_negative) {
            onButtonClicked(BUTTON_NEGATIVE);
        }
    }

    protected void onButtonClicked(int which) {
    }

    /**
     * Returns the button that was shown, or null for any value of which other than the two
     * constants, in which case no view changes. This class only ever shows buttons and never hides
     * them.
     */
    protected Button setButtonText(int which, CharSequence text) {
        Button button = null;
        switch (which) {
            case BUTTON_POSITIVE:
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(text);
                updateButtonPanel();
                button = positiveButton;
                break;
            case BUTTON_NEGATIVE:
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(text);
                updateButtonPanel();
                button = negativeButton;
                break;
        }
        return button;
    }

    private void updateButtonPanel() {
        findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        // The divider appears only when both buttons are visible. With one labelled button it
        // keeps whatever visibility the layout gave it.
        if ((positiveButton.getVisibility() == View.VISIBLE)
                && (negativeButton.getVisibility() == View.VISIBLE)) {
            divider.setVisibility(View.VISIBLE);
        }
    }
}
