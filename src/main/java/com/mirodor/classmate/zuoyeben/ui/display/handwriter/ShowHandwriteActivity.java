/*
 * Screen that shows a resource's pages as a grid in which pages can be selected and downloaded.
 * onCreate reads the "resource" extra and shows the pages stored in DataRepository at once. When
 * the session is online, it also runs FetchResourcesTask on the application executor to refresh
 * them. Listeners and tasks share the activity's package-visible fields, such as pageList,
 * pageAdapter, toolbar and handler, and route UI changes through MessageHandler.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.ui.adapter.PageGridAdapter;

import java.util.ArrayList;
import java.util.List;

// 以网格显示资源各页的缩略图
public class ShowHandwriteActivity extends Activity {
    static final String TAG = "ASM-" + ShowHandwriteActivity.class.getSimpleName();

    ResourceInfo resource;
    UserSession session;
    /**
     * This is the same list object given to PageGridAdapter; FetchResourcesTask refills it in
     * place.
     */
    List<FileInfo> pageList;
    /**
     * SelectionChangeHandler replaces this list on every selection change.
     */
    List<FileInfo> selectedList;
    LinearLayout toolbar;
    private Button cancelButton, selectAllButton, downloadButton;
    GridView pageGrid;
    PageGridAdapter pageAdapter;
    DataRepository repository;
    Toast toast;
    /**
     * The Handler is created while the activity is being constructed, so it is bound to the main
     * thread's looper and its messages run there.
     */
    Handler handler = new MessageHandler(this);
    private Runnable fetchTask = new FetchResourcesTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resource = (ResourceInfo) getIntent().getSerializableExtra("resource");
        // finish() does not end onCreate: the layout, adapter and listeners below are still set
        // up, with pageList left null.
        if (resource == null) {
            Log.d(TAG, "resource is null");
            finish();
        } else {
            session = UserSession.getInstance();
            repository = new DataRepository(this);
            selectedList = new ArrayList<FileInfo>();
            pageList = new ArrayList<FileInfo>();
            // The empty list created just above is replaced by the stored rows.
            pageList = repository.listResourceFiles(resource.getUserId(), resource.getResourceId());
            // 当前模式为非离线时，需要到网络上加载资源信息
            if (!session.isOffline()) {
                // The task reaches the grid through a handler message, which the main thread
                // handles only after onCreate returns, so the adapter built below exists by then.
                // Offline, only the stored pages appear.
                MyApplication.execute(fetchTask);
            }
        }

        setContentView(R.layout.activity_show_handwrite);

        toolbar = (LinearLayout) findViewById(R.id.ln_ash_toolbar);
        cancelButton = (Button) findViewById(R.id.btn_ash_cancel);
        selectAllButton = (Button) findViewById(R.id.btn_ash_selectAll);
        downloadButton = (Button) findViewById(R.id.btn_ash_download);
        pageGrid = (GridView) findViewById(R.id.gv_ash_pages);
        synchronized (this) {
            pageAdapter = new PageGridAdapter(this, pageList, handler);
        }
        pageGrid.setAdapter(pageAdapter);
        SelectionChangeHandler selectionHandler = new SelectionChangeHandler(this);
        pageAdapter.setSelectionListener(selectionHandler);
        cancelButton.setOnClickListener(new DeselectAllListener(this));
        selectAllButton.setOnClickListener(new SelectAllListener(this));
        downloadButton.setOnClickListener(new DownloadClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is synchronised again on every resume.
        AppUtils.syncLanguage(this);
    }

}
