/*
 * Fills the shared tab list with the folders the GreenDAO helper returns. Each row shows a
 * folder's name as its title and its path beneath. The list is reread on FOLDER_LIST_CHANGED or
 * FOLDER_CHANGED.
 */
package com.media.music.ui.folder.list;

import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Folder;
import com.media.music.events.EventType;
import com.media.music.ui.custom.ItemListFragment;
import com.sja.music.mp3.musicplayer.R;

/**
 * The folders tab, by name. SortMenu has no folder section, so there is no sort button.
 */
public class FolderFragment extends ItemListFragment<Folder> {

    public static FolderFragment newInstance() {
        return new FolderFragment();
    }

    @Override
    protected String getSortTag() {
        // Returning null makes ItemListFragment hide the sort button.
        return null;
    }

    @Override
    protected int getEmptyText() {
        return R.string.tab_no_folders;
    }

    @Override
    protected void loadData() {
        // Reads straight from the database on the calling thread, which is the main thread both in
        // onViewCreated and for MAIN-mode events.
        showItems(DatabaseManager.getInstance().getGreenDaoHelper().getFoldersList());
    }

    @Override
    protected boolean reloadsOn(EventType type) {
        return type == EventType.FOLDER_LIST_CHANGED || type == EventType.FOLDER_CHANGED;
    }

    @Override
    public String getTitle(Folder folder) {
        return folder.getName();
    }

    @Override
    public String getSubtitle(Folder folder) {
        return folder.getPath();
    }
}
