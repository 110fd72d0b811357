/*
 * Edits which cameras belong to IpCameraRecorderApp.currentGroup. A two-column grid lists the
 * cameras from getCameraSet(1, 0, -1), each marked selected when findCameraById knows its id, and
 * a three-column grid shows IpCameraRecorderApp.cameras. Toggling a camera flips its selection,
 * adds it to or removes it from the group at once, refreshes the app's camera list and redraws the
 * second grid, so the Apply action only has to close the screen. messageHandler, given to both
 * adapters, stores reported image sizes on cameras in cameraList.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talvovio.cameracloud.R;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;

public class GroupCameraActivity extends AppCompatActivity implements CameraListAdapter.AdapterListener
{
    /**
     * Static, so every instance shares it and it outlives the activity; onCreate replaces its
     * contents only when getCameraSet returns a non-null array, otherwise the earlier entries
     * stay.
     */
    public static  ArrayList<IpCamera> cameraList = new ArrayList<>();
    public CameraListAdapter cameraAdapter, groupAdapter;
    /**
     * Handles message 1, whose data holds cameraId, width and height, by storing the size on the
     * first camera in cameraList with that id; other message codes are ignored.
     */
    public Handler           messageHandler      = new Handler()
                                                    {
                                                        @Override
                                                        public void handleMessage(Message msg)
                                                        {
                                                            switch(msg.what)
                                                            {
                                                            case 1:
                                                                {
                                                                    Bundle data = msg.getData();

                                                                    int cameraId = data.getInt("cameraId");
                                                                    int width    = data.getInt("width");
                                                                    int height   = data.getInt("height");

                                                                    IpCamera camera = null;

                                                                    for(int ix = 0; ix < cameraList.size(); ix++)
                                                                    {
                                                                        if(cameraList.get(ix).cameraId == cameraId)
                                                                        {
                                                                            camera = cameraList.get(ix);
                                                                            break;
                                                                        }
                                                                    }

                                                                    ImageParams ip = camera.imageParams;
                                                                    ip.width = width;
                                                                    ip.height = height;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    };


    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }


    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_group_camera);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);        // show the Up button in the action bar
        setTitle(IpCameraRecorderApp.currentGroup.name);

        // set up camera view (contains all the cameras)
        RecyclerView listView = (RecyclerView) findViewById(R.id.camera_list_view);
        // Both grids get 1 px padding and 1 px offsets on every side of each item, with clipping
        // off so items may draw into the padding.
        listView.setHasFixedSize(true);

        // Two columns for cameras; GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets the staggered layout
        // move items between columns to close gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(null);
        listView.setPadding(1, 1, 1, 1);

        listView.setClipToPadding(false);
        listView.setClipChildren(false);

        listView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.set(1, 1, 1, 1);
            }
        });

        // set up group view (contains all groups)
        listView = (RecyclerView) findViewById(R.id.group_list_view);
        listView.setHasFixedSize(true);

        StaggeredGridLayoutManager groupLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        groupLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        listView.setLayoutManager(groupLayoutManager);
        listView.setItemAnimator(null);
        listView.setPadding(1, 1, 1, 1);

        listView.setClipToPadding(false);
        listView.setClipChildren(false);

        listView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.set(1, 1, 1, 1);
            }
        });

        IpCamera[] cameras = IpCameraRecorderApp.getCameraSet(1, 0, -1);

        if(cameras != null)
        {
            cameraList.clear();
            cameraList.addAll(Arrays.asList(cameras));
        }

        // set up camera views
        for(int ix = 0; ix < cameraList.size(); ix++)
        {
            // A camera counts as selected when findCameraById returns it; the others keep the flag
            // they came with.
            if(IpCameraRecorderApp.findCameraById(cameraList.get(ix).cameraId) != null)
                cameraList.get(ix).selected = true;
        }

        RecyclerView view = (RecyclerView) findViewById(R.id.camera_list_view);
        cameraAdapter = new CameraListAdapter(cameraList, view, this, messageHandler, 0, 1, true, false, true);
        view.setAdapter(cameraAdapter);

        // set up group views
        view = (RecyclerView) findViewById(R.id.group_list_view);

        groupAdapter = new CameraListAdapter(IpCameraRecorderApp.cameras, view, null, messageHandler, 0, 1, false, true, true);
        view.setAdapter(groupAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_group_edit, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Apply only closes the screen, since every toggle has already been written to the group.
        if(item.getItemId() == R.id.action_apply) finish();
        else return super.onOptionsItemSelected(item);
        return true;
    }


    @Override
    public void onCameraToggled(int pos)
    {
        // pos indexes cameraList, the list the camera adapter shows.
        IpCamera camera = cameraList.get(pos);
        camera.selected = !camera.selected;

        cameraAdapter.notifyItemChanged(pos);           // update camera view

        // The new selection decides whether the camera joins or leaves the current group.
        if(camera.selected)
        {
            IpCameraRecorderApp.addCameraToGroup(IpCameraRecorderApp.currentGroup.groupId, camera.cameraId);
        }
        else
        {
            IpCameraRecorderApp.removeCameraFromGroup(IpCameraRecorderApp.currentGroup.groupId, camera.cameraId);
        }

        // After the group changes, refreshCameraList is called and the group grid, which shows
        // IpCameraRecorderApp.cameras, is redrawn in full.
        IpCameraRecorderApp.refreshCameraList();

        groupAdapter.notifyDataSetChanged();                      // update group view
    }


    @Override public void onCameraLocked(int position)
    {
        // A locked camera opens the purchase screen, passing 3.
        PurchaseActivity.launch(this, 3);
    }


    /**
     * Group clicks, long clicks and an empty list need no handling here.
     */
    @Override public void onGroupItemClicked   (int position) {}
    @Override public void onGroupItemLongClicked(int position) {}
    @Override public void onListEmpty          (){}
}
