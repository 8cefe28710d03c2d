/*
 * Builds a two-button dialog in two steps: the Builder gathers the title, message, button labels
 * and listeners, and create() inflates custom_dialog_layout into a new dialog, wires each part and
 * hides any part left null. The setters may be called in any order before create(). Each create()
 * call makes a fresh dialog from the same gathered values.
 */
package com.zxjpclient.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zx.dccclient.R;

/**
 * 自定义对话框：标题、内容和两个按钮（custom_dialog_layout）。
 * 按钮只调用监听器的 onClick(dialog, BUTTON_POSITIVE/BUTTON_NEGATIVE)，由调用者关闭对话框。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// Theme_Dialog gives a floating window; its own title bar is removed later in create().
		super(context, android.R.style.Theme_Dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The int overloads resolve a string resource through the builder's context at call time.
		 */
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The no-title feature must be requested before setContentView adds content, or the
			// window refuses it, so this order is fixed.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.custom_dialog_layout, null);
			dialog.setContentView(layout);
			// A transparent window background leaves only the layout's own background visible
			// around the content.
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			TextView tvTitle = (TextView) layout.findViewById(R.id.title);
			// A null title or message is hidden with GONE, so the layout closes up instead of
			// leaving an empty gap.
			if (title == null) {
				tvTitle.setVisibility(View.GONE);
			} else {
				tvTitle.setText(title);
			}
			TextView tvMessage = (TextView) layout.findViewById(R.id.message);
			if (message == null) {
				tvMessage.setVisibility(View.GONE);
			} else {
				tvMessage.setText(message);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button,
				String text, final DialogInterface.OnClickListener listener,
				final int which) {
			// A button with no text is hidden even if a listener was given; the listener is used
			// only when text is set.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the click has no effect and the dialog stays on screen.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
