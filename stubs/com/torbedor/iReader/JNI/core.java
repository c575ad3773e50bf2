package com.torbedor.iReader.JNI;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the native reading engine (the C++ layout and render core), which is not rebuilt
 * here. It opens TXT and plain EPUB files. A TXT text is split into chapters at "第...章" style
 * heading lines; an EPUB (a zip) gives one chapter for each document of its spine that holds
 * text (META-INF/container.xml names the OPF; tags are stripped, the chapter is named by its
 * title or else its first heading). The text is laid out into pages by plain line wrapping (a
 * page is rows lines of cols characters; each chapter starts on a new page). It keeps the
 * current page and reports positions and progress. A position is the string "chapter:offset", offset counted in
 * characters inside the chapter. Other book formats, DRM, images, styles, fonts, effects and
 * highlights are not available.
 */
public class core {

    /** Book information the reader reads from the open book. */
    public static class BookInfo {
        public int mBookID;
        public int mBookType;
        public String mBookName;
        public String mBookPath;
    }

    private static final Pattern CHAPTER_LINE =
            Pattern.compile("^\\s*(第[0-9零一二三四五六七八九十百千万两]{1,9}[章节回卷集部篇].{0,30}|Chapter\\s+\\d+.{0,30})\\s*$");

    private static final Pattern XML_TAG = Pattern.compile("<[^>]*>");
    private static final Pattern EPUB_TITLE = Pattern.compile("(?is)<(title|h[1-6])[^>]*>(.*?)</\\1>");

    protected String text;
    protected final List<Integer> chapStarts = new ArrayList<Integer>();
    protected final List<String> chapNames = new ArrayList<String>();
    /** Pages over the whole text: {start, end, chapter}. */
    protected final List<int[]> pages = new ArrayList<int[]>();
    protected int curPage;
    protected int cols = 20;
    protected int rows = 24;
    protected BookInfo bookInfo;
    protected ZLError lastError;
    protected String ttsMarkStart;
    protected String ttsMarkEnd;
    /** The position last gone to, while its page stays: a new page size lays out around it. */
    protected String gotoTarget;

    // ---- positions ----

    public static String createPosition(int chapIndex, int offset, boolean isTail) {
        return Math.max(chapIndex, 0) + ":" + Math.max(offset, 0);
    }

    public static int getPositionChapIndex(String position) {
        return parsePosition(position)[0];
    }

    /** Negative, zero or positive as position a comes before, at or after position b. */
    public static int comparePosition(String a, String b) {
        int[] pa = parsePosition(a);
        int[] pb = parsePosition(b);
        return pa[0] != pb[0] ? pa[0] - pb[0] : pa[1] - pb[1];
    }

