/*
 * Shows the OS-lab app items loaded from DataRepository as a checkable list and deletes the
 * selected ones after confirmation in a dialog. onCreate wires the views and starts an
 * asynchronous load. Its callback builds the adapter, and from then on updateView keeps the
 * "checked/total" counter, the select-all box and the delete button in step with the adapter's
 * check state. Deleting drops the chosen rows, asks the repository to remove their download tasks,
 * and closes the screen once no rows remain. Page-view events go out on creation and on
 * destruction.
 */
package com.transsion.appupdate.oslabui;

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
import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.ui.edit.DeleteFragment;
import com.transsion.widgetslibs.widgets.FootOptBar;

import java.util.ArrayList;

public class OsLabAppEditActivity extends Activity {

    private RecyclerView mRecyclerEdit;
    private CheckBox mCheckSelect;
    private TextView mCountView;
    private OsLabAppEditAdapter mAdapter;
    private FootOptBar mFootOptBar;
    private DeleteFragment mDeleteFragment;
    /**
     * Time the page opened, in milliseconds; both page-view events carry it as their start time.
     */
    private long psts;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oslab_activity_app_edit);
        mCountView = findViewById(R.id.text_count);
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        mCheckSelect = findViewById(R.id.check_select);
        // mAdapter stays null until the load callback runs, hence the guard. If fewer rows than
        // all are checked, this checks every row, otherwise it clears them: with 2 of 5 checked it
        // calls checkAll(true), with 5 of 5 it calls checkAll(false).
        mCheckSelect.setOnClickListener(v -> {
            if (mAdapter != null) {
                int checkedCount = mAdapter.checkedCount();
                int size = mAdapter.getItemCount();
                mAdapter.checkAll(checkedCount < size);
                updateView();
            }
        });
        mRecyclerEdit = findViewById(R.id.recycler_edit);
        mRecyclerEdit.setLayoutManager(new LinearLayoutManager(this));
        mFootOptBar = findViewById(R.id.foot_opt_bar);
        mFootOptBar.addItemViews(new int[]{R.drawable.ic_oslab_delete}, new int[]{R.string.delete});
        // The delete item starts disabled; updateView enables it once at least one row is checked.
        mFootOptBar.changeItemEnable(0, false);
        mFootOptBar.setOnFootItemClickListener(index -> showDeleteDialog());

        // updateData receives the list and creates the adapter.
        DataRepository.getInstance(this).loadPausedOsLabAppItems(this::updateData);

        psts = System.currentTimeMillis();
        OsLabTrackBean osLabTrackBean = new OsLabTrackBean(psts, 0L, -1);
        osLabTrackBean.setPageId("ol_edit");
        TrackerOsLab.trackPV(TrackerOsLab.TID.TMS_OSLAB_EDIT_PV, osLabTrackBean);
    }

    private void setLightNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().
                    getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Each call replaces the adapter and re-registers updateView for check changes.
     */
    private void updateData(ArrayList<AppItem> list) {
        mAdapter = new OsLabAppEditAdapter(getLayoutInflater(), list);
        mRecyclerEdit.setAdapter(mAdapter);
        mAdapter.setOnItemCheckListener(this::updateView);
        updateView();
    }

    private void updateView() {
        int checkedCount = mAdapter.checkedCount();
        int size = mAdapter.getItemCount();
        String title = checkedCount + "/" + size;
        mCountView.setText(title);
        // The size > 0 test keeps the box unchecked on an empty list, where 0 == 0 would otherwise
        // check it.
        mCheckSelect.setChecked(size > 0 && checkedCount == size);
        mFootOptBar.changeItemEnable(0, checkedCount > 0);
    }

    private void showDeleteDialog() {
        // The dialog fragment is created once and reused; the isAdded test stops repeated taps
        // from showing it twice.
        if (mDeleteFragment == null) {
            mDeleteFragment = new DeleteFragment();
            mDeleteFragment.setOnDeleteListener(this::deleteFiles);
        }
        if (!mDeleteFragment.isAdded()) {
            mDeleteFragment.show(getFragmentManager(), "OsLabDeleteFragment");
        }
    }

    private void deleteFiles() {
        // Disabled at once; the updateView call at the end recomputes it from the remaining
        // checks.
        mFootOptBar.changeItemEnable(0, false);
        ArrayList<Boolean> checkList = mAdapter.getCheckList();
        ArrayList<AppItem> list = mAdapter.getList();
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> appIds = new ArrayList<>();
        // Walks backwards so each removal cannot shift indexes still to be visited; checkList and
        // list must stay index-aligned. With checks at 1 and 3, index 3 is removed first, then 1.
        for (int i = checkList.size() - 1; i >= 0; i--) {
            if (checkList.get(i)) {
                AppItem appItem = list.get(i);
                OsLabTrackBean osLabTrackBean = new OsLabTrackBean(appItem.pkgName, appItem.appVersionCode,
                        appItem.type, appItem.state);
                osLabTrackBean.setPageId("ol_edit");
                TrackerOsLab.trackClick(TrackerOsLab.TID.TMS_OSLAB_LIST_DELETE_CLICK, osLabTrackBean);
                urls.add(list.get(i).apkUrl);
                appIds.add(String.valueOf(list.get(i).appId));
                list.remove(i);
                checkList.remove(i);
            }
        }

        // Rows are already removed here, so the callback only needs to close the screen when none
        // are left.
        DataRepository.getInstance(this).oslabDeleteDownloadTasks(urls, isOk -> {
            if (list.size() == 0) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

        });

        // The list is refreshed right away, without waiting for the repository callback.
        mAdapter.notifyDataSetChanged();
        updateView();
    }

    @Override
    protected void onDestroy() {
        mDeleteFragment = null;
        super.onDestroy();
        // Second page-view event, now carrying both the opening time and the closing time.
        OsLabTrackBean osLabTrackBean = new OsLabTrackBean(psts, System.currentTimeMillis(), -1);
        osLabTrackBean.setPageId("ol_edit");
        TrackerOsLab.trackPV(TrackerOsLab.TID.TMS_OSLAB_EDIT_PV, osLabTrackBean);
    }
}
