/*
 * Compound input field: a RelativeLayout that inflates an EditText with a clear icon beside it.
 * Only the constructor taking an AttributeSet, the one used by XML inflation, builds and wires the
 * children, so getText, setHint and setHintColor rely on it. setHint is used to show error
 * messages in place of input, which is why it also empties the field.
 */
package com.garlanix.cloud.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlanix.cloud.R;
import com.garlanix.cloud.helper.UIHelper;

public class InputEditText extends RelativeLayout {
	
	private Context mContext ;
	private View mViewLayout ;
	private EditText mInputEditText ;
	private ImageView mInputClearView ;
	
	private String mOldHint = "" ;
	
	public InputEditText(Context context) {
		super(context) ;
	}
	
	public InputEditText(Context context, AttributeSet attrs) {
		super(context, attrs) ;
		// With this as the root, the layout is attached under this view, and the returned root is
		// searched in initViews.
		mViewLayout = LayoutInflater.from(context).inflate(R.layout.input_edit_text_layout, this) ;
		mContext = context ;
		
		initViews() ;
	
	}
	
	public InputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle) ;
		
	}
	
	public void initViews() {
		mInputEditText = (EditText) mViewLayout.findViewById(R.id.input_edit_text) ;
		mInputClearView = (ImageView) mViewLayout.findViewById(R.id.input_edit_text_clear) ;
		// The clear icon is scaled to a square, 36 on both sides.
		mInputClearView.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 36) ;
		mInputClearView.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 36) ;
		mInputEditText.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 60) ;
		
		mInputClearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Emptying the text triggers the watcher below, whose callbacks do nothing.
				mInputEditText.setText("");
			}
		}) ;
		
		mInputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		}) ;
	}
	
	public String getText() {
		return mInputEditText.getText().toString() ;
	}
	
	public void setHint(int id) {
		// Keeps the previous hint before replacing it; assumes a hint is already set, since
		// getHint could otherwise return null.
		mOldHint = mInputEditText.getHint().toString() ;
		// Clearing the text makes the new hint visible, and it also discards whatever the user
		// typed.
		mInputEditText.setText("") ;
		mInputEditText.setHint(id) ;
	}
	
	/**
	 * Despite its name, the argument is a colour value, such as the result of Resources.getColor.
	 */
	public void setHintColor(int id) {
		mInputEditText.setHintTextColor(id) ;
	}

}
