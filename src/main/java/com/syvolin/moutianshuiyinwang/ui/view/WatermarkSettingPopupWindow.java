/*
 * Builds and drives a pop-up panel for editing a text watermark: its text, alpha, font, and the
 * word, background and shadow colours. Calling init on one instance inflates the layout, wires
 * every control to that instance's handlers and returns a second instance that hosts the inflated
 * view, so the handlers keep using the first instance's fields. Each handler first writes its
 * setting through MyConfig or SharedPreferencesUtils. doWatermarkImg then reads all settings back
 * and renders a fresh bitmap, which goes to the static MyPopupWindowListenerInterface with a code
 * saying what triggered it. Because that listener is static, setting it on any instance reaches
 * every handler.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.moutianshuiyinwang.adapter.MyAbstractAdapter;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance.FontInfo;
import com.syvolin.moutianshuiyinwang.template.view.TemplateTextView;
import com.syvolin.moutianshuiyinwang.ui.view.ColorPickerView.MyOnClickListener;
import com.syvolin.moutianshuiyinwang.utils.DpiHelper;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.moutianshuiyinwang.utils.SharedPreferencesUtils;
import com.syvolin.wscamera.ui.FontManagerActivity;
import com.syvolin.wscamera.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatermarkSettingPopupWindow extends PopupWindow implements android.view.View.OnClickListener
{
	private View contentView;
	private ColorPickerView mColorPickerView;
	private EditText mEditViewInput;
	/**
	 * Shared by all instances, so a listener set on the returned pop-up is the one this instance's
	 * handlers call; a later setMyPopupWindowListenerInterface call on any instance replaces it.
	 */
	private static MyPopupWindowListenerInterface mInterface;
	/**
	 * Passed as the process code when a colour or font change triggers a preview. The other codes
	 * sent are -3 after the text is confirmed, 0 after a cancel button, and the alpha value after
	 * the seek bar.
	 */
	public static int isNoClickProgress = -1;
	/**
	 * Instance returned by init; it hosts contentView, while this instance keeps the view
	 * references and the handlers.
	 */
	private WatermarkSettingPopupWindow mPopupWindow;
	private TextView mCancelBackgroundButton,mCancelShadowButton,mSettingBackgroundColorButton;
	private LinearLayout mMyTitleLayout;
	private Context mContext;
	private int mLayoutId;
	private SeekBar mSeekBar;
	private Button mSureButton,mSettingShadowerColorButton,mSettingWordColorButton;
	/**
	 * Last known watermark text; colour and font changes send no preview while it is empty. It is
	 * refreshed from MyConfig in initView, in doWatermarkImg and on confirm.
	 */
	private String mStringWatermarkInfo = "";
	private int mShuiyinAlpha = 100;//水印透明度
	private ListView mFontTypefaceListView;
	private RelativeLayout mShadowRelativeLayout;
	/**
	 * Which colour target was last changed; set just before each cancel or colour preview and
	 * passed to doWatermarkImg. Starts at the word colour.
	 */
	private int mColorSetting = AllConstanceData.SETTING_WORD_COLOR;
	/**
	 * Index 0 is the download entry added in initView; each later index is a font whose file is
	 * present, in the order GetFontTTFSingleInstance lists them. Built once per init.
	 */
	private ArrayList<FontInfo> fontList = new ArrayList<GetFontTTFSingleInstance.FontInfo>();
	private FontTypeFaceAdapter fontAdapter;

	/**
	 * Creates an instance with no content view, on which init can be called to build the pop-up
	 * that is shown.
	 */
	public WatermarkSettingPopupWindow()
	{

	}
	/**
	 * width, height and focusable are ignored. The window is always wrap_content in both
	 * directions and focusable, so the EditText can take keyboard input.
	 */
	public WatermarkSettingPopupWindow(View contentView, int width, int height,boolean focusable)
	{
		super(contentView,LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT, true);
	}

	private boolean checkTTFexistInLocal(FontInfo mFontInfo)
	{
	  return checkTTFexistInLocal(mFontInfo.getFontAbsolutePath());
	}
	/**
	 * True only for a file that exists and holds at least one byte, so a zero-length font file
	 * counts as missing.
	 */
	private boolean checkTTFexistInLocal(String fontPath)
	{
	    File file = new File(fontPath);
	    if(file.length() > 0 && file.exists())
	      return true;
	    return false;
	}
	public void setMyPopupWindowListenerInterface(MyPopupWindowListenerInterface listener)
	{
		mInterface = listener;
	}
	public interface MyPopupWindowListenerInterface{
		public void onClickPopupWindow(final int process ,Bitmap mBitmap);
	}
	/**
	 * Sets the context and layout, then builds everything in initView. Show the returned instance
	 * rather than this one; this one stays reachable through its handlers, which read and write
	 * its fields.
	 */
	public WatermarkSettingPopupWindow init(Context context, int layoutId,int backgroundId)
	{
		mContext = context;
		mLayoutId = layoutId;
		initView();

		return mPopupWindow;
	}

	/**
	 * Keeps, in their original order, the fonts whose file passes checkTTFexistInLocal, in a new
	 * list; the input list is left unchanged, and an empty input gives an empty result.
	 */
	private ArrayList<FontInfo> checkLocalExist(ArrayList<FontInfo> fonts)
	{
	    ArrayList<FontInfo> result = new ArrayList<FontInfo>();
	    for(int index = 0;index<fonts.size();index++)
	    {
	      if(checkTTFexistInLocal(fonts.get(index)))
	        result.add(fonts.get(index));
	    }
	    return result;
	}
	private void initView()
	{
		contentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		mColorPickerView = (ColorPickerView) contentView.findViewById(R.id.colorpicker);
		mEditViewInput = (EditText) contentView.findViewById(R.id.edtInput);
		// The confirm button's id comes from a different R class; onClick compares against that
		// same id, so both must change together.
		mSureButton = (Button)contentView.findViewById(com.welvevia.kuaiqu.ui.R.id.sure);
		mSeekBar = (SeekBar) contentView.findViewById(R.id.alpha_seekbar);
        mCancelBackgroundButton = (TextView) contentView.findViewById(R.id.cancel_background_button);
        mCancelShadowButton = (TextView) contentView.findViewById(R.id.cancel_shadow_button);
        mShadowRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.shadow_layout);
        mMyTitleLayout = (LinearLayout) contentView.findViewById(R.id.my_title_layout);
        mSettingWordColorButton = (Button) contentView.findViewById(R.id.setting_word_color);
        mSettingBackgroundColorButton = (TextView) contentView.findViewById(R.id.setting_background_color);
        mShadowRelativeLayout.setVisibility(View.VISIBLE);
        mMyTitleLayout.setWeightSum(1.0f);
        mSettingShadowerColorButton = (Button) contentView.findViewById(R.id.setting_shadower_color);
        mFontTypefaceListView = (ListView) contentView.findViewById(R.id.word_typeface_listview);
        // Extra first row carrying only a display name; convert and the item click handler
        // recognise it by position 0, not by content.
        FontInfo downloadEntry = GetFontTTFSingleInstance.instance().new FontInfo();
        downloadEntry.showName = mContext.getResources().getString(R.string.download_font);
        fontList =  checkLocalExist(GetFontTTFSingleInstance.instance().getFontArrayList());
        fontList.add(0, downloadEntry);
        fontAdapter = new FontTypeFaceAdapter(mContext,fontList, R.layout.setting_font_list_item);
        mFontTypefaceListView.setAdapter(fontAdapter);
        mSureButton.setOnClickListener(this);
		mSettingWordColorButton.setOnClickListener(this);
		mSettingBackgroundColorButton.setOnClickListener(this);
		mCancelBackgroundButton.setOnClickListener(this);
		mCancelShadowButton.setOnClickListener(this);
		mSettingShadowerColorButton.setOnClickListener(this);
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
		// Set before the seek bar listener is attached below, so this initial progress never
		// reaches onProgressChanged.
		mSeekBar.setProgress(mShuiyinAlpha);
		// An empty stored text leaves the field blank; otherwise the cursor moves to the end so
		// typing appends.
		if(!mStringWatermarkInfo.isEmpty())
		{
			mEditViewInput.setText(mStringWatermarkInfo);
			mEditViewInput.setSelection(mStringWatermarkInfo.length());
		}
		mFontTypefaceListView.setOnItemClickListener(new OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> parent, View view, int index, long id)
          {
            // Row 0 opens the font manager. fontList is not rebuilt here, so fonts added there
            // appear only after a new init.
            if (index == 0)
            {
      		Intent intent = new Intent(mContext, FontManagerActivity.class);
      		mContext.startActivity(intent);
            }
            else
            {
            	// Saved before rendering so doWatermarkImg picks up the new typeface via
            	// MyConfig.getDefaultTypeface. notifyDataSetChanged then re-runs convert, moving
            	// the orange highlight to this row.
            	MyConfig.setDefautWaterFontTypeface(mContext, fontList.get(index).getFontAbsolutePath());
            	if(!mStringWatermarkInfo.isEmpty()  && mInterface != null)
            	{
            		mInterface.onClickPopupWindow(isNoClickProgress,doWatermarkImg(getWhoUsePickColorView()));
            	}
            	fontAdapter.notifyDataSetChanged();
            	mColorPickerView.invalidate();
            }
          }
        });
		 // Each callback stores its colour, sets the colour-background flag and records which
		 // target changed. It then sends a preview with code -1, unless the text is empty or no
		 // listener is set.
		 mColorPickerView.setOnClickListener(new MyOnClickListener() {
			public void wordColorChange( final int color)
			{
				MyConfig.setDefaultWatermarkColor(mContext, color);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if(!mStringWatermarkInfo.isEmpty()  && mInterface != null){
					setWhoUsePickColorView(AllConstanceData.SETTING_WORD_COLOR);
					mInterface.onClickPopupWindow(isNoClickProgress,doWatermarkImg(getWhoUsePickColorView()));
				}
			}
			public void backgroundColorChange(  int color)
			{
				MyConfig.setDefaultWatermarkBackgroundColor(mContext, color);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if(!mStringWatermarkInfo.isEmpty()  && mInterface != null){
					setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
					mInterface.onClickPopupWindow(isNoClickProgress,doWatermarkImg(getWhoUsePickColorView()));
				}
			}
			public void shadowerColorChange(  int color){
				// Picking a shadow colour turns the shadow back on after cancel_shadow_button
				// turned it off.
				SharedPreferencesUtils.setParam(mContext, "pref_show_shadow", true);
				MyConfig.setDefaultWatermarkShadowColor(mContext, color);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if(!mStringWatermarkInfo.isEmpty()  && mInterface != null){
					setWhoUsePickColorView(AllConstanceData.SETTING_SHADOWER_COLOR);
					mInterface.onClickPopupWindow(isNoClickProgress,doWatermarkImg(getWhoUsePickColorView()));
				}
			}
		});
	    // mAlphaSeekBarListener is a field initializer, so it already exists by the time init
	    // reaches this line.
	    mSeekBar.setOnSeekBarChangeListener(mAlphaSeekBarListener);
		// Only the view goes to the new window; none of this instance's fields are copied, so the
		// new window's mContext and view references stay null.
		mPopupWindow = new WatermarkSettingPopupWindow(contentView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popupwindow_bg_shape));
	}

    private void setWhoUsePickColorView(int whoIsUsePickColorViewFlag){
    	mColorSetting = whoIsUsePickColorViewFlag;
    }
    private int getWhoUsePickColorView(){
    	return mColorSetting;
    }
	/**
	 * Every setting is re-read from MyConfig on each call, so the bitmap reflects what the calling
	 * handler just stored; the text and alpha fields are refreshed as a side effect. The shadow
	 * colour travels as the last element of the float array, after three fixed values.
	 */
	private Bitmap doWatermarkImg(int whoUsePickColor)
	{
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
		return ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(mContext),MyConfig.getDefaultWatermarkBackgroundColor(mContext),new float[]{
			5, 2, 2,MyConfig.getDefaultWatermarkShadowColor(mContext)}, mStringWatermarkInfo, mShuiyinAlpha, MyConfig.getDefaultTypeface(mContext), null,DpiHelper.getDpi(mContext));
	}

	@Override
	public void onClick(View v)
	{
		// Each branch matches one control wired in initView; any other id does nothing.
		if( v.getId() == com.welvevia.kuaiqu.ui.R.id.sure)
		{
			String stringEdit = mEditViewInput.getText().toString();
			// Empty input only shows a toast: nothing is saved, no preview is sent and the
			// keyboard stays open.
			if(!stringEdit.isEmpty())
			{
				mStringWatermarkInfo = stringEdit;
				MyConfig.setDefaultWatermarkTex(mContext, stringEdit);
				if(mInterface != null )
				{
					mInterface.onClickPopupWindow(-3 ,doWatermarkImg(getWhoUsePickColorView()));
				}
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		        // Uses the confirm button's window token, which belongs to the same pop-up window
		        // as the EditText.
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			else
			{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.please_input_word), Toast.LENGTH_SHORT).show();
			}
		}
		else if( v.getId() == R.id.setting_word_color)
		{
			// Tab styling: the selected tab gets a dark #403a39 background with orange #fe7c09
			// text, and the other two get grey #767373 with white text. The word tab also shows
			// the font list and hides both cancel buttons.
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mCancelBackgroundButton.setVisibility(View.INVISIBLE);
			mCancelShadowButton.setVisibility(View.INVISIBLE);
			mFontTypefaceListView.setVisibility(View.VISIBLE);

			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_WORD_COLOR);

			mColorPickerView.invalidate();
		}
		else if( v.getId() == R.id.setting_background_color)
		{
			// Background tab: same styling scheme; it shows only the cancel-background button and
			// hides the font list.
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_BACKGROUND_COLOR);
			mCancelBackgroundButton.setVisibility(View.VISIBLE);
			mCancelShadowButton.setVisibility(View.INVISIBLE);
			mFontTypefaceListView.setVisibility(View.INVISIBLE);
			mColorPickerView.invalidate();
		}
		else if( v.getId() == R.id.cancel_background_button)
		{
			// A fully transparent colour acts as "no background".
			MyConfig.setDefaultWatermarkBackgroundColor(mContext, Color.TRANSPARENT);
			if(mInterface != null)
			{
				setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
				mInterface.onClickPopupWindow(0,doWatermarkImg(getWhoUsePickColorView()));
			}
			mColorPickerView.invalidate();
		}
		else if( v.getId() == R.id.cancel_shadow_button)
		{
			// The shadow is switched off by preference, not by colour; shadowerColorChange
			// switches it back on.
			SharedPreferencesUtils.setParam(mContext, "pref_show_shadow", false);
			if(mInterface != null)
			{
				setWhoUsePickColorView(AllConstanceData.SETTING_SHADOWER_COLOR);
				mInterface.onClickPopupWindow(0,doWatermarkImg(getWhoUsePickColorView()));
			}
			mColorPickerView.invalidate();
		}
		else if( v.getId() == R.id.setting_shadower_color)
		{
			// Shadow tab: same styling scheme; it shows only the cancel-shadow button and hides
			// the font list.
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_SHADOWER_COLOR);
			mCancelBackgroundButton.setVisibility(View.INVISIBLE);
			mFontTypefaceListView.setVisibility(View.INVISIBLE);
			mCancelShadowButton.setVisibility(View.VISIBLE);
			mColorPickerView.invalidate();
		}
	}


	/**
	 * Row adapter for fontList. Each bind sets the row background again, so a recycled row never
	 * keeps an earlier highlight.
	 */
	class FontTypeFaceAdapter extends MyAbstractAdapter<FontInfo>
	{
	    Context mContext;
	    FontTypeFaceAdapter fontTypeAdapter = this;

	    public FontTypeFaceAdapter(Context context, List<FontInfo> fonts,int layoutId)
	    {
	      super(context, fonts, layoutId);
	      this.mContext = context;
	    }

	    public void convert(ViewHolder viewholder, FontInfo item,final int index)
	    {
	      TemplateTextView fontName = viewholder.getView(R.id.font_name);
	      if (index == 0)
	      {
	        // The download row gets the plain default typeface and the unselected background.
	        viewholder.getConvertView().setBackgroundColor(Color.argb(255, 64, 56, 55));
	        fontName.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL));
	      }
	      else
	      {
	    	  // The row whose path matches the saved font path, compared case-insensitively, is
	    	  // highlighted orange; the others get the dark background.
	    	  if(item.getFontAbsolutePath().equalsIgnoreCase(MyConfig.getDefautlFontPath(this.mContext))){
	    		  viewholder.getConvertView().setBackgroundColor(Color.parseColor("#fe7c09"));
	    	  }else{
	    		  viewholder.getConvertView().setBackgroundColor(Color.argb(255, 64, 56, 55));
	    	  }
	        // A font whose file vanished after the list was built falls back to the default
	        // typeface instead of loading the missing file.
	        if (checkTTFexistInLocal(item))
	          fontName.setMyTypeface(item.getFontAbsolutePath());
	        else{
	        	 fontName.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL));
	        }
	      }
	      fontName.setText(item.showName);
	    }
	  }

	/**
	 * Saves and previews only when the drag ends, so moving the thumb does not render a bitmap on
	 * every step.
	 */
	OnSeekBarChangeListener mAlphaSeekBarListener = new OnSeekBarChangeListener() {
        private int current = 0;
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        	// The alpha is saved even when no listener is set or the watermark type is not
        	// WATERMARK_TYPE_WORD.
        	MyConfig.setDefaultWatermarkAlpha(mContext, current);
			if(mInterface != null)
			{
				if(MyConfig.getDefaultWatermarkWatermarkType(mContext) == MyConfig.WATERMARK_TYPE_WORD)
				{
					// The alpha itself is the process code here; releasing at 40 sends 40.
					mInterface.onClickPopupWindow(current,doWatermarkImg(getWhoUsePickColorView()));
				}
				mColorPickerView.invalidate();
			}
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Seeds current so a touch that moves nothing still saves the position the bar already
            // had.
            current = seekBar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            current = progress;
        }
    };
}
