/*
 * Checks that the shelf survives a round trip through the test backend. With an empty shelf, an
 * upload only shows a toast. Two books are then added and uploaded, one is deleted locally, and a
 * download brings it back while the other stays. The backend's stored shelf file is read and
 * cleared by reflection, so the test can tell a fresh upload from an earlier one.
 */
package com.dralaro.reader.reading;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import app.bookshelf.sync.BookShelfCloudSync;
import app.bookshelf.sync.BookShelfManager;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ShelfCloudSyncTest {

    // cloud shelf: the shelf uploaded as a file comes back from the backend and is merged into the local shelf
    @Test
    public void uploadedShelfIsRestoredByDownload() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        // Every book is removed first, so the next upload meets an empty shelf and takes its
        // no-upload branch.
        for (com.dralaro.reader.bookshelf.model.bean.db.BookShelf shelf : BookShelfManager.loadAllShelves()) {
            BookShelfManager.deleteBook(shelf.bookId);
        }
        BookShelfCloudSync.uploadBookShelf(false);      // an empty shelf: nothing to upload
        assertEquals("书架为空，无需上传", AppTestSupport.lastToast());
        BookShelfManager.addBookQuick(1001, "山海行记", "", false, 1);
        BookShelfManager.addBookQuick(1002, "城南旧事录", "", false, 1);
        // Clearing the backend's stored file means a non-null file afterwards can only come from
        // the upload below.
        shelfFile(null);

        BookShelfCloudSync.uploadBookShelf(false);      // the title menu's upload item
        assertTrue("backend keeps the shelf file", AppTestSupport.idleUntil(() -> shelfFile() != null, 8000));
        assertFalse(BookShelfCloudSync.getLastMd5() == null || BookShelfCloudSync.getLastMd5().isEmpty());

        // Book 1002 is removed only locally; the cloud copy still lists it, so only the download
        // can bring it back.
        BookShelfManager.deleteBook(1002);
        assertFalse(BookShelfManager.isOnShelf(1002));
        BookShelfCloudSync.fetchCloudShelf(false);      // the title menu's download item
        assertTrue("download merges the cloud shelf", AppTestSupport.idleUntil(() -> BookShelfManager.isOnShelf(1002), 8000));
        assertEquals("城南旧事录", BookShelfManager.queryByBookId(1002).name);
        // The merge keeps 1001, which was never removed, alongside the restored book.
        assertTrue(BookShelfManager.isOnShelf(1001));
    }

    /**
     * Reads the test user's private shelfFile by reflection; a reflective failure becomes an
     * IllegalStateException, so the method fits inside lambdas that cannot declare checked
     * exceptions.
     */
    private static byte[] shelfFile() {
        try {
            Field f = Backend.User.class.getDeclaredField("shelfFile");
            f.setAccessible(true);
            return (byte[]) f.get(AppTestSupport.backend().getTestUser());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void shelfFile(byte[] value) throws ReflectiveOperationException {
        Field f = Backend.User.class.getDeclaredField("shelfFile");
        f.setAccessible(true);
        f.set(AppTestSupport.backend().getTestUser(), value);
    }
}
