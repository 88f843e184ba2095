/*
 * Adapts a list of stored accounts for a list view, adding one extra row at the end that holds an
 * add button. Rows are rebuilt on every getView call without reusing convertView. The row whose
 * uid equals SettingActivity.userInfo's gets the pressed background. In edit mode each account row
 * has a delete button that removes the account from the database and from the list, refreshes the
 * list and posts ManagerAccountView.MESSAGE_UPDATE; the add button posts MESSAGE_ADD_ACCOUNT. Both
 * messages go to the handler passed in, which must be non-null.
 */
package com.renterix.encyclopedia.setting.view;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;

import java.util.ArrayList;

/**
 * The stored accounts, the current one marked, with a delete button on each row in edit mode,
 * and a last row whose add button asks the view (message 76) to open the login.
 */
public class UserInfoAdapter extends BaseAdapter {

	/**
	 * getItem returns a placeholder UserInfo for the last position, and its email is this
	 * constant.
	 */
	public static final String NEW_ACCOUNT_EMAIL = "|newAccount.";
	public static final int MESSAGE_ADD_ACCOUNT = 76;

	private ArrayList<UserInfo> list;
	private IActivity mActivity;
	private Handler mHandler;
	private boolean isEdit;
	/**
	 * Placeholder item for the add row; only its email is set.
	 */
	private final UserInfo newAccount = new UserInfo();

	public UserInfoAdapter(ArrayList<UserInfo> list, IActivity mActivity, Handler mHandler, boolean isEdit) {
		this.list = list;
		this.mActivity = mActivity;
		this.mHandler = mHandler;
		this.isEdit = isEdit;
		newAccount.setEmail(NEW_ACCOUNT_EMAIL);
	}

	@Override
	public int getCount() {
		// One more than the number of accounts, for the add row, so an empty list still yields one
		// row.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Example: with two accounts, positions 0 and 1 return them and position 2 returns
		// newAccount.
		return position < list.size() ? list.get(position) : newAccount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(mActivity.getActivity());
		row.setGravity(Gravity.CENTER_VERTICAL);
		// position equal to list.size() is the add row, which is also the only row when the list
		// is empty.
		if (position == list.size()) {
			Button addBtn = new Button(mActivity.getActivity());
			addBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(mActivity.getActivity(),
					R.drawable.setting_manageraccount_addaccount_en, R.drawable.setting_manageraccount_addaccount_push_en));
			addBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mHandler.sendEmptyMessage(MESSAGE_ADD_ACCOUNT);
				}
			});
			row.setGravity(Gravity.CENTER);
			row.addView(addBtn);
			return row;
		}
		final UserInfo user = list.get(position);
		// Users are compared by uid, so each listed user must have a non-null uid. A user counts
		// as current even when it is a different object from SettingActivity.userInfo.
		boolean isCurrent = SettingActivity.userInfo != null && user.getUid().equals(SettingActivity.userInfo.getUid());
		row.setBackgroundResource(isCurrent ? R.drawable.setting_manageraccount_user_push_en
				: R.drawable.setting_manageraccount_user_en);
		TextView email = new TextView(mActivity.getActivity());
		email.setTextColor(0xff591d1d);
		email.setTextSize(20);
		email.setText(user.getEmail());
		// A width of 0 with weight 1 makes the email fill whatever space the delete button leaves.
		row.addView(email, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (isEdit) {
			Button delBtn = new Button(mActivity.getActivity());
			// Keeping the button unfocusable stops it from taking focus from the row, so clicks on
			// the row still reach the list.
			delBtn.setFocusable(false);
			delBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(mActivity.getActivity(),
					R.drawable.setting_manageraccount_del_en, R.drawable.setting_manageraccount_del_en_push));
			delBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The DAO delete uses the uid, and the list removal uses the same object
					// captured in user. After notifyDataSetChanged the list redraws with the add
					// row moved up.
					UserInfoDAO.getInstance().deleteUserInfo(user.getUid());
					list.remove(user);
					notifyDataSetChanged();
					mHandler.sendEmptyMessage(ManagerAccountView.MESSAGE_UPDATE);
				}
			});
			row.addView(delBtn);
		}
		return row;
	}
}
