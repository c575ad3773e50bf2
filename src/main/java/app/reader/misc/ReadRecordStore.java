/*
 * Keeps the ids of books on the reading page in memory and persists them in shared preferences
 * under ReadRecord. To save, the ids are joined with bars, encoded by Common.DataEncode with the
 * account codec key, and Base64-encoded; load reverses these steps. add keeps the list free of
 * duplicates, and save writes only the ten most recently added ids.
 */
package app.reader.misc;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/*****
 * 名称：阅读记录管理器
 * 功能：保存和获取阅读页面的书籍
 *******/
public class ReadRecordStore {

    private static final ReadRecordStore INSTANCE = new ReadRecordStore();
    private static final int MAX_SAVED_COUNT = 10;//阅读记录最多保存条数
    private ArrayList<Integer> recordIds = null;


    public ReadRecordStore() {
        // The shared instance is built when the class initializes, so its list is decoded with the
        // codec key the account holds at that moment.
        load();
    }

    public static ReadRecordStore getInstance() {
        return INSTANCE;
    }

    /**
     * Appends at the end, so the list runs from oldest to newest addition. An id that is already
     * present keeps its old position.
     */
    public void add(int bookId) {
        if (contains(bookId)) {
            return;
        }
        recordIds.add(bookId);
    }

    public void remove(int bookId) {
        for (int i = 0; i < recordIds.size(); i++) {
            if (recordIds.get(i) == bookId) {
                recordIds.remove(i);
                break;
            }
        }
    }

    public void load() {
        recordIds = new ArrayList<Integer>();

        String record = SPHelper.getInstance().getString("ReadRecord", "");
        if (record.length() <= 0) {
            return;
        }
        byte[] data = BASE64.decode(record);
        if (data == null) {
            return;
        }
        // Decodes the bytes in place with the current account's codec key before they are read as
        // text.
        Common.DataDecode(data, data.length, Account.getInstance().getCodecKey());
        String recordInfo;
        try {
            recordInfo = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            recordInfo = "";
            LOG.E("ireader2", "LocalOrderRecord init error:1");
        }

        // The bar is escaped because split takes a regex. The trailing bar written by save yields
        // no empty token, because split drops trailing empty strings.
        String[] bookIds = recordInfo.split("\\" + "|");
        try {
            for (int i = 0; i < bookIds.length; i++) {
                recordIds.add(Integer.parseInt(bookIds[i]));
            }
        } catch (NumberFormatException e) {
            // One token that fails to parse discards every id and clears the stored value.
            recordIds.clear();
            SPHelper.getInstance().setString("ReadRecord", "");
        }
    }

    public boolean contains(int bookId) {
        for (int i = 0; i < recordIds.size(); i++) {
            if (recordIds.get(i) == bookId) {
                return true;
            }
        }
        return false;
    }

    public void save() {
        if (recordIds == null || (recordIds != null && recordIds.size() == 0)) {
            String result = "";
            SPHelper.getInstance().setString("ReadRecord", result);
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        int offset = 0;
        // Example: with 13 ids the offset is 3, so indices 3 to 12 are written and the three
        // oldest are left out.
        if (recordIds.size() > MAX_SAVED_COUNT) {
            offset = recordIds.size() - MAX_SAVED_COUNT;
        }
        for (int i = offset; i < recordIds.size(); i++) {
            LOG.I("ireader2", "" + recordIds.get(i));
            stringBuffer.append(recordIds.get(i));
            stringBuffer.append("|");
        }

        String tmp = stringBuffer.toString();
        byte[] result = null;
        try {
            result = tmp.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord save error:1");
            return;
        }
        if (result != null) {
            Common.DataEncode(result, result.length, Account.getInstance().getCodecKey());
            String record = BASE64.encode(result);
            SPHelper.getInstance().setString("ReadRecord", record);
        }
    }
}
