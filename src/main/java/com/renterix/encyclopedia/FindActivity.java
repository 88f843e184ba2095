/*
 * Builds the word search screen in code: a bar holding a text field and a search button, sized
 * through DeviceSizeConfig, above a result list. The button clears the shared results list, fills
 * it from SearchWordInfoManager and notifies the adapter. The adapter draws rows from that same
 * list, and a tapped row opens WordActivity at that word. Because the click handler and the
 * adapter both index results by position, any change to the list must be followed by
 * notifyDataSetChanged.
 */
package com.renterix.encyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renterix.encyclopedia.database.SearchWordInfoManager;
import com.renterix.encyclopedia.entity.SearchWordInfo;
import com.cyratix.utils.tools.SystemTools;

import java.util.ArrayList;

/**
 * Word search: a text field, a search button and the matching words; tapping one opens its card.
 */
public class FindActivity extends Activity {

	/**
	 * Sizes in the 480 by 854 design space, scaled per screen: on a 720 by 1280 screen the width
	 * becomes 120 * 1.5 = 180 and the height becomes (int)(60 * 1280 / 854) = 89.
	 */
	private static final int const_findbtn_width = 120;
	private static final int const_findbtn_height = 60;

	protected EditText et_word;
	protected ImageButton ib_search;
	protected ListView lv_result;
	protected ArrayList<SearchWordInfo> results = new ArrayList<SearchWordInfo>();
	protected ResultAdapter resultAdapter = new ResultAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemTools.fullScreen(this);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundResource(R.drawable.findbg);

		LinearLayout findBar = new LinearLayout(this);
		et_word = new EditText(this);
		et_word.setSingleLine(true);
		et_word.setBackgroundResource(R.drawable.edit_content);
		// A width of 0 with weight 1 lets the field take all the width the fixed-size button
		// leaves free.
		findBar.addView(et_word, new LinearLayout.LayoutParams(0,
				DeviceSizeConfig.instance().fixHeight(const_findbtn_height), 1));
		ib_search = new ImageButton(this);
		ib_search.setBackgroundResource(R.drawable.buttonxml_findbtn);
		ib_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text goes in unchanged, even when empty; which words match is decided by
				// SearchWordInfoManager.
				search(et_word.getText().toString());
			}
		});
		findBar.addView(ib_search, new LinearLayout.LayoutParams(
				DeviceSizeConfig.instance().fixWidth(const_findbtn_width),
				DeviceSizeConfig.instance().fixHeight(const_findbtn_height)));
		mainLayout.addView(findBar);

		lv_result = new ListView(this);
		lv_result.setAdapter(resultAdapter);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes results directly, which holds because the adapter's count
				// is results.size().
				openWord(results.get(position));
			}
		});
		mainLayout.addView(lv_result, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(mainLayout);
	}

	protected void search(String word) {
		// The list is cleared first, so a null result leaves it empty instead of keeping the
		// previous matches.
		results.clear();
		ArrayList<SearchWordInfo> found = SearchWordInfoManager.getInstance().searchWord(word);
		if (found != null)
			results.addAll(found);
		// Without this call the ListView keeps its old count and rows and can index past the end
		// of the new list.
		resultAdapter.notifyDataSetChanged();
	}

	protected void openWord(SearchWordInfo info) {
		Intent intent = new Intent(this, WordActivity.class);
		// Opens the word's own folder at its index; only this path sends prohibitMoveFlg, while
		// MainActivity.openCase starts a case at item 0.
		intent.putExtra("resAbsoluteFolderPath", info.getResFolderPath());
		intent.putExtra("itemSelectedIndex", info.word_index);
		intent.putExtra("prohibitMoveFlg", true);
		startActivity(intent);
	}

	protected class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable from one search to the next.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it is a TextView, and its size, colour and text are
			// set again each time so it never shows the previous word.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(FindActivity.this);
			SearchWordInfo info = results.get(position);
			row.setTextSize(24);
			row.setTextColor(0xFF591D1D);
			// The first line holds the two word fields separated by two spaces, and the second
			// line holds descEmit.
			row.setText(info.cnWord + "  " + info.enWord + "\n" + info.descEmit);
			if (MainActivity.myTypeface != null)
				row.setTypeface(MainActivity.myTypeface);
			return row;
		}
	}
}
