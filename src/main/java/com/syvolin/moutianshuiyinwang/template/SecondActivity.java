/*
 * Lets the user edit a piece of text, choose its font and color, and returns all three to the
 * caller. The launching intent may carry text, fontPath and color extras that preload the editor;
 * a missing font path falls back to the configured default. The font list shows only fonts whose
 * files exist locally, headed by a download entry that opens FontManagerActivity. The list is
 * rebuilt whenever that activity returns RESULT_OK. Save sends the text, the font path and the
 * field's current text color back.
 */
package com.syvolin.moutianshuiyinwang.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.syvolin.moutianshuiyinwang.adapter.MyAbstractAdapter;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance.FontInfo;
import com.syvolin.moutianshuiyinwang.template.utils.FontManagerSingleInstance;
import com.syvolin.moutianshuiyinwang.template.view.TemplateColorPickerView;
import com.syvolin.moutianshuiyinwang.template.view.TemplateTextView;
import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;
import com.syvolin.wscamera.utils.L;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.ui.FontManagerActivity;
import com.syvolin.wscamera.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SecondActivity extends Activity implements View.OnClickListener {

	private EditText mTextInput;
	private Button mSaveButton;
	private TemplateColorPickerView colorPicker;
	private ListView mFontTypefaceListView;
	private Button mBackButton;
	/**
	 * Absolute path of the chosen font; the adapter compares each row's path against it, ignoring
	 * case, to decide which row to highlight.
	 */
	private String updateCurrentFontPath = null;
	/**
	 * 0 means no color was given, so a caller that passes color 0 gets the EditText's default
	 * color instead.
	 */
	private int wordColor = 0;

	private FontTypeFaceAdapter fontAdapter;
	private ArrayList<FontInfo> fontList=new ArrayList<FontInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(SecondActivity.this);
		setContentView(R.layout.activity_second);
		
		mTextInput = (EditText)findViewById(R.id.et); 
		mSaveButton = (Button)findViewById(R.id.save);
		colorPicker = (TemplateColorPickerView) findViewById(R.id.word_color_picker);  
		mFontTypefaceListView=(ListView)findViewById(R.id.font_typeface_setting);
		mBackButton = (Button) findViewById(R.id.back_input);
		
		
		// Placeholder entry with only a display name, inserted at index 0 so the first row is the
		// download action.
		FontInfo info=GetFontTTFSingleInstance.instance().new FontInfo();
		info.showName=getResources().getString(R.string.download_font);

		// Only fonts whose file exists and is non-empty are listed.
		fontList = checkLocalExist(GetFontTTFSingleInstance.instance().getFontArrayList());
		fontList.add(0, info);
		fontAdapter = new FontTypeFaceAdapter(this, fontList, R.layout.font_horizontal_list_item);
		
		mFontTypefaceListView.setAdapter(fontAdapter);
		
		
		
		mSaveButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		
		Intent intent = this.getIntent();
		

		mFontTypefaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the download entry; every other position maps directly into fontList.
				if (position == 0) {
					Intent intent = new Intent(SecondActivity.this, FontManagerActivity.class);
					// The request code is not checked on return; any RESULT_OK result rebuilds the
					// font list.
					startActivityForResult(intent, 1);
				} else {
					updateCurrentFontPath = fontList.get(position).getFontAbsolutePath();
					mTextInput.setTypeface(FontManagerSingleInstance.instance()
							.getTypefaceByFontPath(SecondActivity.this, updateCurrentFontPath));
					// Redraws the rows so the green highlight moves to the newly chosen font.
					fontAdapter.notifyDataSetChanged();
				}
			}
		});
		
		if (intent != null) {
			String oldText = intent.getStringExtra("text");
			updateCurrentFontPath = intent.getStringExtra("fontPath");
			// getIntExtra defaults to 0, which matches the no-color value of wordColor.
			wordColor = intent.getIntExtra("color", 0);

			
			if (updateCurrentFontPath == null) {
				// Guarantees the field always gets a typeface, even when the caller sends no font.
				updateCurrentFontPath=MyConfig.getDefautlFontPath(this);
			} 
			mTextInput.setTypeface(FontManagerSingleInstance.instance().getTypefaceByFontPath(this,updateCurrentFontPath));
			if (oldText != null) {
				mTextInput.setText(oldText);
				if (wordColor != 0) {
					mTextInput.setTextColor(wordColor);
				}
				// Places the cursor after the last character of the preloaded text.
				mTextInput.setSelection(oldText.length());
			}
		}
		
		colorPicker.setOnClickListener(new TemplateColorPickerView.MyOnClickListener() {

			@Override  
            public void backgroundColorChange(int color) {  
                L.l("=============="+"yes color:"+color);
                
                // The color goes onto the field at once; save later reads it back from the field,
                // not from wordColor.
                mTextInput.setTextColor(color);
                wordColor = color;
              
            }  
              
        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			FontInfo info=GetFontTTFSingleInstance.instance().new FontInfo();
			info.showName=getResources().getString(R.string.download_font);
			// The adapter receives the freshly built list through setData, because fontList now
			// refers to a new object.
			fontList.clear();
			fontList = checkLocalExist(GetFontTTFSingleInstance.instance().getFontArrayList());
			fontList.add(0, info);
			fontAdapter.setData(fontList);
			fontAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Builds and returns a new list; the input list is left unchanged.
	 */
	private ArrayList<FontInfo> checkLocalExist(ArrayList<FontInfo> fonts) {
		ArrayList<FontInfo> result = new ArrayList<FontInfo>();

		for (int i = 0; i < fonts.size(); i++) {
			if (checkTTFexistInLocal(fonts.get(i))) {
				result.add(fonts.get(i));
			}
		}

		return result;
	}
	
	private boolean checkTTFexistInLocal(FontInfo font){
		
		return checkTTFexistInLocal(font.getFontAbsolutePath());
	}
	
	private boolean checkTTFexistInLocal(String fontPath){
		File file = new File(fontPath);
		// File.length returns 0 for a missing file, so both missing and empty font files count as
		// absent.
		return file.length() > 0 && file.exists();
	}

	/**
	 * Binds FontInfo rows. Row 0 renders as a plain download entry; each other row is drawn in its
	 * own typeface when the file exists, and is highlighted green when its path matches
	 * updateCurrentFontPath.
	 */
	class FontTypeFaceAdapter extends MyAbstractAdapter<FontInfo> {
		protected ArrayList<FontInfo> mSelectedFonts = new ArrayList<FontInfo>();
		FontTypeFaceAdapter fontTypeAdapter;

		public ArrayList<FontInfo> getSelectArrayList() {
			return mSelectedFonts;
		}

		public void setSelectArrayList(ArrayList<FontInfo> list) {
			mSelectedFonts = list;
		}

		public FontTypeFaceAdapter(Context context, List<FontInfo> fonts, int itemLayoutId) {
			super(context, fonts, itemLayoutId);
			
			fontTypeAdapter = this;

		}

	

		@Override
		public void convert(ViewHolder holder, FontInfo item, final int position) {
			
			TemplateTextView fontName = holder.getView(R.id.font_name);
			Button downloadButton = holder.getView(R.id.download_ttf);
			// The per-row download button is kept hidden on this screen.
			downloadButton.setVisibility(View.INVISIBLE);
			if (position == 0) {
				// Color.argb(204, 204, 204, 204) is a light gray at 80% opacity (204/255), the
				// normal row background.
				holder.getConvertView().setBackgroundColor(Color.argb(204, 204, 204, 204));
				fontName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
				
			} else {
				if(item.getFontAbsolutePath().equalsIgnoreCase(updateCurrentFontPath)){
					holder.getConvertView().setBackgroundColor(Color.GREEN);
				}else{
					holder.getConvertView().setBackgroundColor(Color.argb(204, 204, 204, 204));
				}
				
				// Falls back to the default typeface when the font file is absent, so the row
				// still shows its name.
				if(checkTTFexistInLocal(item)){
					
					fontName.setMyTypeface(item.getFontAbsolutePath());
					
					
				}else{
					fontName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
				}
				
				
			}
			fontName.setText(item.showName);
			
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.save) {
			Intent intent = new Intent();
			String editedText = mTextInput.getText().toString();
			// Empty input keeps the screen open with a toast and sets no result.
			if (editedText.isEmpty() || editedText == null) {
				Toast.makeText(SecondActivity.this, getResources().getString(R.string.please_input_word), Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("text", mTextInput.getText().toString());
			intent.putExtra("fontPath", updateCurrentFontPath);
			// Sends the field's actual color, which is the EditText default when no color was
			// picked or passed in.
			intent.putExtra("color", mTextInput.getCurrentTextColor());
			this.setResult(RESULT_OK, intent);
			finish();
		}
		else if(v.getId()==R.id.back_input){
			finish();
		}
	}
	
	  
}
