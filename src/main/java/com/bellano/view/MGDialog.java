package com.bellano.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A dialog with a title, a subtitle, a content area and up to two buttons, built with
 * {@link DialogBuilder}. Subclasses add their own content under R.id.content. OK and Cancel are
 * reported to the {@link OnButtonClickListener}; without one, either button just closes the dialog.
 */
public class MGDialog extends Dialog implements View.OnClickListener {
	private OnButtonClickListener mListener;

	public MGDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (mListener == null) {
			dismiss();
		} else if (id == R.id.positiveButton) {
			mListener.onOKButtonClick(this);
		} else if (id == R.id.negativeButton) {
			mListener.onCancelButtonClick(this);
		}
	}

	public interface OnButtonClickListener {
		void onOKButtonClick(MGDialog dialog);

		void onCancelButtonClick(MGDialog dialog);
	}

	public static class DialogBuilder {
		protected final Context context;
		protected final LayoutInflater mInflater;
		protected View dialogLayout;
		protected MGDialog dialog;
		protected String titleText;
		protected String subTitleText;
		protected String contentText;
		protected String positiveButtonText;
		protected String negativeButtonText;

		public DialogBuilder(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public DialogBuilder setTitleText(String text) {
			titleText = text;
			return this;
		}

		public DialogBuilder setSubTitleText(String text) {
			subTitleText = text;
			return this;
		}

		public DialogBuilder setContentText(String text) {
			contentText = text;
			return this;
		}

		public DialogBuilder setPositiveButtonText(String text) {
			positiveButtonText = text;
			return this;
		}

		public DialogBuilder setNegativeButtonText(String text) {
			negativeButtonText = text;
			return this;
		}

		/**
		 * Fills the dialog's layout into {@link #dialog}, which must exist; parts without text are
		 * hidden.
		 */
		protected void setupViews() {
			dialogLayout = mInflater.inflate(R.layout.view_dialog, null);
			show(R.id.title, titleText);
			show(R.id.subTitle, subTitleText);
			show(R.id.contentText, contentText);
			show(R.id.positiveButton, positiveButtonText).setOnClickListener(dialog);
			show(R.id.negativeButton, negativeButtonText).setOnClickListener(dialog);
			dialog.setContentView(dialogLayout);
		}

		private TextView show(int id, String text) {
			TextView view = (TextView) dialogLayout.findViewById(id);
			view.setText(text);
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
			return view;
		}

		public MGDialog build() {
			dialog = new MGDialog(context, R.style.Dialog);
			setupViews();
			return dialog;
		}
	}
}
