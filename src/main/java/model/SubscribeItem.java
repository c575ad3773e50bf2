/*
 * Holds one book of a reminder list, filled from a JSON object by parse. isSubscribed is true only
 * for state 1.
 */
package model;

import org.json.JSONObject;

/** One book of a follow-up reminder list. subscribeState: 1 reminder on, 2 off. */
public class SubscribeItem {
    public int bookId;
    public String bookName;
    public String author;
    public String picUrl;
    public String lastChapter;
    public int subscribeState;

    public int getBookId() {
        return bookId;
    }

    public boolean isSubscribed() {
        return subscribeState == 1;
    }

    public static SubscribeItem parse(JSONObject json) {
        SubscribeItem item = new SubscribeItem();
        item.bookId = json.optInt("bookId");
        item.bookName = json.optString("bookName");
        item.author = json.optString("author");
        item.picUrl = json.optString("picUrl");
        item.lastChapter = json.optString("lastChapter");
        // A missing subscribeState counts as 2 (off). Other missing fields become 0 or an empty
        // string through the opt getters.
        item.subscribeState = json.optInt("subscribeState", 2);
        return item;
    }
}
