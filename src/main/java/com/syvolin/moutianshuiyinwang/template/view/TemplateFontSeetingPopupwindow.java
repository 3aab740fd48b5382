/*
 * A popup for editing the watermark text and its word, background and shadow colours and alpha,
 * where each change is written to MyConfig or SharedPreferences first and a new watermark bitmap
 * is then built from that stored config. A caller makes an instance with the no-arg constructor
 * and calls init, which inflates the layout, wires the listeners and builds a second instance
 * around the inflated view; that second instance is the window that gets shown. Clicks, picker and
 * seekbar events are still handled by the first instance. Because the listener field is static, a
 * listener set on either instance reaches these handlers.
 */
package com.syvolin.moutianshuiyinwang.template.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.ui.view.ColorPickerView;
import com.syvolin.moutianshuiyinwang.utils.DpiHelper;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.moutianshuiyinwang.utils.SharedPreferencesUtils;
import com.syvolin.wscamera.ui.R;

public class TemplateFontSeetingPopupwindow extends PopupWindow implements View.OnClickListener {
	private View contentView;
	private Context mContext;
	private int mLayoutId;
	private ColorPickerView mColorPickerView;
	private EditText mEditViewInput;
	private SeekBar mSeekBar;

	private Button mSureButton;
	
	private LinearLayout mMyTitleLayout;
	private TextView mSettingBackgroundColorButton;
	private Button mSettingWordColorButton,mSettingShadowerColorButton;
	private RelativeLayout mShadowRelativeLayout;
	private TextView mCancelBackgroundButton;
	private TextView mCancelShadowButton;

	/**
	 * The window that is actually shown, created in initView and returned by init; its own view
	 * fields stay null because it never runs initView.
	 */
	private TemplateFontSeetingPopupwindow mPopupWindow;
	/**
	 * Cached watermark text: empty text stops the colour-picker callbacks from notifying, and
	 * doWatermarkImg reloads it from MyConfig.
	 */
	private String mStringWatermarkInfo = "";
	/**
	 * Starts at 100 but is replaced by the stored alpha in initView.
	 */
	private int mShuiyinAlpha = 100;



	/**
	 * The colour target (word, background or shadow) that last changed; handlers set it just
	 * before building a bitmap.
	 */
	private int mColorSetting = AllConstanceData.SETTING_WORD_COLOR;

	/**
	 * Static, so it is shared by every instance, which lets the instance returned by init and the
	 * instance handling events use the same listener.
	 */
	private static MyPopupWindowListenerInterface mInterface;
	
	public static int isNoClickProgress = -1;// <---此处可以自定义，需要和接收到的结果要一致

	/**
	 * The position values sent are isNoClickProgress for picker colour changes, the seekbar
	 * progress for alpha, 3 for confirming text and 1 for cancelling the background or shadow.
	 */
	public interface MyPopupWindowListenerInterface {
		void onClickPopupWindow(int position, Bitmap bm);
	}
	
	public void setMyPopupWindowListenerInterface(MyPopupWindowListenerInterface listener) {
		mInterface = listener;
	}

	/**
	 * Used only to reach init; this instance is never shown itself.
	 */
	public TemplateFontSeetingPopupwindow() {

	}

	/**
	 * The width, height and focusable arguments are ignored. The window always wraps its content
	 * and takes focus.
	 */
	public TemplateFontSeetingPopupwindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	/**
	 * Returns mPopupWindow, not this, so callers must show the returned window.
	 */
	public TemplateFontSeetingPopupwindow init(Context context, int layout) {
		this.mContext = context;
		this.mLayoutId = layout;
		initView();
		return mPopupWindow;
	}

