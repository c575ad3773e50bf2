/*
 * Feeds literal JSON answers to MessageParser's static parse methods and checks the MsgBody or the
 * JSONCodeException that results, with no network or Android runtime involved.
 */
package message.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;

import org.junit.Test;

/** The message list job: each kind of answer the backend gives is parsed as the list shows it. */
public class MessageParserTest {

    @Test
    public void groupsAreReadByTheirTimestamp() throws Exception {
        MsgBody body = MessageParser.parseGroups("{\"code\":0,\"body\":["
                + "{\"group_name\":\"System\",\"group_type\":\"1\",\"title\":\"Welcome\",\"timestamp\":\"0\"},"
                + "{\"group_name\":\"Coins\",\"group_type\":\"2\",\"title\":\"+50\",\"timestamp\":\"1765700000\"}]}").body;
        assertEquals(2, body.getMsgList().size());
        // In a group entry, group_name becomes the item's title and the entry's own title field
        // becomes its content.
        MsgItemData read = body.getMsgList().get(0);
        assertEquals("System", read.getTitle());
        assertEquals("Welcome", read.getContent());
        // The read flag is not sent but derived from the timestamp: "0" reads as read (1), while a
        // real timestamp such as 1765700000 reads as unread (0).
        assertEquals(1, read.getIsRead());
        assertEquals(0, body.getMsgList().get(1).getIsRead());
        assertEquals("msg_group", read.getStyle());
    }

    @Test
    public void aPageKeepsItsCursorAndOptionalExtras() throws Exception {
        // A page body is an object holding lastId, the cursor kept for the next request, and a
        // data array in which only the first item carries ext.
        MsgBody body = MessageParser.parseMessageList("{\"code\":0,\"body\":{\"lastId\":\"77\",\"data\":["
                + "{\"id\":\"7\",\"title\":\"Reply\",\"isRead\":1,\"ext\":{\"bookName\":\"A Book\",\"chaptersId\":3,"
                + "\"picList\":[{\"icon\":\"i.png\",\"url\":\"u\"}]}},"
                + "{\"id\":\"8\",\"title\":\"Plain\"}]}}").body;
        assertEquals("77", body.getLastId());
        MsgItemData withExt = body.getMsgList().get(0);
        assertEquals("A Book", withExt.getExt().bookName);
        assertEquals(3, withExt.getExt().chaptersId);
        assertEquals("i.png", withExt.getExt().picList.get(0).icon);
        // Keys absent from ext, such as avatarList, stay null rather than becoming empty lists,
        // and an item with no ext at all gets a null ext.
        assertNull(withExt.getExt().avatarList);
        assertNull(body.getMsgList().get(1).getExt());
    }

    @Test
    public void aFailedOrCodelessAnswerIsAnError() throws Exception {
        try {
            // A nonzero code such as 200 makes the parser throw, and the exception carries the
            // backend's code.
            MessageParser.parseMessageList("{\"code\":200,\"msg\":\"sign in first\"}");
            fail();
        } catch (JSONCodeException e) {
            assertEquals(200, e.getCode());
        }
        try {
            // With no code field at all the code is -1, so a missing code is never taken as
            // success.
            MessageParser.parseResult("{\"msg\":\"no code\"}");
            fail();
        } catch (JSONCodeException e) {
            assertEquals(-1, e.getCode());
        }
    }
}
