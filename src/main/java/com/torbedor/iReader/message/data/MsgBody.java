/*
 * Plain data holder for one page of messages: the items, the paging cursor and a count, reached
 * only through getters and setters.
 */
package com.torbedor.iReader.message.data;

import java.util.ArrayList;
import java.util.List;

/** One page of messages (or the group overview) with the paging cursor. */
public class MsgBody {
    /**
     * Defaults let a body that was never filled read as an empty page with an empty cursor and a
     * count of 0.
     */
    private List<MsgItemData> msgList = new ArrayList<>();
    private String lastId = "";
    private int totalCount;

    public List<MsgItemData> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MsgItemData> msgList) {
        this.msgList = msgList;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
