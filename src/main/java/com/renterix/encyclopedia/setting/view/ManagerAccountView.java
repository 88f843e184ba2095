/*
 * Shows a settings screen that lists the stored accounts from UserInfoDAO in a ListView below a
 * title bar, with an edit toggle button under the list. The constructor reads layout sizes from a
 * raw properties resource, scales them, builds the layout and then calls init(). init() installs a
 * static Handler on SettingActivity that the row adapter also receives, so rows can trigger an
 * add-account view or a refresh of the edit button. Clicking an existing account copies it into
 * SettingActivity and RpcConfig statics, reloads its photo bitmap and saves its email to
 * SharedPreferences.
 */
package com.renterix.encyclopedia.setting.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;
import com.cyratix.utils.net.rpc.RpcConfig;
import com.cyratix.utils.tools.LoadProperties;

import java.io.File;
import java.util.ArrayList;

public class ManagerAccountView extends AbstractView implements IView
{
    /**
     * Message code handled by the handler set up in init(); on receipt, the edit button's
     * visibility is recomputed from the current account count.
     */
    public static final int MESSAGE_UPDATE = 101010;
    public static final String TAG = "ManagerAccountView";
    /**
     * View ids for RelativeLayout rules: the list is placed below the top bar and the button below
     * the list, so these must stay distinct.
     */
    public final int topId = 1;                          // top id
    public final int listId = 2;                         // listId id
    public final int editBtnId = 3;                      // edit btn id
    /**
     * Used as the list's cache color hint; 0 is fully transparent.
     */
    private final int color = 0;                          // list color

    private ListView list = null;                         // list
    private RelativeLayout.LayoutParams params;
    private TextView top;
    private Button editBtn;                               // edit btn

    private LoadProperties loadProperties;

    private UserInfoAdapter mUserInfoAdapter;
    /**
     * Edit-mode flag, false until the edit button toggles it; each new adapter receives its value
     * at construction.
     */
    private boolean isEdit;
    private int manageraccount_list_height, manageraccount_list_width, edit_size;
    private float screenScale;

    public ManagerAccountView(IActivity mActivity, IView iview)
    {
        super(mActivity, iview);
        loadProperties = new LoadProperties(getResources(), R.raw.manageraccountview);
        // Sizes in the properties file are for an 800-pixel-high screen; with a 1280-pixel screen
        // the scale is 1.6, so a height of 100 becomes 160.
        screenScale = SettingActivity.screen_height / 800f;

        // top_width is used as read, while the other sizes here are multiplied by screenScale.
        int top_width = loadProperties.getIntProperty("setting_top_width_800");
        int top_height = (int) (loadProperties.getIntProperty("setting_top_heigt_800") * screenScale);
        manageraccount_list_height = loadProperties.getIntProperty("manageraccount_list_height_800");
        manageraccount_list_width = loadProperties.getIntProperty("manageraccount_list_width_800");
        manageraccount_list_width = (int) (manageraccount_list_width * screenScale);
        manageraccount_list_height = (int) (manageraccount_list_height * screenScale);
        edit_size = (int) (loadProperties.getIntProperty("edit_size_800") * screenScale);


        mRelativeLayout = new RelativeLayout(getIActivity().getActivity());

        top = LayoutTool.createTop(mRelativeLayout, topId, getIActivity().getActivity(), R.string.top_manageraccount, top_width, top_height);

        // The layout is handed over before init() runs, and init() then adds its children to this
        // same layout.
        changeView(mRelativeLayout);
        init();
    }

    /**
     * init
     */
    public void init()
    {
        // Replaces whatever handler SettingActivity held, so messages go to the view that last ran
        // init().
        SettingActivity.myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case UserInfoAdapter.MESSAGE_ADD_ACCOUNT:
                        // Opens the login view with this view passed as its parent view.
                        new LoginView(getIActivity(), ManagerAccountView.this);
                        break;
                    case ManagerAccountView.MESSAGE_UPDATE:
                        if (mRelativeLayout != null)
                        {
                            // With two or more accounts the button shows; with one it is hidden.
                            editBtn.setVisibility(UserInfoDAO.getInstance().getUserInfoList().size() > 1 ? View.VISIBLE : View.INVISIBLE);
                            mRelativeLayout.postInvalidate();
                        }
                        break;

                }