    protected static int[] parsePosition(String position) {
        int[] result = new int[]{0, 0};
        if (position == null) {
            return result;
        }
        String[] parts = position.split(":");
        try {
            result[0] = Integer.parseInt(parts[0].trim());
            if (parts.length > 1) {
                result[1] = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            return new int[]{0, 0};
        }
        return result;
    }

    // ---- static helpers of the native library ----

    /** Only plain files are known: a chapter is there when the file is. */
    public static boolean hasChap(String bookPath, int index) {
        return bookPath != null && index >= 0 && new File(bookPath).isFile();
    }

    /** TXT files carry no cover. */
    public static boolean extractCover(String bookPath, String coverPath) {
        return false;
    }

    /** No simplified/traditional table is available: the text is returned as it is. */
    public static String convertStrFanJian(String str, int mode) {
        return str;
    }

    public static void setDictPath(String path) {
    }

    public static int getSerialEpubPubResVersion(String resPath) {
        return 0;
    }

    public static void setInformationPowerStatic(float power) {
    }

    public static void setInformationTimeStatic(String time) {
    }

    /** Sets the DRM time stamp. Returns 0 on success. */
    public static int setMemTime(String timeStamp) {
        return 0;
    }

    /** Sets the phone time in seconds. Returns 0 on success. */
    public static int setPhoneCurtTime(long time) {
        return 0;
    }

    // ---- opening ----

    /** Reads and lays out a TXT or EPUB file. Returns 0, or a negative error code. */
    public int openBook(String path, String bookPath) {
        close();
        if (path == null || !new File(path).isFile()) {
            lastError = new ZLError(-1, "file not found: " + path);
            return -1;
        }
        boolean epub;
        try {
            epub = isZip(path);
            text = epub ? readEpub(path) : readText(path);
        } catch (IOException e) {
            close();
            lastError = new ZLError(-2, e.toString());
            return -2;
        }
        bookInfo = new BookInfo();
        bookInfo.mBookType = epub ? 5 : 1;
        bookInfo.mBookPath = path;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        bookInfo.mBookName = dot > 0 ? name.substring(0, dot) : name;
        if (!epub) {
            splitChapters();
        } else if (chapStarts.isEmpty()) {
            chapStarts.add(0);
            chapNames.add(bookInfo.mBookName);
        }
        layout();
        curPage = 0;
        lastError = null;
        return 0;
    }

    /** Goes to position with the book already open; ratio is unused. */
    public boolean openPosition(String position, float ratio) {
        if (!isBookOpened()) {
            return false;
        }
        gotoPosition(position);
        com.torbedor.iReader.app.APP.sendEmptyMessage(90037); // MSG_JNI_NAVIGACION_SUCCESS: the page at the position shows
        return true;
    }

    public boolean isBookOpened() {
        return text != null;
    }

    public boolean isDividePageFinished() {
        return isBookOpened();
    }

    public ZLError getOpenError() {
        return lastError;
    }

    public ZLError getLastError() {
        return lastError;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void close() {
        text = null;
        bookInfo = null;
        chapStarts.clear();
        chapNames.clear();
        pages.clear();
        curPage = 0;
        gotoTarget = null;
    }

    private static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            byte[] data = readAll(in);
            int skip = data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB
                    && (data[2] & 0xFF) == 0xBF ? 3 : 0;
            String s = new String(data, skip, data.length - skip, Charset.forName("UTF-8"));
            // Text that is not UTF-8 is most likely GBK.
            if (s.indexOf('\uFFFD') >= 0 && Charset.isSupported("GBK")) {
                s = new String(data, "GBK");
            }
            return s.replace("\r\n", "\n").replace('\r', '\n');
        } finally {
            in.close();
        }
    }