	private void initView() {
		// Inflated with no parent, so the popup supplies the layout container.
		contentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		mColorPickerView = (ColorPickerView) contentView.findViewById(R.id.colorpicker);
		mEditViewInput = (EditText) contentView.findViewById(R.id.edtInput);

		mSureButton = (Button) contentView.findViewById(com.welvevia.kuaiqu.ui.R.id.sure);
		mSeekBar = (SeekBar) contentView.findViewById(R.id.alpha_seekbar);
		mCancelBackgroundButton=(TextView) contentView.findViewById(R.id.cancel_background_button);
		mCancelShadowButton=(TextView) contentView.findViewById(R.id.cancel_shadow_button);
		
		mShadowRelativeLayout=(RelativeLayout) contentView.findViewById(R.id.shadow_layout);
		
		mMyTitleLayout=(LinearLayout) contentView.findViewById(R.id.my_title_layout);
		mSettingWordColorButton=(Button) contentView.findViewById(R.id.setting_word_color);
		
		mSettingBackgroundColorButton=(TextView) contentView.findViewById(R.id.setting_background_color);
		mShadowRelativeLayout.setVisibility(View.VISIBLE);
		mMyTitleLayout.setWeightSum(1.0f);
		mSettingShadowerColorButton=(Button) contentView.findViewById(R.id.setting_shadower_color);
		
		mSureButton.setOnClickListener(this);
		mSettingWordColorButton.setOnClickListener(this);
		mSettingBackgroundColorButton.setOnClickListener(this);
		mCancelBackgroundButton.setOnClickListener(this);
		mCancelShadowButton.setOnClickListener(this);
		mSettingShadowerColorButton.setOnClickListener(this);
		// Seeds the text, alpha and seekbar from stored defaults so the popup opens with the
		// current settings.
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
		mSeekBar.setProgress(mShuiyinAlpha);
		//初始化Edittext
		if(!mStringWatermarkInfo.isEmpty()){
			this.mEditViewInput.setText(mStringWatermarkInfo);
			mEditViewInput.setSelection(mStringWatermarkInfo.length());
		}
		
		// Each callback stores its colour, sets the colour-background flag to true and, if there
		// is text and a listener, sends a new bitmap with isNoClickProgress.
		this.mColorPickerView.setOnClickListener(new ColorPickerView.MyOnClickListener() {
			@Override
			public void wordColorChange(int color) {
				MyConfig.setDefaultWatermarkColor(mContext,color);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if(!mStringWatermarkInfo.isEmpty()){
					if(mInterface!=null){
						setWhoUsePickColorView(AllConstanceData.SETTING_WORD_COLOR);
						mInterface.onClickPopupWindow(isNoClickProgress, doWatermarkImg(getWhoUsePickColorView() ));
					}
				}
			}
			@Override
			public void backgroundColorChange(int color) {
				MyConfig.setDefaultWatermarkBackgroundColor(mContext, color);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if(!mStringWatermarkInfo.isEmpty()){
					if(mInterface!=null){
						setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
						mInterface.onClickPopupWindow(isNoClickProgress, doWatermarkImg(getWhoUsePickColorView() ));
					}
				}
			}
			@Override
			public void shadowerColorChange(int color) {
				// Picking a shadow colour also turns the shadow back on after cancel_shadow_button
				// has switched it off.
				SharedPreferencesUtils.setParam(mContext,"pref_show_shadow",true);
				MyConfig.setDefaultWatermarkShadowColor(mContext, color);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if(!mStringWatermarkInfo.isEmpty()){
					if(mInterface!=null){
						setWhoUsePickColorView(AllConstanceData.SETTING_SHADOWER_COLOR);
						mInterface.onClickPopupWindow(isNoClickProgress, doWatermarkImg(getWhoUsePickColorView() ));

					}
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener(mAlphaSeekBarListener);
		/**
		 * popupwindow初始化设置
		 */
		mPopupWindow = new TemplateFontSeetingPopupwindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); // 将之前初始化的view传进来
		mPopupWindow.setTouchable(true); // 设置touch生效
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popupwindow_bg_shape)); // 设置背景


	}

	// 用于监听Seekbar
	SeekBar.OnSeekBarChangeListener mAlphaSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Progress shown when a touch begins, then the last one reported to onProgressChanged.
		int current = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			current = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			current = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The saved alpha is written before doWatermarkImg runs, because that method reads
			// alpha back from MyConfig.
			MyConfig.setDefaultWatermarkAlpha(mContext, current);
			if(mInterface!=null){
				// A new bitmap is sent only for the word watermark type, but the picker is redrawn
				// in every case.
				if (MyConfig.getDefaultWatermarkWatermarkType(mContext) == MyConfig.WATERMARK_TYPE_WORD) {
						mInterface.onClickPopupWindow(current, doWatermarkImg(getWhoUsePickColorView()));
				}
				mColorPickerView.invalidate();
				}
			}
		};


		private void setWhoUsePickColorView(int colorSetting){
			mColorSetting = colorSetting;
		}

		private int getWhoUsePickColorView() {
			return mColorSetting;
		}

		/**
		 * Reads the text, alpha, all three colours, typeface and dpi from MyConfig each time, so
		 * the bitmap always matches what is stored. The colorSetting argument is not read.
		 */
		private Bitmap doWatermarkImg(final int colorSetting) {
			mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
			mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
			return ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(mContext),
					MyConfig.getDefaultWatermarkBackgroundColor(mContext),
					new float[] {5, 2, 2, MyConfig.getDefaultWatermarkShadowColor(mContext)},
					mStringWatermarkInfo, mShuiyinAlpha, //alpha
					 MyConfig.getDefaultTypeface(mContext), null, DpiHelper.getDpi(mContext));

		}

		@Override
		public void onClick(View v) {
				// Empty input shows a toast and keeps the old text; otherwise the text is stored,
				// a bitmap is sent with code 3 and the keyboard is hidden.
				if (v.getId() == com.welvevia.kuaiqu.ui.R.id.sure) {
					String inString=mEditViewInput.getText().toString();
					if (!inString.isEmpty()) {
						mStringWatermarkInfo = inString;
						MyConfig.setDefaultWatermarkTex(mContext,inString);
						if (mInterface != null) {
							mInterface.onClickPopupWindow(3, doWatermarkImg(getWhoUsePickColorView()));
						}
						//隐藏键盘
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Uses the clicked button's window token, which belongs to the same popup
						// window as the EditText.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						} 
					else {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.please_input_word), Toast.LENGTH_SHORT).show();
						}
				//选择文字颜色
				}else if (v.getId() == R.id.setting_word_color) {
						// Tab highlight: the selected tab gets background #403a39 with orange text
						// and the other two get gray with white text. The word tab shows neither
						// cancel button.
						mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
						mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
						mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
						mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
						mSettingWordColorButton.setBackgroundColor(Color.parseColor("#403a39"));
						mSettingWordColorButton.setTextColor(Color.parseColor("#fe7c09"));
						mCancelBackgroundButton.setVisibility(View.INVISIBLE);
						mCancelShadowButton.setVisibility(View.INVISIBLE);
						// Tells the picker which colour the next pick applies to, which decides
						// which of the three callbacks fires.
						mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_WORD_COLOR);
						mColorPickerView.invalidate();
				//选择背景颜色
				}else if (v.getId() == R.id.setting_background_color) {
						mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
						mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
						mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
						mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
						mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#403a39"));
						mSettingBackgroundColorButton.setTextColor(Color.parseColor("#fe7c09"));
						mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_BACKGROUND_COLOR);
						// Only the background tab shows the background cancel button.
						mCancelBackgroundButton.setVisibility(View.VISIBLE);
						mCancelShadowButton.setVisibility(View.INVISIBLE);
						mColorPickerView.invalidate();
				//取消背景颜色
				}else if(v.getId()==R.id.cancel_background_button){
						// Cancelling the background stores transparent as its colour rather than
						// clearing any flag.
						MyConfig.setDefaultWatermarkBackgroundColor(mContext, Color.TRANSPARENT);
						if (mInterface != null) {
							setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
							mInterface.onClickPopupWindow(1, doWatermarkImg(getWhoUsePickColorView()));
						}
						mColorPickerView.invalidate();
				//取消阴影
				}else if(v.getId()==R.id.cancel_shadow_button){
						// Only the shadow flag is cleared; the stored shadow colour is kept for
						// when a shadow is picked again.
						SharedPreferencesUtils.setParam(mContext,"pref_show_shadow",false);
						if (mInterface != null) {
							setWhoUsePickColorView(AllConstanceData.SETTING_SHADOWER_COLOR);
							mInterface.onClickPopupWindow(1, doWatermarkImg(getWhoUsePickColorView()));
						}
						mColorPickerView.invalidate();
				//设置阴影颜色
				}else if(v.getId()==R.id.setting_shadower_color){
					mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
					mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
					mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
					mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
					mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#403a39"));
					mSettingShadowerColorButton.setTextColor(Color.parseColor("#fe7c09"));
					mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_SHADOWER_COLOR);
					mCancelBackgroundButton.setVisibility(View.INVISIBLE);
					// Only the shadow tab shows the shadow cancel button.
					mCancelShadowButton.setVisibility(View.VISIBLE);
					mColorPickerView.invalidate();
				}
		}

	}
