/*
 * Lets the user select paused download entries and delete them. On create it wires the back
 * button, a select-all checkbox and a one-item footer bar, then asks DataRepository for paused
 * items. The callback builds an AppEditAdapter. From then on, every selection change goes through
 * updateView, which refreshes the "checked/total" counter, the select-all box and the footer's
 * delete item. Deleting runs from the footer click to the DeleteFragment confirmation to
 * deleteFiles, which prunes the adapter's lists in place, asks the repository to delete the
 * matching download tasks, and closes the screen once none remain.
 */
package com.transsion.appupdate.ui.edit;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.reportBean.UserActionData;
import com.transsion.appupdate.utils.PhoneUtil;
import com.transsion.widgetslibs.widgets.FootOptBar;

import java.util.ArrayList;

public class AppEditActivity extends Activity {

    private TextView mCountView;
    private CheckBox mCheckSelect;
    private RecyclerView mRecyclerEdit;
    private AppEditAdapter mAdapter;
    private FootOptBar mFootOptBar;
    private DeleteFragment mDeleteFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PhoneUtil.setStatusBarAndNavigation(this, false);
        super.onCreate(savedInstanceState);
        setLightNavBar();
        setContentView(R.layout.activity_app_edit);

        mCountView = findViewById(R.id.text_count);
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            // Back reports RESULT_CANCELED, the same result used when deleting empties the list.
            setResult(RESULT_CANCELED);
            finish();
        });

        mCheckSelect = findViewById(R.id.check_select);
        mCheckSelect.setOnClickListener(v -> {
            // mAdapter stays null until the repository callback delivers data, so taps before then
            // do nothing.
            if (mAdapter != null) {
                int count = mAdapter.checkedCount();
                int allCount = mAdapter.getItemCount();
                // Acts as a toggle: if any item is unchecked, everything becomes checked;
                // otherwise all are cleared. For example, 2 of 3 checked calls checkAll(true), and
                // 3 of 3 calls checkAll(false).
                mAdapter.checkAll(count < allCount);
                updateView();
            }
        });

        mRecyclerEdit = findViewById(R.id.recycler_edit);
        mRecyclerEdit.setLayoutManager(new LinearLayoutManager(this));

        mFootOptBar = findViewById(R.id.foot_opt_bar);
        mFootOptBar.addItemViews(new int[]{R.drawable.ic_delete_icon_vector}, new int[]{R.string.delete});
        // Delete starts disabled; updateView enables it once at least one item is checked.
        mFootOptBar.changeItemEnable(0, false);
        mFootOptBar.setOnFootItemClickListener(index -> showDeleteDialog());

        // Data arrives through updateData, and until then no adapter is attached.
        DataRepository.getInstance(this).loadPausedAppItems(this::updateData);
    }

    private void setLightNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // OR-ing keeps the existing system UI flags while adding the light navigation bar
            // flag, which is only used from API 26 (O).
            getWindow().getDecorView().setSystemUiVisibility(getWindow()
                    .getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    private void updateData(ArrayList<AppItem> list) {
        // A new adapter starts with every item unchecked, so the counter reads 0/N after each
        // load.
        mAdapter = new AppEditAdapter(getLayoutInflater(), list);
        mRecyclerEdit.setAdapter(mAdapter);
        mAdapter.setOnItemCheckListener(this::updateView);
        updateView();
    }

    private void updateView() {
        int count = mAdapter.checkedCount();
        int allCount = mAdapter.getItemCount();

        String text = count + "/" + allCount;
        mCountView.setText(text);

        // The allCount > 0 test keeps the select-all box unchecked for an empty list, where 0 == 0
        // would otherwise tick it.
        mCheckSelect.setChecked(allCount > 0 && count == allCount);

        mFootOptBar.changeItemEnable(0, count > 0);
    }


    private void showDeleteDialog() {
        // The dialog fragment is created once and reused, and isAdded stops it from being shown
        // twice on rapid taps.
        if (mDeleteFragment == null) {
            mDeleteFragment = new DeleteFragment();
            mDeleteFragment.setOnDeleteListener(this::deleteFiles);
        }
        if (!mDeleteFragment.isAdded()) {
            mDeleteFragment.show(getFragmentManager(), DeleteFragment.TAG);
        }
    }

    private void deleteFiles() {
        // Delete is disabled before the lists change; the closing updateView re-evaluates it from
        // the remaining checks, which are all false after deletion.
        mFootOptBar.changeItemEnable(0, false);
        ArrayList<Boolean> checkList = mAdapter.getCheckList();
        ArrayList<AppItem> list = mAdapter.getList();
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> appIds = new ArrayList<>();
        // Walks backwards so that removing index i does not shift indices still to visit. Both
        // lists lose the same index, keeping them parallel; for example, checks [true,false,true]
        // remove index 2 and then index 0. These are the adapter's own lists, so the adapter sees
        // the removals directly.
        for (int i = checkList.size() - 1; i >= 0; i--) {
            if (checkList.get(i)) {
                UserActionData data = new UserActionData();
                data.setAppId(list.get(i).appId);
                data.setAppVersion(list.get(i).appVersionCode);
                Tracker.track(Tracker.TID.TMS_APP_LIST_CLICK_DELETE,data.getBundle());

                urls.add(list.get(i).apkUrl);
                appIds.add(String.valueOf(list.get(i).appId));
                list.remove(i);
                checkList.remove(i);
            }
        }
        // The emptiness check runs in the repository callback against the already pruned list, so
        // an empty list closes the screen whatever isOk is.
        DataRepository.getInstance(this).deleteDownloadTasks(urls, isOk -> {
            if (list.size() == 0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mAdapter.notifyDataSetChanged();
        updateView();
    }

    @Override
    protected void onDestroy() {
        mDeleteFragment = null;
        super.onDestroy();
    }
}
