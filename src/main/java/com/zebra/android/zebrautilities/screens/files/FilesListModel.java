/*
 * Holds the data behind the files screen: a list of three group header maps and a matching list of
 * three child lists, never reassigned. init clears both and rebuilds empty Formats, Images and
 * Other groups, each reading "0 Files". deleteFileFromPhone removes one entry, but only after its
 * file on disk has been deleted.
 */
package com.zebra.android.zebrautilities.screens.files;

import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesListModel {

    private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> fileList = new ArrayList<List<Map<String, String>>>();

    public FilesListModel() {
        init();
    }

    public List<Map<String, String>> getGroupData() {
        return groupData;
    }

    public List<List<Map<String, String>>> getFileList() {
        return fileList;
    }

    /**
     * Clearing instead of reassigning matters because the FilesList adapter keeps references to
     * these lists.
     */
    public void init() {
        fileList.clear();
        groupData.clear();
        createGroups();
    }

    /**
     * Creates the groups for display in the list.
     */
    private void createGroups() {
        List<Map<String, String>> groupData = getGroupData();
        createGroup(groupData, "Formats");
        createGroup(groupData, "Images");
        createGroup(groupData, "Other");

        // There is one child list per group, in the same order as the headers, so indexes 0, 1 and
        // 2 match the controller's group constants.
        fileList.add(new ArrayList<Map<String, String>>());
        fileList.add(new ArrayList<Map<String, String>>());
        fileList.add(new ArrayList<Map<String, String>>());
    }

    /**
     * Builds the path as file directory + "/" + name and removes the row only if the delete
     * succeeds; for example, a group of 3 becomes "2 Files". A failed delete throws an IOException
     * naming that path and leaves both lists unchanged.
     */
    public void deleteFileFromPhone(int groupPos, int filePosInGroup) throws IOException {
        List<Map<String, String>> groupOfFiles = fileList.get(groupPos);
        String fileToDeleteName = groupOfFiles.get(filePosInGroup).get(FileListController.FILE_NAME);
        String fullPathOfFileToDelete = ZebraUtilitiesOptions.getFileDir() + "/" + fileToDeleteName;
        if (new File(fullPathOfFileToDelete).delete()) {
            groupOfFiles.remove(filePosInGroup);
            Map<String, String> groupToModify = groupData.get(groupPos);
            groupToModify.remove(FileListController.NUM_OF_FILES);
            groupToModify.put(FileListController.NUM_OF_FILES, (groupOfFiles.size() + " Files"));
        } else {
            throw new IOException("Could not delete file " + fullPathOfFileToDelete);
        }
    }

    /**
     * Creates a group with a given name and adds it to the list of groups.
     *
     * @param groupNameData the list of groups to add to
     * @param groupName the header text of the group
     */
    private void createGroup(List<Map<String, String>> groupNameData, String groupName) {
        Map<String, String> curGroupMap = new HashMap<String, String>();
        groupNameData.add(curGroupMap);
        curGroupMap.put(FileListController.GROUPING_NAME, groupName);
        curGroupMap.put(FileListController.NUM_OF_FILES, "0 Files");
    }
}