                super.obtainMessage();
            }
        };

        //创建listView
        list = new ListView(getIActivity().getActivity());
        list.setId(listId);
        list.setCacheColorHint(color);
        // This params object is reassigned for the button further down, after the list has been
        // added with it.
        params = new RelativeLayout.LayoutParams(manageraccount_list_width, manageraccount_list_height);
        list.setDivider(null);

        //从数据库中取出所有的帐号
        UserInfoDAO.getInstance().init(getIActivity().getActivity());
        ArrayList<UserInfo> userDaoList = UserInfoDAO.getInstance().getUserInfoList();
        // The adapter is given the shared handler so its rows can post MESSAGE_ADD_ACCOUNT.
        mUserInfoAdapter = new UserInfoAdapter(userDaoList, getIActivity(), SettingActivity.myHandler, isEdit);
        list.setAdapter(mUserInfoAdapter);
        list.setOnItemClickListener(new UserInfoAccountClick());
        list.setPadding(0, 0, 0, 0);
        list.setVerticalScrollBarEnabled(false);

        params.addRule(RelativeLayout.BELOW, top.getId());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.addView(list, params);

        //创建编辑按钮
        editBtn = new Button(getIActivity().getActivity());
        editBtn.setId(editBtnId);
        editBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(getIActivity().getActivity(), R.drawable.setting_manageraccount_edit_en, R.drawable.setting_manageraccount_edit_en_push));
        editBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isEdit = !isEdit;
                // Since the edit flag is passed only to the constructor, a new adapter is built
                // over a freshly read account list instead of notifying the old one.
                mUserInfoAdapter = new UserInfoAdapter(UserInfoDAO.getInstance().getUserInfoList(), getIActivity(), SettingActivity.myHandler, isEdit);
                list.setAdapter(mUserInfoAdapter);
            }
        });
        // Hidden by default; the check below shows it only when the account list is non-null and
        // holds more than one entry.
        editBtn.setVisibility(View.INVISIBLE);
        // 只有list条目大于1时才显示
        if (UserInfoDAO.getInstance().getUserInfoList() != null)
        {
            editBtn.setVisibility(UserInfoDAO.getInstance().getUserInfoList().size() > 1 ? View.VISIBLE : View.INVISIBLE);
        }
        params = new RelativeLayout.LayoutParams(edit_size, edit_size);
        params.addRule(RelativeLayout.BELOW, list.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM);
        mRelativeLayout.addView(editBtn, params);
    }

    @Override
    public void destory()
    {
    }

    @Override
    public void setCurTAG() {
        // Records the tag on the activity and also in SettingActivity.gotoView.
        getIActivity().setCurTAG(TAG);
        SettingActivity.gotoView = TAG;
    }

    private class UserInfoAccountClick implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's adapter holds UserInfo items, so the clicked row's item is cast directly.
            UserInfo clickUser = (UserInfo) parent.getItemAtPosition(position);
            // 点击新添加的帐号
            if (clickUser.getEmail().equals(UserInfoAdapter.NEW_ACCOUNT_EMAIL))
            {
            }
            // 点击已经存在的帐号
            else
            {
                // 将点击的存储的account信息赋值给SettingActivity.userInfo
                SettingActivity.userInfo = clickUser;
                // 赋值给RPC
                RpcConfig.userId = clickUser.getUid();
                // The chosen account's id, email and stored password become the RPC session
                // values.
                RpcConfig.loginName = clickUser.getEmail();
                // The stored password is already its hash, which RpcConfig receives.
                RpcConfig.passwordHashed = clickUser.getPassword();
                // 释放现有的位图
                if (SettingActivity.myBitmap != null) {
                    // recycle() frees the bitmap's pixel memory, and the references are cleared so
                    // the recycled bitmap is no longer used.
                    SettingActivity.myBitmap.recycle();
                    SettingActivity.myBitmap = null;
                    SettingActivity.mContent = null;
                }
                // 如果点击的帐号有图片路径
                if (clickUser.getPhotoPath() != null && clickUser.getPhotoPath() != "") {
                    // 路径对应的文件可能已被移动或删除
                    File file = new File(clickUser.getPhotoPath());
                    // 判断该路径对应的文件是否存在 如果存在
                    if (file.exists()) {
                        // If the photo file is missing, myBitmap stays null after the release
                        // above.
                        SettingActivity.myBitmap = LayoutTool.checkAndGetBitmap(clickUser.getPhotoPath(), 150);
                    }
                }
                // The preference file and key share the name "cur_user_email".
                SharedPreferences setting = getIActivity().getActivity().getSharedPreferences("cur_user_email", Context.MODE_PRIVATE);
                // 更新 SharedPreferences 中的 current email address
                SharedPreferences.Editor edit = setting.edit();
                // SettingActivity.userInfo was just set to clickUser, so this stores the clicked
                // account's email.
                edit.putString("cur_user_email", SettingActivity.userInfo.getEmail());
                // commit() writes synchronously before returning.
                edit.commit();
                // Asks the list to redraw its rows from the adapter after the account switch.
                mUserInfoAdapter.notifyDataSetChanged();
            }
        }
    }
}