    private static boolean isZip(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return in.read() == 'P' && in.read() == 'K' && in.read() == 3 && in.read() == 4;
        } finally {
            in.close();
        }
    }

    /**
     * Reads the text of an EPUB's spine documents in order, each one a chapter (documents
     * without text are left out), and notes where each chapter starts and its name.
     */
    private String readEpub(String path) throws IOException {
        ZipFile zip = new ZipFile(path);
        try {
            String opfPath = xmlAttr(firstTag(zipText(zip, "META-INF/container.xml"), "rootfile"), "full-path");
            String opf = zipText(zip, opfPath);
            String dir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
            Map<String, String> hrefs = new HashMap<String, String>();
            Matcher item = Pattern.compile("<(?:\\w+:)?item\\s[^>]*>").matcher(opf);
            while (item.find()) {
                hrefs.put(xmlAttr(item.group(), "id"), xmlAttr(item.group(), "href"));
            }
            StringBuilder book = new StringBuilder();
            Matcher ref = Pattern.compile("<(?:\\w+:)?itemref\\s[^>]*>").matcher(opf);
            while (ref.find()) {
                String href = hrefs.get(xmlAttr(ref.group(), "idref"));
                if (href == null || zip.getEntry(dir + href) == null) {
                    continue;
                }
                String html = zipText(zip, dir + href);
                int body = html.toLowerCase().indexOf("<body");
                String chapter = htmlText(body < 0 ? html : html.substring(body));
                if (chapter.isEmpty()) {
                    continue;
                }
                Matcher title = EPUB_TITLE.matcher(html);
                String name = title.find() ? htmlText(title.group(2)) : "";
                chapStarts.add(book.length());
                chapNames.add(name.isEmpty() ? href : name.replace('\n', ' '));
                book.append(chapter).append('\n');
            }
            return book.toString();
        } finally {
            zip.close();
        }
    }

    private static String zipText(ZipFile zip, String name) throws IOException {
        ZipEntry entry = name == null ? null : zip.getEntry(name);
        if (entry == null) {
            throw new IOException("no " + name + " in the EPUB");
        }
        InputStream in = zip.getInputStream(entry);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String firstTag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "\\s[^>]*>").matcher(xml);
        return m.find() ? m.group() : "";
    }

    private static String xmlAttr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** The text of an XHTML fragment: a line for each block, tags dropped, entities decoded. */
    private static String htmlText(String html) {
        String s = html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br[^>]*>|</(p|div|h[1-6]|li|tr|blockquote)>", "\n");
        s = XML_TAG.matcher(s).replaceAll("").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        for (String line : s.split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) {
                out.append(out.length() > 0 ? "\n" : "").append(line);
            }
        }
        return out.toString();
    }

    private void splitChapters() {
        int lineStart = 0;
        while (lineStart < text.length()) {
            int lineEnd = text.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            String line = text.substring(lineStart, lineEnd);
            if (CHAPTER_LINE.matcher(line).matches()) {
                chapStarts.add(lineStart);
                chapNames.add(line.trim());
            }
            lineStart = lineEnd + 1;
        }
        if (chapStarts.isEmpty() || chapStarts.get(0) > 0) {
            // Text before the first heading (or a file without headings) is a chapter of its own.
            chapStarts.add(0, 0);
            chapNames.add(0, bookInfo.mBookName);
        }
    }

    // ---- layout ----

    /** Sets the page size in characters and lines, and lays the book out again. */
    public void setPageSize(int cols, int rows) {
        if (cols <= 0 || rows <= 0 || (cols == this.cols && rows == this.rows)) {
            return;
        }
        String position = isBookOpened() ? (gotoTarget != null ? gotoTarget : getPosition()) : null;
        this.cols = cols;
        this.rows = rows;
        if (position != null) {
            layout();
            gotoPosition(position);
        }
    }

    protected void layout() {
        pages.clear();
        for (int c = 0; c < chapStarts.size(); c++) {
            int end = chapEnd(c);
            int pos = chapStarts.get(c);
            do {
                int pageStart = pos;
                for (int line = 0; line < rows && pos < end; line++) {
                    pos = lineEnd(pos, end);
                }
                pages.add(new int[]{pageStart, pos, c});
            } while (pos < end);
        }
    }

    /** Where a line that starts at pos ends: after cols characters or after a line break. */
    private int lineEnd(int pos, int end) {
        int limit = Math.min(pos + cols, end);
        for (int i = pos; i < limit; i++) {
            if (text.charAt(i) == '\n') {
                return i + 1;
            }
        }
        return limit;
    }

    protected int chapEnd(int chap) {
        return chap + 1 < chapStarts.size() ? chapStarts.get(chap + 1) : text.length();
    }

    /** The lines of the current page, as laid out. */
    public List<String> getPageLines() {
        List<String> lines = new ArrayList<String>();
        if (!isBookOpened() || pages.isEmpty()) {
            return lines;
        }
        int[] page = pages.get(curPage);
        int pos = page[0];
        while (pos < page[1]) {
            int end = lineEnd(pos, page[1]);
            String line = text.substring(pos, end);
            lines.add(line.endsWith("\n") ? line.substring(0, line.length() - 1) : line);
            pos = end;
        }
        return lines;
    }

    // ---- moving ----

    public boolean onNextPage(int x, int y) {
        if (isBookOpened() && curPage >= pages.size() - 1 && bookInfo.mBookType == 24) {
            // a chapter book (24) whose next chapter is not downloaded: the reader is asked for its index
            com.torbedor.iReader.app.APP.sendMessage(90009, bookInfo.mBookID, getChapIndexCur() + 1);
        }
        if (!isBookOpened() || curPage >= pages.size() - 1) {
            return false;
        }
        curPage++;
        gotoTarget = null;
        onPageChanged();
        com.torbedor.iReader.app.APP.sendEmptyMessage(90037); // a finished turn, as a finished jump
        return true;
    }

    public boolean onPrevPage(int x, int y) {
        if (!isBookOpened() || curPage <= 0) {
            return false;
        }
        curPage--;
        gotoTarget = null;
        onPageChanged();
        com.torbedor.iReader.app.APP.sendEmptyMessage(90037);
        return true;
    }

    public boolean hasPrevPage() {
        return isBookOpened() && curPage > 0;
    }

    public boolean hasNextChap() {
        return isBookOpened() && getChapIndexCur() < chapStarts.size() - 1;
    }

    public void onGotoChap(int chapIndex) {
        if (isBookOpened()) {
            gotoPosition(createPosition(Math.min(Math.max(chapIndex, 0), chapStarts.size() - 1), 0, false));
            com.torbedor.iReader.app.APP.sendEmptyMessage(90037);
        }
    }

    public void onGotoPosition(String position) {
        if (isBookOpened()) {
            gotoPosition(position);
            com.torbedor.iReader.app.APP.sendEmptyMessage(90037);
        }
    }

    /** Goes to page pageIndex of the book (clamped). */
    public void onGotoPage(int pageIndex) {
        if (isBookOpened() && !pages.isEmpty()) {
            curPage = Math.min(Math.max(pageIndex, 0), pages.size() - 1);
            gotoTarget = null;
            onPageChanged();
            com.torbedor.iReader.app.APP.sendEmptyMessage(90037);
        }
    }

    /** Index in the book of the first page of chapter chap, or -1. */
    public int getChapterStartPage(int chap) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i)[2] == chap) {
                return i;
            }
        }
        return -1;
    }

    protected void gotoPosition(String position) {
        int offset = toOffset(position);
        curPage = pageOf(offset);
        gotoTarget = position;
        onPageChanged();
    }

    /** Called after the current page changed. */
    protected void onPageChanged() {
    }

    private int toOffset(String position) {
        int[] p = parsePosition(position);
        int chap = Math.min(Math.max(p[0], 0), chapStarts.size() - 1);
        return Math.min(chapStarts.get(chap) + p[1], Math.max(chapEnd(chap) - 1, chapStarts.get(chap)));
    }

    private int pageOf(int offset) {
        for (int i = 0; i < pages.size(); i++) {
            if (offset < pages.get(i)[1]) {
                return i;
            }
        }
        return Math.max(pages.size() - 1, 0);
    }

    protected String toPosition(int offset) {
        int chap = 0;
        for (int c = 0; c < chapStarts.size(); c++) {
            if (chapStarts.get(c) <= offset) {
                chap = c;
            }
        }
        return createPosition(chap, offset - chapStarts.get(chap), false);
    }

    // ---- search ----

    /**
     * Finds up to max hits of keywords in the text, from position onwards (forward) or before it
     * (backward, nearest hit first). Each hit is {start position, end position, summary}.
     */
    public List<String[]> searchText(String keywords, String position, boolean forward, int max) {
        List<String[]> hits = new ArrayList<String[]>();
        if (!isBookOpened() || keywords == null || keywords.isEmpty()) {
            return hits;
        }
        int from = position == null ? (forward ? 0 : text.length()) : toOffset(position);
        while (hits.size() < max) {
            int at = forward ? text.indexOf(keywords, from) : text.lastIndexOf(keywords, from - 1);
            if (at < 0) {
                break;
            }
            int end = at + keywords.length();
            int s = Math.max(0, at - 10);
            String summary = text.substring(s, Math.min(text.length(), end + 20)).replace('\n', ' ');
            hits.add(new String[]{toPosition(at), toPosition(end), summary});
            from = forward ? end : at;
            if (!forward && from <= 0) {
                break;
            }
        }
        return hits;
    }

    // ---- reporting ----

    public String getPosition() {
        return isBookOpened() ? toPosition(pages.get(curPage)[0]) : null;
    }

    public String getPageMinPosition() {
        return getPosition();
    }

    public String getPageMaxPosition() {
        return isBookOpened() ? toPosition(Math.max(pages.get(curPage)[1] - 1, pages.get(curPage)[0])) : null;
    }

    public boolean isPositionInCurPage(String position) {
        if (!isBookOpened()) {
            return false;
        }
        int offset = toOffset(position);
        int[] page = pages.get(curPage);
        return offset >= page[0] && offset < Math.max(page[1], page[0] + 1);
    }

    /** Progress through the book, 0 to 1. */
    public float getPositionPercent() {
        if (!isBookOpened() || pages.size() <= 1) {
            return isBookOpened() ? 1f : 0f;
        }
        return curPage / (float) (pages.size() - 1);
    }

    public int getBookPageCount() {
        return pages.size();
    }

    /** Index of the current page in the book. */
    public int getPageIndexCur() {
        return isBookOpened() ? curPage : -1;
    }

    public int getChapIndexCur() {
        return isBookOpened() ? pages.get(curPage)[2] : -1;
    }

    public int getCatalogCount() {
        return chapNames.size();
    }

    public String getChapterNameCur() {
        return isBookOpened() ? chapNames.get(getChapIndexCur()) : null;
    }

    public String getChapterNameByPageIndex(int pageIndex) {
        if (!isBookOpened() || pageIndex < 0 || pageIndex >= pages.size()) {
            return null;
        }
        return chapNames.get(pages.get(pageIndex)[2]);
    }

    public String getChapterNameByPercent(float percent) {
        if (!isBookOpened()) {
            return null;
        }
        return getChapterNameByPageIndex(Math.round(Math.min(Math.max(percent, 0f), 1f) * (pages.size() - 1)));
    }

    public String getChapterNameByPosition(String position) {
        return isBookOpened() ? chapNames.get(parsePositionChap(position)) : null;
    }

    private int parsePositionChap(String position) {
        return Math.min(Math.max(getPositionChapIndex(position), 0), chapNames.size() - 1);
    }

    /** The text of the current page. */
    public String getPageContent() {
        if (!isBookOpened()) {
            return null;
        }
        int[] page = pages.get(curPage);
        return text.substring(page[0], page[1]);
    }

    /** Page number in the current chapter, and pages in the chapter. */
    protected int[] getChapterPage() {
        int chap = getChapIndexCur();
        int first = curPage;
        while (first > 0 && pages.get(first - 1)[2] == chap) {
            first--;
        }
        int last = curPage;
        while (last < pages.size() - 1 && pages.get(last + 1)[2] == chap) {
            last++;
        }
        return new int[]{curPage - first, last - first + 1};
    }

    /** Whether the current page is a temporary (not yet downloaded) chapter: never for TXT. */
    public boolean isTempChapterCur() {
        return false;
    }

    // ---- TTS ----

    /**
     * Up to count paragraphs from position: forward when direction is 1 (the next ones), else
     * the paragraphs starting at position.
     */
    public JNIPositionContent[] getTTSContent(String position, int direction, int count) {
        if (!isBookOpened() || count <= 0) {
            return null;
        }
        List<JNIPositionContent> list = new ArrayList<JNIPositionContent>();
        int pos = toOffset(position);
        if (direction == 1) {
            int next = text.indexOf('\n', pos);
            pos = next < 0 ? text.length() : next + 1;
        }
        while (pos < text.length() && list.size() < count) {
            int end = text.indexOf('\n', pos);
            if (end < 0) {
                end = text.length();
            }
            String para = text.substring(pos, end).trim();
            if (para.length() > 0) {
                list.add(new JNIPositionContent(toPosition(pos), toPosition(Math.max(end - 1, pos)), para));
            }
            pos = end + 1;
        }
        return list.toArray(new JNIPositionContent[0]);
    }

    public void startTTS() {
    }

    public void stopTTS() {
        clrTTSMark();
    }

    public void addTTSMark(String start, String end, boolean scroll) {
        ttsMarkStart = start;
        ttsMarkEnd = end;
        if (start != null && isBookOpened() && !isPositionInCurPage(start)) {
            gotoPosition(start);
        }
    }

    public void clrTTSMark() {
        ttsMarkStart = null;
        ttsMarkEnd = null;
    }

    /** Index of the last character of the current page inside [start, end], or -1. */
    public int getPageTailCharIndexInPosition(String start, String end) {
        if (!isBookOpened()) {
            return -1;
        }
        int s = toOffset(start);
        int e = toOffset(end);
        int tail = pages.get(curPage)[1] - 1;
        return tail >= s && tail < e ? tail - s : -1;
    }

    // ---- patch pages and highlights: plain text has none ----

    public boolean isPatchPageCur() {
        return false;
    }

    public void clearHighlightItems() {
    }

    /** Lays the book out again and stays at the current position. */
    public void reloadPage() {
        if (!isBookOpened()) {
            return;
        }
        String position = getPosition();
        layout();
        gotoPosition(position);
    }
}
