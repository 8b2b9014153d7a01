package com.jallerel.mysdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * What the promotion dialogs share: their content above a row of buttons. Each button closes the
 * dialog; the exit button then calls the game's listener.
 */
class PromotionDialog extends Dialog {
	final LinearLayout content;
	private final LinearLayout buttons;

	PromotionDialog(Activity activity, int theme) {
		super(activity, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		buttons = new LinearLayout(activity);
		layout.addView(buttons);
		setContentView(layout);
	}

	void addButton(int text, final OnExitListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onExit();
				}
			}
		});
		buttons.addView(button);
	}
}
