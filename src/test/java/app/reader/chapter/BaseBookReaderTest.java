/*
 * Tests chapter loading in two groups. BaseBookReader must build the catalog of a TXT file and of
 * an EPUB zip, both written into the cache directory, with a LayoutCore created on null.
 * SerializedChapterLoader must fetch a chapter from the test backend into its chapter file and
 * report the backend's error for a chapter that does not exist. FooterManager must load a
 * chapter's footer. A load of a chapter must also complete while an earlier preload of that same
 * chapter is still running. The server-backed tests start the backend themselves, and it is
 * stopped after every test.
 */
package app.reader.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import autobuy.ChapterDownloadManager;
import footer.FooterManager;
import server.BackendServer;
import server.TestBackend;

/**
 * Chapters: the catalog of a TXT book and of an EPUB book; a serialized book's chapter and a chapter's footer page
 * loaded from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseBookReaderTest {

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void buildsTheCatalogOfATxtBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File txt = new File(app.getCacheDir(), "catalog.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // Three headings, each in the form "第N章 name" and followed by one line of text, must
            // give exactly three chapters, the second one named "第二章 路上".
            out.write("第一章 出发\n天亮了。\n第二章 路上\n风很大。\n第三章 到达\n城门开了。\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        BaseBookReader reader = new BaseBookReader(txt.getPath());
        // The layout core is set before prepareBook, which returns 0 on success; openPosition must
        // then return true.
        reader.setLayoutCore(new LayoutCore(null));
        assertEquals(0, reader.prepareBook());
        assertTrue(reader.openPosition());

        List<ChapterItem> chapters = reader.getChapters(false);
        assertEquals(3, chapters.size());
        assertEquals("第二章 路上", chapters.get(1).mName);
        assertEquals(3, reader.bookItem.mTotalChapCount);
    }

    @Test
    public void buildsTheCatalogOfAnEpubBook() throws Exception {
        File epub = new File(RuntimeEnvironment.getApplication().getCacheDir(), "catalog.epub");
        // This is a minimal EPUB whose container points to OEBPS/content.opf. The manifest lists
        // c2 before c1, while the spine orders c1 and then c2, so a catalog built from the
        // manifest would come out reversed.
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\"><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>"},
                {"OEBPS/content.opf", "<package version=\"2.0\"><manifest>"
                        + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                {"OEBPS/one.xhtml", "<html><head><title>Departure</title></head>"
                        + "<body><h1>Departure</h1><p>The sun &amp; the road.</p></body></html>"},
                {"OEBPS/two.xhtml", "<html><head><title>Arrival</title></head>"
                        + "<body><h1>Arrival</h1><p>The gate opens.</p></body></html>"},
        };
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        BaseBookReader reader = new BaseBookReader(epub.getPath());
        LayoutCore core = new LayoutCore(null);
        reader.setLayoutCore(core);
        assertEquals(0, reader.prepareBook());
        assertTrue(reader.openPosition());

        // chapters follow the spine, not the manifest, and the first page is the first chapter
        List<ChapterItem> chapters = reader.getChapters(false);
        assertEquals(2, chapters.size());
        assertEquals("Departure", chapters.get(0).mName);
        assertEquals("Arrival", chapters.get(1).mName);
        assertEquals(2, reader.bookItem.mTotalChapCount);
        // The first page holds the h1 and the paragraph, each on its own line, with &amp; decoded
        // to &; the head title is not repeated.
        assertEquals("Departure\nThe sun & the road.\n", core.getPageContent());
    }

    @Test
    public void loadsASerializedChapterFromTheServer() throws Exception {
        TestBackend.startFresh();
        // The chapter file is deleted first, so the loader has to download it, and the length
        // check below proves that the download wrote the file.
        FILE.delete(PATH.getSerializedEpubChapPathName(10001, 1));

        // Single-element arrays let the anonymous listener write results that the test thread can
        // read.
        final int[] loaded = {-1};
        final String[] failed = {null};
        new SerializedChapterLoader(null).loadChapter(10001, 1, false, new ChapterLoader.ChapterListener() {
            @Override
            public void onChapterLoaded(int bookId, int chapter) {
                loaded[0] = chapter;
            }

            @Override
            public void onChapterFailed(int errorCode, String errorMessage, Object data) {
                failed[0] = errorCode + " " + errorMessage;
            }

            @Override
            public void onPreloaded() {
            }
        });
        // The loop polls for up to 100 rounds, each a 30 ms sleep plus 50 ms of main-looper time,
        // and stops on a load or a failure.
        for (int i = 0; i < 100 && loaded[0] < 0 && failed[0] == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // failed is checked first, so a failed download shows its code and message instead of a
        // bare -1.
        assertEquals(null, failed[0]);
        assertEquals(1, loaded[0]);
        assertTrue(FILE.read(PATH.getSerializedEpubChapPathName(10001, 1)).length() > 0);

        // a chapter past the book's end comes back as the server's error
        new SerializedChapterLoader(null).loadChapter(10001, 999, false, new ChapterLoader.ChapterListener() {
            @Override
            public void onChapterLoaded(int bookId, int chapter) {
                loaded[0] = chapter;
            }

            @Override
            public void onChapterFailed(int errorCode, String errorMessage, Object data) {
                failed[0] = errorCode + " " + errorMessage;
            }

            @Override
            public void onPreloaded() {
            }
        });
        // Only failed is polled here, because loaded still holds 1 from the first download.
        for (int i = 0; i < 100 && failed[0] == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The listener joins the error code and message with one space, so a 404 with "章节不存在"
        // arrives as "404 章节不存在".
        assertEquals("404 章节不存在", failed[0]);

        // the chapter's footer page comes from the server too
        FooterManager footers = new FooterManager("10001");
        // load works asynchronously, and getFooterItem returns null until the footer has arrived,
        // which is why it is polled.
        footers.load(1);
        JNIChapterPatchItem footer = null;
        for (int i = 0; i < 100 && footer == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            footer = footers.getFooterItem(1);
        }
        assertNotNull(footer);
    }

    @Test
    public void opensAChapterThatIsStillPreloading() throws Exception {
        TestBackend.startFresh();
        // Chapter 2 is deleted, so both calls below have to go to the backend.
        FILE.delete(PATH.getSerializedEpubChapPathName(10001, 2));

        final int[] loaded = {-1};
        ChapterLoader.ChapterListener listener = new ChapterLoader.ChapterListener() {
            @Override
            public void onChapterLoaded(int bookId, int chapter) {
                loaded[0] = chapter;
            }

            @Override
            public void onChapterFailed(int errorCode, String errorMessage, Object data) {
            }

            @Override
            public void onPreloaded() {
            }
        };
        SerializedChapterLoader loader = new SerializedChapterLoader(null);
        // The true flag marks this call as a preload. The next call, with false, asks for the same
        // chapter while that download may still be running, and the test expects onChapterLoaded
        // for chapter 2.
        loader.loadChapter(10001, 2, true, listener);
        // the reader opens the chapter while its preload is still on the way
        loader.loadChapter(10001, 2, false, listener);
        for (int i = 0; i < 100 && loaded[0] < 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(2, loaded[0]);
    }
}
