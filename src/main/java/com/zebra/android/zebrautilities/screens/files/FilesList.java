/*
 * Shows the model's Formats, Images and Other groups in an expandable list and handles taps and
 * long presses on them. onCreate builds the model and a FileListController that fills it, then
 * binds a SimpleExpandableListAdapter to the model's own list objects, so later changes show after
 * notifyDataSetChanged in filesListUpdated. Each child view carries its icon resource id as its
 * view id, which the context menu uses to offer deletion only for phone-icon rows. A child click
 * opens FormatPrint or PrintPreview with extras built from the row's name and source.
 */
package com.zebra.android.zebrautilities.screens.files;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraExpandableListActivity;
import com.zebra.android.zebrautilities.screens.files.formatprint.FormatPrint;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class FilesList extends ZebraExpandableListActivity implements FileListControllerObserver {
    private FileListController controller;

    private SimpleExpandableListAdapter mAdapter;
    private List<Map<String, String>> groupData;
    private List<List<Map<String, String>>> fileListData;
    /**
     * The printer that was selected when the list was loaded; onResume compares its address with
     * the current selection.
     */
    private DiscoveredPrinter printerForFiles;

    private FilesListModel model;

    public FilesList() {
        super("File List", R.layout.screens_files_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the model
        model = new FilesListModel();

        // Initialize the FileListController
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onCreate runs on the UI thread, so runOnUiThread executes this at once, and the
                // controller has filled the model before the adapter below reads it.
                controller = new FileListController(FilesList.this, model);
                controller.registerFileListControllerObserver(FilesList.this);
                printerForFiles = ZebraUtilitiesOptions.getSelectedPrinter();
            }
        });

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The adapter keeps these exact list objects; FilesListModel.init clears them rather than
        // replacing them, and that is what keeps the adapter in step.
        groupData = model.getGroupData();
        fileListData = model.getFileList();
        // Group rows show GROUPING_NAME and NUM_OF_FILES on their two text lines. Child rows are
        // keyed by FILE_NAME but use the custom layout from newChildView.
        mAdapter = new SimpleExpandableListAdapter(
                this,
                groupData,
                android.R.layout.simple_expandable_list_item_2,
                new String[] {FileListController.GROUPING_NAME, FileListController.NUM_OF_FILES},
                new int[] {android.R.id.text1, android.R.id.text2},
                fileListData,
                android.R.layout.simple_expandable_list_item_1,
                new String[] { FileListController.FILE_NAME },
                new int[] { android.R.id.text1}) {
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
                View createdView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                // The icon id travels as a string in FILE_IMAGE, written with Integer.toString by
                // the controller, and is parsed back here.
                TextView tempTextView = createdView.findViewById(R.id.FILE_NAME);
                tempTextView.setText((String) ((Map) getChild(groupPosition, childPosition)).get(FileListController.FILE_NAME));
                int fileTypeId = Integer.parseInt((String) ((Map) getChild(groupPosition, childPosition)).get(FileListController.FILE_IMAGE));
                ImageView leftImage = createdView.findViewById(R.id.FILE_IMAGE);
                leftImage.setImageDrawable(FilesList.this.getResources().getDrawable(fileTypeId));
                // Setting the view id to the icon resource id records the row's source for
                // onCreateContextMenu, which offers Delete only when this id equals the phone
                // icon.
                createdView.setId(fileTypeId);
                return createdView;
            }

            @Override
            public View newGroupView(boolean isExpanded, ViewGroup parent) {
                View view = super.newGroupView(isExpanded, parent);
                TextView tempTextView = view.findViewById(android.R.id.text1);
                tempTextView.setTextColor(getResources().getColor(android.R.color.black));
                tempTextView = view.findViewById(android.R.id.text2);
                tempTextView.setTextColor(getResources().getColor(android.R.color.black));
                return view;
            }

            @Override
            public View newChildView(boolean isLastChild, ViewGroup parent) {
                // Child rows use a layout with FILE_IMAGE and FILE_NAME views, which getChildView
                // looks up by id.
                return layoutInflater.inflate(R.layout.expandable_list_item_with_image, null, false);
            }
        };
        setListAdapter(mAdapter);
        registerForContextMenu(getExpandableListView());

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        View targetView = info.targetView;
        // Only LinearLayout targets are examined, and only rows whose id is the phone icon get the
        // Delete and Cancel items; other rows show no menu.
        if (isFileItem(targetView)) {
            LinearLayout fileItemLayout = (LinearLayout) targetView;
            if (fileItemLayout.getId() == R.drawable.fileicon_phone) {
                TextView fileNameText = fileItemLayout.findViewById(R.id.FILE_NAME);
                menu.setHeaderTitle("Delete " + fileNameText.getText() + " ?");
                menu.add(0, 0, 0, "Delete");
                menu.add(0, 0, 0, "Cancel");
            }
        }

    }

    private boolean isFileItem(View targetView) {
        return targetView instanceof LinearLayout;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

        // Both items share id 0, so the title decides: only Delete acts, and Cancel does nothing.
        if (item.getTitle().toString().equalsIgnoreCase("delete")) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            try {
                // The model deletes the file in the configured directory and updates its row and
                // count. On failure, the IOException message is shown in an alert and the list
                // stays as it was.
                model.deleteFileFromPhone(groupPos, childPos);
                filesListUpdated();
            } catch (IOException e) {
                UIHelper.showAlert(this, e.getMessage(), "Error Deleting file", null);
            }
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        boolean clicked = super.onChildClick(parent, v, groupPosition, childPosition, id);
        Intent intent = null;
        // The row is read straight from the model-backed list, so the positions match what the
        // adapter shows.
        Map<String, String> selectedElement = fileListData.get(groupPosition).get(childPosition);
        String selectedFileName = selectedElement.get(FileListController.FILE_NAME);
        String selectedFileSource = selectedElement.get("FILE_SOURCE");
        switch (groupPosition) {
            case FileListController.FORMAT_GROUP:
                intent = new Intent(this, FormatPrint.class);
                intent.putExtra("selectedFileSource", selectedFileSource);
                intent.putExtra("selectedFileName", selectedFileName);
                break;
            case FileListController.IMAGE_GROUP:
                // Canned images are opened from the assets path canned/images/<name>; phone images
                // are opened from the file directory plus the name.
                if (selectedFileSource.equals("CANNED_FILE")){
                    intent = new Intent(this, PrintPreview.class);
                    intent.putExtra("ASSET_FILE_IMAGE", "canned/images/" + selectedFileName);
                }else if (selectedFileSource.equals("PHONE_FILE")){
                    intent = new Intent(this, PrintPreview.class);
                    String fullPath = ZebraUtilitiesOptions.getFileDir()+"/";
                    fullPath += selectedFileName;
                    intent.putExtra("PHONE_FILE_IMAGE", fullPath);
                }
                break;
            case FileListController.OTHER_GROUP:
                // Files in the Other group go to PrintPreview under the PHONE_FILE_OTHER extra,
                // with a full path in the file directory.
                intent = new Intent(this, PrintPreview.class);
                String fullPath = ZebraUtilitiesOptions.getFileDir()+"/";
                fullPath += selectedFileName;
                intent.putExtra("PHONE_FILE_OTHER", fullPath);
                break;
            default:
                break;
        }
        startActivity(intent);
        return clicked;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DiscoveredPrinter currentPrinter = ZebraUtilitiesOptions.getSelectedPrinter();
        // Reloads only when a printer was recorded at load time and the current selection's
        // address differs, then remembers the new selection.
        if (printerForFiles != null && !currentPrinter.address.equals(printerForFiles.address)) {
            controller.updateFileList();
            printerForFiles = ZebraUtilitiesOptions.getSelectedPrinter();
        }
    }

    @Override
    public void filesListUpdated() {
        // Re-reads the model's lists, which are the same objects the adapter holds, and asks the
        // adapter to redraw.
        this.groupData = model.getGroupData();
        this.fileListData = model.getFileList();
        mAdapter.notifyDataSetChanged();
    }
}
